package app.pdf.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import app.pdf.print.core.PrintException;
import app.pdf.print.core.setting.option.PrinterSpec;
import app.pdf.print.core.setting.HorizontalAlign;
import app.pdf.print.core.setting.VerticalAlign;
import app.pdf.print.core.setting.option.ScalingMode;
import app.pdf.print.job.PrintSettings;
import app.printing.sdk.common.settings.device.ScaleFactor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap steps of the renderers: loading, fitting into the printable area, turning.
 */
class ImageUtil {

  /**
   * Loads an image, halving it while it stays at least as large as the paper at the job's
   * resolution; the scaler keeps the factor it was reduced by. Null if it cannot be decoded.
   */
  static BitmapScaler loadScaler(String path, PrintSettings printJob) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    // A file BitmapFactory cannot decode leaves no positive bounds.
    if (options.outWidth <= 0 || options.outHeight <= 0) {
      return null;
    }
    // Longest paper side in dots at the higher of the two resolutions: A4's 297 mm at 300 dpi is
    // about 3508.
    double paperMax = Math.max(printJob.paperSize.width, printJob.paperSize.height) / 25.4
        * Math.max(printJob.size.width, printJob.size.height);
    int imageMax = Math.max(options.outWidth, options.outHeight);
    int sample = 1;
    // Doubles the sample while the reduced image still reaches paperMax: an 8000-pixel side
    // against 3508 stops at 2 (4000), since 4 would give 2000.
    while (imageMax / (sample * 2) >= paperMax) {
      sample *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = sample;
    // The full decode can still return null; printablePage checks scaler.bitmap for that.
    return new BitmapScaler(BitmapFactory.decodeFile(path, options), sample);
  }

  /**
   * Draws the image into a white bitmap of the printable area, turned and scaled as PageLayout
   * works out for fit and fill, at the custom scale for CustomScaling, and at its own size for the
   * NoScaling modes.
   */
  static Bitmap scaleBitmap(Bitmap source, int width, int height, SettingsSnapshot settings) {
    PageLayout layout = new PageLayout(source.getWidth(), source.getHeight(), width, height, settings);
    float scaleX = layout.scale;
    float scaleY = layout.scale;
    HorizontalAlign horizontal = HorizontalAlign.CENTER;
    VerticalAlign vertical = VerticalAlign.CENTER;
    // Custom scale factors and alignment replace the layout's scale and centring on both axes.
    if (settings.scaling == ScalingMode.CustomScaling && settings.customScale != null) {
      scaleX = (float) settings.customScale.scaleX;
      scaleY = (float) settings.customScale.scaleY;
      horizontal = settings.customScale.horizontalAlign;
      vertical = settings.customScale.verticalAlign;
    } else if (settings.scaling == ScalingMode.NoScaling) {
      scaleX = scaleY = 1;
      horizontal = HorizontalAlign.LEFT;
      vertical = VerticalAlign.TOP;
    } else if (settings.scaling == ScalingMode.NoScalingAtPrintableAreaCenter) {
      scaleX = scaleY = 1;
    }
    Matrix matrix = new Matrix();
    // Turn first, then scale, so scaleX acts on the width of the turned image.
    if (layout.landscape) {
      matrix.postRotate(90);
    }
    matrix.postScale(scaleX, scaleY);
    // Where the source lands after turning and scaling; after a 90 degree turn its left is
    // negative.
    RectF placed = new RectF(layout.bounds);
    matrix.mapRect(placed);
    // Negative when the image is larger than the area, so both sides are cropped equally.
    float dx = horizontal == HorizontalAlign.CENTER ? (width - placed.width()) / 2 : 0;
    float dy = vertical == VerticalAlign.CENTER ? (height - placed.height()) / 2 : 0;
    // Moving by the negative left and top puts the placed image's corner at (dx, dy).
    matrix.postTranslate(dx - placed.left, dy - placed.top);

    Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // White so any part of the area the image does not cover prints as bare paper.
    page.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(page);
    canvas.concat(matrix);
    // Applied after concat, so the clip is the source rectangle in source coordinates.
    canvas.clipRect(layout.bounds);
    // Filtering smooths the pixels when the image is scaled.
    canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
    return page;
  }

  /**
   * One input image as a bitmap of the printable area at the job's resolution, for the
   * renderers that draw pages themselves.
   */
  static Bitmap printablePage(PrinterSpec printer, PrintSettings settings, File file) throws IOException {
    if (!file.isFile() || !file.canRead()) {
      throw new IOException("jLpr Error opening print file");
    }
    // Printable area in inches; times the dpi below, A4 with Normal margins at 300 dpi gives 2340
    // x 3367 dots.
    ScaleFactor area = settings.marginType.calculateScale(settings.paperSize, printer.method);
    BitmapScaler scaler = loadScaler(file.getPath(), settings);
    if (scaler == null || scaler.bitmap == null) {
      throw new IOException();
    }
    if (scaler.needsScaling()) {
      scaler.applyScale(settings);
    }
    // The casts truncate, so the page can be up to one dot smaller than the area on each axis.
    Bitmap page = scaleBitmap(scaler.bitmap, (int) (settings.size.width * area.scaleX),
        (int) (settings.size.height * area.scaleY), new SettingsSnapshot(settings));
    // The source is recycled once drawn; only the returned page bitmap stays usable.
    scaler.bitmap.recycle();
    return page;
  }

  /**
   * Throws PrintException when there is no memory for the turned bitmap.
   */
  static Bitmap rotateBitmap(Bitmap bitmap, int degrees) throws PrintException {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    try {
      // OutOfMemoryError is caught only here and becomes a PrintException for the caller; a 90
      // degree turn swaps width and height.
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    } catch (OutOfMemoryError e) {
      throw new PrintException("Out of memory rotating the page.");
    }
  }

  /**
   * A white JPEG page, in the same 'G' chunks as the rendered pages.
   */
  static File createBlankPage(int width, int height, File tempDir) throws IOException {
    // A full ARGB bitmap of the given size, four bytes a pixel, held until it is compressed.
    Bitmap blank = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    blank.eraseColor(Color.WHITE);
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    blank.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
    blank.recycle();
    byte[] data = jpeg.toByteArray();
    File file = File.createTempFile("blank", ".jpq", tempDir);
    FileOutputStream out = new FileOutputStream(file);
    try {
      // Chunks of at most 4096 bytes, each after 'G' (71), the size's low byte, high byte and 0:
      // 4096 gives 71,0,16,0 and a last 904 gives 71,136,3,0.
      for (int offset = 0; offset < data.length; offset += 4096) {
        int size = Math.min(4096, data.length - offset);
        out.write(new byte[] { 71, (byte) (size % 256), (byte) (size / 256), 0 });
        out.write(data, offset, size);
      }
    } finally {
      out.close();
    }
    return file;
  }
}
