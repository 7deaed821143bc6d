/*
 * Horizontal placement of a scaled image: at the left edge, or centred.
 */
package app.pdf.print.core.setting;

public enum HorizontalAlign {
  LEFT,
  CENTER
}
