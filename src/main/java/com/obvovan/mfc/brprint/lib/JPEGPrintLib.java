/*
 * PrintLib variant that feeds JPEG files through PrintJPEGAdapter with source type 1 and marks the
 * settings as PDL-only.
 */
package com.obvovan.mfc.brprint.lib;

import android.content.Context;

import com.obvovan.mfc.brprint.print.PrintJPEGAdapter;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.print.PrintableAdapter;

/**
 * This class uses JPEG file as print data source.
 */
public class JPEGPrintLib extends PrintLib {
	
	@Override
	protected int getPrintSourceType() {
		return 1;
	}
	
	@Override
	protected PrintableAdapter getAdapter(Context context) {
		return new PrintJPEGAdapter(context);
	}
	
	@Override
	protected void setDeviceType(PrintSettingInfo info) {
		info.setHasPCL(false);
		info.setHasPS(false);
		info.setHasPDL(true);
		// Of the three variants shown, only this one refreshes the printer setting after changing
		// the flags.
		info.updatePrinter();
	}
	
	
}
