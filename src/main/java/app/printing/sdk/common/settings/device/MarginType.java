package app.printing.sdk.common.settings.device;

import com.print.sdk.media.size.MediaSize;

/**
 * Page margin. Each side is given in 1/300 inch, as the printer's margin command takes it;
 * borderless prints over the paper's edge.
 */
public enum MarginType {
  Normal(70),
  /**
   * Negative, so the printable area is larger than the paper: A4's 8.27 in width becomes 8.67 in.
   */
  Borderless(-60);

  private final int margin;

  MarginType(int margin) {
    this.margin = margin;
  }

  /**
   * The printable area of the paper in inches, width then height.
   */
  public ScaleFactor calculateScale(MediaSize paperSize, PrintMethod method) {
    // Both sides together in inches: Normal gives 140 / 300 = 0.467 in.
    double margins = 2 * margin / 300.0;
    return new ScaleFactor(paperSize.width / 25.4 - margins, paperSize.height / 25.4 - margins);
  }
}
