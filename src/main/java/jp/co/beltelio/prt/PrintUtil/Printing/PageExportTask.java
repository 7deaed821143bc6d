/*
 * Runnable that converts the owner's pages from startPage to endPage in order, writing each to a
 * page-numbered .jpg under sourceFile. It reports each result to the handler as a message the
 * owner builds. It advances the owner's shared currentPage field as it goes. It stops at the first
 * failed page, and stops without a message once the owner's cancelled flag is set.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.os.Handler;
import android.os.Message;

class PageExportTask implements Runnable {
    final PdfPageRenderer owner;
    final Handler handler;

    PageExportTask(PdfPageRenderer pdfPageRenderer, Handler handler) {
        this.owner = pdfPageRenderer;
        this.handler = handler;
    }

    @Override
    public void run() {
        // currentPage is reset here, so the loop always starts at startPage. If startPage exceeds
        // endPage, no message is sent.
        this.owner.currentPage = this.owner.startPage;
        while (this.owner.currentPage <= this.owner.endPage) {
            String absolutePath = this.owner.sourceFile.getAbsolutePath() + "/" + String.valueOf(this.owner.currentPage) + ".jpg";
            boolean converted = this.owner.convertPage(absolutePath);
            // Checked after each conversion, so a cancel takes effect only when the current page
            // returns, and no message is sent for that page.
            if (this.owner.cancelled) {
                return;
            }
            if (converted) {
                // The last argument is 4 for the page equal to endPage and 3 otherwise. The status
                // before it is 1 for success and -1 for failure.
                if (this.owner.currentPage == this.owner.endPage) {
                    this.handler.sendMessage(this.owner.obtainMessage(this.owner.currentPage, absolutePath, 1, 4));
                } else {
                    this.handler.sendMessage(this.owner.obtainMessage(this.owner.currentPage, absolutePath, 1, 3));
                }
                this.owner.currentPage++;
            } else if (this.owner.currentPage == this.owner.endPage) {
                this.handler.sendMessage(this.owner.obtainMessage(this.owner.currentPage, absolutePath, -1, 4));
                return;
            } else {
                this.handler.sendMessage(this.owner.obtainMessage(this.owner.currentPage, absolutePath, -1, 3));
                return;
            }
        }
    }
}
