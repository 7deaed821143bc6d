/*
 * Enter-key handler for the browser screen's address field that loads the typed address in the web
 * view and hides the keyboard.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class UrlEnterKeyListener implements View.OnKeyListener {
    final WebActivity activity;

    UrlEnterKeyListener(WebActivity activity) { this.activity = activity; }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the key release is handled; the press and every other key return false, so default
        // handling continues.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    String inputUrl = activity.urlEditText.getEditableText().toString();
                    Uri url = Uri.parse(inputUrl);
                    String urlSchema = url.getScheme();
                    String newUrl = null;
                    if (urlSchema == null) {
                        newUrl = "http://" + inputUrl;
                        activity.urlEditText.setText(newUrl);
                    } else {
                        newUrl = inputUrl;
                    }
                    activity.webView.loadUrl(newUrl);
                    // IME を閉じる
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // True marks the Enter release as consumed.
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
