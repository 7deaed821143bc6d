/*
 * Float rectangle kept as an origin point plus a size, with factories, centering inside another
 * rectangle, and conversion to an Android RectF.
 */
package jp.co.beltelio.printlib;

import android.graphics.RectF;

class PositionedRect {
    public PointF origin;
    public SizeF size;

    private PositionedRect(float x, float y, float width, float height) {
        origin = PointF.of(x, y);
        size = SizeF.of(width, height);
    }

    private PositionedRect(PointF origin, SizeF size) {
        // Takes copies, so later changes to the passed point or size do not move this rectangle.
        this.origin = new PointF(origin);
        this.size = new SizeF(size);
    }

    public static PositionedRect fromCoords(float x, float y, float width, float height) {
        return new PositionedRect(x, y, width, height);
    }

    public static PositionedRect fromOriginSize(PointF origin, SizeF size) {
        return new PositionedRect(origin, size);
    }

    /**
     * Example: bounds at (0,0) of 100x100 and size 40x20 give origin (30,40); a size larger than
     * bounds gives a negative offset.
     */
    public static PositionedRect centerIn(PositionedRect bounds, SizeF size) {
        return new PositionedRect(
                bounds.origin.x + (bounds.size.width - size.width) / 2,
                bounds.origin.y + (bounds.size.height - size.height) / 2,
                size.width, size.height);
    }

    public RectF toRectF() {
        // RectF takes left, top, right and bottom, so the far edges are origin plus size.
        return new RectF(origin.x, origin.y, origin.x + size.width, origin.y + size.height);
    }

    @Override
    public String toString() {
        return String.format("(%f,%f)-[%f,%f])", origin.x, origin.y, size.width, size.height);
    }
}
