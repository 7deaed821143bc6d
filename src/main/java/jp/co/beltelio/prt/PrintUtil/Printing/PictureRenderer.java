/*
 * Collects a page's drawing in one of two ways: through a PageCanvas when the print job's layout
 * is a PageLayout, or otherwise by recording into an Android Picture. The constructor sets exactly
 * one of the two fields. A page runs through startPage, which installs the canvas, then the
 * inherited drawing calls, then prepare2, then endPage, which clears the canvas again.
 * getPageSource exposes the result as a PrintablePage.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;

public class PictureRenderer extends CanvasContext {

    private PageCanvas renderer;
    private Picture picture;

    @SuppressWarnings("deprecation")
    public PictureRenderer(float scale, boolean isdocument, PrintJob2 ticket, Context context) {
        super(ColorMode.Color, scale, isdocument);

        if (ticket.getLayout() instanceof PageLayout)
            renderer = new PageCanvas(isRotated(), context);
        else
            picture = new Picture();
    }

    @Override
    public void drawPicture(Picture picture, PaperBox surfaceSize, PaperBox drawArea, Progress listener) {
        // With a fixed scale, nothing is drawn here.
        if (isFixedScale())
            return;

        if (renderer != null)
            renderer.notSupported();
        else
            super.drawPicture(picture, surfaceSize, drawArea, listener);
    }

    @Override
    public void layout(PrintImage image, PaperBox drawArea, Progress listener) {
        if (isFixedScale())
            return;

        if (renderer != null) {
            // A failed render resets the context through onReset.
            if (!renderer.render(image, drawArea, listener))
                onReset();
        } else
            super.layout(image, drawArea, listener);
    }

    public boolean startPage(float width, float height) {
        if (renderer != null) {
            setCanvas(renderer.beginPage(width, height, getScale()));
            return true;
        } else if (picture != null) {
            // Picture recording takes integer sizes, so 595.4 by 841.6 records at 595 by 842. The
            // page is then painted white before any drawing.
            setCanvas(picture.beginRecording(Math.round(width), Math.round(height)));
            PaperBox surfaceSize = PaperBox.create(0, 0, width, height);
            PrintingHelper.drawWhiteBackground(getCanvas(), surfaceSize);
            return true;
        }

        return false;
    }

    public void prepare2() {
        if (renderer != null)
            renderer.flush();
    }

    public void endPage() {
        if (renderer != null)
            renderer.reset();
        else if (picture != null)
            picture.endRecording();

        setCanvas((Canvas)null);
    }

    public PrintablePage getPageSource() {
        if (renderer != null)
            return renderer;
        else if (picture != null)
            return new PicturePage(picture);

        return null;
    }
}
