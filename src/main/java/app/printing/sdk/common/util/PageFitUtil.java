package app.printing.sdk.common.util;

/**
 * Whether an image of the given size fits into a memory budget.
 */
public class PageFitUtil {
  /**
   * @param bytesPerPixel bytes each pixel takes
   * @param megabytes the budget in MB
   */
  public static boolean fits(double width, double height, int bytesPerPixel, int megabytes) {
    // Budget in binary megabytes, computed in double so large sizes cannot overflow: 2000 x 3000 x
    // 4 = 24,000,000 bytes fits in 23 MB (24,117,248).
    return width * height * bytesPerPixel <= megabytes * 1024.0 * 1024.0;
  }
}
