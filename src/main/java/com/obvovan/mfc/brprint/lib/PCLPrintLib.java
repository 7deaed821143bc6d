/*
 * PrintLib variant that uses PrinterPCLAdapter with print source type 0 and sets only the PCL flag
 * in the print settings.
 */
package com.obvovan.mfc.brprint.lib;

import android.content.Context;

import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.print.PrintableAdapter;
import com.obvovan.mfc.brprint.print.PrinterPCLAdapter;

public class PCLPrintLib extends PrintLib {
	
	@Override
	protected int getPrintSourceType() {
		return 0;
	}
	
	@Override
	protected PrintableAdapter getAdapter(Context context) {
		return new PrinterPCLAdapter();
	}
	
	@Override
	protected void setDeviceType(PrintSettingInfo info) {
		info.setHasPCL(true);
		info.setHasPS(false);
		info.setHasPDL(false);
	}
	
}
