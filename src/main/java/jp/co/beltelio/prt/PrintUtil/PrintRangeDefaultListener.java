/*
 * Dialog button handler that stores "1" in PrintRangePreferenceActivity.emptyString, so the next
 * click on the range preference opens its edit box with "1" in it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class PrintRangeDefaultListener implements DialogInterface.OnClickListener {

    PrintRangeDefaultListener(PrintRangeSettingsFragment owner) {
        this.owner = owner;
    }

    final PrintRangeSettingsFragment owner;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PrintRangePreferenceActivity.emptyString = "1";
    }
}
