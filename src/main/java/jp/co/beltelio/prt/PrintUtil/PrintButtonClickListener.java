/*
 * Click listener that forwards every click, with the clicked view, to the print settings
 * activity's onClickPrintButton.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class PrintButtonClickListener implements View.OnClickListener {

    final PrintSettingActivity activity;

    PrintButtonClickListener(PrintSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClickPrintButton(v);
    }
}
