/*
 * Pairs a printer type, a source type and slash-separated area codes with an item value. It tests
 * area membership by exact token match, so "JP/US" contains "US" but not "U".
 */
package com.obvovan.mfc.brprint.generic;

import java.util.StringTokenizer;

class BrotherPrinterSpec$_DefaultItem
{
	public  int printerType;
	public  int sourceType;
	public  String areaCode;
	int item;
	
	public BrotherPrinterSpec$_DefaultItem(BrotherPrinterSpec pSpec,int nPrinterType, int nSourceType, String nAreaCode, int nNum )
	{
		spec = pSpec;
		printerType = nPrinterType;
		sourceType = nSourceType;
		areaCode = nAreaCode;
		item = nNum;
	}
	public boolean containArea(String area)
	{
		StringTokenizer st = new StringTokenizer(areaCode,"/");
		while(st.hasMoreTokens()) 
		{
				String token = st.nextToken();
				if(token.equals(area))
					return true; 
		}
		return false;
	}
	final BrotherPrinterSpec spec;
}
