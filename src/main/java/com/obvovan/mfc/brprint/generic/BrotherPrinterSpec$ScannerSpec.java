/*
 * Holds one scanner model's paper sizes and defaults, and answers per-model feature queries. Most
 * queries scan the owning spec's ScannerTypeList for an entry whose model name matches. The
 * CheckEnable methods add a "Brother " prefix when the given name lacks it, while isScanValidModel
 * and the two ADS checks compare names exactly as given. When no entry matches, duplex and
 * fix-lean answers fall back to the PrinterConnectInfo passed at construction. Paper-size checks
 * go through the spec's group table.
 */
package com.obvovan.mfc.brprint.generic;

import java.util.List;

public class BrotherPrinterSpec$ScannerSpec
{
         String      model;
      List  paperSize;
      int defaultPaperSize;
      int 	cornerType;
      int 	defaultColor;
      int	duplexType;
      int 	gColorRemove;
      int 	mnFixLean;
           
      public BrotherPrinterSpec$ScannerSpec(BrotherPrinterSpec pSpec, String pModel,
    		 List _paperSize,
    		 int   _defaultPaperSize ,
    		 int   _cornerType,    		 
    		 int   _defaultColor,
    		 int	_duplexType,
    		 int   _gColorRemove,
    		 PrinterConnectInfo mInfo
    		)
     {
    	 spec = pSpec;
        model = pModel;     
        paperSize = _paperSize;
        defaultPaperSize = _defaultPaperSize;
        cornerType = _cornerType;
        defaultColor = _defaultColor;
        duplexType = _duplexType;
        gColorRemove = _gColorRemove;
        this.mInfo = mInfo;
     }

   
    public String getModel()
    {
        return model;
    }
    
    /**
     * Each call also overwrites bMultiFeedErrorSupport (and getBCHeightLong overwrites
     * bBCHeightLong), so each field reflects only the last model asked about.
     */
    public   boolean getMultiFeedSupport(String NowModel)
    {
    	String currentModelName = NowModel;
    	
    	bMultiFeedErrorSupport = false;
    	
    	if(    currentModelName.equals("ADS-2500W")
    		|| currentModelName.equals("ADS-2600W")
    	  )
    	{
    		bMultiFeedErrorSupport = true;
    	}

    	return bMultiFeedErrorSupport;
    }
    
    public   boolean getBCHeightLong(String NowModel)
    {
    	String currentModelName = NowModel;
    	
    	bBCHeightLong = false;
    	
    	if(    currentModelName.equals("ADS-2500W")
    		|| currentModelName.equals("ADS-2600W")
    	  )
    	{
    		bBCHeightLong = true;
    	}

    	return bBCHeightLong;
    }
    
 public   boolean isScanValidModel( PrinterConnectInfo mPrinterInfo)
 {
 	boolean bValid = false;
 	bValid = mPrinterInfo.hasScanner();
 	// When hasScanner() is false, the connection's model name must equal a list entry exactly,
 	// with no prefix handling.
 	if(!bValid){
	 	for(int i=0;i<spec.ScannerTypeList.size(); i++)
	 	{
		 	
	 		final BrotherPrinterSpec$_ScannerType pST = (BrotherPrinterSpec$_ScannerType)spec.ScannerTypeList.get(i);
	 		String pModel = pST.model;
	 		if(pModel.equals(mPrinterInfo.getModelName()))
	 			bValid = true;
	 	}
 	}
 	return bValid;
 }
  
 public  int getOffByPaperSizeID(int nNum)
 {
 	int i;
 	try{
 		for(i=0;i<paperSize.size();i++)
 		{
 			if( ((int)paperSize.get(i)) == nNum)
 				return i;
 		}
 		throw new Exception("Undefifined PaperSizeID");
 	}catch( Exception e)
 	{
 		throw sneakyThrow(e);
 	}
 }
 
  public  int getPaperSizeIDByOff(int nNum)
 {
 	return  (int)paperSize.get(nNum);
 }

 public  List getPaperSize()
 {
 	return paperSize;
 }
 
 public   int CheckPaperSize(String NowModel)
 {
 	int nPaperSizeGroupKey = -1;
 	nPaperSizeGroupKey = spec.checkSupportedDocumentSizeListType(NowModel, mInfo);
 	return nPaperSizeGroupKey;
 }
    
 /**
  * True when any entry of scanPaperSizeGroup has both the given group key and the given item ID;
  * the entries' source and areaCode are not consulted.
  */
 public   boolean CheckPaperSizeID(int nPaperSizeGroupKey, int nPaperSizeIndex)
 {
 	boolean bPaperSizeSupport = false;
 	for(int ii = 0; ii < spec.scanPaperSizeGroup.size(); ii++)
 	{
 		final BrotherPrinterSpec$_Group pOP = (BrotherPrinterSpec$_Group)spec.scanPaperSizeGroup.get(ii);
 		if(pOP.groupKey == nPaperSizeGroupKey)
 		{
 			if(pOP.itemID == nPaperSizeIndex)
 			{
 				bPaperSizeSupport = true;
 			}
 		}
 	}
 	return bPaperSizeSupport;
 }
 
 public   int CheckEnableColorScan(String Model)
 {
 	int nColorEffect = 0x00000000;
 	for(int ii = 0; ii < spec.ScannerTypeList.size(); ii++)
 	{
 		BrotherPrinterSpec$_ScannerType pST = (BrotherPrinterSpec$_ScannerType)spec.ScannerTypeList.get(ii);
 		String pModel = Model;
 		
 		// For example, "ADS-2600W" is compared as "Brother ADS-2600W". The loop does not stop at a
 		// match, so with duplicate entries the last one wins, and no match leaves 0.
 		if(!pModel.startsWith("Brother "))
 			pModel = "Brother " + Model;

 		if(pST.model.equals(pModel))
 		{
 			nColorEffect = pST.scanTypeID;
 		}
 		
 	}
 	return  nColorEffect;
 }
 
 public   int CheckEnablegColorRemove(String Model)
 {
 	int nColorEffect = 0x00000000;
 	for(int ii = 0; ii < spec.ScannerTypeList.size(); ii++)
 	{
 		BrotherPrinterSpec$_ScannerType pST = (BrotherPrinterSpec$_ScannerType)spec.ScannerTypeList.get(ii);
 		String pModel = Model;
 		
 		if(!pModel.startsWith("Brother "))
 			pModel = "Brother " + Model;

 		if(pST.model.equals(pModel))
 		{
 			nColorEffect = pST.gColorRemoveID;
 		}
 		
 	}
 	return  nColorEffect;
 }
 
 /**
  * Unlike the two methods above, this returns at the first matching entry. Only when nothing
  * matches is duplex support taken from the connection info.
  */
 public   int CheckEnableDuplex(String Model)
 {
 	for(int ii = 0; ii < spec.ScannerTypeList.size(); ii++)
 	{
 		BrotherPrinterSpec$_ScannerType pST = (BrotherPrinterSpec$_ScannerType)spec.ScannerTypeList.get(ii);
 		String pModel = Model;
 		
 		if(!pModel.startsWith("Brother "))
 			pModel = "Brother " + Model;

 		if(pST.model.equals(pModel))
 		{
 			return pST.duplexTypeID;
 		}
 	}
 	return  BrotherPrinterSpec.getEnableDuplexFromMIB(mInfo);
 }

 public  int getDuplexTypeforScan()
 {
 	return duplexType;
 }
 
 /**
  * The first match returns its mnFixLeanID. Otherwise the result is 1 if the connection reports
  * corner-scan support and 0 if it does not.
  */
 public   int CheckEnableFixLean(String Model)
 {
 	for(int ii = 0; ii < spec.ScannerTypeList.size(); ii++)
 	{
 		BrotherPrinterSpec$_ScannerType pST = (BrotherPrinterSpec$_ScannerType)spec.ScannerTypeList.get(ii);
 		String pModel = Model;
 		
 		if(!pModel.startsWith("Brother "))
 			pModel = "Brother " + Model;

 		if(pST.model.equals(pModel))
 		{
 			return pST.mnFixLeanID;
 		}		
 	}
 	if (mInfo.getIsCornerScanSupportedByMIB()) {
     	return 1;
     } else {
	 	return 0;
     }
 	
 }
 
 public   int getCorner()
 {
 	return 	cornerType;
 	
 }
 
 public  int getDefaultColor()
 {
 	return     defaultColor;
 }
 
 public  int getDefaultPaperSize()
 {
 	return defaultPaperSize;
 }
/*
 * return TRUE: Support Irregular PS, FALSE: Not support Irregukar PS
 */
 public  boolean CheckIrrigalModel(String NowModel)
{
	// Adds the "Brother " prefix when it is missing. The result is only whether any list entry
	// matched.
	String pModel;
	boolean bFound = false;
	final BrotherPrinterSpec pSpecU = (BrotherPrinterSpec)spec;

	for(int ii = 0; ii < pSpecU.irregularPSPrinterList.size(); ii++)
	{
		pModel = (String)pSpecU.irregularPSPrinterList.get(ii);
 		String currentModelName = NowModel;

 		if(!currentModelName.startsWith("Brother "))
 			currentModelName = "Brother " + NowModel;
 		
 		if(pModel.equals(currentModelName))
 			bFound = true;
	}
	if (bFound == true)
		return true;
	else
		return false;
 }

 /* Rethrows a checked exception without declaring it. */
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
 {
 	throw (T) thrown;
 }
 
 boolean bMultiFeedErrorSupport  = false;
 boolean bBCHeightLong  = false;
 
 PrinterConnectInfo mInfo;
 final BrotherPrinterSpec spec;
}
