/*
 * Saves a bitmap to a file and rebuilds it: saveBitmap writes width, height, then the raw pixel
 * bytes, and restoreBitmap reads them back in the same order into a new ARGB_8888 bitmap. Both
 * methods must keep the same layout, or restored images come out wrong or reading fails.
 */
package jp.co.beltelio.printlib;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Keeps a page bitmap uncompressed in a ".raw" file: width and height as two ints, then the
 * ARGB_8888 pixels as they lie in memory.
 */
public class BitmapStore {
  public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
    // Bitmaps in other configs are first copied to ARGB_8888, so every file holds 4 bytes per
    // pixel, which restoreBitmap's buffer size relies on.
    Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    ByteBuffer pixels = ByteBuffer.allocate(argb.getByteCount());
    argb.copyPixelsToBuffer(pixels);
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    try {
      // DataOutputStream writes these ints big-endian, the order DataInputStream.readInt reads
      // them back in.
      out.writeInt(argb.getWidth());
      out.writeInt(argb.getHeight());
      out.write(pixels.array());
    } finally {
      out.close();
    }
  }

  public static Bitmap restoreBitmap(File file) throws IOException {
    DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
    try {
      int width = in.readInt();
      int height = in.readInt();
      // Four bytes per pixel, e.g. 100 x 50 gives 20000 bytes; readFully throws EOFException if
      // the file is shorter than that.
      byte[] pixels = new byte[width * height * 4];
      in.readFully(pixels);
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
      return bitmap;
    } finally {
      in.close();
    }
  }
}
