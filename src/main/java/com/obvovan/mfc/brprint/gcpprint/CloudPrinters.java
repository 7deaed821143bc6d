package com.obvovan.mfc.brprint.gcpprint;

import java.util.ArrayList;
import java.util.List;

/**
 * The result data object after retrieving the printer list from cloud server.
 */
public class CloudPrinters
{
    private boolean success;

    private List printers;

    /**
     * Constructor of CloudPrinters with only success parameter.
     *
     * @param isSuccess {@code true} if success to retrieve the printer list from cloud server.
     */
    public CloudPrinters(boolean isSuccess)
    {
        this.success = isSuccess;
        // Starts with an empty list so callers can iterate without a null check after a failed
        // fetch.
        printers = new ArrayList<CloudPrinter>();
    }

    /**
     * Constructor of CloudPrinters with success and printer parameters.
     *
     * @param success {@code true} if success to retrieve the printer list from cloud server.
     * @param printers The printer list.
     */
    public CloudPrinters(boolean success, List printers)
    {
        // The second constructor stores the caller's list as given, so later changes to it show
        // here and a null list stays null.
        super();
        this.success = success;
        this.printers = printers;
    }

    /**
     * Get the printer list.
     *
     * @return The printer list.
     */
    public List getPrinters()
    {
        return printers;
    }

    /**
     * Check success to retrieve the printer list from cloud server.
     *
     * @return If success, true. Otherwise, false.
     */
    public boolean isSuccess()
    {
        return success;
    }

    /**
     * Set the printer value.
     *
     * @param printers the printer value
     */
    public void setPrinters(List printers)
    {
        // Replaces the list reference; any list previously returned by getPrinters is no longer
        // the one held.
        this.printers = printers;
    }

    /**
     * Set the success value.
     *
     * @param success the success value
     */
    public void setSuccess(boolean success)
    {
        this.success = success;
    }

}
