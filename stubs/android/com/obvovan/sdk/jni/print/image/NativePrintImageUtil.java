/*
 * Stand-in for the native image library (JNI) of the raster print job, which cannot be had here.
 * It does the one call the app makes, turning a JPEG file, in Java with Android's Bitmap.
 */
package com.obvovan.sdk.jni.print.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativePrintImageUtil {

  /**
   * Writes the image of inputPath, width x height pixels, turned by degrees, as a JPEG to
   * outputPath.
   */
  public static void rotateImageFile(String inputPath, int width, int height, String outputPath, int degrees)
      throws IOException {
    Bitmap image = BitmapFactory.decodeFile(inputPath);
    if (image == null) {
      throw new IOException("cannot decode " + inputPath);
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    Bitmap turned = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
    FileOutputStream out = new FileOutputStream(outputPath);
    try {
      turned.compress(Bitmap.CompressFormat.JPEG, 100, out);
    } finally {
      out.close();
      image.recycle();
      turned.recycle();
    }
  }
}
