/*
 * Tap handler for the banner's warning icon that shows an alert saying the device cannot print or
 * scan, with power and network hints.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

    class ErrorDetailClickListener implements View.OnClickListener {
        final BannerStatusCallback owner;

        ErrorDetailClickListener(BannerStatusCallback owner) { this.owner = owner; }

        @Override
        public void onClick(View v) {
            String message;
            String debugString;

            // The print settings screen gets the cannot-print text; any other activity is treated
            // as a scan screen.
            if (owner.activity instanceof PrintSettingActivity) {
                // Builds a heading followed by two bullet lines, each starting with a newline and
                // a dash.
                message = owner.activity.getString(R.string.err_status_cannot_print) + "\n - " + owner.activity.getString(R.string.err_status_device_power) + "\n - " + owner.activity.getString(R.string.err_status_network_status);
                // Passed to the dialog helper along with the text; it names the resource key of
                // the heading.
                debugString = "err_status_cannot_print";
            } else {
                message = owner.activity.getString(R.string.err_status_cannot_scan) + "\n - " + owner.activity.getString(R.string.err_status_device_power) + "\n - " + owner.activity.getString(R.string.err_status_network_status);
                debugString = "err_status_cannot_scan";
            }

            // 印刷・スキャン不可エラーダイアログ
            PrintingHelper.showSimpleAlertDialog(owner.activity, null,
                    message, debugString, false, null,null);
        }
    }
