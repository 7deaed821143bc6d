/*
 * Dialog button listener that, on any click, opens the support code dialog through AboutActivity
 * using the fragment manager captured at construction.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.FragmentManager;
import android.content.DialogInterface;

final class FragmentManagerClickListener implements DialogInterface.OnClickListener {
    final FragmentManager fragmentManager;

    FragmentManagerClickListener(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AboutActivity.showSupportCodeDialog(this.fragmentManager);
    }
}
