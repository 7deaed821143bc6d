/*
 * Fragment showing the selected printer's name, model and live status. onCreateView reads two
 * flags from the arguments and starts a status check. The check resets the saved status to
 * Undefined, shows a spinner and hands a BannerStatusCallback to a fresh StatusChecker; that
 * callback later sets the icon. onResume refreshes the name texts and tap targets from
 * preferences, a successful printer-selection result reruns the check, and onDestroy cancels the
 * latest checker.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.a.PrinterStatus;
import jp.co.beltelio.prt.PrintUtil.a.StatusChecker;

public class PrinterBannerFragment extends Fragment {

    /**
     * Holds only the latest checker; it is replaced on each check and cancelled on destroy.
     */
    private StatusChecker statusChecker = null;

    /**
     * Compared in onActivityResult; a RESULT_OK for the selection code starts a new status check.
     */
    public static int REQUEST_CODE_SELECT_PRINTER = 14512;
    public static int REQUEST_CODE_PRINTER_INFO = 14513;

    public static String needStatusCheckKey = "KEY_IS_NEED_STATUS_CHECK";
    public static String printingStatusCheckKey = "KEY_IS_PRINTING_STATUS_CHECK";

    /**
     * Defaults to false, so without this argument no status check runs at all.
     */
    private boolean needStatusCheck;        // bundleからの指定
    /**
     * Passed to StatusChecker.check; an argument can turn it off.
     */
    private boolean printingStatusCheck = true; // 印刷に際してはTrue

    public void startStatusCheck(View view) {
        // Skips everything, including the reset of the saved status, when checks are off.
        if(!needStatusCheck)
            return;

        FragmentActivity activity = getActivity();
        // プリンターバナー
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pritner_banner_progress);
        ImageView imageView = (ImageView) view.findViewById(R.id.printer_banner_icon);
        // プリンターステータスチェック
        PrinterPreferences.saveStatus(PrinterStatus.Undefined, activity);
        progressBar.setVisibility(View.VISIBLE);
        // A repeat call cancels the running check and starts the new one on a new checker, so the
        // cancelled check stays cancelled and only the newest callback updates the icon.
        if (statusChecker == null) {
            statusChecker = new StatusChecker(activity);
        } else {
            statusChecker.cancel();
            statusChecker = new StatusChecker(activity);
        }
        // While the check runs, the icon is normal, its description says transmitting and it has
        // no tap action.
        imageView.setImageResource(R.drawable.printer_banner_status_normal);
        imageView.setContentDescription(getString(R.string.print_setting_status_transmitting_desc));
        imageView.setOnClickListener(null);

        statusChecker.check(new BannerStatusCallback(this, activity, progressBar, imageView), printingStatusCheck);
    }

    public void updateBannerInfo() {
        FragmentActivity activity = getActivity();
        // Relies on the view already existing, which holds when called from onResume.
        View view = getView();

        String printerName = PrinterPreferences.getPrinterName(activity);
        TextView changeTextView = (TextView) view.findViewById(R.id.printer_banner_change);
        TextView nameTextView = (TextView) view.findViewById(R.id.printer_banner_prt_name);
        TextView modelTextView = (TextView) view.findViewById(R.id.printer_banner_model_name);

        OpenPrinterSelectListener selectListener = new OpenPrinterSelectListener(this, activity);
        // With no saved printer, placeholder texts appear and tapping anywhere on the banner opens
        // printer selection.
        if (printerName.isEmpty()) {
            changeTextView.setVisibility(View.GONE);
            nameTextView.setText(getString(R.string.printer_banner_printer_name));
            modelTextView.setText(getString(R.string.printer_banner_model_name));
            view.setOnClickListener(selectListener);
            changeTextView.setOnClickListener(null);
        } else {
            // On the printer selection screen the change link is hidden, and an info icon opens
            // the status monitor instead.
            if (activity instanceof SelectPrinterActivity) {
                // 選択画面の時はステータスモニタへの遷移だけ行う
                ImageView infoImageView = (ImageView) view.findViewById(R.id.pritner_banner_info);
                infoImageView.setVisibility(View.VISIBLE);
                infoImageView.setOnClickListener(new StatusMonitorClickListener2(this, activity));
                changeTextView.setVisibility(View.GONE);
            } else {
                changeTextView.setVisibility(View.VISIBLE);
            }
            nameTextView.setText(printerName);
            modelTextView.setText(PrinterPreferences.getProductName(getActivity()));
            // With a printer set, only the change link opens selection, not the whole banner.
            view.setOnClickListener(null);
            changeTextView.setOnClickListener(selectListener);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // プリンタ検索後のstartActivityForResult先
        if (requestCode == REQUEST_CODE_SELECT_PRINTER) {
            // Other result codes, such as a cancel, leave the current status as it is.
            if (resultCode == Activity.RESULT_OK) {
                // プリンターチェックを実行される
                startStatusCheck(getView());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_printer_banner, container, false);
        Bundle bundle = getArguments();
        // Absent keys keep the field defaults: no check, and printing mode on.
        if (bundle != null) {
            if (bundle.containsKey(needStatusCheckKey)) {
                needStatusCheck = bundle.getBoolean(needStatusCheckKey, false);
            }
            if(bundle.containsKey(printingStatusCheckKey)) {
                printingStatusCheck = bundle.getBoolean(printingStatusCheckKey, true);
            }
        }

        startStatusCheck(view);

        return view;
    }

    @Override
    public void onDestroy() {
        if (statusChecker != null) {
            // Cancels the last checker started by this fragment.
            statusChecker.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBannerInfo();
    }
}
