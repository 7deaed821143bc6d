/*
 * OK button for the dialog shown when the job fails the capability check. It prints anyway with
 * the stored job, model name and capability, then tells the tracker, if present, that the
 * constraints for requestId were accepted (true). PrintCancelListener sends false instead.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

import jp.co.beltelio.printlib.PrintCapability;

/**
 * カラー条件チェックエラー、続行ダイアログOKボタン押下時
 */
class PrintConfirmListener implements DialogInterface.OnClickListener {
    final InPrintingActivity activity;
    final PrinterSettingsLoader printJob;
    final String modelName;
    final PrintCapability capability;
    final AnalyticsTracker2 callback;
    final int requestId;

    PrintConfirmListener(InPrintingActivity activity, PrinterSettingsLoader printJob, String modelName, PrintCapability capability, AnalyticsTracker2 callback, int requestId) {
        this.activity = activity;
        this.printJob = printJob;
        this.modelName = modelName;
        this.capability = capability;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is the same call PrintCapabilityCallback makes when the check passes, so a
        // confirmed job takes the normal path.
        InPrintingActivity.printByCapability(activity, printJob, modelName, capability);
        if (callback != null) {
            callback.sendConstraints(requestId, true);
        }
    }
}
