/*
 * Callback that chooseStorage runs on each candidate storage directory.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.File;

public abstract class FileProcessor {

	public abstract void process(File dir);
}
