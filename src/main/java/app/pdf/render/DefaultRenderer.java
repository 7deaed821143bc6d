/*
 * Each image becomes a printable-area bitmap, thresholded to one bit per pixel and written row by
 * row to a temp file, which goes to the sink between raster start and end commands. The header is
 * set before any page, and a reset page follows the last image. Cancellation is checked before
 * each image and progress is reported after it.
 */
package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.pdf.print.core.PrintException;
import app.pdf.print.core.ProgressListener;
import app.pdf.print.core.setting.option.PrinterSpec;
import app.pdf.print.job.PrintSettings;
import app.printing.sdk.common.settings.DuplexMode;

import com.print.sdk.media.size.MediaSize;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Renders the input images as monochrome PCL raster pages: a job header (paper size, copies,
 * duplex, resolution), one raster graphic and form feed for each image, and a reset.
 */
class DefaultRenderer extends PrintRenderer {

  DefaultRenderer(PrinterSpec printer, ProgressListener progressListener) {
    super(printer, progressListener);
  }

  @Override
  protected void renderPages(PrinterSpec printer, PrintSettings settings, List<File> files,
      File tempDir, PageSink sink) throws PrintException, IOException {
    // Duplex codes: 1 for long edge, 2 for short edge, 0 for simplex or anything else.
    int duplex = settings.duplex == DuplexMode.FlipOnLongEdge ? 1
        : settings.duplex == DuplexMode.FlipOnShortEdge ? 2 : 0;
    // Resolution is taken from the horizontal dpi alone. Example: A4, 2 copies, long edge, 300 dpi
    // gives ESC&l26A, ESC&l2X, ESC&l1S and ESC*t300R.
    sink.setHeader(new ByteArraySource(ascii("\u001bE\u001b&l" + paperCode(settings.paperSize) + "A\u001b&l"
        + settings.copies + "X\u001b&l" + duplex + "S\u001b&l0O\u001b*t" + settings.size.width + "R")));

    for (int i = 0; i < files.size(); i++) {
      if (isCancelled()) {
        throw new IOException("Creation should not be continued more.");
      }
      Bitmap page = ImageUtil.printablePage(printer, settings, files.get(i));
      int width = page.getWidth();
      // Rounded up to whole bytes: 1000 pixels need 125, 1001 need 126; the pad bits stay 0.
      int rowBytes = (width + 7) / 8;
      byte[] rowCommand = ascii("\u001b*b" + rowBytes + "W");
      int[] pixels = new int[width];
      byte[] row = new byte[rowBytes];
      File raster = File.createTempFile("page", ".pcl", tempDir);
      OutputStream out = new BufferedOutputStream(new FileOutputStream(raster));
      try {
        for (int y = 0; y < page.getHeight(); y++) {
          page.getPixels(pixels, 0, width, 0, y, width, 1);
          // The row array is reused and the loop only sets bits, so each row must start cleared.
          Arrays.fill(row, (byte) 0);
          for (int x = 0; x < width; x++) {
            int p = pixels[x];
            // Luma weights summing to 1000, split at 128000: pure red gives 76245, so it prints
            // black; the leftmost pixel is the high bit of each byte.
            if (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000) {
              row[x >> 3] |= (byte) (0x80 >> (x & 7));
            }
          }
          out.write(rowCommand);
          out.write(row);
        }
      } finally {
        out.close();
        page.recycle();
      }
      // Raster width comes from the bitmap; the end part closes raster graphics and the form feed
      // ejects the page.
      sink.addPage(new FilePageSource(ascii("\u001b*r" + width + "S\u001b*r1A"), ascii("\u001b*rB\f"), raster));
      reportProgress(100 * (i + 1) / files.size());
    }
    sink.addPage(new OnceByteSource(ascii("\u001bE")));
  }

  /**
   * PCL page size code; sizes PCL has no code for go out as custom (101).
   */
  private static int paperCode(MediaSize paperSize) {
    switch (paperSize) {
      case Executive: return 1;
      case Letter: return 2;
      case Legal: return 3;
      case Ledger: return 6;
      case A6: return 24;
      case A5: return 25;
      case A4: return 26;
      case A3: return 27;
      case JISB5: return 45;
      case JISB4: return 46;
      case Hagaki: return 71;
      default: return 101;
    }
  }

  static byte[] ascii(String text) {
    return text.getBytes(StandardCharsets.US_ASCII);
  }
}
