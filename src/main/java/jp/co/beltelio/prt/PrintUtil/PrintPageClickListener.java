/*
 * Dialog click listener that does not act inside the dialog callback. It posts a FinishRunnable
 * built from this listener to the activity's handler, whichever button was pressed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class PrintPageClickListener implements DialogInterface.OnClickListener {
    final SelectPrintPageActivity activity;
    final PreviewPageView settings;

    PrintPageClickListener(SelectPrintPageActivity activity, PreviewPageView settings) {
        super();
        this.activity = activity;
        this.settings = settings;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.handler.post(new FinishRunnable(this));
    }
}
