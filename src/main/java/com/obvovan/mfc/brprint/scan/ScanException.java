/*
 * A checked exception that carries only a message, passed to Exception.
 */
package com.obvovan.mfc.brprint.scan;

public class ScanException extends Exception {
	private static final long serialVersionUID = 1L;

	public ScanException(String msg) {
		super(msg);
	}
}
