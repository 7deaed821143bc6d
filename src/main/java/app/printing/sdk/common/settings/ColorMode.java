/*
 * Print colour; the PostScript renderer writes grey for any mode but Color.
 */
package app.printing.sdk.common.settings;

public enum ColorMode {
  Color,
  Grayscale,
  BlackAndWhite
}
