/*
 * Drives WebActivity's browsing screen from WebView callbacks. Page start and finish toggle the
 * activity's loading flag and its back, forward, stop and print controls. Errors are stored in
 * unusedCount so PictureUpdateListener can tell a clean load. The cookies of the latest loaded
 * resource are remembered and written back onto the finished page's URL when the hosts match. HTTP
 * authentication reuses stored credentials or asks in a dialog, and each SSL error raises a
 * non-cancelable choice dialog.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class WebPageClient extends WebViewClient
{
    final WebActivity activity;
    /**
     * Cookie string read for cookieUrl at the last onLoadResource call; each new resource
     * overwrites it, so only the latest one survives.
     */
    private String cookies;
    /** URL of the resource whose cookies are held in cookies. */
    private String cookieUrl;

    WebPageClient(WebActivity webActivity)
    {
        activity = webActivity;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        // The null checks let layouts without these buttons work; enabled states follow the
        // WebView's own history after each navigation.
        if (activity.backButton != null) {
            activity.backButton.setEnabled(view.canGoBack());
            activity.updateButtonTint(activity.backButton);
        }
        if (activity.forwardButton != null) {
            activity.forwardButton.setEnabled(view.canGoForward());
            activity.updateButtonTint(activity.forwardButton);
        }
    }


    @Override
    public void onLoadResource(WebView view, String url)
    {
        // 読み込み中のURLのクッキーを控えておく
        CookieManager cm = CookieManager.getInstance();
        // getCookie returns null when the URL has no cookies, which onPageFinished checks before
        // writing back.
        cookies = cm.getCookie(url);
        cookieUrl = url;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Clearing loading first lets PictureUpdateListener enable printing and lets the next
        // onPageStarted run in full.
        activity.loading = false;
        // The menu item and stop button take the now-false loading flag, so both end up disabled.
        if (activity.menuItem != null)
            activity.menuItem.setEnabled(activity.loading);

        if (activity.stopButton != null) {
            activity.stopButton.setEnabled(activity.loading);
            activity.updateButtonTint(activity.stopButton);
        }
        activity.getSupportActionBar().setTitle(view.getTitle());
        // 控えておいたクッキーをセットし直す
        CookieManager cm = CookieManager.getInstance();
        // Writes back the cookies saved from the last loaded resource onto the page URL, only
        // when they exist and that resource was on the same host.
        if (cookies != null && cookieUrl != null
                && TextUtils.equals(Uri.parse(cookieUrl).getHost(), Uri.parse(url).getHost()))
            cm.setCookie( url , cookies );

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // While a load is running, further start callbacks are ignored, so controls, URL text and
        // the error code are reset only at the first start until onPageFinished clears loading.
        if (activity.loading) {
            return;
        }
        if (activity.backButton != null) {
            activity.backButton.setEnabled(view.canGoBack());
            activity.updateButtonTint(activity.backButton);
        }
        if (activity.forwardButton != null) {
            activity.forwardButton.setEnabled(view.canGoForward());
            activity.updateButtonTint(activity.forwardButton);
        }
        if (activity.stopButton != null) {
            activity.stopButton.setEnabled(true);
            activity.updateButtonTint(activity.stopButton);
        }
        // Print stays disabled until PictureUpdateListener sees loading become false.
        activity.printButton.setEnabled(false);
        activity.urlEditText.setText(url);
        activity.currentUrl = url;
        // Resetting the error code lets a clean page save its URL even after an earlier page
        // failed.
        activity.unusedCount = 0;
        activity.loading = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        // Only the latest error code is kept; any nonzero value stops PictureUpdateListener from
        // saving the URL for this load.
        activity.unusedCount = errorCode;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
            final HttpAuthHandler httpAuthHandler, String host, String realm) {
        // 認証で使用したusernameとpasswordを入れておく変数。
        String username = null;
        String password = null;
        // False when the WebView's stored credentials are not suitable for this request, such as
        // after the server already rejected them, which forces the dialog.
        boolean reuseHttpAuthUsernamePassword = httpAuthHandler.useHttpAuthUsernamePassword();
        if (reuseHttpAuthUsernamePassword && view != null) {
            // 保存済みの資格情報があれば取得して再利用します。
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            // Only a two-element result is used; anything else falls through to the dialog.
            if (credentials != null && credentials.length == 2) {
                // このホストのcredentialsを見つけた。使用します。
                username = credentials[0];
                password = credentials[1];
            }
        }
        if (username != null && password != null) {
            // このホストの保存済み認証情報を再利用します。
            httpAuthHandler.proceed(username, password);
        } else {
            // ユーザーの認証情報を入力するためのダイアログウィンドウを表示
            Log.d("sample", "Could not find username/password for domain: "
                            + host + " with realm = " + realm);

            LayoutInflater factory = LayoutInflater.from(view.getContext());
            final View dialogView = factory.inflate(R.layout.authentication_dialog, null);

            // アプリケーションコンテキストではなく、ダイアログを開始する現在のアクティビティ作業環境からAlertDialogビルダーを取得するのに、
            // 現在のWebViewコンテキストを使用していることに注意してください
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext()).setTitle(R.string.web_auth_title).setView(dialogView);

            // OK receives the inflated view, WebView, host, realm and handler; Cancel receives
            // only the handler.
            builder.setPositiveButton("OK", new HttpAuthOkListener(this, dialogView, view, host, realm, httpAuthHandler));
            builder.setNegativeButton("Cancel", new AuthCancelListener(this, httpAuthHandler));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {

        // Raised for every SSL error without checking its type; the continue, information and
        // cancel buttons each receive the handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext()).setTitle(
                R.string.web_ssl_scure_alert).setMessage(R.string.web_ssl_secure_message).setPositiveButton(
                R.string.web_ssl_secure_continue, new SslProceedListener(this, handler));
        builder.setNeutralButton(
                R.string.web_ssl_secure_information, new SslCertificateDialogListener(this, error, view, handler));
        builder.setNegativeButton(R.string.cancel, new SslCancelListener(this, handler));

        // Not cancelable, so the dialog closes only through a button that resolves the handler.
        AlertDialog alertDialog = builder.setCancelable(false).create();
        alertDialog.show();

        PrintUtilApp app = (PrintUtilApp)activity.getApplication();
        AnalyticsTracker2 printHelper = app.getPrintHelper();
        // Records by resource name that the SSL warning message was shown.
        printHelper.sendMessageId("web_ssl_secure_message");
    }
}
