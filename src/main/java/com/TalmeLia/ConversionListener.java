/*
 * Callback that receives each page's result code, page number and output path, or a status code
 * with page 0 and no path.
 */
package com.TalmeLia;

import android.content.Context;

public interface ConversionListener {
	
	public void onPageConverted(Context context, int result, int page, String filePath);
}
