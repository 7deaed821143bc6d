/*
 * Runs the cloud sign-in inside an in-app WebView with JavaScript enabled. The page starts at the
 * authorize URL from OAuthTokenManager, and navigation is handled by a CertificateWebViewClient
 * holding this activity. The menu offers account sign-up in an external app. finishWithResult
 * packs an outcome and error details into the result Intent and closes the screen.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

@TargetApi(16)
public class CloudCertificateActivity extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cloud_certificate_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.print_menu_csh));
        setTitle(getString(R.string.print_menu_csh));

        webView = (WebView) findViewById(R.id.cloudcert_webview);
        progressBar = (ProgressBar) findViewById(R.id.cloudcert_progress);
        // The client receives this activity, which gives it a reference it can use to call
        // finishWithResult.
        webView.setWebViewClient(new CertificateWebViewClient(this));
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);

        OAuthTokenManager oauthTokenManager = new OAuthTokenManager(this);
        webView.loadUrl(oauthTokenManager.getAuthorizeUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // アカウント作成
        menu.add(0, 0, 0, R.string.csh_menu_signup);

        // Item id 0 must match the case in onOptionsItemSelected.
        return true;
    }

    /**
     * Menu selected event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Up-navigation just closes the screen without setting a result.
        case android.R.id.home:
            finish();
            return (false);
        // Logs the sign-up event, then hands the sign-up URL to whatever app handles ACTION_VIEW.
        case 0: //アカウント作成
            PrintUtilApp app = (PrintUtilApp)getApplication();
            AnalyticsTracker2 analyticsTracker = app.getPrintHelper();
            analyticsTracker.sendSupportEvent(UiEvent.SignUp);
            Uri signupUri = Uri.parse(CloudServiceClient.getSignupUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, signupUri);
            startActivity(intent);
            return (true);
        }
        return (false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's page history first, and leaves the activity only when
        // there is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishWithResult(int resultCode, String errorMsg, String errorMsgId, String csErrCode, String csErrDesc) {
        // 呼び出し元に認証結果を返す
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("key_certificate_result", resultCode);
        bundle.putString("key_certificate_error_message", errorMsg);
        bundle.putString("key_certificate_error_message_id", errorMsgId);
        bundle.putString("key_certificate_error_code", csErrCode);
        bundle.putString("key_certificate_error_desc", csErrDesc);
        intent.putExtras(bundle);
        // The activity result is always RESULT_OK, so callers must read the outcome from the
        // "key_certificate_result" extra rather than from the result code.
        setResult(RESULT_OK, intent);
        finish();
    }
}
