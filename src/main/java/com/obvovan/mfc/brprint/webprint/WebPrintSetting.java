/*
 * Holds the web print resolution choices and one shared, mutable current DPI that starts at 150.
 */
package com.obvovan.mfc.brprint.webprint;

public class WebPrintSetting {
	
	public static final int DPI_150 = 150;
	
	public static final int DPI_300 = 300;
	
	// DPI 
	public static int DPI = DPI_150;
	
}
