/*
 * Mutable float width/height pair with factories, an orientation test and an aspect-preserving
 * fit.
 */
package jp.co.beltelio.printlib;

class SizeF {
    private SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public SizeF(SizeF size) {
        this.width = size.width;
        this.height = size.height;
    }

    public static SizeF of(float width, float height) {
        return new SizeF(width, height);
    }

    public static SizeF swapped(SizeF size) {
        return new SizeF(size.height, size.width);
    }

    public static SizeF fitInside(SizeF inner, SizeF outer) {
        // 縦横比を保ったままouterに収まる最大サイズを求める

        float testWidth = outer.width * inner.height / inner.width;
        if (testWidth > outer.height) {
            return new SizeF(outer.height * inner.width / inner.height, outer.height);
        } else {
            return new SizeF(outer.width, testWidth);
        }
    }

    public static boolean isPortraitSize(SizeF size) {
        return size.isPortrait();
    }

    public boolean isPortrait() {
        // A square counts as portrait because equal sides satisfy width <= height.
        return width <= height;
    }

    @Override
    public String toString() {
        return String.format("(%f,%f)", width, height);
    }

    public float width;
    public float height;
    public static final SizeF ZERO = new SizeF(0, 0f);
}
