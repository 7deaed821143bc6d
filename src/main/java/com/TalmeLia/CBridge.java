/*
 * Singleton over a native library, created when the class is initialized, which is also when the
 * library is loaded. Each public method forwards its arguments unchanged to its native counterpart
 * and returns the native int code as is. In this package, negative codes are treated as failure
 * and -3 gets its own retry handling.
 */
package com.TalmeLia;

public class CBridge {

	private native int GetPageNum(String file, String fontdir, String outdir);
	private native int CreateJpeg(String file, int PageNo, int level, String fontdir, String outdir);
	private native int CreateJpegHighResolution(String file, int PageNo, int level, String fontdir, String outdir);
	private native int CreatePng(String file, int PageNo, int level, String fontdir, String outdir);
	private native int CreatePngHighResolution(String file, int PageNo, int level, String fontdir, String outdir);

	/**
	 * Eager creation means a library load failure shows up as an error on first use of the class,
	 * not on a later call.
	 */
	private static CBridge instance = new CBridge();
	
	private CBridge() {
		System.loadLibrary("cbridge");
	}

	public static CBridge getInstance() {
		return instance;
	}

	public int getPageCount(String file, String fontdir, String outdir) {
		return GetPageNum(file, fontdir, outdir);
	}

	public int createJpeg(String file, int PageNo, int level, String fontdir, String outdir) {
		return CreateJpeg(file, PageNo, level, fontdir, outdir);
	}
	
	public int createJpegHighResolution(String file, int PageNo, int level, String fontdir, String outdir) {
		return CreateJpegHighResolution(file, PageNo, level, fontdir, outdir);
	}
	
	public int createPng(String file, int PageNo, int level, String fontdir, String outdir) {
		return CreatePng(file, PageNo, level, fontdir, outdir);
	}
	
	public int createPngHighResolution(String file, int PageNo, int level, String fontdir, String outdir) {
		return CreatePngHighResolution(file, PageNo, level, fontdir, outdir);
	}
}
