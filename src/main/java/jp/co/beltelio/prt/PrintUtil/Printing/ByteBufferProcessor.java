package jp.co.beltelio.prt.PrintUtil.Printing;

import java.nio.ByteBuffer;

/**
 * Callback interface type class to process ByteBuffer data.
 */
public interface ByteBufferProcessor {
	/**
	 * Called with each buffer of data to process.
	 */
	public boolean doProc(ByteBuffer buffer);
}
