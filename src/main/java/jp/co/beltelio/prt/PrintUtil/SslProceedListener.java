/*
 * Dialog click handler that tells the held SslErrorHandler to proceed with the page load,
 * whichever button index is passed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final WebPageClient owner;
    final SslErrorHandler sslHandler;

    SslProceedListener(WebPageClient owner, SslErrorHandler sslHandler) {
        this.owner = owner;
        this.sslHandler = sslHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        sslHandler.proceed();
    }
}
