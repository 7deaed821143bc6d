/*
 * Dialog button handler that saves the state of the dialog's "don't show again" check box as a
 * boolean under KEY_PREFERENCE_DO_NOT_SHOW.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class DoNotShowAgainListener implements DialogInterface.OnClickListener
{
	DoNotShowAgainListener(MainActivity activity, SharedPreferences p, View v) {
		this.activity = activity;
		preferences = p;
		view = v;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        // The check box is looked up in the view passed at construction, so that view must contain
        // R.id.dont_show_again_cb.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.dont_show_again_cb);
        editor.putBoolean("KEY_PREFERENCE_DO_NOT_SHOW", checkBox.isChecked());
        // commit writes synchronously, so the flag is stored by the time onClick returns.
        editor.commit();
	}

	final MainActivity activity;
	final SharedPreferences preferences;
	final View view;
}
