/*
 * Mutable float width/height pair with helpers for transposing, orientation checks, containment,
 * and fitting a size inside another while keeping its aspect ratio.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public class SizeFloat {
    public float width;
    public float height;

    public static final SizeFloat ZERO = create(0,0);

    private SizeFloat(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public SizeFloat(SizeFloat size) {
        width = size.width;
        height = size.height;
    }

    public static SizeFloat transposed(SizeFloat size) {
        return create(size.height, size.width);
    }

    /**
     * Gives the largest same-aspect size that fits in box: it tries the full box width first and
     * switches to the full height if that is too tall. For example, 400x300 in 200x200 yields
     * 200x150, while 300x400 first gives a height of 266.7 and so yields 150x200.
     */
    public static SizeFloat fitWithin(SizeFloat ourSize, SizeFloat box) {
        float scale = box.width * ourSize.height / ourSize.width;

        if (scale > box.height) return SizeFloat.create(ourSize.width * box.height / ourSize.height, box.height);
        else return SizeFloat.create(box.width, scale);
    }

    public static SizeFloat create(float width, float height) {
        return new SizeFloat(width, height);
    }

    public static boolean isPortraitSize(SizeFloat size) {
        return size.isPortrait();
    }

    public static boolean contains(SizeFloat size, SizeFloat other) {
        // Containment is checked per dimension with ties allowed, so a size contains itself.
        return size.width >= other.width && size.height >= other.height;
    }

    public boolean isPortrait() {
        // A square size counts as portrait.
        return width <= height;
    }

    @Override
    public String toString() {
        return String.format("(%f,%f)", width, height);
    }
}
