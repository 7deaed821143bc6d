/*
 * Lets the user register a printer by address, port (default 515) and queue name. onCreateView
 * wires the fields, input filters and listeners, and starts with the save button disabled.
 * onClickSaveButton checks the port, stores the address in ipAddress, shows progress and starts a
 * HostReachabilityTask thread. That thread resolves the address and posts the outcome to a Handler
 * on the clicking thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class IpAddressFragment extends Fragment {
    /**
     * Assigned only at the end of onCreateView, so onClickSaveButton needs the view to exist
     * before it calls showProgress.
     */
    PrinterRegisterHelper controller;

    EditText ipAddressField;
    /**
     * Written in onClickSaveButton before the thread starts, so HostReachabilityTask reads the
     * entered text on its thread.
     */
    String ipAddress = null;
    EditText portField;
    private EditText queueField;

    /**
     * Taken from the application's print helper in onCreate; it is null-checked before addresses
     * are reported.
     */
    AnalyticsTracker2 listener = null;

    final void showPortError() {
        // 値が存在しない場合はエラーにしてデフォルト値を表示
        if (!hasPortNumber()) {
            // An empty port gets an error formatted with "515" and is refilled with 515, so the
            // next save attempt has a value.
            String defaultPort = Integer.toString(515);
            String notice = String.format(getString(R.string.err_config_no_portno), defaultPort);
            portField.setError(notice);
            portField.setText(defaultPort);

        }
    }

    final boolean hasPortNumber() {
        return portField.getText().toString().length() != 0;
    }

    /**
     * ポート番号にエラーがある場合はフォーカスを外す.
     */
    public void clearPortError() {
        // Focus is dropped only when the field shows an error.
        if (portField.getError() != null) portField.clearFocus();
    }

    /**
     * ＜設定＞を押下したとき
     */
    public void onClickSaveButton(View view) {
        if (!hasPortNumber()) {
            // An empty port refuses the save; showPortError refills 515, so pressing save again
            // proceeds.
            showPortError();
            return;
        }

        // 入力値を取得
        ipAddress = ((TextView) ipAddressField).getText().toString();
        String port = ((TextView) portField).getText().toString();
        String queue = queueField.getText().toString();
        PrintingHelper.setAutoOrientation(getActivity(), true);

        // 確定操作に従い、IPアドレスの存在確認
        controller.showProgress();

        // A no-argument Handler binds to the calling thread's looper, which is the UI thread for a
        // click, so the task's posted runnables run there.
        Handler handler = new Handler();
        Thread t = new Thread(new HostReachabilityTask(this, handler, port, queue));
        t.start();

        // The address is reported right after the thread starts, before reachability is known.
        if (listener != null) {
            listener.sendPrinterAddress(ipAddress, port, queue);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = ((PrintUtilApp) getActivity().getApplication()).getPrintHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_ipaddress, container, false);

        SwitchCompat queueToggle = (SwitchCompat) view.findViewById(R.id.sw_switch);
        LinearLayout portQueueLayout = (LinearLayout) view.findViewById(R.id.layout_hide_port_que);
        queueToggle.setOnCheckedChangeListener(new VisibilityToggleListener(this, portQueueLayout));

        // ソフトウェアキーボードを表示しない
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ipAddressField = (EditText) view.findViewById(R.id.edit_ip_address);
        queueField = (EditText) view.findViewById(R.id.edit_que);

        // These filters apply only to the queue field, in array order: HostNameFilter first, then
        // the length limit.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new HostNameFilter(this);
        // 受け付ける文字列の長さを256文字までに制限する
        filters[1] = new InputFilter.LengthFilter(256);
        queueField.setFilters(filters);


        final Button saveButton = (Button) view.findViewById(R.id.btn_ipaddress_save);
        saveButton.setOnClickListener(new SaveButtonListener(this));

		portField = (EditText) view.findViewById(R.id.edit_port);
        portField.setFilters(new InputFilter[]{new PortInputFilter2(this)});
        portField.setOnFocusChangeListener(new FocusValidationListener(this));

        // The address starts empty and the save button disabled; ButtonEnableWatcher is given the
        // button so it can react to address edits.
        ipAddressField.setText("");
        saveButton.setEnabled(false);
        ipAddressField.addTextChangedListener(new ButtonEnableWatcher(this, saveButton));

        portField.setText(Integer.toString(515));
        queueField.setText("");

        controller = new ClearAndFinishCallback(this, getActivity());
        return view;
    }
}
