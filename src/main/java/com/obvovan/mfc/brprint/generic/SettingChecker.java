/*
 * Checks whether a chosen print or scan setting is allowed by a device's capability flags. It
 * switches on the setting's integer code and returns the matching flag, and any code without a
 * case yields false.
 */
package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.brprint.print.PrintDuplexCaps;
import com.obvovan.mfc.brprint.print.PrintPaperSizeCaps;
import com.obvovan.mfc.brprint.print.PrintPaperTypeCaps;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;
import com.obvovan.mfc.brprint.scan.ScanColorCaps;
import com.obvovan.mfc.brprint.scan.ScanDuplexCaps;
import com.obvovan.mfc.brprint.scan.ScanPaperSizeCaps;
import com.obvovan.mfc.brprint.scan.ScanSettingInfo;

public class SettingChecker {
	
	public static boolean isPrintDuplexSupported( PrintSettingInfo setInfo, PrintDuplexCaps caps ) {
		
		// Code 0 checks simplex support, while codes 1 and 2 both need duplex support.
		switch ( setInfo.getDuplex() ) {
		case 0:
			return caps.mSimplex;
			
		case 1:
		case 2:
			return caps.mDuplex;
		default:
			break;
		}
		
		return false;
	}
	
	public static boolean isPrintPaperSizeSupported( PrintSettingInfo setInfo, PrintPaperSizeCaps caps ) {
		
		// Code 1 is listed last but behaves like any other case; code 3, for example, returns
		// caps.mA4, and code 13 returns false.
		switch ( setInfo.getPaperSize() ) {
		case 0:
			return caps.m4x6;
			
		case 2:
			return caps.mLetter;
			
		case 3:
			return caps.mA4;

		case 4:
			return caps.mLegal;

		case 5:
			return caps.mA3;

		case 6:
			return caps.mLedger;

		case 7:
			return caps.mB4;

		case 8:
			return caps.mHagaki;

		case 9:
			return caps.mB5;

		case 10:
			return caps.mA5;

		case 11:
			return caps.mB6;

		case 12:
			return caps.m2L;

		case 1:
			return caps.mL;
		}
		
		return false;
	}

	public static boolean isPrintPaperTypeSupported( PrintSettingInfo setInfo, PrintPaperTypeCaps caps ) {
		
		// Codes 0, 1 and 2 map to the photo, normal and inkjet media flags.
		switch ( setInfo.getMedia() ) {
		case 0:
			return caps.mPhoto;
			
		case 1:
			return caps.mNormal;
			
		case 2:
			return caps.mInkjet;
		}
		return false;
	}
	
	public static boolean isScanColorSupported( ScanSettingInfo setInfo, ScanColorCaps caps ) {
	    // Codes 0 and 1 both depend on colour support, and code 2 on mono support.
	    switch ( setInfo.getScanType() ) {
        case 0:
        case 1:
            return caps.mColor;
            
        case 2:
            return caps.mMono;

        }	    
	    return false;
	}
	   
	public static boolean isScanDuplexSupported( ScanSettingInfo setInfo, ScanDuplexCaps caps ) {
	    
	    // Same mapping as the print duplex check: 0 means simplex, and 1 and 2 mean duplex.
	    switch( setInfo.getDuplexType() ) {
	    case 0:
	        return caps.mSimplex;
	        
	    case 1:
	    case 2:
	        return caps.mDuplex;
	    }
	    
	    return false;
	}
    
    public static boolean isScanPaperSizeSupported( ScanSettingInfo setInfo, ScanPaperSizeCaps caps ) {
        
        switch( setInfo.getScanPaperSize() ) {
        // Code 0 is decided by the setting's own hasAutoDocumentScan flag rather than by any
        // capability in caps.
        case 0:
            return setInfo.hasAutoDocumentScan;
            
        case 1:
            return caps.mA4;
            
        case 2:
            return caps.mLetter;
            
        case 3:
            return caps.m4x6;
            
        case 4:
            return caps.mL;
            
        case 5:
            return caps.mCard;
            
        case 6:
            return caps.mB5;
            
        case 7:
            return caps.mLegal;
            
        case 8:
            return caps.mA3;
        
        case 9:
            return caps.mLedger;

        case 10:
            return caps.mB4;
        }
        
        return false;
    }

}
