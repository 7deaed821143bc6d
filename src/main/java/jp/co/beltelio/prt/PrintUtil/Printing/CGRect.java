package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Rect;
import android.graphics.RectF;

public class CGRect {
	/**
	 * Construct CGRect class.
	 * @param x x point
	 * @param y y point
	 * @param width width of size
	 * @param height height of size
	 */
	public static CGRect Make(float x, float y, float width, float height) {
		return new CGRect(x, y, width, height);
	}

	/**
	 * Construct CGRect class. Make a copy of arguments.
	 * @param origin CGPoint instance
	 * @param size CGSize instance
	 */
	public static CGRect Make2(CGPoint origin, CGSize size) {
		return new CGRect(origin, size);
	}

	public CGPoint origin;
	public CGSize size;

	private CGRect(float x, float y, float width, float height) {
		// Fresh CGPoint and CGSize objects, so this rect shares no mutable state with any other
		// instance.
		origin = CGPoint.Make(x, y);
		size = CGSize.Make(width, height);
	}

	private CGRect(CGPoint org, CGSize sz) {
		// Copies the arguments, so a later change to org or sz does not move this rect.
		origin = new CGPoint(org);
		size = new CGSize(sz);
	}

	public CGRect(CGRect r) {
		origin = new CGPoint(r.origin);
		size = new CGSize(r.size);
	}

	/**
	 * Translate to Rect.
	 * @return android Rect class instance
	 */
	public Rect getRect() {
		// Each edge is rounded on its own after adding the size, so the integer width may differ
		// by one from Math.round(width); x=0.5, width=1.0 gives left 1, right 2.
		return new Rect(Math.round(origin.x), Math.round(origin.y),
			Math.round(origin.x + size.width), Math.round(origin.y + size.height));
	}

	/**
	 * Translate to RectF.
	 * @return android RectF class instance
	 */
	public RectF getRectF() {
		return new RectF(origin.x, origin.y,
			origin.x + size.width, origin.y + size.height);
	}

	/**
	 * left of rect
	 */
	public float getLeft() {
		return origin.x;
	}

	/**
	 * top of rect
	 */
	public float getTop() {
		return origin.y;
	}

	/**
	 * right of rect
	 */
	public float getRight() {
		return origin.x + size.width;
	}

	/**
	 * bottom of rect
	 */
	public float getBottom() {
		return origin.y + size.height;
	}

	/**
	 * width of rect
	 */
	public float width() {
		return size.width;
	}

	/**
	 * height of rect
	 */
	public float height() {
		return size.height;
	}

	/**
	 * Move a rect by offset points.
	 * @param rect Base rect
	 * @param x move length of x axis
	 * @param y move length of y axis
	 * @return new CGRect object.
	 */
	public static CGRect Offset(CGRect rect, float x, float y) {
		// Returns a new rect; the passed rect is left unchanged.
		return new CGRect(rect.origin.x+x, rect.origin.y+y, rect.size.width, rect.size.height);
	}

	/**
	 * Return rectangle which is placed in center of the rectangle.
	 * @param r base rectangle
	 * @param sz size of the returned rectangle
	 */
	public static CGRect MakeCenter (CGRect r, CGSize sz) {
		// A size larger than r gives a negative offset, so the result sticks out evenly on both
		// sides; r=(0,0,100,50) and sz=(40,60) give origin (30,-5).
		return new CGRect(r.origin.x + (r.size.width - sz.width) / 2.0f,
			r.origin.y + (r.size.height - sz.height) / 2.0f, sz.width, sz.height);
	}

	@Override
	public String toString() {  // for Debug
		return String.format("(%f,%f)-[%f,%f])", origin.x, origin.y, size.width, size.height);
	}
}
