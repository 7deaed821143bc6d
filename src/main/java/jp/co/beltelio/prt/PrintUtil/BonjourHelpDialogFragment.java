/*
 * Builds a one-message help dialog whose text and buttons depend on the boolean argument
 * "key_extra_is_wifi_p2p". In Wi-Fi P2P mode it shows only an OK button that dismisses the dialog.
 * Otherwise it shows a jump button and a Cancel button. Each of those reports its own UiEvent
 * through the application's print helper, and the jump button also switches the host activity to
 * tab 1.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class BonjourHelpDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        boolean isWifiP2p = false;

        // With no arguments, isWifiP2p stays false, so the Bonjour variant is the default.
        Bundle bundle = getArguments();
        if (bundle != null){
            isWifiP2p = bundle.getBoolean("key_extra_is_wifi_p2p", false);
        }

        int msg = isWifiP2p ? R.string.register_printer_wifi_p2p_help1_msg : R.string.register_printer_bonjour_help1_msg;
        int btn = isWifiP2p ? android.R.string.ok             : R.string.register_printer_bonjour_help1_btn;
        // The Bonjour listener casts the host to RegisterPrinterActivity, so tapping it while
        // hosted by any other activity throws ClassCastException.
        DialogInterface.OnClickListener listener = isWifiP2p
                ? (dialog, which) -> dialog.dismiss()
                : (dialog, which) -> {
                    dialog.dismiss();
                    ((PrintUtilApp) getActivity().getApplication()).getPrintHelper().sendSupportEvent(UiEvent.BonjourHelp1Jump);
                    ((RegisterPrinterActivity)getActivity()).setCurrentTab(1);
                };

        if (!isWifiP2p){
            builder.setNegativeButton(R.string.cancel
                    ,(dialog, which) -> {
                dialog.dismiss();
                ((PrintUtilApp) getActivity().getApplication()).getPrintHelper().sendSupportEvent(UiEvent.BonjourHelp1Cancel);
            });
        }

        builder.setMessage(msg);
        builder.setPositiveButton(btn,listener);
        return builder.create();
    }
}
