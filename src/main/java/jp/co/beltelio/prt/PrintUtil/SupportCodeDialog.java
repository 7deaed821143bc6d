/*
 * DialogFragment asking for a support code in a single-line EditText. Its positive and negative
 * buttons go to PasswordClickListener and CancelClickListener, which both receive this fragment
 * and the app's AnalyticsTracker2.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class SupportCodeDialog extends DialogFragment {
    /**
     * Created in onCreateDialog, so it stays null until the dialog is built.
     */
    EditText messageEdit = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AnalyticsTracker2 host = ((PrintUtilApp) getActivity().getApplication()).getPrintHelper();
        this.messageEdit = new EditText(getActivity());
        this.messageEdit.setSingleLine(true);
        this.messageEdit.setInputType(129);
        DialogInterface.OnClickListener positive = new PasswordClickListener(this, host);
        DialogInterface.OnClickListener negative = new CancelClickListener(this, host);
        builder.setMessage(R.string.dlg_about_msg_enterSupportCode)
                .setCancelable(true)
                .setView(this.messageEdit)
                .setPositiveButton(17039370, positive)
                .setNegativeButton(17039360, negative);
        AlertDialog dialog = builder.create();
        // Together with setCancelable(true), this lets Back close the dialog but ignores touches
        // outside it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
