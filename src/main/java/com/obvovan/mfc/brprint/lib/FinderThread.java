/*
 * Background thread that repeats discovery rounds while mIsRunning is set, using the Finder's
 * FindDevice and its helpers. Each round is cleaned the same way as in Finder.findDevice: partial
 * entries are dropped, entries are deduplicated by IP, and the type and supported-model filters
 * are applied. Devices whose IP is not yet in mNodes are passed to every listener in
 * finder.mCallbacks and then recorded, so each address is reported once per thread. terminate
 * clears the flag, and run returns after the round in progress.
 */
package com.obvovan.mfc.brprint.lib;

import com.obvovan.mfc.brprint.BrLibApp;
import com.obvovan.mfc.brprint.finddevice.DevSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class FinderThread extends Thread {
    boolean mIsRunning = true;
    String mBroadcastAddress;
    int mType;
    List mNodes;
    final Finder finder;
    
    public FinderThread(Finder finder, int type) {
        super();
        
        this.finder = finder;
        mType = type;
        mNodes = new ArrayList<DevSet>();
        // Broadcast address fixed at construction; it is not re-read if the network changes later.
        mBroadcastAddress = BrLibApp.getWifiControl().getBroadcastAdress().getHostAddress();
    }
    
    /**
     * Returns the results whose IP is not already in nodes, using the Finder's IP comparison.
     */
    private List getNewNodes(List<DevSet> nodes, List<DevSet> results) {
        List ret = new ArrayList<DevSet>();
        
        for (DevSet result : results) {
            if (!finder.containNode(nodes, result)) {
                ret.add(result);
            }
        }
        return ret;
    }
    
    public boolean isRunning() {
        return mIsRunning;
    }
    
    public void run() {
        while(mIsRunning) {
            Vector<DevSet> devSets = finder.mFindDevice.discoverDeviceModified(mBroadcastAddress);
            finder.removePartialDevSet(devSets);
            finder.log(devSets);
            List<DevSet> nodes = new ArrayList<DevSet>();
            for (DevSet node : devSets) {
                if (!finder.containNode(nodes, node)) {
                    nodes.add(node);
                }
            }
            List<DevSet> results = new ArrayList<DevSet>();
            switch(mType) {
            case Finder.DEVICETYPE_PRINTER:
                results = finder.getPrinter(nodes);
                break;
            case Finder.DEVICETYPE_SCANNER:
                results = finder.getScanner(nodes);
                break;
            default:
                results = nodes;
                break;
            }
            results = finder.getSupportedDevice(results);
            // For example, if mNodes already holds IP A and this round finds A and B, only B is
            // reported and then added.
            nodes = getNewNodes(mNodes, results);
            for(DevSet newNode : nodes) {
            	for(FinderCallback cb : (List<FinderCallback>) finder.mCallbacks) {
                    cb.onNewDevice(newNode);
                }
            }
            mNodes.addAll(nodes);
        }
    }
    
    public void terminate() {
        mIsRunning = false;
    }
}
