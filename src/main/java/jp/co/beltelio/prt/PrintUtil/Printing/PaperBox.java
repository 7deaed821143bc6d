/*
 * Axis-aligned rectangle in float units, held as a top-left position plus a size, used to place
 * content on paper. Each constructor builds its own PointFloat and SizeFloat, copying any it is
 * passed, so a box never shares them with the caller, though the public fields stay writable
 * afterward. Edges are computed on demand: right is x plus width and bottom is y plus height, and
 * toRectF converts to Android's left-top-right-bottom form.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.RectF;

public class PaperBox {
    public PointFloat position;
    public SizeFloat size;

    private PaperBox(float x, float y, float width, float height) {
        position = PointFloat.create(x,  y);
        size = SizeFloat.create(width, height);
    }

    private PaperBox(PointFloat position, SizeFloat size) {
        this.position = new PointFloat(position);
        this.size = new SizeFloat(size);
    }

    public PaperBox(PaperBox b) {
        this.position = new PointFloat(b.position);
        this.size = new SizeFloat(b.size);
    }

    public static PaperBox create(float x, float y, float width, float height) {
        return new PaperBox(x, y, width, height);
    }

    public static PaperBox create(PointFloat position, SizeFloat size) {
        return new PaperBox(position, size);
    }

    /**
     * Centers content in the box: a 100x200 box at (10,20) with 60x100 content yields a box at
     * (30,70) sized 60x100. Content larger than the box gets negative offsets, so it overhangs
     * evenly on both sides.
     */
    public static PaperBox centered(PaperBox box, SizeFloat content) {
        return new PaperBox(
            box.position.x + (box.size.width - content.width) / 2,
            box.position.y + (box.size.height - content.height) / 2,
            content.width, content.height);
    }

    public float bottom() {
        return position.y + size.height;
    }

    public float left() {
        return position.x;
    }

    public RectF toRectF() {
        return new RectF(position.x,position.y,position.x + size.width,position.y + size.height);
    }

    public float right() {
        return position.x + size.width;
    }

    public float top() {
        return position.y;
    }

    public float height() {
        return size.height;
    }

    public float width() {
        return size.width;
    }

    @Override
    public String toString() {
        return String.format("(%f,%f)-[%f,%f])", position.x, position.y, size.width, size.height);
    }
}
