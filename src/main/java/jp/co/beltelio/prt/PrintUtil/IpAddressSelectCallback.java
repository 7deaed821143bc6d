/*
 * Registration helper for the IP-address screen. After the base class handles a printer info
 * result, it hides progress, turns off auto orientation, cancels all app print jobs and closes the
 * screen, whatever the result code.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

// プリンター情報登録ヘルパー
class IpAddressSelectCallback extends PrinterRegisterHelper {
    final SelectIPAddressActivity activity; // 自身のActivity

    IpAddressSelectCallback(SelectIPAddressActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onAcquisitionResult(int result, PrintJobInfo printJobInfo) {
        super.onAcquisitionResult(result, printJobInfo);
        dismissProgress();
        PrintingHelper.setAutoOrientation(activity, Boolean.valueOf(false));
        ((PrintUtilApp) activity.getApplication()).cancelAllPrintJobs();
        activity.finish();
    }
}
