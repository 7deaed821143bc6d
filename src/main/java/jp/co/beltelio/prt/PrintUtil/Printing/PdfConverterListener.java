package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;

/**
 * Takes the converter's page reports and drops them, for a converter used only to count pages.
 */
final class PdfConverterListener implements com.TalmeLia.PdfConverterCallback {

    @Override
    public void pdfConverterCallback(Context context, int result, int page, String filePath) { }
}
