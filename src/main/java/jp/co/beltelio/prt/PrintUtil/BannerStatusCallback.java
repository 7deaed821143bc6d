/*
 * Receives a printer status result for the banner, saves it, hides the progress spinner and
 * switches the status icon to one of two states: a warning that opens an error dialog on tap, or a
 * normal state with no tap action.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.a.PrinterStatus;
import jp.co.beltelio.prt.PrintUtil.a.StatusListener;

class BannerStatusCallback implements StatusListener {
    final PrinterBannerFragment fragment;
    final Activity activity;
    final ProgressBar progressBar;
    final ImageView statusIcon;

    BannerStatusCallback(PrinterBannerFragment fragment, Activity activity, ProgressBar progressBar, ImageView imageView) {
        this.fragment = fragment;
        this.activity = activity;
        this.progressBar = progressBar;
        this.statusIcon = imageView;
    }

    @Override
    public void onStatus(PrinterStatus status) {
        // Persists the status first, whatever its value, before touching any view.
        PrinterPreferences.saveStatus(status, activity);
        progressBar.setVisibility(View.GONE);
        // Only NotFound counts as a fault; every other status, including Undefined, shows the
        // normal icon.
        if (status == PrinterStatus.NotFound) {
            statusIcon.setImageResource(R.drawable.printer_banner_status_warning);
            statusIcon.setContentDescription(fragment.getString(R.string.print_setting_status_warning_desc));
            statusIcon.setOnClickListener(new ErrorDetailClickListener(this));
        } else {
            statusIcon.setImageResource(R.drawable.printer_banner_status_normal);
            statusIcon.setContentDescription(fragment.getString(R.string.print_setting_status_available_desc));
            // Clears any listener left from an earlier NotFound result, so the normal icon cannot
            // open the error dialog.
            statusIcon.setOnClickListener(null);
        }
    }
}
