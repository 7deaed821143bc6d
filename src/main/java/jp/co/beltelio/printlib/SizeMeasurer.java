/*
 * Computes the drawable print frame for an output size by building a job with no files and default
 * settings apart from that size. It returns origin x, origin y, width and height, in that order.
 */
package jp.co.beltelio.printlib;

import java.util.ArrayList;

public class SizeMeasurer {
  public static float[] getPrintFrame(PrintSettings$OutputSize outputSize) {
    PrintSettings settings = new PrintSettings();
    settings.setOutputSize(outputSize);
    PrintJob job = new PrintJob(new ArrayList(), settings);
    job.setOutputSize(outputSize);
    PositionedRect drawableArea = job.getDrawableArea(job.getPaperArea());
    return new float[]{drawableArea.origin.x, drawableArea.origin.y, drawableArea.size.width, drawableArea.size.height};
  }
}
