/*
 * Tracks, for a fixed list of eight source types, whether the printer saved for each one is
 * available, and runs the checks on background threads. Construction loads each type's saved
 * printer details, links entries that name the same Wi-Fi node or Bluetooth address to the first
 * such entry, and builds one runnable per distinct printer. startCheckDevice resets every entry's
 * finished flag and starts those runnables. A finished check copies its result to linked entries
 * and, when the entry's type is the one given to setListenerOnCheckDeviceThread, posts the
 * listener to the given handler. The stop methods raise shared flags that suppress further checks
 * and callbacks, and they mark entries finished and unavailable. Separate public probes search for
 * a Wi-Fi node name through staged discovery rounds or query a paired Bluetooth printer's status.
 */
package com.obvovan.mfc.brprint.generic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.finddevice.FindDevice;
import com.obvovan.mfc.brprint.location.APLocationLogAdapter;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Do check device in diff thread.
 */
public class CheckDeviceTools implements BrEnvironment {
    /**
     * Timeout for the first Wi-Fi search stage. The 3 below is both that stage's retry count and
     * the timeout of stages two and four, and 100 is stage three's timeout. All values go straight
     * to FindDevice.discoverDevicebyNodeName.
     */
    protected static final int mnFIRSTIMEOUTTIME = 1000;
    protected static final int mnSECOND_AND_FOURTHTIMEOUTTIME = 3;
    protected static final int mnTHIRDTIMEOUTTIME = 100;

    /**
     * Single shared instance, created by getCheckDeviceInstance.
     */
    private static CheckDeviceTools instance;
    /**
     * The Wi-Fi stages share one running retry count: stage one runs until it reaches 5, and the
     * later stages stop once it reaches 10. The values 3 and 16 are retry counts passed into each
     * discovery call.
     */
    private static final int mRetryTimeforGetIp = 5;
    private static final int mRetryTimeforGetIpInternal = 3;
    /**
     * Discovery calls per searchTargetPrinter; with 1 the loop runs once.
     */
    private static final int mSNMPSearchTimes = 1;
    private static final int mSecondRetryTimeforGetIp = 10;
    private static final int mSecondRetryTimeforGetIpInternal = 16;

    /**
     * One runnable per distinct printer, filled in sourceTypeArray order; entries linked to an
     * earlier entry get none.
     */
    private CheckIsDeviceConnectedRunnable checkDeviceThreads[];
    /**
     * Number of entries whose sameDevice is -1, set by getSameDeviceForEachDevice; it sizes
     * checkDeviceThreads and bounds the start loop.
     */
    private int deviceCount;
    private Context mContext;
    private Runnable listener;
    /**
     * One CheckDeviceResult per entry of sourceTypeArray, at the same index. Every lookup here
     * uses that index, so this list, mDeviceCheckContents and sourceTypeArray must stay aligned.
     */
    List mCheckDeviceResultList;
    /**
     * Saved printer details per source type, at the same index as sourceTypeArray; a failed load
     * leaves a default content with printerType -1.
     */
    DeviceCheckContent[] mDeviceCheckContents;
    private Handler mHandler;
    
    
    /**
     * Source types handled, in index order. getSourceTypeIndex maps a type to its position, and
     * any type not listed maps to -1.
     */
    int[] sourceTypeArray = {0, 1, 2, 3, 4, 7, 8, 9};

    /**
     * Source type whose completed checks trigger the listener. -1 matches no entry of
     * sourceTypeArray, so no callback fires before setListenerOnCheckDeviceThread is called.
     */
    int requestSourceType = -1;

    /**
     * Set by stopCheckDeviceThread and cleared by startCheckDevice. While it is set, runnables
     * skip their check, results are not copied to linked entries and setCallBackToActivity posts
     * nothing.
     */
    boolean isStopThread = false;

    /**
     * Set by stopCheckWifiDeviceThread, and this class only ever sets it to true. While it is set,
     * Wi-Fi entries are neither checked by the runnables nor reported to the listener.
     */
    boolean isStopWifiThread = false;

    /**
     * Only stored and returned through its setter and getter here.
     */
    private boolean connectWifiNotSaved = false;

    /**
     * Private so all callers share the instance from getCheckDeviceInstance; the saved data is
     * loaded once, here.
     */
    private CheckDeviceTools(Context context) {
        this.mContext = context;
        connectWifiNotSaved = false;
        initData();
    }

    /**
     * Stage one of the Wi-Fi search: up to five discovery rounds with timeout 1000 and retry count
     * 3. If the fifth round still finds nothing, it hands retry 5 to checkWifiDeviceSecond, which
     * falls through to stages three and four. Trace when nothing is ever found: rounds 1-5 run
     * here, 6-10 in stage two, 11 in stage three and 12 in stage four, so twelve discovery calls
     * in total. Returns true as soon as any stage yields an address.
     */
    private boolean checkWifiDeviceByIndex(String nodeName, boolean isNotCheckCurrentPrinter,
            int index) {
        boolean isConnect = false;
        int retry = 0;
        // A null result list ends the loop at once and the method returns false.
        while (this.mCheckDeviceResultList != null) {
            CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                    .get(index);
            boolean isCheckFinish = checkDeviceResult.isCheckDeviceFinished;
            // When the caller asked to skip the current printer, a result already marked finished
            // by another path aborts the search.
            if (isNotCheckCurrentPrinter && isCheckFinish) {
                isConnect = false;
                break;
            }
            String ip = searchTargetPrinter(nodeName, mnFIRSTIMEOUTTIME,
                    mnSECOND_AND_FOURTHTIMEOUTTIME);
            retry++;
            // retry counts completed rounds, so rounds 1 to 4 retry here and round 5 hands off to
            // the next stage.
            if (ip == null && retry < mRetryTimeforGetIp) {
                continue;
            } else {
                if (ip == null) {
                    ip = checkWifiDeviceSecond(nodeName, isNotCheckCurrentPrinter, retry, index);
                }
                isConnect = ip != null;
            }
            break;
        }
        return isConnect;
    }

    /**
     * Last Wi-Fi stage, using the same timeout and retry arguments as stage two. It is entered
     * from stage three with retry at 11 or more, so its first round already passes the limit of 10
     * and it makes one call. Returns the address found, or null.
     */
    private String checkWifiDeviceFourth(String nodeName, boolean isNotCheckCurrentPrinter,
            int retry, int index) {
        String ipString = null;
        while (this.mCheckDeviceResultList != null) {
            CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                    .get(index);
            boolean isCheckFinish = checkDeviceResult.isCheckDeviceFinished;
            if (isNotCheckCurrentPrinter && isCheckFinish) {
                break;
            }
            ipString = searchTargetPrinter(nodeName, mnSECOND_AND_FOURTHTIMEOUTTIME,
                    mSecondRetryTimeforGetIpInternal);
            retry++;
            if (ipString != null || retry >= mSecondRetryTimeforGetIp) {
                break;
            }
        }
        return ipString;
    }

    /**
     * Second Wi-Fi stage: discovery with timeout 3 and retry count 16 until an address is found or
     * the shared count reaches 10. Entered from stage one at 5, it runs rounds 6 to 10 (five
     * calls) before passing the count to checkWifiDeviceThird. Returns null at once if the entry
     * is already finished and the caller asked to skip the current printer.
     */
    private String checkWifiDeviceSecond(String nodeName, boolean isNotCheckCurrentPrinter,
            int retry, int index) {
        String ipString = null;
        // retry is a local copy; only the value passed to the next stage carries the count
        // forward.
        while (this.mCheckDeviceResultList != null) {
            CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                    .get(index);
            boolean isCheckFinish = checkDeviceResult.isCheckDeviceFinished;
            if (isNotCheckCurrentPrinter && isCheckFinish) {
                return null;
            }
            ipString = searchTargetPrinter(nodeName, mnSECOND_AND_FOURTHTIMEOUTTIME,
                    mSecondRetryTimeforGetIpInternal);
            retry++;
            if (ipString != null || retry >= mSecondRetryTimeforGetIp) {
                break;
            }
        }
        // Also reached when the result list is null. In that case the later stages' loops do not
        // run either, and null comes back.
        if (ipString == null) {
            ipString = checkWifiDeviceThird(nodeName, isNotCheckCurrentPrinter, retry, index);
        }
        return ipString;
    }

    /**
     * Third Wi-Fi stage: discovery with timeout 100 and retry count 3. Entered at retry 10, the
     * first round raises the count to 11 and the limit check ends the loop. It therefore makes one
     * call before falling through to checkWifiDeviceFourth.
     */
    private String checkWifiDeviceThird(String nodeName, boolean isNotCheckCurrentPrinter,
            int retry, int index) {
        String ipString = null;
        while (this.mCheckDeviceResultList != null) {
            CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                    .get(index);
            boolean isCheckFinish = checkDeviceResult.isCheckDeviceFinished;
            if (isNotCheckCurrentPrinter && isCheckFinish) {
                return null;
            }
            ipString = searchTargetPrinter(nodeName, mnTHIRDTIMEOUTTIME,
                    mRetryTimeforGetIpInternal);
            retry++;
            if (ipString != null || retry >= mSecondRetryTimeforGetIp) {
                break;
            }
        }
        if (ipString == null) {
            ipString = checkWifiDeviceFourth(nodeName, isNotCheckCurrentPrinter, retry, index);
        }
        return ipString;
    }

    /**
     * Creates the instance on the first call, using that call's context. Later calls return it
     * unchanged and do not use their context.
     */
    public static CheckDeviceTools getCheckDeviceInstance(Context context) {
        if (instance == null) {
            instance = new CheckDeviceTools(context);
        }
        return instance;
    }

    /**
     * Loads one DeviceCheckContent per source type through APLocationLogAdapter. Every slot is
     * filled even when loading throws: the default content stays in place (printerType -1, empty
     * name and address) and that entry is marked finished and unavailable. mCheckDeviceResultList
     * must be built first, since failures write into it.
     */
    private void getDeviceCheckContentsFromDB() {
        this.mDeviceCheckContents = new DeviceCheckContent[this.sourceTypeArray.length];
        for (int commonAtomicViewSourceTypeIndex = 0; commonAtomicViewSourceTypeIndex < sourceTypeArray.length; commonAtomicViewSourceTypeIndex++) {
            boolean isFindData = false;
            DeviceCheckContent deviceCheckContent = new DeviceCheckContent();
            try {
                APLocationLogAdapter.getDeviceCheckContent(mContext, deviceCheckContent,
                        sourceTypeArray[commonAtomicViewSourceTypeIndex]);
                isFindData = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDeviceCheckContents[commonAtomicViewSourceTypeIndex] = deviceCheckContent;
            if (isFindData) {
                continue;
            } else {
                setCheckDeviceResult(commonAtomicViewSourceTypeIndex, true, false);
            }
        }
    }

    /**
     * Links each entry to the earliest earlier entry that isSameDevice reports as the same
     * printer, storing that index in sameDevice. Entries left unlinked are counted in deviceCount.
     * Because matching type plus equal name or address is transitive, a link always points at an
     * entry whose own sameDevice is -1. Example: if only entries 0 and 3 are Wi-Fi printers with
     * the same node name, entry 3 gets sameDevice 0 and deviceCount ends at 7.
     */
    private void getSameDeviceForEachDevice() {
        if (this.mCheckDeviceResultList != null) {
            CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                    .get(0);
            checkDeviceResult.setSameDevice(-1);
            // Entry 0 has no earlier entry, so it always counts as a distinct printer.
            deviceCount = 1;
            for (int i = 1; i < this.sourceTypeArray.length; i++) {
                CheckDeviceResult checkDeviceResultOther = (CheckDeviceResult) this.mCheckDeviceResultList
                        .get(i);
                checkDeviceResultOther.setSameDevice(-1);
                for (int j = 0; j < i; j++) {
                    if (isSameDevice(i, j)) {
                        checkDeviceResultOther.setSameDevice(j);
                        break;
                    }
                }
                if (checkDeviceResultOther.getSameDevice() == -1) {
                    deviceCount++;
                }
            }
        }
    }

    /**
     * Builds one result per source type in sourceTypeArray order, each starting as finished,
     * available, unchanged and unlinked.
     */
    private void initCheckDeviceResultList() {
        this.mCheckDeviceResultList = new ArrayList();
        for (int i = 0; i < this.sourceTypeArray.length; i++) {
            CheckDeviceResult checkDeviceResult = new CheckDeviceResult(sourceTypeArray[i]);
            if (this.mCheckDeviceResultList != null) {
                this.mCheckDeviceResultList.add(checkDeviceResult);
            }
        }
    }

    /**
     * Creates a runnable only for entries with sameDevice -1. deviceCount counted exactly those
     * entries, so num ends at deviceCount and the array is full. Linked entries get their result
     * from setSameDeviceSameResultByIndex instead.
     */
    private void initCheckDeviceThread() {
        int num = 0;
        this.checkDeviceThreads = new CheckIsDeviceConnectedRunnable[deviceCount];
        for (int i = 0; i < this.sourceTypeArray.length; i++) {
            if (this.mCheckDeviceResultList != null) {
                if (((CheckDeviceResult) this.mCheckDeviceResultList.get(i)).getSameDevice() == -1) {
                    this.checkDeviceThreads[num] = new CheckIsDeviceConnectedRunnable(
                            sourceTypeArray[i]);
                    num++;
                }
            }
        }
    }

    /**
     * The order matters. The result list must exist before contents load, because failed loads
     * write to it. Contents must exist before linking, because isSameDevice reads them.
     * deviceCount must be known before the runnable array is sized.
     */
    private void initData() {
        initCheckDeviceResultList();
        getDeviceCheckContentsFromDB();
        getSameDeviceForEachDevice();
        initCheckDeviceThread();
    }

    /**
     * Asks the printer at the Bluetooth address for its status, first as model PJ_663. No error,
     * empty paper or empty battery all count as connected. A model mismatch repeats the query once
     * as PJ_662 under the same rules, and any other error code means not connected.
     */
    private boolean isBluetoothDeviceConnected(BluetoothAdapter mBluetoothAdapter, String bluetooth) {
        new PrinterInfo();
        Printer myPrinter = new Printer();
        PrinterInfo printerInfo = myPrinter.getPrinterInfo();
        printerInfo.macAddress = bluetooth;
        printerInfo.printerModel = PrinterInfo.Model.PJ_663;
        myPrinter.setPrinterInfo(printerInfo);
        myPrinter.setBluetooth(mBluetoothAdapter);
        PrinterStatus status = myPrinter.getPrinterStatus();
        boolean isConnected = true;
        if (PrinterInfo.ErrorCode.ERROR_NONE.equals(status.errorCode)
                || PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY.equals(status.errorCode)
                || PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY.equals(status.errorCode)) {
        } else if (PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL.equals(status.errorCode)) {
            printerInfo.printerModel = PrinterInfo.Model.PJ_662;
            myPrinter.setPrinterInfo(printerInfo);
            status = myPrinter.getPrinterStatus();
            if (PrinterInfo.ErrorCode.ERROR_NONE.equals(status.errorCode)
                    || PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY.equals(status.errorCode)
                    || PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY.equals(status.errorCode)) {
            } else {
                isConnected = false;
            }
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Runs discovery by node name mSNMPSearchTimes times with a new FindDevice and returns the
     * last result; callers treat null as not found.
     */
    private String searchTargetPrinter(String nodeName, int timeout, int retryTime) {
        FindDevice findDevice = new FindDevice();
        Logger.d("brPrintAndScan", nodeName);
        String ip = null;
        for (int i = 0; i < mSNMPSearchTimes; i++) {
            ip = findDevice.discoverDevicebyNodeName(nodeName, timeout, retryTime);
        }
        return ip;
    }

    public boolean checkBluetoothDevice(BluetoothAdapter mBluetoothAdapter, String mac,
            boolean isNotCheckCurrentPrinter, int sourceType) {
        return checkBluetoothDeviceByIndex(mBluetoothAdapter, mac, isNotCheckCurrentPrinter,
                getSourceTypeIndex(sourceType));
    }

    /**
     * Walks the adapter's bonded devices and queries the status only of the one whose address
     * equals mac. Returns false when nothing is paired or no bonded device matches. It also
     * returns false when the entry is already finished and isNotCheckCurrentPrinter is set; that
     * test is repeated for each bonded device visited.
     */
    boolean checkBluetoothDeviceByIndex(BluetoothAdapter mBluetoothAdapter, String mac,
            boolean isNotCheckCurrentPrinter, int index) {
        boolean isConnect = false;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            Iterator<BluetoothDevice> it = pairedDevices.iterator();
            BluetoothDevice device = null;
            while (it.hasNext()) {
                device = (BluetoothDevice) it.next();
                // Without a result list the walk ends and the result stays false.
                if (this.mCheckDeviceResultList == null) {
                    break;
                }
                CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                        .get(index);
                boolean isCheckFinish = checkDeviceResult.isCheckDeviceFinished();
                if (isNotCheckCurrentPrinter && isCheckFinish) {
                    return false;
                }
                // Only a paired device with the requested address is queried
                if (device != null && mac.equals(device.getAddress())) {
                    isConnect = isBluetoothDeviceConnected(mBluetoothAdapter, mac);
                    break;
                }
            }
        }
        return isConnect;
    }

    /**
     * Public entry for the staged Wi-Fi search; the source type selects which entry's finished
     * flag can cut the search short.
     */
    public boolean checkWifiDevice(String nodeName, boolean isNotCheckCurrentPrinter,
            int sourceType) {
        return checkWifiDeviceByIndex(nodeName, isNotCheckCurrentPrinter,
                getSourceTypeIndex(sourceType));
    }

    /**
     * For every source type, loads the stored connection info, resets its Wi-Fi fields to their
     * defaults and stores it back. The in-memory results and contents here are left as they are.
     */
    public void deleteAllWifiPrinterSettingInfo(Context context) {
        for (int i = 0; i < sourceTypeArray.length; i++) {
            int sourceType = sourceTypeArray[i];
            PrinterConnectInfo printerConnectInfo = new PrinterConnectInfo();
            printerConnectInfo.load(context, SharedPref_Print, sourceType);
            printerConnectInfo.setWifiPrinterConnectInfoDefaultValue();
            printerConnectInfo.store(context);
        }
    }

    /**
     * Falls back to false when no result list exists.
     */
    public boolean getCheckDeviceResult(int sourceType) {
        int index = getSourceTypeIndex(sourceType);
        boolean isDeviceAvailableOrNull = false;
        if (this.mCheckDeviceResultList != null) {
            isDeviceAvailableOrNull = ((CheckDeviceResult) this.mCheckDeviceResultList.get(index))
                    .isDeviceAvailableOrNull();
        }
        return isDeviceAvailableOrNull;
    }

    /**
     * Falls back to true when no result list exists, the opposite default to getCheckDeviceResult.
     */
    public boolean getDeviceHasChanged(int sourceType) {
        int index = getSourceTypeIndex(sourceType);
        boolean newDeviceChanged = true;
        if (this.mCheckDeviceResultList != null) {
            newDeviceChanged = ((CheckDeviceResult) this.mCheckDeviceResultList.get(index))
                    .isDeviceChanged();
        }
        return newDeviceChanged;
    }

    /**
     * Also defaults to true without a result list.
     */
    public boolean getDeviceHasShowed(int sourceType) {
        int index = getSourceTypeIndex(sourceType);
        boolean newDeviceHasShowed = true;
        if (this.mCheckDeviceResultList != null) {
            newDeviceHasShowed = ((CheckDeviceResult) this.mCheckDeviceResultList.get(index))
                    .isDeviceHasShowed();
        }
        return newDeviceHasShowed;
    }

    public boolean getIsCheckDeviceFinished(int sourceType) {
        int index = getSourceTypeIndex(sourceType);
        boolean isCheckDeviceFinished = false;
        if (this.mCheckDeviceResultList != null) {
            isCheckDeviceFinished = ((CheckDeviceResult) this.mCheckDeviceResultList.get(index))
                    .isCheckDeviceFinished();
        }
        return isCheckDeviceFinished;
    }

    /**
     * Linear search of sourceTypeArray that returns -1 for an unlisted type. Callers pass the
     * result straight to list or array lookups, so only listed types are valid input.
     */
    int getSourceTypeIndex(int sourceType) {
        for (int i = 0; i < this.sourceTypeArray.length; i++) {
            if (sourceType == this.sourceTypeArray[i]) {
                return i;
            }
        }
        return -1;
    }

    public boolean isConnectWifiNotSaved() {
        return this.connectWifiNotSaved;
    }

    /**
     * Looks only at later entries, because getSameDeviceForEachDevice always links an entry to an
     * earlier one. True means at least one other entry shares this printer.
     */
    boolean isHasSameDevice(int resultListPosition) {
        if (this.mCheckDeviceResultList == null) {
            return false;
        }
        for (int i = resultListPosition + 1; i < this.mCheckDeviceResultList.size(); i++) {
            if (((CheckDeviceResult) this.mCheckDeviceResultList.get(i))
                    .getSameDevice() == resultListPosition) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two entries are the same printer when they have the same printerType and, for Wi-Fi (1),
     * equal node names or, for Bluetooth (2), equal MAC addresses. Any other type leaves the name
     * null and the method returns false, so two unknown entries never match.
     */
    boolean isSameDevice(int resultListPosition, int sourceTypeArrayPosition) {
        boolean flag = true;
        int currentPrinterType = this.mDeviceCheckContents[resultListPosition].getPrinterType();
        if (currentPrinterType != this.mDeviceCheckContents[sourceTypeArrayPosition]
                .getPrinterType()) {
            return false;
        }
        String currentPrinterName = null;
        String currentWifiDirectName = null;
        if (currentPrinterType == 1 /* Wifi */) {
            currentPrinterName = this.mDeviceCheckContents[resultListPosition].getNodeName();
            currentWifiDirectName = this.mDeviceCheckContents[sourceTypeArrayPosition].getNodeName();
        } else if (currentPrinterType == 2 /* Bluetooth */) {
            currentPrinterName = this.mDeviceCheckContents[resultListPosition].getMac();
            currentWifiDirectName = this.mDeviceCheckContents[sourceTypeArrayPosition].getMac();
        }
        if (currentPrinterName == null || !currentPrinterName.equals(currentWifiDirectName)) {
            flag = false;
        }
        return flag;
    }

    /**
     * Flags every Wi-Fi entry as changed, which makes setCallBackToActivity skip posting for it.
     */
    public void setAllSelectedWifiDeviceHasChanged() {
        for (int i = 0; i < this.sourceTypeArray.length; i++) {
            if (this.mDeviceCheckContents[i].getPrinterType() == 1 /* Wifi */
                    && this.mCheckDeviceResultList != null) {
                ((CheckDeviceResult) this.mCheckDeviceResultList.get(i)).setDeviceChanged(true);
            }
        }
    }

    /**
     * Posts the listener to the handler only when no stop applies to this entry and the entry is
     * not flagged as changed. A general stop, a changed flag, or a Wi-Fi stop on a Wi-Fi entry
     * each suppresses the callback. Nothing is posted while no handler has been set.
     */
    void setCallBackToActivity(int resultListPosition) {
        if (this.mCheckDeviceResultList != null) {
            CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                    .get(resultListPosition);
            boolean isShowDeviceChanged = false;
            boolean isStopShowDeviceChanged = false;
            if (this.isStopThread || checkDeviceResult.isDeviceChanged()) {
                isShowDeviceChanged = true;
            }
            if (this.isStopWifiThread && this.mDeviceCheckContents[resultListPosition].printerType == 1) {
                isStopShowDeviceChanged = true;
            }
            if (!(isShowDeviceChanged || isStopShowDeviceChanged)) {
                if (this.mHandler != null) {
                    this.mHandler.post(this.listener);
                }
            }
        }
    }

    /**
     * Writes both flags on this single entry; linked entries are untouched.
     */
    void setCheckDeviceResult(int resultListPosition, boolean isCheckDeviceFinished,
            boolean isDeviceAvailable) {
        if (this.mCheckDeviceResultList != null) {
            CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                    .get(resultListPosition);
            checkDeviceResult.setCheckDeviceFinished(isCheckDeviceFinished);
            checkDeviceResult.setDeviceAvailableOrNull(isDeviceAvailable);
        }
    }

    public void setConnectWifiNotSaved(boolean connectWifiNotSaved) {
        this.connectWifiNotSaved = connectWifiNotSaved;
    }

    void setDeviceHasChangedByIndex(int index) {
        if (this.mCheckDeviceResultList != null) {
            ((CheckDeviceResult) this.mCheckDeviceResultList.get(index)).setDeviceChanged(true);
        }
    }

    public void setDeviceHasShowed(int sourceType, boolean isDeviceHasShowed) {
        int index = getSourceTypeIndex(sourceType);
        if (this.mCheckDeviceResultList != null) {
            ((CheckDeviceResult) this.mCheckDeviceResultList.get(index))
                    .setDeviceHasShowed(isDeviceHasShowed);
        }
    }

    public void setDevicehasChanged(boolean isDeviceHasChanged, int sourceType) {
        setDeviceHasChangedByIndex(getSourceTypeIndex(sourceType));
    }

    /**
     * The handler and listener are replaced on every call, so calling again with the same type
     * replaces the earlier handler and listener.
     */
    public void setListenerOnCheckDeviceThread(int sourceType, Handler handler, Runnable listener) {
        if (this.requestSourceType != sourceType) {
            this.requestSourceType = sourceType;
        }
        // Only one handler and listener pair is held, shared by all check threads.
        this.mHandler = handler;
        this.listener = listener;
    }

    /**
     * Records a result on one entry and copies it to every other entry reported as the same
     * printer, marking those entries finished. No copying happens once isStopThread is set. A
     * linked entry whose type was registered through setListenerOnCheckDeviceThread gets its
     * callback here, since it has no runnable of its own.
     */
    void setSameDeviceSameResultByIndex(int resultListPosition, boolean isDeviceAvailable) {
        if (this.mCheckDeviceResultList != null) {
            int i;
            CheckDeviceResult checkDeviceResult = (CheckDeviceResult) this.mCheckDeviceResultList
                    .get(resultListPosition);
            checkDeviceResult.setDeviceAvailableOrNull(isDeviceAvailable);
            for (i = 0; i < this.sourceTypeArray.length; i++) {
                CheckDeviceResult checkDeviceResultNew = (CheckDeviceResult) this.mCheckDeviceResultList
                        .get(i);
                // Skips the entry itself, entries for a different printer, and every entry once a
                // stop was requested.
                if (!(resultListPosition == i || !isSameDevice(resultListPosition, i) || this.isStopThread)) {
                    if (!checkDeviceResultNew.isCheckDeviceFinished()) {
                        checkDeviceResultNew.setCheckDeviceFinished(true);
                    }
                    checkDeviceResultNew.setDeviceAvailableOrNull(isDeviceAvailable);
                    if (this.requestSourceType == this.sourceTypeArray[i]) {
                        setCallBackToActivity(i);
                    }
                }
            }
        }
    }

    /**
     * Sets only the entry for sourceType, without the copying to linked entries that
     * setSameDeviceSameResultByIndex does.
     */
    public void setSameDeviceSameResultBySourceType(boolean isDeviceAvailable, int sourceType) {
        int index = getSourceTypeIndex(sourceType);
        if (this.mCheckDeviceResultList != null) {
            ((CheckDeviceResult) this.mCheckDeviceResultList.get(index))
                    .setDeviceAvailableOrNull(isDeviceAvailable);
        }
    }

    /**
     * Clears the general stop flag and marks every entry unfinished, then starts one new thread
     * per runnable. Calling it again starts fresh threads over the same runnables. The Wi-Fi stop
     * flag is not cleared here.
     */
    public void startCheckDevice() {
        this.isStopThread = false;
        if (this.mCheckDeviceResultList != null) {
            for (CheckDeviceResult checkDevice : (List<CheckDeviceResult>) this.mCheckDeviceResultList) {
                checkDevice.setCheckDeviceFinished(false);
            }
        }
        for (int i = 0; i < deviceCount; i++) {
            if (this.checkDeviceThreads[i] != null) {
                Thread thread = new Thread(this.checkDeviceThreads[i]);
                thread.start();
            }
        }
    }

    public void stopCheckBlueToothDeviceIfNotFinished(int sourceType, boolean isStop) {
        int index = getSourceTypeIndex(sourceType);
        stopCheckBlueToothDeviceIfNotFinishedByIndex(index, isStop);
    }

    /**
     * With isStop set, or when no later entry shares this printer, the entry is marked finished;
     * otherwise it stays unfinished. Either way it is marked unavailable. Only a Bluetooth entry
     * is also flagged as changed, which suppresses its callback.
     */
    void stopCheckBlueToothDeviceIfNotFinishedByIndex(int index, boolean isStop) {
        if (isStop || !isHasSameDevice(index)) {
            setCheckDeviceResult(index, true, false);
        } else {
            setCheckDeviceResult(index, false, false);
        }
        if (this.mDeviceCheckContents[index].printerType == 2 /* Bluetooth */) {
            setDeviceHasChangedByIndex(index);
        }
    }

    public void stopCheckDeviceThread() {
        // The flag is set first so that checks still running stop copying results and posting
        // callbacks. Entries of unknown type are left untouched by the loop below.
        this.isStopThread = true;
        // Every entry, not just one per printer: a stop skips the copying to entries of the same
        // printer.
        for (int currentIndex = 0; currentIndex < this.sourceTypeArray.length; currentIndex++) {
            if (this.mDeviceCheckContents[currentIndex].printerType == 2 /* Bluetooth */) {
                stopCheckBlueToothDeviceIfNotFinishedByIndex(currentIndex, true);
            } else if (this.mDeviceCheckContents[currentIndex].printerType == 1 /* Wifi */) {
                stopCheckWifiDeviceIfNotFinishedByIndex(currentIndex, true);
            }
        }
    }

    public void stopCheckWifiDeviceIfNotFinished(int sourceType, boolean isStop) {
        int index = getSourceTypeIndex(sourceType);
        stopCheckWifiDeviceIfNotFinishedByIndex(index, isStop);
    }

    /**
     * Same rule as the Bluetooth variant: finished when stopped or unlinked, unavailable either
     * way. Only a Wi-Fi entry is also flagged as changed.
     */
    void stopCheckWifiDeviceIfNotFinishedByIndex(int index, boolean isStop) {
        if (isStop || !isHasSameDevice(index)) {
            setCheckDeviceResult(index, true, false);
        } else {
            setCheckDeviceResult(index, false, false);
        }
        if (this.mDeviceCheckContents[index].printerType == 1 /* Wifi */) {
            setDeviceHasChangedByIndex(index);
        }
    }

    /**
     * Sets the Wi-Fi stop flag, then marks every Wi-Fi entry finished, unavailable and changed;
     * Bluetooth entries keep being checked.
     */
    public void stopCheckWifiDeviceThread() {
        this.isStopWifiThread = true;
        // Every entry, not just one per printer: a stop skips the copying to entries of the same
        // printer.
        for (int currentIndex = 0; currentIndex < this.sourceTypeArray.length; currentIndex++) {
            if (this.mDeviceCheckContents[currentIndex].printerType == 1 /* Wifi */) {
                stopCheckWifiDeviceIfNotFinishedByIndex(currentIndex, true);
            }
        }
    }

    /**
     * Mutable state of one entry of mCheckDeviceResultList, read and written both from the
     * caller's thread and from the check threads.
     */
    class CheckDeviceResult {
        private int sourceType;
        boolean isDeviceAvailableOrNull;// true: available or unknown, false: not available
        /**
         * Starts true. startCheckDevice sets it to false for all entries, and a check, a copy from
         * a linked entry or a stop sets it back.
         */
        boolean isCheckDeviceFinished;
        /**
         * Once true, setCallBackToActivity posts nothing for this entry. It is set by the stop
         * methods and by setAllSelectedWifiDeviceHasChanged.
         */
        boolean isDeviceChanged;
        /**
         * Index of the earlier entry for the same printer, or -1 when this entry has its own
         * runnable.
         */
        int sameDevice;
        /**
         * Only stored and read back here, through setDeviceHasShowed and getDeviceHasShowed.
         */
        boolean isDeviceHasShowed;

        public CheckDeviceResult() {
            this.sourceType = -1;
            this.isDeviceAvailableOrNull = true;
            this.isCheckDeviceFinished = true;
            this.isDeviceChanged = false;
            this.isDeviceHasShowed = false;
            this.sameDevice = -1;
        }

        public CheckDeviceResult(int sourceType) {
            this.sourceType = sourceType;
            this.isDeviceAvailableOrNull = true;
            this.isCheckDeviceFinished = true;
            this.isDeviceChanged = false;
            this.isDeviceHasShowed = false;
            this.sameDevice = -1;
        }

        public int getSameDevice() {
            return this.sameDevice;
        }

        public int getSourceType() {
            return this.sourceType;
        }

        public boolean isCheckDeviceFinished() {
            return this.isCheckDeviceFinished;
        }

        public boolean isDeviceAvailableOrNull() {
            return this.isDeviceAvailableOrNull;
        }

        public boolean isDeviceChanged() {
            return this.isDeviceChanged;
        }

        public boolean isDeviceHasShowed() {
            return this.isDeviceHasShowed;
        }

        public void setCheckDeviceFinished(boolean isCheckDeviceFinished) {
            this.isCheckDeviceFinished = isCheckDeviceFinished;
        }

        public void setDeviceAvailableOrNull(boolean isDeviceAvailableOrNull) {
            this.isDeviceAvailableOrNull = isDeviceAvailableOrNull;
        }

        public void setDeviceChanged(boolean isDeviceChanged) {
            this.isDeviceChanged = isDeviceChanged;
        }

        public void setDeviceHasShowed(boolean isDeviceHasShowed) {
            this.isDeviceHasShowed = isDeviceHasShowed;
        }

        public void setSameDevice(int sameDevice) {
            this.sameDevice = sameDevice;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }
    }

    /**
     * Checks one distinct printer on its own thread. mIndex is the printer's position in the
     * shared arrays, derived once from the source type.
     */
    class CheckIsDeviceConnectedRunnable implements Runnable {
        int mIndex;
        private int mSourceType;

        public CheckIsDeviceConnectedRunnable(int sourceType) {
            this.mSourceType = sourceType;
            this.mIndex = getSourceTypeIndex(this.mSourceType);
        }

        /**
         * Runs the check only while the entry is still unfinished, so an entry already finished by
         * a stop or a copy keeps its result. The callback is attempted either way when the entry's
         * type is the requested one.
         */
        void checkCurrentDeviceByIndex(int index) {
            if (mCheckDeviceResultList != null) {
                boolean isDeviceAvailable = false;
                CheckDeviceResult checkResult = (CheckDeviceResult) mCheckDeviceResultList.get(index);
                if (!checkResult.isCheckDeviceFinished()) {
                    isDeviceAvailable = checkDeviceByDeviceCheckContent(mDeviceCheckContents[index], index);
                    checkResult.setDeviceAvailableOrNull(isDeviceAvailable);
                    checkResult.setCheckDeviceFinished(true);
                }
                if (requestSourceType == sourceTypeArray[index]) {
                    setCallBackToActivity(index);
                }
            }
        }

        /**
         * Returns true in every case. When the printer has none of NFC, GCP or Wi-Fi Direct, the
         * available result is also copied to linked entries through
         * setSameDeviceSameResultByIndex, before the caller marks this entry finished.
         */
        boolean checkDeviceByDeviceCheckContent(DeviceCheckContent deviceCheckContent, int index) {
            boolean isDeviceAvailable;
            boolean hasEs = deviceCheckContent.isHasES();
            boolean hasNfc = deviceCheckContent.isHasNfc();
            boolean hasGcp = deviceCheckContent.isHasGCP();
            boolean isPrinterWifiDirectConnection = deviceCheckContent.isWifiDirectConnection();
            isDeviceAvailable = true;
            if (hasNfc || hasGcp || isPrinterWifiDirectConnection) {
                isDeviceAvailable = true;
            } else {
                setSameDeviceSameResultByIndex(index, true);
            }
            return isDeviceAvailable;
        }

        public int getIndex() {
            return this.mIndex;
        }

        public int getSourceType() {
            return this.mSourceType;
        }

        /**
         * Does nothing under a general stop, under a Wi-Fi stop for a Wi-Fi entry, or for an NFC
         * printer. A skipped entry keeps the unfinished state set by startCheckDevice.
         */
        public void run() {
            if (!isStopThread) {
                if (!(isStopWifiThread && mDeviceCheckContents[mIndex].printerType == 1 /* Wifi */
                        || mDeviceCheckContents[mIndex].hasNfc)) {
                    checkCurrentDeviceByIndex(this.mIndex);
                }
            }
        }

        public void setIndex(int index) {
            this.mIndex = index;
        }

        public void setSourceType(int sourceType) {
            this.mSourceType = sourceType;
        }
    }

    /**
     * Saved details of the printer for one source type, filled in by APLocationLogAdapter.
     */
    public class DeviceCheckContent {
        private String ipAdd;
        String nodeName;
        String mac;
        private boolean hasES;
        boolean hasNfc;
        private boolean hasGCP;
        private boolean wifiDirectConnection;

        int printerType;// -1:Unknown 1:Wifi 2:Bluetooth

        /**
         * Defaults that stay in place when loading fails: type -1 and empty strings, so
         * isSameDevice never links such entries.
         */
        public DeviceCheckContent() {
            this.nodeName = "";
            this.mac = "";
            this.hasES = false;
            this.ipAdd = "";
            this.hasNfc = false;
            this.hasGCP = false;
            this.wifiDirectConnection = false;
            this.printerType = -1;
        }

        /**
         * printerType is not set here and keeps Java's default of 0, which is neither Wi-Fi nor
         * Bluetooth; hasGCP stays false.
         */
        public DeviceCheckContent(String nodeName, String mac, boolean hasEs, String ipAdd,
                boolean hasNdef, boolean wifiDirectConnection) {
            this.nodeName = nodeName;
            this.mac = mac;
            this.hasES = hasEs;
            this.ipAdd = ipAdd;
            this.hasNfc = hasNdef;
            this.wifiDirectConnection = wifiDirectConnection;
        }

        public String getIpAdd() {
            return this.ipAdd;
        }

        public String getMac() {
            return this.mac;
        }

        public String getNodeName() {
            return this.nodeName;
        }

        public int getPrinterType() {
            return this.printerType;
        }

        public boolean isHasES() {
            return this.hasES;
        }

        public boolean isHasGCP() {
            return this.hasGCP;
        }

        public boolean isHasNfc() {
            return this.hasNfc;
        }

        public boolean isWifiDirectConnection() {
            return this.wifiDirectConnection;
        }

        public void setHasES(boolean hasES) {
            this.hasES = hasES;
        }

        public void setHasGCP(boolean hasGCP) {
            this.hasGCP = hasGCP;
        }

        public void setHasNfc(boolean hasNfc) {
            this.hasNfc = hasNfc;
        }

        public void setIpAdd(String ipAdd) {
            this.ipAdd = ipAdd;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public void setPrinterType(int printerType) {
            this.printerType = printerType;
        }

        public void setWifiDirectConnection(boolean wifiDirectConnection) {
            this.wifiDirectConnection = wifiDirectConnection;
        }
    }
}
