/*
 * Handles the OK button of the send-information dialog. It saves the checkbox state as
 * KEY_PREFERENCE_SEND_INFORMATION with a synchronous commit, then sends the setting event and
 * turns analytics on or off to match. The checkbox is found through the dialog itself, since it
 * sits inside the view set on the dialog.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class SendInfoDialogListener implements DialogInterface.OnClickListener {
    final MainBaseActivity activity;
    SendInfoDialogListener(final MainBaseActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK button pressed
        AlertDialog ad = (AlertDialog)dialog;
        CheckBox cb = (CheckBox) ad.findViewById(R.id.sending_agreement_cb);
        
        SharedPreferences sharedPref =
            PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean("KEY_PREFERENCE_SEND_INFORMATION", cb.isChecked());

        // commit writes to disk before returning, so the stored value is current when analytics is
        // updated next.
        edit.commit();
        PrintUtilApp appHelper = (PrintUtilApp)activity.getApplication();
        AnalyticsTracker2 printHelper = appHelper.getPrintHelper();
        printHelper.sendSendSetting();
        // The setting event is sent first, then analytics is switched to match the checkbox.
        printHelper.setAnalyticsEnabled(cb.isChecked());

    }
}
