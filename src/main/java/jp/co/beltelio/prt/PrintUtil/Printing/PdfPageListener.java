package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;

import com.TalmeLia.ConversionListener;
import com.TalmeLia.ImageConverter;

/**
 * Every non-cancelled callback counts toward pageCount, so the last one reports arg2 4. Callbacks
 * after cancellation are ignored and not counted.
 */
class PdfPageListener implements ConversionListener {
    final PdfPageRenderer owner;
    int count;

    PdfPageListener(PdfPageRenderer pdfPageRenderer) {
        this.owner = pdfPageRenderer;
    }

    @Override // com.TalmeLia.ConversionListener
    public void onPageConverted(Context context, int i, int i2, String str) {
        this.owner.currentPage = i2 + 1;
        if (!this.owner.cancelled) {
            if (i == ImageConverter.STATUS_NONE) {
                int converted = this.count + 1;
                this.count = converted;
                if (converted != this.owner.pageCount) {
                    this.owner.onEvent(i2, str, 1, 3);
                    return;
                }
                this.owner.onEvent(i2, str, 1, 4);
                return;
            }
            this.count++;
            // The last page reports -1 even on a security error. -5 is sent only for earlier
            // pages.
            if (this.count == this.owner.pageCount) {
                this.owner.onEvent(i2, str, -1, 4);
            } else if (this.owner.securityError) {
                this.owner.onEvent(i2, str, -5, 3);
            } else {
                this.owner.onEvent(i2, str, -1, 3);
            }
        }
    }
}
