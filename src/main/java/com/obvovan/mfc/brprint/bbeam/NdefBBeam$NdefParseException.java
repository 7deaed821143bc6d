package com.obvovan.mfc.brprint.bbeam;

import android.nfc.FormatException;

/**
 * The invalid NDEF.
 */
public class NdefBBeam$NdefParseException extends FormatException {
    /**
     * The Constructor.
     */
    public NdefBBeam$NdefParseException() {
        super();
    }

    /**
     * The Constructor with reason.
     *
     * @param reason the reason for the exception
     */
    public NdefBBeam$NdefParseException(String reason) {
        super(reason);
    }
}
