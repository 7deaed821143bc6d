/*
 * Mutable float point; ZERO is a shared instance whose public fields can be changed, so code that
 * needs a writable origin copies it with the copy constructor.
 */
package jp.co.beltelio.printlib;

class PointF {
    public static final PointF ZERO = new PointF(0.0F, 0.0F);
    public float x;
    public float y;

    private PointF(float x, float y) {
        super();
        this.x = x;
        this.y = y;
    }

    public PointF(PointF point) {
        super();
        this.x = point.x;
        this.y = point.y;
    }

    public static PointF of(float x, float y) {
        return new PointF(x, y);
    }

    @Override
    public String toString() {
        return String.format("(%f,%f)", x, y);
    }
}
