/*
 * Holds the printer ids and output values of a request, tied to its enclosing BasePrinterInfor.
 */
package com.obvovan.mfc.brprint.gcpprint;

public class BasePrinterInfor$Params
{
    public String[] printerid;

    public String[] output;

    final BasePrinterInfor infor;

    public BasePrinterInfor$Params(BasePrinterInfor infor)
    {
        this.infor = infor;
    }
}
