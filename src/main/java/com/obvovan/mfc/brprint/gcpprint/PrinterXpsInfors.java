package com.obvovan.mfc.brprint.gcpprint;

/**
 * It represent xpsCapabilities information of a list of printers
 *
 */
public class PrinterXpsInfors extends BasePrinterInfor
{

    /**
     * Holds printers whose capabilities use the xps shape; null until filled.
     */
    private PrinterXpsInfors$XpsPrinters[] printers;

    @Override
    public PrinterXpsInfors$XpsPrinters[] getPrinters()
    {
        return printers;
    }
}
