/*
 * One row of a grouped item table; ScannerSpec.CheckPaperSizeID matches its groupKey and itemID.
 * containArea tests the slash-separated areaCode by exact token, and empty tokens from "//" are
 * skipped.
 */
package com.obvovan.mfc.brprint.generic;

import java.util.StringTokenizer;

class BrotherPrinterSpec$_Group
{
	public int groupKey;
	public int source;
	public String areaCode;
	public int itemID;
	
	public BrotherPrinterSpec$_Group(BrotherPrinterSpec pSpec, int nGroupKey, int nSource, String nAreaCode, int nItemID )
	{
		spec = pSpec;
		groupKey = nGroupKey;
		source = nSource;
		areaCode = nAreaCode;
		itemID = nItemID;
	}
	public boolean containArea(String areacode)
	{
		String sep = "/";
		StringTokenizer st = new StringTokenizer(areaCode,sep);
		while(st.hasMoreTokens()) 
		{
				String token = st.nextToken();
				if(token.equals(areacode))
					return true; 
		}
		return false;
	}
	final BrotherPrinterSpec spec;
}
