package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Picture;

/**
 * Drawing target of a print context. PrintJob and the page layouts draw each page through it in
 * points (72 per inch), origin at the top left; subclasses turn the calls into printer data.
 */
public abstract class GraphicsContext {
	private static final float USER_SPACE_DPI = 72.0f;

	private final ColorMode renderingColorSpaceType;
	private final float outputDPI;
	private final boolean useThumbnail;

	public GraphicsContext(ColorMode renderingColorSpaceType, float outputDPI, boolean useThumbnail) {
		this.renderingColorSpaceType = renderingColorSpaceType;
		this.outputDPI = outputDPI;
		this.useThumbnail = useThumbnail;
	}

	public ColorMode getRederingColorSpaceType() {
		return renderingColorSpaceType;
	}

	public float getOutputDPI() {
		return outputDPI;
	}

	public float getUserSpaceDPI() {
		return USER_SPACE_DPI;
	}

	public boolean useThumbnail() {
		return useThumbnail;
	}

	/** Scale of the current transformation; no scaling is applied unless a subclass tracks it. */
	public float getScale() {
		return 1.0f;
	}

	/** Contexts that record a whole page before converting it override the three below. */
	public boolean beginPageComposition(float pageWidth, float pageHeight) {
		return true;
	}

	public void endPageComposition() {
	}

	public SuperPicture getPicture() {
		return null;
	}

	public abstract void saveGState();
	public abstract void restoreGState();
	public abstract void clipToRect(CGRect rect);
	public abstract void translateCTM(float x, float y);
	public abstract void rotateCTM(float degree);
	public abstract void scaleCTM(float x, float y);
	public abstract boolean applyAffineTransform(CGSize dstSize, CGSize srcSize);
	public abstract void moveToPoint(float x, float y);
	public abstract void addLineToPoint(float x, float y);
	public abstract void strokePath(float lineWidth);
	public abstract void drawImage(PrintImage image, CGRect dstRect, Progress progress);
	public abstract void drawPicture(Picture picture, CGRect srcRect, CGRect dstRect, Progress progress);

	protected abstract boolean isFailed();
	protected abstract void setFail();
}
