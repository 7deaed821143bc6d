/*
 * Records one margin size for a printer type and borderless flag, together with the owning spec;
 * the class has no behaviour of its own.
 */
package com.obvovan.mfc.brprint.generic;

class BrotherPrinterSpec$_MarginSize
{
	public int printerType;
	public boolean borderlessFlag;
	public double marginSize;
	
	public BrotherPrinterSpec$_MarginSize (BrotherPrinterSpec pSpec, int nPrinterType, boolean bBorderlessFlag, double nMarginsize )
	{
		spec = pSpec;
		printerType = nPrinterType;
		borderlessFlag = bBorderlessFlag;
		marginSize = nMarginsize;
	}	
	final BrotherPrinterSpec spec;
}
