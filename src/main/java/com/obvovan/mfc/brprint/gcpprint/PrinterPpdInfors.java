package com.obvovan.mfc.brprint.gcpprint;

/**
 * It represent ppd information of a list of printers
 *
 */
public class PrinterPpdInfors extends BasePrinterInfor
{

    /**
     * Holds printers whose capabilities use the ppd shape; null until filled.
     */
    private PrinterPpdInfors$PpdPrinters[] printers;

    @Override
    public PrinterPpdInfors$PpdPrinters[] getPrinters()
    {
        return printers;
    }
}
