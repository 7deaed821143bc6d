package app.printing.sdk.common.settings.device;

/**
 * How the printer puts the image on paper; a printer with no method set is not inkjet.
 */
public enum PrintMethod {
  /**
   * The only value; null in PrinterSpec.method stands for every other printer.
   */
  PRINT_INKJET
}
