/*
 * Lays out one photo per page, keeping a reference to the caller's image list so that removals
 * here also change that list. The total page count is the list size, and a page index is also its
 * total index. Orientation comes from the image's aspect. drawPage centres the print area in the
 * page frame, clips and translates to it, and may rotate the canvas. It then centres the image at
 * the size returned by MakeInnerFit and draws it, forwarding progress to the job.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.util.List;

/**
 * Photoクラス
 *
 */
public class PhotoPageLayout extends PageLayout
{
	private static final String TAG = PhotoPageLayout.class.getCanonicalName();

	private List<PrintImage> _images;
	private boolean _isCamera;
	
	private static final boolean _disableIsRemove = true;

	public PhotoPageLayout(List<PrintImage> images, boolean isCamera)
	{
		_images = images;
		_isCamera = isCamera;
	}
	
	/**
	 * ドキュメントタイプ取得
	 */
	@Override
	public eDocumentType getDocumentType()
	{
		return _isCamera ? eDocumentType.Camera : eDocumentType.Photo;
	}
	
	@Override
	public boolean isPageDisabled(int index, boolean isTotalIndex)
	{
		return false;
	}
	
	@Override
	public void setPageDisabled(boolean disable, int index, boolean isTotalIndex)
	{
		// 無効化されたページは選択を外してリストから取り除く
		if(index >= 0 && index < _images.size()){
			(_images.get(index)).setSelected(false);
		// Removing an image shifts every later image down by one index. The total page count is
		// refreshed below even when the index is out of range.
		_images.remove(index);
		}
		setTotalPageCount(_images.size());
	}

	@Override
	public int getPageTotalIndex(int index)
	{
		return index;
	}
	
	@Override
	public void calcTotalPageCount(CGSize size)
	{
		setTotalPageCount(_images.size());
	}

	@Override
	public ContentOrientation getContentOrientation(int index, boolean useThumbnail)
	{
		// An index past the end yields Auto rather than throwing.
		if (_images.size() <= index)
			return ContentOrientation.Auto;
		PrintImage image = _images.get(index);
		CGSize s = image.getSize(useThumbnail);
		return CGSize.isPortrait(s) ? ContentOrientation.Portrait : ContentOrientation.Landscape;
	}

	
	/**
	 * ページ描画
	 */
	@Override
	public void drawPage(final GraphicsContext g, int index, CGSize pageFrameSize, CGSize printSize, boolean rotateImage, boolean noTrimming, final PrintJob.Progress progress)
	{
		g.saveGState();
		
		PrintImage image = _images.get(index);

		CGSize imageSize = image.getSize(g.useThumbnail());
		CGRect pageRect = CGRect.Make2(CGPoint.Zero, pageFrameSize);

		// The XOR is true when the image and print orientations differ. For example, a portrait
		// image and a landscape 6x4 print size without rotateImage turn the print size into 4x6,
		// so the print area matches the image.
		if (CGSize.isPortrait(imageSize) ^ CGSize.isPortrait(printSize))
		{
			if (rotateImage)
				; // イメージ自体を回転するので、ここでは印刷サイズを回転させない
			else
				printSize = CGSize.MakeRotate90Degree(printSize);
		}
		else
			rotateImage = false;

		pageRect = CGRect.MakeCenter(pageRect, printSize);

		g.clipToRect(pageRect);	// TODO:ラスタライズの際はいらない?
		g.translateCTM(pageRect.origin.x, pageRect.origin.y);
		// After the translate, the area's origin is reset to zero so the later centring works in
		// local coordinates.
		pageRect.origin = new CGPoint(CGPoint.Zero);

		if (rotateImage)
		{
			g.rotateCTM(270);	// 左に90度(-90度)回転させる。イメージを回転させる
			// rotateCTM(270) alone would place the drawing outside the area. Shifting by the area
			// height brings it back, and the size is swapped below to match the rotated axes.
			g.translateCTM(-pageRect.size.height, 0);	// 原点をpageRectの左下に

			pageRect.size = CGSize.MakeRotate90Degree(pageRect.size);
		}

		CGSize s = CGSize.MakeInnerFit(imageSize, pageRect.size);
		pageRect = CGRect.MakeCenter(pageRect, s);
		// The adapter tolerates a null job progress, which never reports cancellation and discards
		// progress values.
		g.drawImage(image, pageRect, new Progress() {
			@Override
			public boolean isCancelled() {
				return progress == null ? false : progress.isCancelled();
			}
			@Override
			public void setProgress(float val) {
				if (progress != null)
					progress.setProgressInLogicalPage(val);
			}
		});
		
		// This pairs with saveGState at the start, so the clip and transforms do not carry over to
		// the next page.
		g.restoreGState();
	}
	
	/**
	 * ページサイズ取得
	 */
	public ePrintMediaType getPageSize(int pageNo)
	{
		return _images.get(pageNo).getMediaSize();
	}
}
