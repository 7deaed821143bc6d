/*
 * When InPrintingActivity's dialog is cancelled, for example by back or an outside touch rather
 * than a button, this calls cancelAll on the stored object and finishes the activity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

import jp.co.beltelio.prt.PrintUtil.a.CapabilityManager;

class InPrintingCancelListener
    implements android.content.DialogInterface.OnCancelListener
{
    final InPrintingActivity activity;
    final CapabilityManager job;

    InPrintingCancelListener(InPrintingActivity inprintingactivity, CapabilityManager capabilitymanager)
    {
        activity = inprintingactivity;
        job = capabilitymanager;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        job.cancelAll();
        activity.finish();
    }
}
