package com.obvovan.mfc.brprint.gcpprint;

/**
 * This class presents base cloud printer information object
 *
 */
public abstract class BasePrinterInfor
{

    /**
     * Raw response fields kept as strings, so no value is converted or checked when they are
     * filled.
     */
    public String success;

    public String xsrf_token;

    /**
     * Echo of the request that produced this response, as the server returned it.
     */
    public BasePrinterInfor$Request request;

    public abstract Object getPrinters();
}
