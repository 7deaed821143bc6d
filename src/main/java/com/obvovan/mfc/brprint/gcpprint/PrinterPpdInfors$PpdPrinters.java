/*
 * A printer entry whose capabilities are PPD-style, returned with the narrower array type that
 * this getCapabilities declares.
 */
package com.obvovan.mfc.brprint.gcpprint;

/**
 * This class presents ppd information of a printer
 *
 */
public class PrinterPpdInfors$PpdPrinters extends BasePrinterInfor$BasePrinters
{
  public PrintCapabilities$PpdCapabilities[] capabilities;

  final PrinterPpdInfors infors;

  public PrinterPpdInfors$PpdPrinters(PrinterPpdInfors infors) {
    // Passes the same container to the base class, so infor and infors point to one object.
    super(infors);
    this.infors = infors;
  }

  @Override
  public PrintCapabilities$PpdCapabilities[] getCapabilities() {
    return capabilities;
  }
}
