package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The alert shown by Util: arguments come from the "title", "message", "pos_btn_msg",
 * "neg_btn_msg" and "cancelable" keys, the click handlers from Util's static listeners.
 */
public class AlertDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Read without a null check, so the fragment must be created with arguments.
		Bundle bundle = getArguments();
		String posButton = bundle.getString("pos_btn_msg");
		String negButton = bundle.getString("neg_btn_msg");
		// A missing label and an empty one both fall back to the platform OK and Cancel strings.
		if (TextUtils.isEmpty(posButton)) {
			posButton = getString(android.R.string.ok);
		}
		if (TextUtils.isEmpty(negButton)) {
			negButton = getString(android.R.string.cancel);
		}
		// Without the key no title is set, so the dialog shows none.
		if (bundle.getString("title") != null) {
			builder.setTitle(bundle.getString("title"));
		}
		if (bundle.getString("message") != null) {
			builder.setMessage(bundle.getString("message"));
		}
		// Only a dialog given a negative listener has a negative button.
		if (Util.negativeListener != null) {
			builder.setNegativeButton(negButton, Util.negativeListener);
		}
		// Without the key cancelable reads as false.
		builder.setCancelable(bundle.getBoolean("cancelable"))
			.setPositiveButton(posButton, Util.positiveListener);
		return builder.create();
	}
}
