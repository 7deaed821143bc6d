/*
 * Listener that turns each page result into an onEvent call on the owner. It counts callbacks to
 * tell the last page from the others.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;

import com.TalmeLia.ConversionListener;
import com.TalmeLia.ImageConverter;

class PdfPageListener implements ConversionListener {
    final PdfPageRenderer owner;
    int count;

    PdfPageListener(PdfPageRenderer pdfPageRenderer) {
        this.owner = pdfPageRenderer;
    }

    @Override // com.TalmeLia.ConversionListener
    public void onPageConverted(Context context, int result, int page, String filePath) {
        this.owner.currentPage = page + 1;
        // After cancellation, callbacks are ignored entirely, so count stops advancing and no
        // event is sent.
        if (!this.owner.cancelled) {
            // Success sends status 1 with 4 on the pageCount-th callback and 3 before it. For
            // example, with pageCount 3 the third success sends (page, path, 1, 4).
            if (result == ImageConverter.STATUS_NONE) {
                int converted = this.count + 1;
                this.count = converted;
                if (converted != this.owner.pageCount) {
                    this.owner.onEvent(page, filePath, 1, 3);
                    return;
                }
                this.owner.onEvent(page, filePath, 1, 4);
                return;
            }
            // Failures count too. securityError is consulted only for a non-last page, where it
            // turns status -1 into -5.
            this.count++;
            if (this.count == this.owner.pageCount) {
                this.owner.onEvent(page, filePath, -1, 4);
            } else if (this.owner.securityError) {
                this.owner.onEvent(page, filePath, -5, 3);
            } else {
                this.owner.onEvent(page, filePath, -1, 3);
            }
        }
    }
}
