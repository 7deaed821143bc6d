/*
 * Groups the time, user, list of users and Params of one request, tied to the BasePrinterInfor
 * that owns it.
 */
package com.obvovan.mfc.brprint.gcpprint;

public class BasePrinterInfor$Request
{

    public String time;

    public String user;

    public BasePrinterInfor$Params params;

    public String[] users;

    final BasePrinterInfor infor;

    public BasePrinterInfor$Request(BasePrinterInfor infor)
    {
        this.infor = infor;
    }
}
