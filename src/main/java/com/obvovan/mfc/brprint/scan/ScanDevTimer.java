/*
 * Holds two integer constants: a timer identifier and a read wait time.
 */
package com.obvovan.mfc.brprint.scan;

public class ScanDevTimer {

	static final public int TIMERID_SCANERR = 14;

	static final public int WAITTIME_READ = 0;

}
