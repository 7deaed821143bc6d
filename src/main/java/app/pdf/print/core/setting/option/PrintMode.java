package app.pdf.print.core.setting.option;

/**
 * How the printer renders the page (photographic images); carried by the settings, not read by
 * the renderers.
 */
public enum PrintMode {
  /**
   * The only value; a job whose mode field is left unset holds null.
   */
  Photographic
}
