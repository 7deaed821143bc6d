package app.printing.sdk.common.settings;

/**
 * Print resolution in dots per inch across and down.
 */
public class Resolution {
  /**
   * Also the divisor both renderers use to turn dots back into inches.
   */
  public int width;
  public int height;

  public Resolution(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
