/*
 * Builds an alert dialog from the argument strings "title", "message", "pos_btn_msg" and
 * "neg_btn_msg" and the boolean "cancelable". It wires the buttons and dismissal to listeners held
 * in static fields of PrintingHelper, so those fields, and the fragment's arguments, must be set
 * before the dialog is created.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

public class MessageDialogFragment extends DialogFragment  {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle bundle = getArguments();
		String title = bundle.getString("title");
		String message = bundle.getString("message");
		String pos_btn_msg = bundle.getString("pos_btn_msg");
		String neg_btn_msg = bundle.getString("neg_btn_msg");
		// An absent or empty button label falls back to the platform OK or Cancel text.
		if (TextUtils.isEmpty(pos_btn_msg)) {
			pos_btn_msg = getString(android.R.string.ok);
		}
		if (TextUtils.isEmpty(neg_btn_msg)) {
			neg_btn_msg = getString(android.R.string.cancel);
		}
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		// The negative button is added only when a negative listener is set, while the positive
		// button is added in every case, even with a null listener.
		if (PrintingHelper.dialogNegativeListener != null) {
			builder.setNegativeButton(neg_btn_msg, PrintingHelper.dialogNegativeListener);
		}
		builder.setCancelable(bundle.getBoolean("cancelable"))
			.setPositiveButton(pos_btn_msg, PrintingHelper.dialogPositiveListener);
		return builder.create();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The field is read at dismissal time, so the listener in place when the dialog closes is
		// the one called.
		DialogInterface.OnDismissListener listener = PrintingHelper.dialogDismissListener;
		if (listener != null) {
			listener.onDismiss(dialog);
		}
	}
}
