/*
 * Click handler for an HTTP authentication dialog. It reads the user name and password from the
 * two EditText fields in dialogView and uses them twice: it stores them in the WebView's
 * credential store for this host and realm, and it answers the pending HttpAuthHandler so the
 * request continues.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class HttpAuthOkListener implements DialogInterface.OnClickListener {
    final WebPageClient owner;
    final View dialogView;
    final WebView webView;
    final String hostName;
    final String realm;
    final HttpAuthHandler authHandler;

    HttpAuthOkListener(WebPageClient owner, View dialogView, WebView webView, String hostName, String realm, HttpAuthHandler authHandler) {
        this.owner = owner;
        this.dialogView = dialogView;
        this.webView = webView;
        this.hostName = hostName;
        this.realm = realm;
        this.authHandler = authHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String userName = ((EditText) this.dialogView.findViewById(R.id.username_edit)).getText().toString();
        String password = ((EditText) this.dialogView.findViewById(R.id.password_edit)).getText().toString();
        // The credentials are saved before proceed so that later lookups for the same host and
        // realm can find them.
        this.webView.setHttpAuthUsernamePassword(this.hostName, this.realm, userName, password);
        // Resumes the request that was waiting on authentication, using the typed values.
        this.authHandler.proceed(userName, password);
    }
}
