/*
 * Kind of paper a job prints on, held in the settings.
 */
package app.printing.sdk.common.settings.device;

public enum MediaType {
  Plain,
  InkjetPaper,
  Photographic
}
