/*
 * Click handler on the printer selection screen. It records an AddPrinter event when the app's
 * tracker exists, then opens RegisterPrinterActivity for a result using the activity's
 * requestCode, so the activity can match the reply.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.view.View;

class SelectPrinterClickListener implements android.view.View.OnClickListener {
    final SelectPrinterActivity activity;

    SelectPrinterClickListener(SelectPrinterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        PrintUtilApp app = (PrintUtilApp)activity.getApplication();
        AnalyticsTracker2 tracker = app.getPrintHelper();
        if (tracker != null)
        {
            tracker.sendSupportEvent(UiEvent.AddPrinter);
        }

        Intent startPrinterRegister = new Intent(activity,
                RegisterPrinterActivity.class);
        activity.startActivityForResult(startPrinterRegister, activity.requestCode);
    }
}
