/*
 * Listener that receives each newly found device, one DevSet per call.
 */
package com.obvovan.mfc.brprint.lib;

import com.obvovan.mfc.brprint.finddevice.DevSet;

public interface FinderCallback {

    public void onNewDevice(DevSet devset);
    
}
