package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperBox;
import jp.co.beltelio.prt.PrintUtil.Printing.PointFloat;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat;

/**
 * A preview view.
 */
class PreviewPageView extends View {
	/**
	 * The margin ratio around the page.
	 */
	private final float marginRatio = 0.013804713f;

	/**
	 * The preview layout.
	 */
	private PreviewLayout previewLayout;

	/**
	 * The preview data.
	 */
	private PreviewDrawer previewData;

	/**
	 * The progress bar for background processing.
	 */
	ProgressBar progressBar;

	/**
	 * The horizontal padding before scaling.
	 */
	private final int horizontalPadding = PrintingHelper.dpToPx(getContext(), 6.0);

	/**
	 * The vertical padding before scaling.
	 */
	private final int verticalPadding = PrintingHelper.dpToPx(getContext(), 8.0);

	/**
	 * The page number text size.
	 */
	private final int pageNumberTextSize = PrintingHelper.dpToPx(getContext(), 14.0);

	/**
	 * The bottom bar height (page number).
	 */
	private final int bottomBarHeight = PrintingHelper.dpToPx(getContext(), 16.0);

	/**
	 * The padding below the page number bar.
	 */
	private final int topPadding = PrintingHelper.dpToPx(getContext(), 6.0);

	/**
	 * The total page count.
	 */
	private int pageCount;

	/**
	 * The page number bar bounds.
	 */
	private PaperBox pageLayout;

	/**
	 * The page bounds.
	 */
	private PaperBox pageBounds;

	/**
	 * The page scale ratio.
	 */
	private float pageScale;

	/**
	 * Whether or not to scale the page to fit.
	 */
	private boolean fitToPage;

	/**
	 * A listener for thumbnail generation.
	 */
	private ResultCallback2 thumbnailListener;

	/**
	 * The amount to scale the page to fit.
	 */
	private float fitScale;
	/**
	 * The X scaling offset to fit.
	 */
	private float offsetX;
	/**
	 * The Y scaling offset to fit.
	 */
	private float offsetY;
	/**
	 * The margin around the page.
	 */
	private int pageMargin;
	/**
	 * Whether or not this page should fit to width.
	 */
	private boolean fitWidth;

	/**
	 * If the preview data cannot supply cached bitmaps, the view's own drawing cache is enabled
	 * instead. Fit-to-width follows the preview flag.
	 */
	public PreviewPageView(PreviewLayout layout, PreviewDrawer data, ProgressBar progress, int totalPages,
			boolean fitScreen, android.view.View.OnTouchListener touchListener, Context context) {
		super(context);
		previewLayout = layout;
		previewData = data;
		progressBar = progress;
		pageCount = totalPages;
		fitWidth = previewData.isPreview();
		if (!previewData.canUseCache()) {
			setDrawingCacheEnabled(true);
		}
		if (touchListener != null) {
			setOnTouchListener(touchListener);
		}
		setClickable(true);
		fitToPage = fitScreen;
	}

	/**
	 * Draws the current page number.
	 *
	 * @param canvas The canvas.
	 */
	private void drawPageNumber(android.graphics.Canvas canvas) {
		canvas.save();
		// Everything below draws in bar-relative coordinates; save/restore undoes the translation
		// afterwards.
		canvas.translate(pageLayout.position.x, pageLayout.position.y);
		Paint barPaint = new Paint();
		barPaint.setColor(Color.WHITE);
		canvas.drawRect(new RectF(0, 0, getWidth(), pageLayout.size.height), barPaint);
		// The page index is zero-based, so the first page shows as "1/N".
		String pageString = (previewData.getPageIndex() + 1) + "/" + pageCount;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(pageNumberTextSize);
		paint.setColor(Color.BLACK);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float ascent = metrics.ascent;
		float descent = metrics.descent;
		float textWidth = paint.measureText(pageString);
		float whiteHeight = pageLayout.size.height;
		float centerX = (pageLayout.size.width - textWidth) / 2;
		// Ascent is negative, so subtracting ascent plus descent centers the glyphs vertically.
		// For example, height 16, ascent -11 and descent 3 give a baseline at 12.
		float centerY = (whiteHeight - (ascent + descent)) / 2;
		canvas.drawText(pageString, centerX, centerY, paint);
		// Screen readers announce the same "n/N" text that is drawn.
		setContentDescription(pageString);
		canvas.restore();
		return;
	}

	/**
	 * Gets the color space of the page.
	 *
	 * Uses the color space of the layout when the layout asks for it,
	 * otherwise the color mode of the preview data.
	 *
	 * @return The page color space.
	 */
	private ColorMode getPageColorSpace() {
		// The layout's color space wins over the page's own color mode when the layout asks for
		// it.
		if (previewLayout.useLayoutColorSpaceType()) {
			return previewLayout.getColorSpaceType();
		} else {
            return previewData.getColorMode();
		}
	}

	/**
	 * Clears a pending thumbnail listener.
	 */
	private void clearThumbnailListener() {
		if (thumbnailListener != null) {
			previewData.removeListener(thumbnailListener);
			thumbnailListener = null;
		}
	}

	/**
	 * Gets the current page number.
	 */
	public int getPageIndex() {
		// Reads getPageNumber, while getCurrentPage reads getPageIndex.
		return previewData.getPageNumber();
	}

	/**
	 * Gets the page number at a specified coordinate.
	 *
	 * @param ev The touch event.
	 * @return The page number.
	 */
	public int getPageAt(MotionEvent ev) {
		// Maps the touch point back into page coordinates by inverting the same transforms that
		// drawing applies.
		float[] point = new float[] { ev.getX(), ev.getY() };
		Matrix matrix = new Matrix();
		matrix.preTranslate(pageBounds.left(), pageBounds.top());
		matrix.preScale(pageScale, pageScale);
		// A rotated page is drawn shifted down by its height and turned -90°, so both steps must
		// be undone here.
		if (previewData.isRotated()) {
			matrix.preTranslate(0f, previewData.getPageSize().height);
			matrix.preRotate(-90f);
		}
		Matrix newMatrix = new Matrix();
		matrix.invert(newMatrix);
		newMatrix.mapPoints(point);
		return previewData.getDrawingOrder(PointFloat.create(point[0], point[1]));
	}

	/**
	 * Layout the page based on the given size and desired margins.
	 *
	 * @param size The size of the page to layout.
	 */
	public void layoutPage(int[] size)

	{
		SizeFloat pageSizeF = previewData.getPageSize();
		int viewWidth = size[0];
		int viewHeight = size[1];
		// The page number bar sits at the bottom, with topPadding left below it.
		pageLayout = PaperBox.create(0, viewHeight - (topPadding + bottomBarHeight), 0, bottomBarHeight);
		// desired size after resize
		float contentWidth = viewWidth - 2 * horizontalPadding;
		// Vertical space ends where the bar begins, minus padding above and below the page.
		float contentHeight = pageLayout.position.y - 2 * verticalPadding;
		float widthRatio = contentWidth / pageSizeF.width;
		float heightRatio = contentHeight / pageSizeF.height;
		pageBounds = PaperBox.create(0, 0, 0, 0);
		// The smaller ratio limits the page. For example, content 300x400 with a 100x200 page
		// gives ratios 3 and 2, so the height limits the page.
		if (widthRatio <= heightRatio) {
			pageScale = widthRatio;
			pageBounds.size.width = contentWidth;
			pageBounds.size.height = pageSizeF.height * pageScale;
			pageBounds.position.x = horizontalPadding;
			pageBounds.position.y = verticalPadding + ((contentHeight - pageBounds.size.height) / 2);
			// size[0] may be narrowed below; onMeasure reports this size array as the measured
			// size.
			size[0] = viewWidth;
		} else {
			pageScale = heightRatio;
			pageBounds.size.width = pageSizeF.width * pageScale;
			pageBounds.size.height = contentHeight;
			if (fitWidth) {
				pageBounds.position.x = horizontalPadding + (contentWidth - pageBounds.size.width) / 2;
				size[0] = viewWidth;
			} else {
				pageBounds.position.x = horizontalPadding;
				// Without fit-to-width, the view shrinks to the page's width plus padding instead
				// of centering the page.
				size[0] = (int) (pageBounds.size.width + horizontalPadding * 2);
			}
			pageBounds.position.y = verticalPadding;
		}
		pageLayout.size.width = size[0];

		// use actual dimension (not final approximate dimension) as a basis for margins
		pageMargin = Math.round(Math.max(pageBounds.width(), pageBounds.height()) * marginRatio);

		// adjust the scale to include the margins
		float fitX = (pageBounds.width() - 2 * pageMargin) / pageBounds.width();
		float fitY = (pageBounds.height() - 2 * pageMargin) / pageBounds.height();
		// The smaller factor keeps the margin on every side. For example, width 300 with margin 8
		// gives 284/300.
		fitScale = Math.min(fitX, fitY);

		// centered page offsets
		offsetX = (pageBounds.width() - (pageBounds.width() * fitScale)) / 2;
		offsetY = (pageBounds.height() - (pageBounds.height() * fitScale)) / 2;
	}

	/**
	 * Determines whether or not a specified coordinate is within the page area.
	 *
	 * @param x The X coordinate.
	 * @param y The Y coordinate.
	 * @return Returns true if within page area, otherwise false.
	 */
	public boolean containsPoint(float x, float y) {
		return pageBounds.toRectF().contains(x, y);
	}

	/**
	 * Gets the position of the page.
	 * 
	 * @return The page number.
	 */
	public int getCurrentPage() {
		return previewData.getPageIndex();
	}

	@Override
	protected void finalize() throws Throwable {
		// Detaches the listener so that preview data does not keep calling back into a collected
		// view.
		clearThumbnailListener();
		super.finalize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Fit this page to screen taking into account the margins.
		if (fitToPage) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawRect(
					new RectF(pageBounds.left(), pageBounds.top(), pageBounds.right(), pageBounds.bottom()),
					paint);
			canvas.translate(offsetX, offsetY);
			canvas.scale(fitScale, fitScale);
		}

		// Uses the cached bitmap when preview data provides one; otherwise the page is drawn
		// directly.
		if (previewData.canUseCache()) {
			Bitmap b = previewData.getDrawingCache();
			if (b != null) {
				// cache, scale to the current page view bounds
				canvas.save();
				canvas.translate(pageBounds.left(), pageBounds.top());
				float scaleX = pageBounds.size.width / b.getWidth();
				float scaleY = pageBounds.size.height / b.getHeight();
				// Scales uniformly so the bitmap keeps its aspect ratio inside the page bounds.
				float scale = Math.min(scaleX, scaleY);
				canvas.scale(scale, scale);
				Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
				if (getPageColorSpace() == ColorMode.Gray) {
					ColorMatrix cm = new ColorMatrix();
					// Zero saturation shows gray-mode pages in grayscale.
					cm.setSaturation(0);
					ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
					p.setColorFilter(f);
				}
				canvas.drawBitmap(b, 0, 0, p);
				canvas.restore();
				// The bitmap is handed back after each draw, so it is fetched fresh on every draw.
				previewData.releaseBitmap(b);
			} else if (thumbnailListener == null) {
				progressBar.setIndeterminate(true);
				progressBar.setVisibility(android.view.View.VISIBLE);
				thumbnailListener = new PreviewThumbnailListener(PreviewPageView.this);
				// listen for thumbnail completion
				previewData.addListener(thumbnailListener);
				previewData.startDrawing();
			}
		} else {
			canvas.save();
			canvas.translate(pageBounds.left(), pageBounds.top());
			previewData.drawPage(canvas, getPageColorSpace(), pageScale);
			canvas.restore();
		}
		// Restored before the number bar so the fit scale and offset do not apply to it.
		canvas.restore();
		drawPageNumber(canvas);
		return;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int[] size = { width, height };
		// layout the page based on above size
		layoutPage(size);
		setMeasuredDimension(size[0], size[1]);
	}
}
