/*
 * Uses network state and stored tokens to decide whether the hub can list files. With no network
 * it posts an error dialog. With no refresh token it opens the certificate screen under
 * REQUEST_CERTIFICATE. Otherwise it loads the file list.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.Intent;
import android.os.Handler;

import jp.co.beltelio.prt.PrintUtil.CloudCertificateActivity;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;

class CertificateCheckRunnable implements Runnable {
	CloudServiceHubActivity activity;
	Handler handler;

	CertificateCheckRunnable(CloudServiceHubActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
        OAuthTokenManager tokenManager = new OAuthTokenManager(activity);
        if (!tokenManager.isNetworkAvailable()) {
        	// Posted through handler so the dialog is shown on that handler's thread.
        	handler.post(new UnknownHostErrorRunnable(this));
        } else if (!tokenManager.hasRefreshToken()) {
            Intent authIntent = new Intent(activity, CloudCertificateActivity.class);
            activity.startActivityForResult(authIntent, activity.REQUEST_CERTIFICATE);

        } else {
        	activity.loadFileList();
        }
	}
}
