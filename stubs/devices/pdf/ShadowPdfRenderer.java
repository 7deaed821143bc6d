/*
 * Stand-in for Android's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), whose
 * pdfium library the host lacks: under Robolectric its constructor already fails taking the
 * descriptor's raw fd (NoSuchMethodError on the JVM's FileDescriptor). A Robolectric shadow of the
 * members the app calls, done by Apache PDFBox: opens the PDF from the descriptor, counts its pages,
 * gives page sizes in points and renders a page into the app's Bitmap.
 */
package pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // Like pdfium, reads the whole file from its start; a password-protected PDF is refused
        // as a security error.
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        try {
            document = Loader.loadPDF(in.readAllBytes());
        } catch (InvalidPasswordException e) {
            throw new SecurityException("cannot create document: password required");
        }
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer owner, int index) {
            this.renderer = Shadow.extract(owner);
            this.index = index;
        }

        private PDPage page() {
            return renderer.document.getPage(index);
        }

        /** Size in points of the page as shown, its crop box turned by its rotation. */
        @Implementation
        protected int getWidth() {
            return (int) (page().getRotation() % 180 == 0 ? page().getCropBox().getWidth() : page().getCropBox().getHeight());
        }

        @Implementation
        protected int getHeight() {
            return (int) (page().getRotation() % 180 == 0 ? page().getCropBox().getHeight() : page().getCropBox().getWidth());
        }

        /**
         * Draws the page over the bitmap's pixels, stretched to destClip, as the app calls it (no
         * transform).
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            int w = destination.getWidth();
            int h = destination.getHeight();
            BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = page.createGraphics();
            g.setBackground(new Color(0, 0, 0, 0));
            g.clipRect(destClip.left, destClip.top, destClip.width(), destClip.height());
            g.translate(destClip.left, destClip.top);
            g.scale((double) destClip.width() / getWidth(), (double) destClip.height() / getHeight());
            new PDFRenderer(renderer.document).renderPageToGraphics(index, g, 1, 1,
                    renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT ? RenderDestination.PRINT : RenderDestination.VIEW);
            g.dispose();
            // like pdfium, over what the bitmap holds
            int[] pixels = new int[w * h];
            destination.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            image.createGraphics().drawImage(page, 0, 0, null);
            image.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }
    }
}
