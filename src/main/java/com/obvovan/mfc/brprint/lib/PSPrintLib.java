/*
 * PrintLib variant that uses PrintPSAdapter with source type 1, the same value as the JPEG
 * variant, and sets only the PS flag.
 */
package com.obvovan.mfc.brprint.lib;

import android.content.Context;

import com.obvovan.mfc.brprint.print.PrintPSAdapter;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.print.PrintableAdapter;

public class PSPrintLib extends PrintLib {
	
	@Override
	protected int getPrintSourceType() {
		return 1;
	}
	
	@Override
	protected PrintableAdapter getAdapter(Context context) {
		return new PrintPSAdapter();
	}
	
	@Override
	protected void setDeviceType(PrintSettingInfo info) {
		info.setHasPCL(false);
		info.setHasPS(true);
		info.setHasPDL(false);
	}
	
}
