package com.obvovan.mfc.brprint.gcpprint;

import com.obvovan.mfc.brprint.generic.PrinterConnectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the result object which will process in last step.
 */
public class GooglePrintResult
{

        /**
         * Result stays 4 until setResult is called.
         */
        private static final int DEFAULT_VALUE = 4;

        // result number of the operations
        private int mResult = DEFAULT_VALUE;

        // The printer search list
        private List mPrintList = new ArrayList();

        // The search results for the info of the connected printer
        private PrinterConnectInfo mPrinterInfo = new PrinterConnectInfo();

    /**
     * Get the print list.
     *
     * @return The mPrintList list.
     */
    public List getPrintList()
    {
        return mPrintList;
    }

    /**
     * Get the printer info.
     *
     * @return The connect printer info.
     */
    public PrinterConnectInfo getPrinterInfo()
    {
        return mPrinterInfo;
    }

    /**
     * Get result number.
     *
     * @return The result number.
     */
    public int getResult()
    {
        return mResult;
    }

    /**
     * Set the print list.
     *
     * @param printList The mPrintList to set.
     */
    public void setPrintList(List printList)
    {
        // Setters store the reference; passing null replaces the non-null defaults.
        mPrintList = printList;
    }

    /**
     * Set printer info.
     *
     * @param printerInfo The connect printer info to set.
     */
    public void setPrinterInfo(PrinterConnectInfo printerInfo)
    {
        mPrinterInfo = printerInfo;
    }

    /**
     * Set result for the number of the operations.
     *
     * @param result The result to set.
     */
    public void setResult(int result)
    {
        mResult = result;
    }

 }
