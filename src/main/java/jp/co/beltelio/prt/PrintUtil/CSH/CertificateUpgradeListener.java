package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Upgrade button of the invalid-certificate dialog: a new certificate comes with a new version of
 * the app, so the app's store page is opened.
 */
class CertificateUpgradeListener implements DialogInterface.OnClickListener {
    final Activity activity;

    CertificateUpgradeListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The market: scheme needs a store app; without one, the store page opens in a browser.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // Not caught: if no app can open the link either, ActivityNotFoundException reaches
            // the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
