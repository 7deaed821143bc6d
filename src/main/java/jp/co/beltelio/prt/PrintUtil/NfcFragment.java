/*
 * Fragment that only inflates the NFC tab layout, without attaching it to the parent; it holds no
 * state and has no other behaviour.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class NfcFragment extends Fragment {
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_tab_nfc, viewGroup, false);
    }
}
