/*
 * Listener that collects successful pages as PrintImage objects in the owner's pages list. It
 * releases the owner's conversionLock once pageCount callbacks have arrived.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import com.TalmeLia.ConversionListener;
import com.TalmeLia.ImageConverter;

class PageSaveListener implements ConversionListener {
    final PdfPageRenderer owner;
    int savedCount = 0;

    PageSaveListener(PdfPageRenderer pdfPageRenderer) {
        this.owner = pdfPageRenderer;
    }

    @Override // com.TalmeLia.ConversionListener
    public void onPageConverted(Context context, int result, int page, String filePath) {
        this.owner.currentPage = page + 1;
        this.savedCount++;
        if (result == ImageConverter.STATUS_NONE) {
            // One failed page sets pages to null, and this check then drops every later page. A
            // null list therefore marks the whole run as failed.
            if (this.owner.pages != null) {
                PrintImage printImage = new PrintImage(Uri.fromFile(new File(filePath)), this.owner.context);
                this.owner.applyPaperSize(printImage);
                this.owner.pages.add(printImage);
            }
        } else {
            this.owner.pages = null;
        }
        // Failures count too. The lock is released only on exactly the pageCount-th callback, so
        // fewer callbacks never release it.
        if (this.savedCount == this.owner.pageCount) {
            this.owner.conversionLock.release();
        }
    }
}
