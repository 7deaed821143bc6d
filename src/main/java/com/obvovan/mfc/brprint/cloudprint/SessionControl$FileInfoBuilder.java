/*
 * Mutable FileInfo used to set the file, dpi, id and page count; create returns this same object,
 * not a copy.
 */
package com.obvovan.mfc.brprint.cloudprint;

import java.io.File;

public class SessionControl$FileInfoBuilder extends SessionControl$FileInfo {
	public SessionControl$FileInfoBuilder() {
	}

	public SessionControl$FileInfoBuilder(SessionControl$FileInfo src) {
		super(src);
	}

	public SessionControl$FileInfo create() {
		return this;
	}

	/**
	 * Returns true unless dpi, id, page count and PDF file all match reuse, and the id and page
	 * count are also set; e.g. the same file at 300 dpi against a 150 dpi reuse needs conversion.
	 */
	public boolean isNeedConvert(SessionControl$FileInfo reuse) {
		if (reuse == null) {
			return true;
		}
		if (this.dpi != reuse.dpi) {
			return true;
		}
		if ((this.mId == null) || (!this.mId.equals(reuse.mId))) {
			return true;
		}
		if ((this.mTotalPage == INVALID) || (this.mTotalPage != reuse.mTotalPage)) {
			return true;
		}
		if ((this.mPdfFile == null) || (!this.mPdfFile.equals(reuse.mPdfFile))) {
			return true;
		}
		return false;
	}

	public void setCachedFileId(String id) {
		this.mId = id;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public void setPdfFile(File file) {
		this.mPdfFile = file;
	}

	public void setTotalPage(int pages) {
		this.mTotalPage = pages;
	}
}
