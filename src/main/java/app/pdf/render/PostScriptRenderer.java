/*
 * Each image becomes a printable-area bitmap written as ASCII hex samples to a temp file, one line
 * per row; the sink gets it between a prologue that places and scales the image and an epilogue
 * that ends the data and shows the page. The header goes first and a %%EOF page closes the job,
 * with cancellation checked and progress reported for each image.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.pdf.print.core.PrintException;
import app.pdf.print.core.ProgressListener;
import app.pdf.print.core.setting.option.PrinterSpec;
import app.pdf.print.job.PrintSettings;
import app.printing.sdk.common.settings.ColorMode;
import app.printing.sdk.common.settings.DuplexMode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import static app.pdf.render.DefaultRenderer.ascii;

/**
 * Renders the input images as a PostScript document: page device settings, then each image
 * as one page centred on the paper, in colour or grey as the settings say.
 */
class PostScriptRenderer extends PrintRenderer {
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  PostScriptRenderer(PrinterSpec printer, ProgressListener progressListener) {
    super(printer, progressListener);
  }

  @Override
  protected void renderPages(PrinterSpec printer, PrintSettings settings, List<File> files,
      File tempDir, PageSink sink) throws PrintException, IOException {
    // Millimetres to points: A4's 210 mm width gives about 595.3.
    double paperWidth = settings.paperSize.width * 72 / 25.4;
    double paperHeight = settings.paperSize.height * 72 / 25.4;
    // Duplex is on for either flip mode; Tumble is true only for short-edge flips.
    sink.setHeader(new ByteArraySource(ascii("%!PS-Adobe-3.0\n%%Pages: " + files.size() + "\n%%EndComments\n"
        + "<< /PageSize [" + paperWidth + " " + paperHeight + "] /NumCopies " + settings.copies
        + " /Duplex " + (settings.duplex != DuplexMode.Simplex)
        + " /Tumble " + (settings.duplex == DuplexMode.FlipOnShortEdge) + " >> setpagedevice\n")));
    // Grayscale and BlackAndWhite both send one grey sample per pixel instead of three.
    boolean gray = settings.colorMode != ColorMode.Color;

    for (int i = 0; i < files.size(); i++) {
      if (isCancelled()) {
        throw new IOException("Creation should not be continued more.");
      }
      Bitmap page = ImageUtil.printablePage(printer, settings, files.get(i));
      int width = page.getWidth();
      int height = page.getHeight();
      // Area size in points: 2400 dots at 300 dpi is 576 points.
      double areaWidth = width * 72.0 / settings.size.width;
      double areaHeight = height * 72.0 / settings.size.height;
      int[] pixels = new int[width];
      File data = File.createTempFile("page", ".ps", tempDir);
      OutputStream out = new BufferedOutputStream(new FileOutputStream(data));
      try {
        for (int y = 0; y < height; y++) {
          page.getPixels(pixels, 0, width, 0, y, width, 1);
          for (int x = 0; x < width; x++) {
            int p = pixels[x];
            if (gray) {
              // Integer luma with weights summing to 1000, so white stays 255.
              hex(out, (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
            } else {
              hex(out, Color.red(p));
              hex(out, Color.green(p));
              hex(out, Color.blue(p));
            }
          }
          out.write('\n');
        }
      } finally {
        out.close();
        page.recycle();
      }
      // Centres the area on the paper and scales the unit square to it; the image matrix flips
      // rows so the first row written lands at the top.
      String start = "%%Page: " + (i + 1) + " " + (i + 1) + "\ngsave\n"
          + (paperWidth - areaWidth) / 2 + " " + (paperHeight - areaHeight) / 2 + " translate\n"
          + areaWidth + " " + areaHeight + " scale\n"
          + width + " " + height + " 8 [" + width + " 0 0 -" + height + " 0 " + height + "]\n"
          + "currentfile /ASCIIHexDecode filter " + (gray ? "image\n" : "false 3 colorimage\n");
      // The leading '>' ends the ASCIIHexDecode data.
      sink.addPage(new FilePageSource(ascii(start), ascii(">\ngrestore\nshowpage\n"), data));
      reportProgress(100 * (i + 1) / files.size());
    }
    sink.addPage(new OnceByteSource(ascii("%%EOF\n")));
  }

  /**
   * Two uppercase hex digits of the value's low byte.
   */
  private static void hex(OutputStream out, int value) throws IOException {
    out.write(HEX[(value >> 4) & 15]);
    out.write(HEX[value & 15]);
  }
}
