/*
 * Integer codes for main-scan settings; the values 1 to 4 do not follow the order of the names.
 */
package com.obvovan.mfc.brprint.scan;

public class MfcMainScan {
	public static final int MFCMAINSCAN000  = 0x04;
	public static final int MFCMAINSCAN100  = 0x03;
	public static final int MFCMAINSCAN200  = 0x01;
	public static final int MFCMAINSCAN300  = 0x02;
}
