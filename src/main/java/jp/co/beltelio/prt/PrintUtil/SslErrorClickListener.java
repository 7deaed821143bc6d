/*
 * Replays an SSL error on click: the holder's stored web view, handler and error go to its
 * client's onReceivedSslError, whatever button was pressed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class SslErrorClickListener implements DialogInterface.OnClickListener {
    final SslCertificateDialogListener holder;

    SslErrorClickListener(SslCertificateDialogListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        holder.webPageClient.onReceivedSslError(holder.webView, holder.handler, holder.error);
    }
}
