/*
 * Carries one PDF's state through the session: the local file, the server file id, the page count,
 * an id held while uploading, the current conversion, and the render dpi (150 by default). The
 * copy constructor shares the File and ConvertInfo references rather than cloning them.
 */
package com.obvovan.mfc.brprint.cloudprint;

import java.io.File;

class SessionControl$FileInfo extends SessionControl$InfoBase {
	public static int INVALID = -1;
	protected File mPdfFile = null;
	protected int mTotalPage = -1;
	protected String mUndeterminedId = null;
	protected SessionControl$ConvertInfo mConvertInfo = null;
	protected int dpi = 150;

	public SessionControl$FileInfo() {
	}

	public SessionControl$FileInfo(SessionControl$FileInfo src) {
		super(src);
		this.mPdfFile = src.mPdfFile;
		this.mTotalPage = src.mTotalPage;
		this.mUndeterminedId = src.mUndeterminedId;
		this.mConvertInfo = src.mConvertInfo;
		this.dpi = src.dpi;
	}

	public String getCachedFileId() {
		return this.mId;
	}

	/**
	 * Never returns null; an empty ConvertInfo with a null id stands for "no conversion".
	 */
	SessionControl$ConvertInfo getConvertInfo() {
		if (this.mConvertInfo != null) {
			return this.mConvertInfo;
		}
		return new SessionControl$ConvertInfo();
	}

	public int getDpi() {
		return this.dpi;
	}

	public File getPdfFile() {
		return this.mPdfFile;
	}

	int getTotalPage() {
		return this.mTotalPage;
	}
}
