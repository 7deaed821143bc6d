/*
 * Vertical placement of a scaled image: at the top edge, or centred.
 */
package app.pdf.print.core.setting;

public enum VerticalAlign {
  TOP,
  CENTER
}
