package com.obvovan.mfc.brprint.bbeam;

/**
 * NFC unsupported Brother device.
 */
public class NdefBBeam$NFCUnsupportedBrotherDevice extends Exception {
    /**
     * The Constructor.
     */
    public NdefBBeam$NFCUnsupportedBrotherDevice() {
        super();
    }

    /**
     * The Constructor with reason.
     *
     * @param reason the reason for the exception
     */
    public NdefBBeam$NFCUnsupportedBrotherDevice(String reason) {
        super(reason);
    }
}
