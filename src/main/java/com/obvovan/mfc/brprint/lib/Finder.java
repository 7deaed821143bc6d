/*
 * Finds printers and scanners on the local network by sending discovery requests to the Wi-Fi
 * broadcast address through FindDevice and refining what comes back. In each result, entries whose
 * getters throw are dropped, duplicates with the same IP string are merged, the type filter is
 * applied, and only models that mSpec accepts as a printer or a scanner are kept. Node names can
 * also be resolved to IP addresses with a short retry budget. Continuous discovery runs on a
 * single-thread executor around DiscoverDeviceModified, and listeners are registered on that same
 * object.
 */
package com.obvovan.mfc.brprint.lib;

import android.util.Log;

import com.obvovan.mfc.brprint.BrLibApp;
import com.obvovan.mfc.brprint.finddevice.AsnOctets;
import com.obvovan.mfc.brprint.finddevice.DevSet;
import com.obvovan.mfc.brprint.finddevice.DiscoverDeviceModified;
import com.obvovan.mfc.brprint.finddevice.FindDevice;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Finder {

	private ExecutorService executor;
	static final String TAG = "Finder";
    BrotherPrinterSpec mSpec = BrotherPrinterSpec.getInstance();
	
	/**
	 * Guards the start/stop pair: a second startFinding while running does nothing, and
	 * stopFinding without a running search is a no-op.
	 */
	private boolean isFinding = false;
	/**
	 * The one runnable reused by every startFinding, so callbacks added through addCallback stay
	 * attached across stop and restart.
	 */
	private DiscoverDeviceModified discover = new DiscoverDeviceModified();
	FindDevice mFindDevice = new FindDevice();
    FinderThread mFinderThread;
    /**
     * FinderThread reads this list and calls onNewDevice on each entry.
     */
    List mCallbacks = new ArrayList<FinderCallback>();
	
	/**
	 * First timeout and retry count passed to discoverDevicebyNodeName by both node-name lookups
	 * in this class.
	 */
	private static final int GET_IP_FROM_NODENAME_FIRSTTIMEOUT = 1000;
	private static final int GET_IP_FROM_NODENAME_RETRYTIME = 3;
	
	/***
	 * 印刷or読込対応かチェックします.
	 * @param devSet
	 * @return false:対応 , true:非対応
	 */
	private boolean checkPartialDevSet(DevSet devSet){
		// Returns true as soon as any of the six getters throws; their values are discarded, only
		// whether they throw matters.
		boolean ret = false;

		try{
			devSet.getMac();
			devSet.getNode();
			devSet.getLocation();
			devSet.getDuplex();
			devSet.getColorLaser();
			devSet.getScanDuplex();
		}catch(Exception e){
			ret =  true;
		}

		return ret;
	}
	
    /**
     * Linear scan that compares IP strings with equals, so deduplicating n devices costs about n
     * squared comparisons.
     */
    final boolean containNode(List<DevSet> nodes, DevSet newNode) {
        boolean ret = false;
        
        for (DevSet node : nodes) {
            if (node.getIp().equals(newNode.getIp())) {
                ret = true;
                break;
            }
        }
        
        return ret;
    }
    
    final List getPrinter(List<DevSet> devSets){
    	List printers = new ArrayList<DevSet>();
    	for (DevSet ds : devSets) {
			// Keeps every device whose model type does not report scan-only, so a device that both
			// prints and scans counts as a printer.
			if(!ds.getPrinterModelType().supportScanOnly()) {
				printers.add(ds);
			}
		}
    	return printers;
    }

    final List getScanner(List<DevSet> devSets){
    	List scanners = new ArrayList<DevSet>();
    	for (DevSet ds : devSets) {
			// A device can appear in both the printer and the scanner lists.
			if(ds.getScanner()) {
				scanners.add(ds);
			}
		}
    	return scanners;
    }

	final List getSupportedDevice(List<DevSet> devSets){
		List printers = new ArrayList<DevSet>();
		for (DevSet ds : devSets) {
			// Runs after the type filter; a device passes if the spec accepts it as either kind,
			// whatever type was asked for.
			if (mSpec.isValidPrinterModel(ds) || mSpec.isValidScannerModel(ds)) {
				printers.add(ds);
			}
		}
		return printers;
	}

    final void log(Vector<DevSet> devSets) {
        for (DevSet ds : devSets) {
                Log.i(TAG, "Model:" + ds.getModel() + ", IP:" + ds.getIp());
        }
    }

	public DevSet findDetail(DevSet base) {
		DevSet devSet = null;
		// checkPartialDevSet returns false when every getter succeeds, so the copy below is built
		// only for a complete reply; otherwise null is returned.
		devSet = mFindDevice.checkDevice(base);
		if (!checkPartialDevSet(devSet)) {
			DevSet selectedDevSet = new DevSet();
			selectedDevSet.set();
			selectedDevSet.set(devSet.getVarbinds());
			devSet = selectedDevSet;
		} else {
			devSet = null;
		}
		return devSet;
	}
	
    final void removePartialDevSet(Vector<DevSet> devSets) {
    	// Entries are collected first and removed afterwards, because removing from the Vector
    	// inside the for-each loop would throw ConcurrentModificationException.
    	Vector<DevSet> wrongSets = new Vector<DevSet>();

    	for(DevSet devSet : devSets){
			try{
				devSet.getIp();
				devSet.getModel();
				devSet.getScanner();
				devSet.getPrinterModelType();
				devSet.getEmulation();
				devSet.getPDL();
				devSet.getMultiFeedErrorSupport();
				devSet.getPhoenixSupported();
				devSet.getPhoenixEnable();
				devSet.getAutoDocummentScan();
			}catch(Exception e){
				wrongSets.add(devSet);
			}
		}
    	
    	for(DevSet needless : wrongSets){
    		devSets.remove(needless);
    	}
    }

    public final static int DEVICETYPE_PRINTER = 0;
    public final static int DEVICETYPE_SCANNER = 1;
    public final static int DEVICETYPE_ALL = 2;
    
	/**
	 * Timeout is in milliseconds. At least one discovery round always runs, even with timeout 0.
	 * With timeout 3000, rounds repeat until more than 3000 ms have passed since start, and all
	 * their results are pooled before filtering.
	 */
	public List findDevice(int deviceType, int timeout) throws FinderException {
        List result;
        
        if (deviceType != DEVICETYPE_PRINTER &&
            deviceType != DEVICETYPE_SCANNER &&
            deviceType != DEVICETYPE_ALL) {
            throw new FinderException("parameter is not acceptable.");
        }
        if (timeout < 0) {
            throw new FinderException("parameter is not acceptable.");
        }
        Vector<DevSet> temp = new Vector<DevSet>();
        long start = System.currentTimeMillis();
        // The broadcast address is read once, so every round in this call uses the same address.
        String broadcast = BrLibApp.getWifiControl().getBroadcastAdress().getHostAddress();
        while (true) {
            Vector<DevSet> results = mFindDevice.discoverDeviceModified(broadcast);
            removePartialDevSet(results);
            log(results);
            temp.addAll(results);
            if (System.currentTimeMillis() - start > timeout) {
                break;
            }
        }
        // Keeps the first DevSet seen for each IP across all rounds; later replies from the same
        // address are dropped.
        List<DevSet> nodes = new ArrayList<DevSet>();
        for (DevSet node : temp) {
            if (!containNode(nodes, node)) {
                nodes.add(node);
            }
        }
        switch(deviceType) {
		case DEVICETYPE_ALL:
			break;
		case DEVICETYPE_PRINTER:
			nodes = getPrinter(nodes);
			break;
		case DEVICETYPE_SCANNER:
			nodes = getScanner(nodes);
			break;
		}
        result = getSupportedDevice(nodes);
        return result;
	}

	/**
	 * Returns null when a node name is present but cannot be resolved. An empty name or "AsnNull"
	 * skips the lookup and keeps the IP already in devSet.
	 */
	public DevSet getBaseDevSet(DevSet devSet) {
		DevSet result = null;
		String ip = devSet.getIp();
		String node = devSet.getNode();
		
		//If NodeName exists, get IP Address from Node Name.
		if( !node.equals("") && !node.equals("AsnNull") ){

			ip = mFindDevice.discoverDevicebyNodeName(node, GET_IP_FROM_NODENAME_FIRSTTIMEOUT, GET_IP_FROM_NODENAME_RETRYTIME);
			//Node name not found
			if(ip == null){
				result = null;
				Log.e("EEE","failed to retrieve IP Address from NodeName.");
				return null;
			}
			// Set IPAddress.
			AsnOctets ipOct = new AsnOctets(ip);
			// The resolved address is written into the DevSet the caller passed in, before it goes
			// to getBaseDevSet.
			devSet.setVarbind("1.3.6.1.4.1.1240.2.3.4.5.2.3.0", ipOct);
		}
		
		result = mFindDevice.getBaseDevSet(devSet);
		return result;  
	}

	/**
	 * Gets the IP address from the node name.
	 * @param node
	 * @return IP Address, or "" if it could not be retrieved.
	 */
	public String getIPAddressbyNodeName(String node){
		// The result is "" both for an empty or "AsnNull" name and for a failed lookup, so callers
		// cannot tell these cases apart.
		String ip = "";
		
		//If NodeName exists, get IP Address from Node Name.
		if( !node.equals("") && !node.equals("AsnNull") ){

			ip =  mFindDevice.discoverDevicebyNodeName(node, GET_IP_FROM_NODENAME_FIRSTTIMEOUT, GET_IP_FROM_NODENAME_RETRYTIME );			
			//Node name not found
			if(ip == null){
				Log.e("EEE","failed to retrieve IP Address from NodeName.");
				ip = "";
			}
		}
		
		return ip;
	}

    public void addCallback(FinderCallback cb) {
        discover.addCallback(cb);
    }
    
    public void removeCallback(FinderCallback cb) {
        discover.removeCallback(cb);
    }

	public void startFinding(int type) {
		if(!isFinding){
			Log.i(TAG, "startFinding");
			// A new executor is created on each start because shutdownNow in stopFinding leaves
			// the previous one unusable.
			executor = Executors.newSingleThreadExecutor();
			discover.setIsRunning(true);
	        executor.execute(discover);
			isFinding = true;
		}
	}

	public void stopFinding() {
		if(isFinding){
			// The running flag is cleared before shutdownNow interrupts the task, and isFinding is
			// reset so that startFinding can run again.
			discover.setIsRunning(false);
			executor.shutdownNow();
			isFinding = false;
		}
	}
}
