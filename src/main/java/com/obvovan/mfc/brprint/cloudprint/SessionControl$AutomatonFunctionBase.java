/*
 * Phase step contract: runs one step and returns the next phase number.
 */
package com.obvovan.mfc.brprint.cloudprint;

import java.io.File;

abstract class SessionControl$AutomatonFunctionBase {
	abstract int function(SessionControl$FileInfo info, File outImgFile, int outImgPage)
			throws InterruptedException;
}
