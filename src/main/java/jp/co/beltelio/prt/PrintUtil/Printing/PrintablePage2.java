/*
 * Prints one tall Picture or Bitmap across pages by shrinking it to the paper width (never
 * enlarging) and slicing it into paper-high strips. setPageSize derives the page count from the
 * scaled height. drawPage renders one page's strip: pictures through drawPicture, bitmaps as
 * cropped PrintImages through layout. Both use getScale, so they agree on strip height.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;

/**
 * 印刷可能なピクチャーを保持するページ選択に使える印刷項目
 */
public class PrintablePage2 extends PageSelection {
	
	/** The name. */
	private String name;
	
	/** The picture. */
	private Picture picture;
	
	/** The bitmap. */
	private Bitmap bitmap;
	
	/** The base dpi. */
	private final float baseDpi = 72;
	
	/** The context. */
	private Context context = null;

	/**
	 * Instantiates a new printable.
	 * 
	 * @param bitmap
	 *            インスタンス化するピクチャ
	 * @param name
	 *            ピクチャ名
	 * @param context_ the context_
	 */
	public PrintablePage2(Bitmap bitmap, String name, Context context_) {
		picture = null;
		this.bitmap = bitmap;
		this.name = name;
		this.context = context_;
	}

	/**
	 * Instantiates a new printable.
	 *
	 * @param picture the picture
	 * @param name the name
	 */
	public PrintablePage2(Picture picture, String name) {
		this.picture = picture;
		this.bitmap = null;
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.prt.PrintUtil.Printing.PageSelection#getOrientation(int, boolean)
	 */
	@Override
	public OrientationOption getOrientation(int page, boolean ignoreRatio) {
		// Every page reports Auto, whatever the index or the ratio flag.
		return OrientationOption.Auto;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.prt.PrintUtil.Printing.PageSelection#drawPage(jp.co.beltelio.prt.PrintUtil.Printing.PrintLayout, int, jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat, jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat, boolean, boolean, jp.co.beltelio.prt.PrintUtil.Printing.ProgressTracker)
	 */
	@Override
	public void drawPage(PrintLayout layout, int index, SizeFloat paperSize,
			SizeFloat printableAreaSize, boolean handleAsLandscape,
			boolean ignoreRatio, ProgressTracker callback) {
		float xscale = getScale(paperSize);

		float width;
		float height;

		if (picture != null) {
			width = picture.getWidth();
			height = picture.getHeight();
		} else if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			// With neither source, sizes of 0 mean neither branch below draws.
			width = 0;
			height = 0;
		}

		// inc is one paper height in source units; with scale 0.5 and paper height 842 it is 1684,
		// so page 2 starts at 3368.
		float inc = paperSize.height / xscale;
		float clip_top = inc * index;

		PaperBox paper = PaperBox.create(0, clip_top, width, inc);

		float clip_bottom = paper.bottom();
		// The last strip is trimmed to the content: for a 4000-high bitmap, page 2's bottom of
		// 5052 loses 1052, leaving 632.
		if (clip_bottom > height) {
			paper.size.height -= (clip_bottom - height);
		}

		if (picture != null) {
			PaperBox area = PaperBox.create(0, 0, paper.size.width * xscale,
					paper.size.height * xscale);
			layout.drawPicture(picture, paper, area, new PictureProgress(this,
					callback));
		} else if (bitmap != null) {
			// The strip always starts at x 0, so its right edge also serves as the crop width; the
			// crop height is the difference of the floored edges.
			Bitmap source = Bitmap.createBitmap(bitmap, (int) Math.floor(paper
					.left()), (int) Math.floor(paper.top()), (int) Math
					.floor(paper.right()), (int) Math.floor(paper.bottom())
					- (int) Math.floor(paper.top()));
			PrintImage printImage = new PrintImage(source, context);
			PaperBox dest = PaperBox.create(0, 0, paper.size.width * xscale,
					paper.size.height * xscale);
			layout.layout(printImage, dest, new BitmapProgress(this, callback));
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.prt.PrintUtil.Printing.PageSelection#setPageSize(jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat)
	 */
	@Override
	public void setPageSize(SizeFloat paperSize) {
		float xscale = getScale(paperSize);
		float height = 0;
		if (picture != null) {
			height = picture.getHeight();
		} else if (bitmap != null) {
			height = bitmap.getHeight();
		}
		// For a 1190x4000 bitmap on 595x842 paper, scale 0.5 gives 2000/842 = 2.38, so 3 pages; no
		// content gives 0.
		setPageCount((int) Math.ceil((height * xscale / paperSize.height)));
	}

	/**
	 * Gets the scale.
	 *
	 * @param paperSize the paper size
	 * @return the scale
	 */
	protected float getScale(SizeFloat paperSize) {
		float width;

		if (picture != null) {
			width = picture.getWidth();
		} else if (bitmap != null) {
			width = bitmap.getWidth();
		} else {
			width = 0;
		}

		// Content narrower than the paper keeps scale 1, while wider content shrinks: 1190 wide on
		// 595 paper gives 0.5. Missing content has width 0 and scale 1.
		if (paperSize.width >= width) {
			return 1;
		}

		return paperSize.width / width;
	}

	/* (non-Javadoc)
	 * @see jp.co.beltelio.prt.PrintUtil.Printing.PageSelection#getLabel()
	 */
	@Override
	public String getLabel() {
		return name;
	}
}
