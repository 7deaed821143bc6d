/*
 * Data row for one scanner model; ScannerSpec searches these rows by model name to read the scan
 * type, duplex, gColorRemove and mnFixLean values.
 */
package com.obvovan.mfc.brprint.generic;

class BrotherPrinterSpec$_ScannerType
{
	String model;
	int scanTypeID;
	int duplexTypeID;
	int CornerID;
	int paperSizeGroupID;
	int gColorRemoveID;
	int mnFixLeanID;
	
	
	/**
	 * Arguments come in corner, paper group, duplex, scan type order, which is not the field
	 * order.
	 */
	public BrotherPrinterSpec$_ScannerType(BrotherPrinterSpec pSpec, String nModel, int nCornerID,  int nPaperSizeGroupID,
			            int nDuplexTypeID, int nScanTypeID, int ngColorRemoveID, int nmnFixLeanID 
	)
	{
		spec = pSpec;
		model = nModel;
		CornerID = nCornerID;
		paperSizeGroupID = nPaperSizeGroupID;
		duplexTypeID = nDuplexTypeID;
		scanTypeID = nScanTypeID;
		gColorRemoveID = ngColorRemoveID;
		mnFixLeanID = nmnFixLeanID;
	}
	final BrotherPrinterSpec spec;
}
