/*
 * Passes each file handed to process on to clearFiles of the PageCanvas given at construction.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.File;

class FileCallback extends FileProcessor {
	final PageCanvas pageCanvas;
	
	FileCallback(PageCanvas pageCanvas) {
		this.pageCanvas = pageCanvas;
	}
	
	@Override
	public void process(File file) {
		pageCanvas.clearFiles(file);
	}
}
