/*
 * No-op conversion listener: every onPageConverted call returns at once and ignores all its
 * arguments.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;

final class EmptyPrintCallback implements com.TalmeLia.ConversionListener {

    @Override
    public void onPageConverted(Context context, int totalPages, int currentPage, String pathToImage) { }
}
