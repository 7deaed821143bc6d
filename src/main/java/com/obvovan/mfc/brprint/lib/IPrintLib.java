package com.obvovan.mfc.brprint.lib;

import android.content.Context;

import com.obvovan.mfc.brprint.finddevice.DevSet;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.generic.ProgressCallback;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;

import java.io.IOException;
import java.util.List;

/** Interface of print library. */
public interface IPrintLib {
	/** returns when print is completed successfully. */
	public static final int RESULT_OK = 0;
	/** returns when print is completed and error occurred. */
	public static final int RESULT_ERROR = -1;
	/** returns when argument is wrong
	 *  In below case, it returns RESULT_PARAM_ERROR
	 *  - any argument is null
	 */	
	public static final int RESULT_PARAM_ERROR = -2;
	/** Returns when no file is given.
     */
	public static final int RESULT_FILE_NUM_ERROR = -3;
	/** Returns when cancel function is called
     */
	public static final int RESULT_CANCEL = -4;
	
	/**timeout setting*/
	public static final int GET_IP_FROM_NODENAME_FIRSTTIMEOUT = 1000;
	/**
	 * Longer than Finder's retry count of 3, so the printability check waits longer before giving
	 * up.
	 */
	public static final int GET_IP_FROM_NODENAME_RETRYTIME = 16;
	
	/**
	 * Initialize library. This must be called first time. 
	 * @param cb callback of progress
	 * @return 0 if succeeded, other value if failed
	 * @see ProgressCallback
	 */
	public int initialize(ProgressCallback cb);
	/**
	 * Get print setting information. 
	 * @param context context
	 * @return print setting information.
	 */
	public PrintSettingInfo getPrintSettingInfo(Context context);

    /**
     * request to cancel printing.
     * To be called from another thread.
     */
	public void cancel();
	
    /**
     * Check specified device is a valid printable device. 
     * Returns false when the node name of the device could not be resolved to an IP address.
     */
	public boolean isPrintable(DevSet device);
	
	/**
     * Print given files with given settings. Please perform initialize() beforehand. 
     * @param info print setting adjusted by client.
     * @param file file paths to be printed.
     * @return one of values defined in RESULT_X as above.
     * @throws OutOfMemoryException in case of memory allocation failed during printing.
	 * @throws IOException in case of file reading or writing breaks halfway.
	 * @throws InterruptedException in case of printing have been interrupted.
	 */	
	public int print(PrintSettingInfo info, List file) throws OutOfMemoryException, IOException, InterruptedException;
}
