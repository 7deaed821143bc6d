/*
 * Reports whether the device has an NFC adapter; NfcAdapter.getDefaultAdapter returns null on
 * devices without NFC, which maps to false.
 */
package com.obvovan.mfc.brprint.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.nfc.NfcAdapter;

@TargetApi(10)
public class NFCAdapterChecker {

	public static boolean isExist( Context context ) {
		
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter( context );
		if ( adapter == null ) {
			return false;
		}
		return true;
	}
	
}
