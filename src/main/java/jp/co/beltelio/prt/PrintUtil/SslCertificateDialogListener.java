/*
 * Click handler that shows a dialog listing the details of the certificate in the SSL error it was
 * given. The message has three sections, issued to, issued by and validity, each a localized
 * heading followed by label and value pairs: common name, organization and organizational unit for
 * the first two, and the not-after and not-before dates for the last. The OK button's
 * SslErrorClickListener receives this listener, whose fields hold the client, error, view and
 * handler.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class SslCertificateDialogListener implements DialogInterface.OnClickListener {
    final WebPageClient webPageClient;
    final SslError error;
    final WebView webView;
    final SslErrorHandler handler;

    SslCertificateDialogListener(WebPageClient webPageClient, SslError error, WebView webView, SslErrorHandler handler) {
        this.webPageClient = webPageClient;
        this.error = error;
        this.webView = webView;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        SslCertificate certificate = this.error.getCertificate();
        SslCertificate.DName issuedBy = certificate.getIssuedBy();
        SslCertificate.DName issuedTo = certificate.getIssuedTo();
        // Each entry is a label line, a value line and a blank line; a section heading is followed
        // by one blank line.
        String string = this.webPageClient.activity.getString(R.string.web_ssl_certificate_issuedto) + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_cname) + "\n" + issuedTo.getCName().toString() + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_oname) + "\n" + issuedTo.getOName().toString() + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_uname) + "\n" + issuedTo.getUName().toString() + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_issuedby) + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_cname) + "\n" + issuedBy.getCName().toString() + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_oname) + "\n" + issuedBy.getOName().toString() + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_uname) + "\n" + issuedBy.getUName().toString() + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_validity) + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_notafter) + "\n" + certificate.getValidNotAfter().toString() + "\n\n";
        string = string + this.webPageClient.activity.getString(R.string.web_ssl_certificate_notbefore) + "\n" + certificate.getValidNotBefore().toString() + "\n\n";
        // Labels come from the client's activity, while the dialog is built on the WebView's
        // context.
        AlertDialog.Builder title = new AlertDialog.Builder(this.webView.getContext()).setTitle(R.string.web_ssl_certificate_information);
        title.setMessage(string).setNegativeButton(R.string.ok, new SslErrorClickListener(this));
        // Not cancelable, so the dialog closes only through OK, which shows the SSL error dialog
        // again.
        title.setCancelable(false).show();
    }
}
