package com.obvovan.mfc.brprint.gcpprint;

/**
 * This class presents access properties of a google printer
 */
public class BasePrinterInfor$Access
{
    public String role;

    public String email;

    public String name;

    public String membership;

    public String type;

    final BasePrinterInfor infor;

    /**
     * The outer object is held only as a back reference and is not read in this class.
     */
    public BasePrinterInfor$Access(BasePrinterInfor infor)
    {
        this.infor = infor;
    }

}
