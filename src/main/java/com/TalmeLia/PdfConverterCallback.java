package com.TalmeLia;

import android.content.Context;

/**
 * Receives PdfConverter's report for each page, or a status code.
 */
public interface PdfConverterCallback {

	public void pdfConverterCallback(Context context, int result, int page, String filePath);
}
