/*
 * Accepts only file names that start with a fixed prefix; the match is case-sensitive.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilenameFilter implements FilenameFilter {
	final String prefix;
	PrefixFilenameFilter(String prefix){
		this.prefix = prefix;
	}
	@Override
	public boolean accept(File dir, String filename) {
		return filename.startsWith(prefix);
	}
}
