/*
 * Dialog button listener that cancels the pending HTTP authentication request, so the page gets no
 * credentials for that challenge.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

class AuthCancelListener implements android.content.DialogInterface.OnClickListener {
    final WebPageClient owner;
    final HttpAuthHandler handler;

    AuthCancelListener(WebPageClient owner, HttpAuthHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        handler.cancel();
    }
}
