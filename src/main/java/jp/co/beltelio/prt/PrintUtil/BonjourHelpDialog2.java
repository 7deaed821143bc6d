/*
 * Shows an alert with a printer-registration help message and a single OK button that dismisses
 * it. The message is the Bonjour text unless the fragment's arguments set "key_extra_is_wifi_p2p"
 * to true, in which case the Wi-Fi Direct text is used.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class BonjourHelpDialog2 extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int message = R.string.register_printer_bonjour_help2_msg;
        Bundle arguments = getArguments();
        boolean bool = false;

        // Arguments can be absent, for example when the fragment was created without setArguments;
        // the flag then stays false and the Bonjour message is shown.
        if (arguments != null) {
            bool = arguments.getBoolean( "key_extra_is_wifi_p2p", false );
        }

        if (bool) {
            message = R.string.register_printer_wifi_p2p_help2_msg;
        }

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                });

        return builder.create();
    }
}
