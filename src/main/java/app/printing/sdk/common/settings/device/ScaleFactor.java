package app.printing.sdk.common.settings.device;

/**
 * Size of the printable area in inches; times the resolution it gives the area in dots.
 */
public class ScaleFactor {
  /**
   * In inches, not a ratio; for Borderless it exceeds the paper.
   */
  public double scaleX;
  public double scaleY;

  public ScaleFactor(double scaleX, double scaleY) {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }
}
