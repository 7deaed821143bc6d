/*
 * A printer entry whose capabilities use the Capabilities type, returned with the narrower array
 * type that this getCapabilities declares.
 */
package com.obvovan.mfc.brprint.gcpprint;

/**
 * This class presents xpsCapabilities information of a printer
 *
 */
public class PrinterXpsInfors$XpsPrinters extends BasePrinterInfor$BasePrinters
{
  public PrintCapabilities$Capabilities[] capabilities;

  final PrinterXpsInfors infors;

  public PrinterXpsInfors$XpsPrinters(PrinterXpsInfors infors) {
    // Passes the same container to the base class, so infor and infors point to one object.
    super(infors);
    this.infors = infors;
  }

  @Override
  public PrintCapabilities$Capabilities[] getCapabilities() {
    return capabilities;
  }
}
