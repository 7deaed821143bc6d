package jp.co.beltelio.prt.PrintUtil;

/**
 * File extension filters.
 */
public enum AcceptExtensionType {
	/**
	 * All extensions are accepted.
	 */
	ACCEPT_EXTENSION_ALL,
	
	/**
	 * Only Picture(JPEG and PNG) extensions are accepted.
	 */
	ACCEPT_EXTENSION_JPG_PNG_ONLY;

}
