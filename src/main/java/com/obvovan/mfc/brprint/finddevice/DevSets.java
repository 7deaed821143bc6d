package com.obvovan.mfc.brprint.finddevice;

import java.util.Vector;

/**
 * Devices found by discovery, in the order they answered.
 */
public class DevSets {
    /**
     * Devices stay in the order they were added, which is the order they answered.
     */
    public Vector<DevSet> vDev = new Vector<DevSet>();

    public void addElement(DevSet devSet) {
        vDev.addElement(devSet);
    }
}
