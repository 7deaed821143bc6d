/*
 * Two public boolean flags, mMono and mColor, both false until set.
 */
package com.obvovan.mfc.brprint.scan;

public class ScanColorCaps {
    public boolean mMono = false;
    public boolean mColor = false;
};
