/*
 * A PrinterRegisterHelper that, when an acquisition result arrives, ignores the result code and
 * job info. It closes the progress dialog if it is showing and then releases its
 * DiscoveryController.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

class DiscoveryResultHandler extends PrinterRegisterHelper
{

    final DiscoveryController helper;

    DiscoveryResultHandler(DiscoveryController helper, Context context)
    {
        super(context);
        this.helper = helper;
    }

    @Override
    public void onAcquisitionResult(int result, PrintJobInfo printJobInfo)
    {
        if (isProgressShowing()) {
            dismissProgress();
        }
        this.helper.release();
    }
}
