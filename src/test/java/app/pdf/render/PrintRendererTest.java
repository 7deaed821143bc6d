package app.pdf.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import app.pdf.print.core.setting.option.PrinterSpec;
import app.pdf.print.core.setting.option.ScalingMode;
import app.pdf.print.job.PrintSettings;
import app.printing.sdk.common.settings.DuplexMode;
import app.printing.sdk.common.settings.Resolution;
import app.printing.sdk.common.settings.device.PrinterModel;

import com.print.sdk.media.size.MediaSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class PrintRendererTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private File photo(int width, int height) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLACK);
    File file = tmp.newFile();
    FileOutputStream out = new FileOutputStream(file);
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    out.close();
    return file;
  }

  private byte[] render(PrinterModel model, PrintSettings settings, File... pages) throws Exception {
    PrinterSpec printer = new PrinterSpec();
    printer.model = model;
    RenderedJob job = PrintRenderer.create(printer, null)
        .render(settings, new ArrayList<File>(Arrays.asList(pages)), tmp.newFolder());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[1000];
    int n;
    while ((n = job.read(buffer, 0, buffer.length)) != -1) {
      bytes.write(buffer, 0, n);
    }
    assertEquals(job.length(), bytes.size());
    return bytes.toByteArray();
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    for (int i = from; i <= data.length - pattern.length; i++) {
      if (Arrays.equals(Arrays.copyOfRange(data, i, i + pattern.length), pattern)) return i;
    }
    return -1;
  }

  private static int count(String text, String part) {
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  public void rasterJobSendsOneJpegPageInSetupAndChunks() throws Exception {
    PrintSettings settings = new PrintSettings();
    settings.paperSize = MediaSize.Hagaki;
    byte[] out = render(PrinterModel.Jpeg_BH11, settings, photo(400, 300));

    assertArrayEquals(new byte[] {27, 124, 2, 0, 12, 27, 64}, Arrays.copyOfRange(out, 0, 7));
    assertEquals(112, out[18]);
    int width = (out[19] & 255) + (out[20] & 255) * 256;
    int height = (out[21] & 255) + (out[22] & 255) * 256;
    assertArrayEquals(new byte[] {113, 1, 1}, Arrays.copyOfRange(out, 15, 18));
    assertArrayEquals(new byte[] {115, 17}, Arrays.copyOfRange(out, 35, 37));
    // Hagaki less the margins at 300 dpi
    assertEquals(1041, width);
    assertEquals(1608, height);

    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    int i = 56;
    while (out[i] == 71 && out[i + 3] == 0) {
      int size = (out[i + 1] & 255) + (out[i + 2] & 255) * 256;
      jpeg.write(out, i + 4, size);
      i += 4 + size;
    }
    assertArrayEquals(new byte[] {71, 0, 0, (byte) 255, 27, 64, 71, 0, 0, (byte) 255, 27, 64},
        Arrays.copyOfRange(out, i, out.length));
    Bitmap page = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
    assertEquals(width, page.getWidth());
    assertEquals(height, page.getHeight());
  }

  @Test
  public void duplexOddPagesGetBlankBackAndCopiesRepeatTheSheets() throws Exception {
    PrintSettings settings = new PrintSettings();
    settings.paperSize = MediaSize.Hagaki;
    settings.size = new Resolution(100, 100);
    settings.duplex = DuplexMode.FlipOnShortEdge;
    settings.copies = 2;
    byte[] out = render(PrinterModel.BrotherCommonPDL_ManualPageFlip, settings, photo(40, 30));

    assertArrayEquals(new byte[] {50, 70, 2, 27, 124, 2, 0, (byte) 240, 27, 64}, Arrays.copyOfRange(out, 0, 10));
    List<Integer> pageOrder = new ArrayList<Integer>();
    for (int i = indexOf(out, new byte[] {50, 82}, 0); i >= 0; i = indexOf(out, new byte[] {50, 82}, i + 1)) {
      if (out[i + 3] == 50 && out[i + 4] == 84) pageOrder.add((int) out[i + 2]);
    }
    assertEquals(Arrays.asList(1, 2, 1, 2), pageOrder);
    assertArrayEquals(new byte[] {27, 64, 50, 70, 0, 71, 0, 0, (byte) 255, 27, 64, 50, 70, 0},
        Arrays.copyOfRange(out, out.length - 14, out.length));
  }

  @Test
  public void pclJobHoldsSettingsAndOneRasterPagePerImage() throws Exception {
    PrintSettings settings = new PrintSettings();
    settings.size = new Resolution(75, 75);
    settings.copies = 2;
    settings.duplex = DuplexMode.FlipOnLongEdge;
    String out = new String(render(PrinterModel.PCL_BrotherMonochrome, settings, photo(40, 30), photo(30, 40)),
        StandardCharsets.ISO_8859_1);

    assertTrue(out.startsWith("\u001bE\u001b&l26A\u001b&l2X\u001b&l1S\u001b&l0O\u001b*t75R"));
    assertEquals(2, count(out, "\u001b*r585S\u001b*r1A"));
    assertEquals(2, count(out, "\u001b*rB\f"));
    assertTrue(out.endsWith("\u001b*rB\f\u001bE"));
  }

  /** Black rows of the first PCL raster page, and whether each of them is black all across. */
  private static int[] blackRows(String pcl) {
    int rows = 0, fullRows = 0;
    int i = pcl.indexOf("\u001b*b");
    while (i >= 0) {
      int w = pcl.indexOf('W', i);
      int n = Integer.parseInt(pcl.substring(i + 3, w));
      String row = pcl.substring(w + 1, w + 1 + n);
      if (row.replace("\u0000", "").length() > 0) rows++;
      if (row.replace("\u00ff", "").isEmpty()) fullRows++;
      i = pcl.indexOf("\u001b*b", w + 1 + n);
    }
    return new int[] {rows, fullRows};
  }

  @Test
  public void wideImageIsTurnedAndFitsOrFillsTheArea() throws Exception {
    PrintSettings settings = new PrintSettings();
    settings.paperSize = MediaSize.Hagaki;
    settings.size = new Resolution(30, 30);
    // 104 x 160 dots; the 400 x 300 image turned to 300 x 400
    String fit = new String(render(PrinterModel.PCL_BrotherMonochrome, settings, photo(400, 300)),
        StandardCharsets.ISO_8859_1);
    int[] rows = blackRows(fit);
    assertTrue(rows[0] >= 137 && rows[0] <= 140);
    assertEquals(rows[0], rows[1]);

    settings.scaling = ScalingMode.UniformFillPrintableArea;
    String fill = new String(render(PrinterModel.PCL_BrotherMonochrome, settings, photo(400, 300)),
        StandardCharsets.ISO_8859_1);
    assertArrayEquals(new int[] {160, 160}, blackRows(fill));
  }
}
