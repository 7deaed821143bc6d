/*
 * Flags for which compression formats the device supports.
 */
package com.obvovan.mfc.brprint.scan;

public class MfcCompInfo {
    boolean bJpegTC;
    boolean bJpegTG;
    boolean bPackBits;
}
