package com.obvovan.mfc.brprint.finddevice;

/**
 * Debug switch of the device queries: 1 logs the exceptions of checkDevice.
 */
public class MyUtility {
    /**
     * Static and mutable, so one change applies to every later device query.
     */
    public static int debug = 0;
}
