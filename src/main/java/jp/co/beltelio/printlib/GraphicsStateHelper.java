/*
 * Emits graphics-state commands (push, pop, rotate, translate, clip) for a page, and skips each
 * one once the context reports an error.
 */
package jp.co.beltelio.printlib;

class GraphicsStateHelper {
    private PclXlWriter writer;
    final Pcl6PrintContext context;
    public GraphicsStateHelper(Pcl6PrintContext context, Pcl6PrintContext streamContext) {
        this.context = context;
        // Errors are checked on context while commands go to streamContext's page stream at its
        // resolution; onPageRendered passes the same object for both.
        writer = new PclXlWriter(streamContext.getPageStream(), streamContext.getResolution());
    }

    public void popState() {
        if (!context.hasError()) {
            writer.popGState();
        }
    }

    public void rotate(float rotate) {
        if (!context.hasError()) {
            // The angle is truncated to an int and negated, e.g. 270 is sent as -270.
            writer.setPlaneCount(-((int) rotate));
        }
    }

    public void translate(float translateX, float translateY) {
        if (!context.hasError()) {
            writer.setCursorOrigin(translateX, translateY);
        }
    }

    public void clipToPlacement(PositionedRect placement) {
        if (!context.hasError()) {
            float left = placement.origin.x;
            float top = placement.origin.y;
            // Corners are left/top and left+width/top+height, e.g. origin (10,20) with size 100x50
            // gives 10, 20, 110, 70.
            writer.setClipRectangle(left, top, placement.size.width + left, placement.size.height + top);
        }
    }

    public void pushState() {
        if (!context.hasError()) {
            writer.pushGState();
        }
    }
}
