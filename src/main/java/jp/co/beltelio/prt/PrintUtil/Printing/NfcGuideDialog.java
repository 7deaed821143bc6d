/*
 * Builds a cancelable alert dialog that shows a guide message beside an image, both taken from the
 * fragment's argument bundle, with a single OK button.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class NfcGuideDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Arguments must be set before the dialog is shown; reading them here on every creation
        // lets the message and image come back when the fragment is recreated.
        Bundle args = getArguments();
        String strMessage = args.getString("arg_nfc_guide_message");
        int drawableId = args.getInt("arg_nfc_guide_image");

        builder.setCancelable(true);
        // A null listener still lets the OK button dismiss the dialog.
        builder.setPositiveButton(android.R.string.ok, null);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_dialog_nfc_guide, null);
        TextView dialogGuideNfc = (TextView) view.findViewById(R.id.txt_dlg_guide_nfc);
        ImageView imgDialogGuideNfc = (ImageView) view.findViewById(R.id.img_dlg_guide_nfc);
        dialogGuideNfc.setText(strMessage);
        imgDialogGuideNfc.setImageResource(drawableId);
        builder.setView(view);
        return builder.create();
    }
}
