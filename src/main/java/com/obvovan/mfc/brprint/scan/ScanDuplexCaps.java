/*
 * Holds two boolean flags, mSimplex and mDuplex, both starting false.
 */
package com.obvovan.mfc.brprint.scan;

public class ScanDuplexCaps {

	public boolean mSimplex = false;

	public boolean mDuplex = false;

}
