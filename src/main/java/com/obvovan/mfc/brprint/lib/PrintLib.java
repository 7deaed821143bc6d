/*
 * Base for the print libraries: subclasses supply the adapter, the print source type number and
 * the device flags, and print drives them. initialize stores the progress callback, and
 * getPrintSettingInfo stores the Context that print later passes to getAdapter, so both come
 * before print. print either streams adapter packets to the setting's OutputStream with its own
 * progress updates, or hands the adapter to WriteLPR, which sends to the setting's IP address and
 * node name. cancel may be called from another thread; it flags the current writer and adapter and
 * sets mCancel.
 */
package com.obvovan.mfc.brprint.lib;

import android.content.Context;

import com.obvovan.mfc.brprint.finddevice.DevSet;
import com.obvovan.mfc.brprint.finddevice.FindDevice;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.generic.ProgressCallback;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.print.PrintableAdapter;
import com.obvovan.mfc.brprint.print.WriteLPR;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

abstract class PrintLib implements IPrintLib {
	private Context mContext = null;
	private WriteLPR mLpr = null;
	private PrintableAdapter mAdapter = null;
	private ProgressCallback mCallback = null;
    /**
     * Set by cancel, checked before each packet and at the end of print; reset when print starts
     * and after a cancel is reported.
     */
    private boolean mCancel = false;

    @Override
	public int initialize(ProgressCallback callback) {
		mCallback = callback;
		mLpr = null;
		mAdapter = null;
        return RESULT_OK;
	}

    @Override
	public boolean isPrintable(DevSet device) {
		FindDevice findDevice = new FindDevice();
		// Resolves with IPrintLib's budget of 16 retries, not Finder's 3; any resolved address
		// counts as printable.
		String ip = findDevice.discoverDevicebyNodeName(device.getNode(), GET_IP_FROM_NODENAME_FIRSTTIMEOUT, GET_IP_FROM_NODENAME_RETRYTIME);
		
		return ip != null;
	}
	
	@Override
	public PrintSettingInfo getPrintSettingInfo(Context context) {
		mContext = context;
		BrotherPrinterSpec spec = BrotherPrinterSpec.getInstance();
		
		// The locale's country code sets the spec's condition code before the shared settings
		// instance is returned.
		spec.setConditionCode(context.getResources().getConfiguration().locale.getCountry(), 0);
		return PrintSettingInfo.getInstance();
	}
	
	@Override
	public void cancel() {
		if (mLpr != null) {
			mLpr.setCanselFlag(true);
		}
		if (mAdapter != null) {
			mAdapter.onCancel();
		}
		mCancel = true;
	}
	
	@Override
	public int print(PrintSettingInfo setting, List files) throws OutOfMemoryException, IOException, InterruptedException {
        mCancel = false;
		if (setting == null || files == null) {
			return RESULT_PARAM_ERROR;
		}
		if (files.size() <= 0) {
			return RESULT_FILE_NUM_ERROR;
		}
		
		String[] file = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			// Each element is cast to String, so a non-String entry throws ClassCastException
			// here.
			file[i] = (String) files.get(i);
		}

		// A device OutputStream in the settings selects direct streaming; otherwise the job goes
		// through WriteLPR.
		if (setting.getDeviceOutput() != null) {
			OutputStream output = setting.getDeviceOutput();
			int per = 0, step = 0, updatePer;
			int total = 0;
			
			if (mCallback != null) {
				per = 1;
				updateProgress(per, false);
			}
			
			setDeviceType(setting);
			mAdapter = getAdapter(mContext);
			mAdapter.startPrinting(getPrintSourceType(), file, setting);
			if (mCallback != null) {
				per = 10;
				updateProgress(per, false);
			}
			total = (int) mAdapter.getTotalSize();
			int bufSize = 8192;
			// progress step per packet, spread over the remaining percentage
			step = (int)(((100 - per) * (float)bufSize / (float)(total + bufSize)));
			if (step <= 0) step = 1;
			
			byte[] buffer = new byte[bufSize];
			int length = 0;
			while ((length = mAdapter.getPacket(buffer)) > 0) {
                // Cancel is checked after a packet is fetched and before it is written, so that
                // packet is dropped.
                if (mCancel) break;
				output.write(buffer, 0, length);
				output.flush();
				// Progress stops advancing once per reaches 99 or more; the call below then
				// reports 100 and completion.
				if (mCallback != null && per < 99) {
					updatePer = per + step;
						per = updatePer;
						updateProgress(per, false);
				}
			}
			// This also runs when the loop ended because of a cancel.
			if (mCallback != null) {
				per = 100;
				updateProgress(per, true);
			}
			
		} else {
			// Stored in mLpr so that cancel can reach the writer while sendPrintData is running.
			mLpr = new WriteLPR(setting.getIpAddr(), setting.getNodeName(), mCallback);
			setDeviceType(setting);
	
			mAdapter = getAdapter(mContext);
			mAdapter.startPrinting(getPrintSourceType(), file, setting);
			mLpr.sendPrintData(mAdapter);
		}

		// A cancel at any point during this call turns the result into RESULT_CANCEL.
		if(!mCancel) {
	        return RESULT_OK;
		} else {
	        mCancel = false;
	        return RESULT_CANCEL;
		}
	}

	/**
	 * Reports the percentage and, only when finished is true, also reports completion.
	 */
	private void updateProgress(int per, boolean finished) {
		if (mCallback != null) {
			mCallback.onBrProgressChanged(per);
			if (finished)
				mCallback.onBrCompleted();
		}
	}
	
	protected abstract PrintableAdapter getAdapter(Context context);
	protected abstract int getPrintSourceType();
	protected abstract void setDeviceType(PrintSettingInfo settingInfo);
}
