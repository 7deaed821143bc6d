/*
 * Checks and converts user-entered credential strings (user IDs, passwords, domains, account IDs,
 * auth IDs) into byte arrays. The is... checks return true for null or empty input and otherwise
 * test the encoded byte length against the caller's range. The get...Bytes methods instead return
 * null when a string fails its character set or fixed byte limit, and the two password getters
 * also pass the bytes through XspEncrypt. All of them rest on getBytesSJIS, which accepts only
 * well-formed Shift_JIS holding at least one non-space character, and getBytesASCII, which accepts
 * only bytes inside a code range.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.util.Log;

import jp.co.beltelio.print.XspEncrypt;

public class CertificationUtil {
	private static final String TAG = "PrintUtil.CertificationUtil";

	/**
	 * An all-space string fails even when isSpaceNotAllowed is false, because getBytesSJIS returns
	 * null for it. The flag only adds an early trim check.
	 */
	public static boolean isValidInUserIDAuthID(String str, int minByte, int maxByte, boolean isSpaceNotAllowed) {
		boolean isOK = false;
		if(str==null || str.length()==0 || str.equals("")) {
			isOK = true;
		}
		else{
			boolean isAllSpace = false;
			if(isSpaceNotAllowed){
				String tmp = str.trim();
				if(tmp.length()==0) {
					//全てスペースの場合,NG
					isAllSpace = true;
				}
			}
			if(!isAllSpace){
				byte[] bytes = getBytesSJIS(str);
				if(bytes != null) {
					int len = bytes.length;
					if(len>0 && len<minByte) {
						Log.i(TAG, "length too short. " + len);
					}
					else if(len>maxByte) {
						Log.i(TAG, "length too long. " + len);
					}
					else{
						isOK = true;
					}
				}
				else{
					Log.i(TAG, "getBytesSJIS() failed.");
				}
			}
		}
		return isOK;
	}

	public static boolean isPrintableInASCII(String str, int minByte, int maxByte) {
		boolean isOK = false;
		if(str==null || str.length()==0 || str.equals("")) {
			//文字なし,OK
			isOK = true;
		}
		else{
			// A null from getBytesSJIS (invalid bytes or only spaces) passes this test, which
			// leaves the decision to the ASCII range check below.
			if(!hasSJISCharacter(getBytesSJIS(str))){
				byte[] bytes = getBytesASCII(str, 0x20, 0x7e);//ascii,printable
				if(bytes != null) {
					int len = bytes.length;
					if((len<=0 || len>=minByte) && len<=maxByte) {
						isOK = true;
					}
				}
			}
		}
		return isOK;
	}

	public static boolean isNumericInASCII(String str, int minByte, int maxByte) {
		boolean isOK = false;
		if(str==null || str.length()==0 || str.equals("")) {
			//文字なし,OK
			isOK = true;
		}
		else{
			byte[] bytes = getBytesASCII(str, 0x30, 0x39);//ascii,numeric
			if(bytes != null) {
				int len = bytes.length;
				if((len<=0 || len>=minByte) && len<=maxByte) {
					isOK = true;
				}
			}
		}
		return isOK;
	}

	/**
	 * Null means the string is not valid Shift_JIS or is longer than 32 bytes. The other getters
	 * follow the same pattern with their own charset and limit.
	 */
	public static byte[] getUserIDBytes(String str) {
		byte[] bytes = getBytesSJIS(str);
		if(bytes == null) {
			;
		}
		else if(bytes.length>32*1) {
			bytes = null;
		}

		return bytes;
	}

	/**
	 * Printable ASCII of up to 128 bytes is encrypted before it is returned. A null result can
	 * also come from the encryption step.
	 */
	public static byte[] getPasswordBytes(String str) {
		byte[] bytes = getBytesASCII(str, 0x20, 0x7e);//ascii,printable
		if(bytes == null) {
			;
		}
		else if(bytes.length>128*1) {
			bytes = null;
		}
		else{
			bytes = encript(bytes);
		}

		return bytes;
	}

	public static byte[] getDomainBytes(String str) {
		byte[] bytes = getBytesASCII(str, 0x20, 0x7e);//ascii,printable
		if(bytes == null) {
			;
		}
		else if(bytes.length>64*1) {
			bytes = null;
		}

		return bytes;
	}

	public static byte[] getAccountIDBytes(String str) {
		byte[] bytes = getBytesASCII(str, 0x20, 0x7e);//ascii,printable
		if(bytes == null) {
			;
		}
		else if(bytes.length>32*1) {
			bytes = null;
		}

		return bytes;
	}

	public static byte[] getAuthIDBytes(String str) {
		byte[] bytes = getBytesSJIS(str);
		if(bytes == null) {
			;
		}
		else if(bytes.length>24*1) {
			bytes = null;
		}

		return bytes;
	}

	public static byte[] getAuthPasswordBytes(String str) {
		byte[] bytes = getBytesASCII(str, 0x30, 0x39);//ascii,numeric
		if(bytes == null) {
			;
		}
		else if(bytes.length>12*1) {
			bytes = null;
		}
		else{
			bytes = encript(bytes);
		}

		return bytes;
	}

	public static byte[] getBytesSJIS(String str) {
		byte[] bytesASCII = null;
		byte[] bytesSJIS = getBytes(str,"SJIS");
		if(bytesSJIS != null) {
			boolean hasNotWS = false;//not white space
			// Bytes 0x82 0xA0 give 0x8200 and then 0x82A0, which lies in 0x8140–0xFCFC and counts
			// as a non-space character. Bytes 0x81 0x40 give 0x8140, the full-width space.
			int mbStarter = 0;//multi byte char's starter byte, shifted into the high byte
			for(int i=0, len=bytesSJIS.length; i<len; i++) {
				int b = bytesSJIS[i]&0xff;
				if(mbStarter!=0){//unverified last byte remained
					mbStarter |= b;
					if(mbStarter>=0x8140 && mbStarter<=0xfcfc){
						// 0x8140 is the full-width space. When it is found, mbStarter is also
						// cleared, so the next byte starts a new character.
						if(mbStarter!=0x8140){
							hasNotWS = true;
							mbStarter = 0;
						}
						else{
							//全てスペースの文字,NG
							mbStarter = 0;
						}
					}
					else{
						return null;//invalid multibyte character bytes detected,NG
					}
				}
				else{
					if(b<0x80){//0x00 - 0x7f,ascii
						if(b>=0x20 && b<=0x7e){
							if(b!=0x20){
								hasNotWS = true;
							}
							else{
								//all space。NG
							}
						}
						else{
							return null;//invalid ascii character bytes detected,NG
						}
					}
					else{
						// 0xA1–0xDF are one-byte Shift_JIS characters. 0xA0 falls into the
						// lead-byte branch below.
						if( (0xa0 < b) && (b < 0xe0) ){
							hasNotWS = true;
						}
						else if( (b >= 0x81 && b <= 0xfc)){// 0x81 - 0xa0, 0xe0 - 0xfc
							mbStarter = (b<<8);
						}
						else{
							return null;//invalid multibyte character starter byte detected,NG
						}
					}
				}
			}
			// When no non-space character was seen, the method returns null, so callers treat
			// input made only of spaces as invalid.
			if(!hasNotWS){
				//all space。NG
			}
			else{
				bytesASCII = bytesSJIS;
			}
		}
		return bytesASCII;
	}
	
	public static byte[] getBytesASCII(String str, int minCode, int maxCode) {
		byte[] bytesASCII = null;
		// String.getBytes puts '?' (0x3F) in place of each character ASCII cannot map. That byte
		// is inside the printable range 0x20–0x7E but outside the digit range 0x30–0x39.
		byte[] bytesJis = getBytes(str,"ASCII");
		if(bytesJis != null) {
			boolean isOK = true;
			for(byte ascii : bytesJis) {
				int code = ascii&0xff;
				if(code<minCode || code>maxCode){
					isOK = false;
					break;
				}
			}
			if(isOK){
				bytesASCII = bytesJis;
			}
		}
		return bytesASCII;
	}

	private static byte[] getBytes(String str, String charsetName) {
		byte[] bytes = null;
		try {
			// A null str throws NullPointerException here. It is caught together with any charset
			// error, so the method returns null.
			bytes = str.getBytes(charsetName);
		} catch (Throwable e) {
			Log.v(TAG, "string.getBytes(" + charsetName + ") failed. " + e);
		}
		return bytes;
	}

	private static byte[] encript(byte[] bytes) {
		byte[] encripted = null;
		XspEncrypt encrypt = new XspEncrypt();
		// new String(bytes) and res.getBytes() both use the platform default charset.
		String res = encrypt.encode(new String(bytes));
		if(res.length()==0) {
			Log.e(TAG, "XspEncrypt#encode failed.");
		}
		else{ 
			encripted = res.getBytes();
		}
		return encripted;
	}

	private static boolean hasSJISCharacter(byte[] bytes) {
		boolean hasSJISCharacter = false;
		if(bytes != null) {
			// Each byte widens to a signed int, so any byte 0x80 or above becomes negative and is
			// caught by c<0x20.
			for(int c : bytes) {
				if(c<0x20 || c>0x7e){
					hasSJISCharacter = true;
					break;
				}
			}
		}
		return hasSJISCharacter;
	}

}
