/*
 * Canvas that records each save, restore, clipRect, rotate, scale and translate call as an
 * operation piece on its PageCanvas before applying it. It also tracks clip bounds in the owner's
 * coordinates: save pushes the bounds and clears them, clipRect maps the rectangle through the
 * owner canvas's matrix and intersects it, and restore pops. Save and restore calls must balance,
 * since restore pops the owner's stateStack.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;
import android.graphics.RectF;

class RecordingCanvas extends Canvas {
    final PageCanvas owner;

    RecordingCanvas(PageCanvas pageCanvas) {
        super();
        this.owner = pageCanvas;
    }

    @Override
    public boolean clipRect(RectF rect) {
        RectF newRect = new RectF();
        this.owner.canvas.getMatrix().mapRect(newRect, rect);
        if (this.owner.bounds != null) {
             // RectF.intersect changes bounds in place and leaves them unchanged when the
             // rectangles do not overlap.
             this.owner.bounds.intersect(newRect);
        } else {
            this.owner.bounds = newRect;
        }
        this.owner.addPiece(new ClipOperation(rect));
        return super.clipRect(rect);
    }

    @Override
    public void restore() {
        this.owner.bounds = (RectF) this.owner.stateStack.pop();
        this.owner.addPiece(new RestoreOperation());
        super.restore();
    }

    @Override
    public void rotate(float degrees) {
        this.owner.addPiece(new RotateOperation(degrees));
        super.rotate(degrees);
    }

    @Override
    public int save() {
        this.owner.stateStack.push(this.owner.bounds);
        this.owner.bounds = null;
        this.owner.addPiece(new SaveOperation());
        return super.save();
    }

    @Override
    public void scale(float sx, float sy) {
        this.owner.addPiece(new ScaleOperation2(sx, sy));
        super.scale(sx, sy);
    }

    @Override
    public void translate(float dx, float dy) {
        this.owner.addPiece(new TranslateOperation(dx, dy));
        super.translate(dx, dy);
    }
}
