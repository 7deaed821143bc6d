package app.pdf.print.core.setting.option;

import app.pdf.print.core.setting.HorizontalAlign;
import app.pdf.print.core.setting.VerticalAlign;

/**
 * A scale of its own for each axis, and where the scaled image sits in the printable area
 * (top left unless given).
 */
public class CustomScale {
  /**
   * A factor on the source pixels, applied after any 90 degree turn: 1.0 draws one pixel per
   * printer dot, 0.5 halves the image.
   */
  public double scaleX;
  public double scaleY;
  public HorizontalAlign horizontalAlign = HorizontalAlign.LEFT;
  public VerticalAlign verticalAlign = VerticalAlign.TOP;

  public CustomScale(double scaleX, double scaleY) {
    this.scaleX = scaleX;
    this.scaleY = scaleY;
  }

  /**
   * A null align is stored as given, and scaleBitmap then places that axis like LEFT or TOP.
   */
  public CustomScale(double scaleX, double scaleY, HorizontalAlign horizontalAlign, VerticalAlign verticalAlign) {
    this(scaleX, scaleY);
    this.horizontalAlign = horizontalAlign;
    this.verticalAlign = verticalAlign;
  }
}
