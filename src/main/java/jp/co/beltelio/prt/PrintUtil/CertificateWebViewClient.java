/*
 * Handles the OAuth2 authorization page in CloudCertificateActivity's web view. A load error
 * finishes the activity with result -6. A redirect to the app's callback scheme is intercepted:
 * without a code query parameter, the error parameters choose between results -10 and 0. With a
 * code, the web view is hidden behind the progress bar and a ServerRequestTask runs on a new
 * thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class CertificateWebViewClient extends WebViewClient {
	final CloudCertificateActivity activity;

	CertificateWebViewClient(CloudCertificateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedError(
			final WebView view,
			final int errorCode,
			final String description,
			final String failingUrl) {
		view.stopLoading();
		activity.finishWithResult(-6,
				activity.getString(R.string.err_certificate_unknownHost),
				"err_certificate_unknownHost",
				null, null);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Returning false lets the web view load every non-callback URL itself.
		if (!url.startsWith("jp.co.beltelio.prt.printutil.oauth2://callback"))
			return false;

		// 認可後のリダイレクト
		final Uri uri = Uri.parse(url);
		final String httpCode = uri.getQueryParameter("code");
		// Only invalid_scope with an error_uri ending in the forbidden path maps to -10. Any other
		// error, including an absent one, maps to 0.
		if (httpCode == null) {
			final String code = uri.getQueryParameter("error");
			final String description = uri.getQueryParameter("error_description");
			final String errorUri = uri.getQueryParameter("error_uri");
			if ("invalid_scope".equals(code) && errorUri != null && errorUri.endsWith("/error/oauth2/forbidden")) {
				activity.finishWithResult(-10,
						activity.getString(R.string.err_certificate_unregistered_user),
						"err_certificate_unregistered_user",
						code, description);
			} else {
				activity.finishWithResult(0,
						activity.getString(R.string.err_unexpected_error),
						"err_unexpected_error",
						code, description);
			}

			return true;
		}
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.webView.setVisibility(View.GONE);
		final Thread thread = new Thread(new ServerRequestTask(this, httpCode));
		thread.start();
		return true;
	}
}
