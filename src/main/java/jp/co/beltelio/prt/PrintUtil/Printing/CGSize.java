package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;

public class CGSize {
	/**
	 * Construct CGSize class.
	 */
	public static CGSize Make(float width, float height) {
		return new CGSize(width, height);
	}

	/**
	 * [0,0] CGSize class.
	 */
	public static final CGSize Zero = new CGSize(0.0f, 0.0f);

	/**
	 * width
	 */
	public float width;
	/**
	 * height
	 */
	public float height;

	private CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Copy another instance.
	 */
	public CGSize(CGSize sz) {
		width = sz.width;
		height = sz.height;
	}

	/**
	 * Create a CGSize class instance by a bitmap object.
	 */
	public CGSize(Bitmap bmp) {
		width = bmp.getWidth();
		height = bmp.getHeight();
	}

	/**
	 * Return a CGSize class instance which is rotated 90 degree.
	 */
	public static CGSize MakeRotate90Degree(CGSize sz) {
		return new CGSize(sz.height, sz.width);
	}

	/**
	 * Return the largest size with the aspect ratio of displayBounds that fits inside frame.
	 * @param displayBounds CGSize class instance whose aspect ratio is used.
	 * @param frame CGSize class instance the result has to fit into.
	 */
	public static CGSize MakeInnerFit(CGSize displayBounds, CGSize frame) {
		// Height the frame width would need at the source aspect ratio; a zero displayBounds width
		// gives infinity or NaN instead of throwing.
		float height = frame.width * displayBounds.height / displayBounds.width;
		// Too tall, so fit to the frame height instead; bounds 200x100 in frame 100x30 gives
		// 60x30.
		if (height > frame.height) {
			return new CGSize(frame.height * displayBounds.width / displayBounds.height, frame.height);
		}
		else {
			return new CGSize(frame.width, height);
		}
	}

	/**
	 * Create a size with the aspect ratio of displayBounds that matches frame in one dimension.
	 * @param displayBounds CGSize class instance whose aspect ratio is used.
	 * @param frame CGSize class instance to fit to.
	 * @param uniformSacle true if the result has to fit inside frame, false if it has to cover frame.
	 */
	public static CGSize MakeMaxFit(CGSize displayBounds, CGSize frame, boolean uniformSacle) {
		// Width that matches the frame height at the source aspect ratio.
		float width = frame.height * displayBounds.width / displayBounds.height;
		// With uniformSacle the height-matched size is kept only if it fits inside the frame
		// width; otherwise only if it covers it. Equal widths are kept in both cases.
		boolean outRectNeed = uniformSacle ? !(width > frame.width) : !(width < frame.width);
		if (outRectNeed) {
			return new CGSize(width, frame.height);
		}
		else {
			// Falls back to matching the frame width; bounds 200x100 in frame 100x100 gives 100x50
			// with uniformSacle, 200x100 without.
			return new CGSize(frame.width, frame.width * displayBounds.height / displayBounds.width);
		}
	}

	/**
	 * Check parameter size is portrait or landscape. true if portrait.
	 */
	public static boolean isPortrait(CGSize sz) {
		return sz.isPortrait();
	}

	/**
	 * Check the rect is portrait or landscape.
	 * @return true if portrait.
	 */
	public boolean isPortrait() {
		// A square counts as portrait.
		return (width <= height);
	}

	/**
	 * Check sz1 >= sz2.
	 * @param sz1 target size
	 * @param sz2 target size
	 * @return true if sz1 >= sz2
	 */
	public static boolean comprisable(CGSize sz1, CGSize sz2) {
		return sz1.width >= sz2.width && sz1.height >= sz2.height;
	}

	@Override
	public String toString() {	// for Debug
		return String.format("(%f,%f)",width,height);
	}
}
