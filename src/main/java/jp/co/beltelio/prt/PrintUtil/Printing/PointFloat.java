/*
 * Mutable float x/y pair, built through create or the copy constructor.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public class PointFloat {
    public float x;
    public float y;
    /**
     * Shared origin instance; its fields are public, so writing to them changes ZERO for every
     * user.
     */
    public static final PointFloat ZERO = create(0, 0);

    private PointFloat(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointFloat(PointFloat p) {
        x = p.x;
        y = p.y;
    }

    public static PointFloat create(float x, float y) {
        return new PointFloat(x, y);
    }

    @Override
    public String toString() {
        return String.format("(%f,%f)", x, y);
    }
}
