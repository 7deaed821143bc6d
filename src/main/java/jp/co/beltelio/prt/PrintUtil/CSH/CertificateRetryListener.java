/*
 * Dialog button handler for retrying the certificate step: it stores false under the
 * confirm-display key, then either shows a no-network error or opens CloudCertificateActivity for
 * a result that the activity's onActivityResult handles.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import jp.co.beltelio.prt.PrintUtil.CloudCertificateActivity;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

class CertificateRetryListener implements DialogInterface.OnClickListener {
    final ConveniencePrintHandler owner;
    final SharedPreferences preferences;

    CertificateRetryListener(ConveniencePrintHandler owner, SharedPreferences preferences) {
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(owner.activity.displayConfirmKey, false);
        // commit writes synchronously, so the flag is stored before either branch below runs.
        editor.commit();

        OAuthTokenManager tokenManager = new OAuthTokenManager(owner.activity);
        if (!tokenManager.isNetworkAvailable()) {
            // The progress dialog may be absent or already closed, so both are checked before
            // dismissing it ahead of the error dialog.
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.dismiss();
            }

            owner.activity.showErrorDialog(owner.activity.getString(R.string.err_title),
                    owner.activity.getString(R.string.err_certificate_unknownHost),
                    "err_certificate_unknownHost");
        } else {
            Intent target = new Intent(owner.activity, CloudCertificateActivity.class);
            // This request code must match requestCodeCertificate, because only that branch of
            // onActivityResult records the outcome and releases operationLock.
            owner.activity.startActivityForResult(target, owner.activity.requestCodeCertificate);
        }
    }
}
