/*
 * Dialog button listener that answers a pending WebView SSL error by cancelling it through the
 * handler given at construction.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
    final WebPageClient client;
    final SslErrorHandler sslHandler;

    SslCancelListener(WebPageClient client, SslErrorHandler h) {
        this.client = client;
        this.sslHandler = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling rejects the certificate, so the load that hit the SSL error does not
        // continue.
        sslHandler.cancel();
    }
}
