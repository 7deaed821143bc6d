package com.obvovan.mfc.brprint.finddevice;

/**
 * Marks the classes that query the device OIDs (the OIDs are written where they are queried).
 */
public interface MyOID {
}
