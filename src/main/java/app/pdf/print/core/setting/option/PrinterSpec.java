package app.pdf.print.core.setting.option;

import app.printing.sdk.common.settings.device.PrintMethod;
import app.printing.sdk.common.settings.device.PrinterModel;

/**
 * The printer a job is rendered for: its model (printer language) and print method.
 */
public class PrinterSpec {
  public PrinterModel model;
  /**
   * Null for any printer that is not inkjet, since PRINT_INKJET is the only method.
   */
  public PrintMethod method;
}
