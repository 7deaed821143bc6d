/*
 * One-sided printing, or two-sided flipped on the long or short edge.
 */
package app.printing.sdk.common.settings;

public enum DuplexMode {
  Simplex,
  FlipOnLongEdge,
  FlipOnShortEdge
}
