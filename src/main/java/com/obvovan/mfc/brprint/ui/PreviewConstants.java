/*
 * Holds the storage path of the dummy image used when a scan has no image.
 */
package com.obvovan.mfc.brprint.ui;

public class PreviewConstants {

	/** スキャンのダミー画像 */
	public static final String sScanNoImagePath = "/Brother/dummy/scan_no_image.jpg";
	
}
