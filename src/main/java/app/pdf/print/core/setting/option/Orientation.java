package app.pdf.print.core.setting.option;

/**
 * How an image is turned on the page; any other value than these keeps it portrait.
 */
public enum Orientation {
  /**
   * When the layout reports landscape, scaleBitmap turns the image 90 degrees clockwise before
   * scaling.
   */
  AutoRotation,
  Landscape
}
