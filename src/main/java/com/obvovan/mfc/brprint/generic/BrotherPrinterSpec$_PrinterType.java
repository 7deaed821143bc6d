/*
 * Data row that ties a printer model name to a paper-size group ID, a jpegType and an nSelColMon
 * value.
 */
package com.obvovan.mfc.brprint.generic;

class BrotherPrinterSpec$_PrinterType
{
	String model;
	int paperSizeGroupID;
	int jpegType;
	int nSelColMon;
	
	public BrotherPrinterSpec$_PrinterType(BrotherPrinterSpec pSpec, String nModel, int nGroupID, int njpegType, int anSelColMon)
	{
		spec = pSpec;
		model = nModel;
		paperSizeGroupID = nGroupID;
		jpegType =njpegType;
		nSelColMon = anSelColMon;
	}
	final BrotherPrinterSpec spec;
}
