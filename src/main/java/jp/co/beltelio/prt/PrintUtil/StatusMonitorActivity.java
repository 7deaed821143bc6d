/*
 * Shows one printer's model, color type, direct print support, status and toner, and lets the user
 * rename it and change its port and queue. The intent extra key_is_select_printer picks the mode.
 * Mode 0 edits the current printer in PrinterPreferences, mode 1 edits a PrinterHistory entry
 * whose index is held in lastStatus, and mode 2 shows a printer built from an IP address with
 * editing hidden; any other value closes after an error dialog. Status queries run as
 * PrinterStatusTask instances kept in pendingTasks by start time and cancelled on destroy. Leaving
 * by back or up runs applySettings, which validates and saves the name, port and queue in that
 * order and keeps the screen open if any of them fails.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.printlib.Toner;
import jp.co.beltelio.printlib.Toner$ColorType;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class StatusMonitorActivity extends AppCompatActivity {

    /**
     * Printer being shown; each validate step replaces it with a fresh copy only after the change
     * has been accepted and saved.
     */
    PrinterInfo printerInfo;

    TextView modelNameText;
    ProgressBar modelNameProgress;
    TextView typeText;
    ProgressBar typeProgress;
    TextView directPrintText;
    ProgressBar directPrintProgress;
    ImageView statusIcon;
    TextView statusText;
    ProgressBar statusProgress;
    LinearLayout tonerHolder;
    ProgressBar tonerProgress;
    private EditText nameEdit;
    private EditText portEdit;
    private EditText queueEdit;
    ImageButton reloadButton;

    /**
     * In mode 1, the PrinterHistory index of the printer, found in onCreate; it is -1 until then.
     * validateName compares the result of updatePrinter with it to detect failure.
     */
    private int lastStatus = -1;
    /**
     * Mode taken from key_is_select_printer; saveStatusPrinter, validateName and onCreate branch
     * on it.
     */
    private int selectMode;
    /**
     * Running status tasks keyed by their start time in milliseconds as Long, so each one can be
     * cancelled later.
     */
    private HashMap pendingTasks = new HashMap();
    /**
     * Set in onCreate from the app's print helper; applySettings sends status events through it
     * when it is not null.
     */
    AnalyticsTracker2 printerConfig = null;

    /**
     * Toner colors in CMYK order, the same order createTonerList uses.
     */
    static final Toner$ColorType[] tonerColors = {
            Toner$ColorType.CYAN,
            Toner$ColorType.MAGENTA,
            Toner$ColorType.YELLOW,
            Toner$ColorType.BLACK
    };

    // Status flag indices, checked in this order of priority
    private static final int[] statusCheckOrder = {1, 3, 4, 5, 6, 7, 0, 2};

    /**
     * Maps a toner color to its localized name; any color other than the four gives an empty
     * string.
     */
    String getColorName(Toner$ColorType colorType) {
        int nameResId;
        switch (colorType) {
            case CYAN:
                nameResId = R.string.act_status_msg_cyan;
                break;
            case MAGENTA:
                nameResId = R.string.act_status_msg_magenta;
                break;
            case YELLOW:
                nameResId = R.string.act_status_msg_yellow;
                break;
            case BLACK:
                nameResId = R.string.act_status_msg_black;
                break;
            default:
                return "";
        }
        return getString(nameResId);
    }

    /**
     * Converts a capability support value to the three-way PrinterAddress value, with anything but
     * SUPPORTED or UNSUPPORTED mapping to Unknown.
     */
    PrinterAddress getColorSupport(PrintCapability.Support support) {
        switch (support) {
            case SUPPORTED:
                return PrinterAddress.True;
            case UNSUPPORTED:
                return PrinterAddress.False;
            default:
                return PrinterAddress.Unknown;
        }
    }

    /**
     * Returns a string resource id rather than text; unknown support gets the generic unknown
     * label.
     */
    final int getDirectPrintLabel(PrintCapability.Support support) {
        int labelResId;
        switch (support) {
            case SUPPORTED:
                labelResId = R.string.act_status_msg_direct_supported;
                break;
            case UNSUPPORTED:
                labelResId = R.string.act_status_msg_direct_unsupported;
                break;
            default:
                labelResId = R.string.act_status_msg_unknown;
                break;
        }
        return labelResId;
    }

    /**
     * The map's keys are Long, and containsKey boxes the long argument, so the lookup matches. A
     * task that is already cancelled is only removed, and an unknown id does nothing.
     */
    void cancelTask(long taskId) {
        if (this.pendingTasks.containsKey(taskId)) {
            PrinterStatusTask task = (PrinterStatusTask) this.pendingTasks.get(taskId);
            if (!task.isCancelled()) {
                task.cancel(true);
            }
            this.pendingTasks.remove(Long.valueOf(taskId));
        }
    }

    /**
     * The listener is handed to createAlertDialog together with the OK label; onCreate passes one
     * that finishes the activity.
     */
    private void showStatusUpdateError(DialogInterface.OnClickListener onClickListener) {
        PrintingHelper.createAlertDialog(
                this,
                null,
                getString(R.string.err_status_update_failed),
                "err_status_update_failed",
                getString(android.R.string.ok),
                null,
                false,
                onClickListener,
                null);
    }

    private void showAlert(String message) {
        PrintingHelper.createAlertDialog(this, null, message, "status_monitor_alert", getString(android.R.string.ok), null, false, null, null);
    }

    /**
     * Saves an edited copy where the printer came from: mode 0 to preferences, mode 1 to the
     * history slot at lastStatus, and mode 2 nowhere, so edits in mode 2 are never stored.
     */
    void saveStatusPrinter(PrinterInfo printerInfo) {
        switch (this.selectMode) {
            case 0:
                PrinterPreferences.savePrinterInfo(printerInfo, this);
                return;
            case 1:
                PrinterHistory.updatePrinter(this.lastStatus, printerInfo, this);
                return;
            default:
                return;
        }
    }


    /**
     * Asks whether to delete this printer from history, showing its id under the printer name
     * label. The yes and no actions live in DeletePrinterConfirmListener and DeleteCancelListener.
     */
    final void confirmDeletePrinter() {
        PrintingHelper.createAlertDialog(
                this,
                null,
                getString(R.string.select_printer_delete_item) + "\n\n" + getString(R.string.printer_name) + "\n" + this.printerInfo.id,
                "confirm_delete_printer_from_history",
                getString(R.string.item_yes),
                getString(R.string.item_no),
                true,
                new DeletePrinterConfirmListener(this),
                new DeleteCancelListener(this));
    }

    final void showUpdateFailedAlert() {
        showStatusUpdateError(null);
    }

    // Returns {icon drawable, message string} for the given status flags and codes
    int[] resolveStatusIcon(boolean[] statusFlags, int hrPrinterStatus, int hrDeviceStatus) {
        int[] iArr;
        // Null flags, or fewer than eight entries (the length of statusCheckOrder), give the
        // unknown error pair before any index is read.
        if (statusFlags == null) {
            iArr = new int[2];
            iArr[0] = R.drawable.printer_status_error;
            iArr[1] = R.string.act_status_msg_unknown;
            return iArr;
        } else if (statusFlags.length < statusCheckOrder.length) {
            iArr = new int[2];
            iArr[0] = R.drawable.printer_status_error;
            iArr[1] = R.string.act_status_msg_unknown;
            return iArr;
        } else {
            // Sources are checked in a fixed order: the flag array first, then hrPrinterStatus,
            // then hrDeviceStatus, and the first match wins. For example, all flags false with
            // hrPrinterStatus 4 gives the ready pair even when hrDeviceStatus is 5.
            int[] checkStatusFlags = findStatusFromFlags(statusFlags);
            if (checkStatusFlags != null) {
                return checkStatusFlags;
            }
            checkStatusFlags = getReadyStatus(hrPrinterStatus);
            if (checkStatusFlags != null) {
                return checkStatusFlags;
            }
            checkStatusFlags = getCodeStatus(hrDeviceStatus);
            if (checkStatusFlags != null) {
                return checkStatusFlags;
            }
            // No source matched, so the result is unknown with the error icon.
            return new int[]{R.drawable.printer_status_error, R.string.act_status_msg_unknown};
        }
    }

    /**
     * Walks statusCheckOrder and returns the pair for the first set flag. With flags 0 (low paper)
     * and 1 (no paper) both set, index 1 is checked first, so no paper is shown. Returns null when
     * none of the eight flags is set.
     */
    private int[] findStatusFromFlags(boolean[] statusFlags) {
        for (int flagIndex : statusCheckOrder) {
            if (statusFlags[flagIndex]) {
                switch (flagIndex) {
                    case 0:
                        return new int[]{R.drawable.printer_status_warning, R.string.act_status_msg_low_paper};
                    case 1:
                        return new int[]{R.drawable.printer_status_error, R.string.act_status_msg_no_paper};
                    case 2:
                        return new int[]{R.drawable.printer_status_warning, R.string.act_status_msg_low_toner};
                    case 3:
                        return new int[]{R.drawable.printer_status_error, R.string.act_status_msg_no_toner};
                    case 4:
                        return new int[]{R.drawable.printer_status_error, R.string.act_status_msg_door_open};
                    case 5:
                        return new int[]{R.drawable.printer_status_error, R.string.act_status_msg_jammed};
                    case 6:
                    case 7:
                        return new int[]{R.drawable.printer_status_warning, R.string.act_status_msg_check_device};
                    default:
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Color-capable printers are labeled color and others mono; unknown support gets the unknown
     * label.
     */
    int getTypeLabel(PrintCapability.Support support) {
        int labelResId;
        switch (support) {
            case SUPPORTED:
                labelResId = R.string.act_status_msg_type_color;
                break;
            case UNSUPPORTED:
                labelResId = R.string.act_status_msg_type_mono;
                break;
            default:
                labelResId = R.string.act_status_msg_unknown;
                break;
        }
        return labelResId;
    }


    /**
     * hrDeviceStatus 2 or 3 gives the ready message with 0 in the icon slot instead of a drawable
     * id. A value of 5 gives check device with the error icon, and any other value gives null.
     */
    private int[] getCodeStatus(int hrDeviceStatus) {
        if (hrDeviceStatus == 2 || hrDeviceStatus == 3) {
            return new int[]{0, R.string.act_status_msg_ready};
        } else if (hrDeviceStatus != 5) {
            return null;
        } else {
            return new int[]{R.drawable.printer_status_error, R.string.act_status_msg_check_device};
        }
    }

    /**
     * Only hrPrinterStatus 3, 4 or 5 gives the ready pair, again with 0 in the icon slot.
     */
    private int[] getReadyStatus(int hrPrinterStatus) {
        if (hrPrinterStatus == 3 || hrPrinterStatus == 4 || hrPrinterStatus == 5) {
            return new int[]{0, R.string.act_status_msg_ready};
        }
        return null;
    }

    /**
     * Cancels every pending task; onDestroy calls it so that queries still running are cancelled
     * along with the screen.
     */
    final void cancelAllTasks() {
        if (!this.pendingTasks.isEmpty()) {
            // Iterate over a copy, since cancelTask removes entries from the map
            for (Long longValue : new ArrayList<Long>((Set<Long>) this.pendingTasks.keySet())) {
                cancelTask(longValue.longValue());
            }
        }
    }

    /**
     * Starts one status query and registers it under its start time. Two starts within the same
     * millisecond share a key, and the second replaces the first in pendingTasks.
     */
    final void startStatusPolling() {
        long currentTimeMillis = System.currentTimeMillis();
        PrinterStatusTask printerStatusTask = new PrinterStatusTask(this, currentTimeMillis);
        printerStatusTask.execute(new Void[0]);
        this.pendingTasks.put(Long.valueOf(currentTimeMillis), printerStatusTask);
    }

    /**
     * Builds four Toner entries in CMYK order, each with -2 and 0.0f as initial values.
     */
    final List createTonerList() {
        List arrayList = new ArrayList();
        arrayList.add(new Toner(Toner$ColorType.CYAN, -2, 0.0f));
        arrayList.add(new Toner(Toner$ColorType.MAGENTA, -2, 0.0f));
        arrayList.add(new Toner(Toner$ColorType.YELLOW, -2, 0.0f));
        arrayList.add(new Toner(Toner$ColorType.BLACK, -2, 0.0f));
        return arrayList;
    }

    /**
     * Runs name, port, then queue, and stops at the first failure, so a rejected name leaves the
     * port and queue unsaved. Analytics are sent only after all three pass. PORT reports False
     * when the text is exactly "515", while "9100" gives True, and QUEUE reports True for any
     * non-empty queue.
     */
    private boolean applySettings() {
        if (!validateName() || !validatePort() || !updateQueue()) {
            return false;
        }
        if (this.printerConfig != null) {
            this.printerConfig.sendStatus(PrinterItem.PRINTERNAME, null);
            String enteredText = this.portEdit.getText().toString();
            this.printerConfig.sendStatus(PrinterItem.PORT, enteredText.equalsIgnoreCase(Integer.toString(515)) ? "False" : "True");
            enteredText = this.queueEdit.getText().toString();
            this.printerConfig.sendStatus(PrinterItem.QUEUE, !enteredText.isEmpty() ? "True" : "False");
        }
        return true;
    }

    /**
     * An empty port is rejected and reset to 515. A value from 0 to 65535 inclusive is saved;
     * anything else, such as 70000, is rejected and reset. On success the edited copy is saved
     * according to the mode and then becomes printerInfo.
     */
    final boolean validatePort() {
        String defaultPort = Integer.toString(515);
        String portText = this.portEdit.getText().toString();
        if (portText.isEmpty()) {
            this.portEdit.setError(String.format(getString(R.string.err_config_no_portno), new Object[]{defaultPort}));
            this.portEdit.setText(defaultPort);
            return false;
        }
        this.portEdit.setError(null);
        int port = Integer.valueOf(portText).intValue();
        if (port < 0 || port > 65535) {
            this.portEdit.setError(String.format(getString(R.string.err_status_prt_port_invalid), new Object[]{defaultPort}));
            this.portEdit.setText(defaultPort);
            return false;
        }
        PrinterInfo printerInfo = new PrinterInfo(this.printerInfo);
        printerInfo.port = port;
        saveStatusPrinter(printerInfo);
        this.printerInfo = new PrinterInfo(printerInfo);
        return true;
    }

    /**
     * Rejects an empty name and, depending on the mode, a name already in use, restoring the
     * previous name in the field on each rejection.
     */
    final boolean validateName() {
        String previousName = this.printerInfo.id;
        String newName = this.nameEdit.getText().toString();
        String message;
        if (newName.isEmpty()) {
            message = getString(R.string.err_status_prt_name_empty);
            showAlert(message);
            this.nameEdit.setText(previousName);
            return false;
        }
        PrinterInfo printerInfo = new PrinterInfo(this.printerInfo);
        printerInfo.id = newName;
        // Mode 2 passes through the switch without saving, so the new name is kept only in
        // printerInfo.
        switch (this.selectMode) {
            case 0:
                // In mode 0 the name must not already exist in history; after that check the
                // current printer is saved to preferences.
                if (PrinterHistory.containsPrinter(printerInfo.id, this)) {
                    message = getString(R.string.err_status_prt_name_duplicate);
                    showAlert(message);
                    this.nameEdit.setText(previousName);
                    return false;
                }
                PrinterPreferences.savePrinterInfo(printerInfo, this);
                break;
            case 1:
                // In mode 1 the name must not equal the current printer's name in preferences.
                if (PrinterPreferences.getPrinterName(this).equals(newName)) {
                    message = getString(R.string.err_status_prt_name_duplicate);
                    showAlert(message);
                    this.nameEdit.setText(previousName);
                    return false;
                }
                // updatePrinter returns the index it wrote to. Anything other than lastStatus is a
                // failure: -3 means a duplicate name, and any other value a general update
                // failure.
                int updatePrinter = PrinterHistory.updatePrinter(this.lastStatus, printerInfo, this);
                if (updatePrinter != this.lastStatus) {
                    message = updatePrinter == -3 ? getString(R.string.err_status_prt_name_duplicate) : getString(R.string.err_status_update_failed);
                    showAlert(message);
                    this.nameEdit.setText(previousName);
                    return false;
                }
                break;
        }
        this.printerInfo = new PrinterInfo(printerInfo);
        return true;
    }

    /**
     * Stores the queue text in the host field and saves it according to the mode. No check is
     * made, so it always succeeds and applySettings never stops at this step.
     */
    final boolean updateQueue() {
        PrinterInfo printerInfo = new PrinterInfo(this.printerInfo);
        printerInfo.host = this.queueEdit.getText().toString();
        saveStatusPrinter(printerInfo);
        this.printerInfo = new PrinterInfo(printerInfo);
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        PrinterInfo printerInfo;
        super.onCreate(bundle);
        setContentView(R.layout.activity_status_monitor);
        getSupportActionBar().setTitle(getString(R.string.act_status_msg_title));
        setTitle(getString(R.string.act_status_msg_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.printerConfig = ((PrintUtilApp) getApplication()).getPrintHelper();
        Intent intent = getIntent();
        // A missing extra gives -1, which reaches the default branch.
        this.selectMode = intent.getIntExtra("key_is_select_printer", -1);
        switch (this.selectMode) {
            case 0:
                this.printerInfo = (PrinterInfo) intent.getSerializableExtra("key_status_printer_info");
                break;
            case 1:
                this.printerInfo = (PrinterInfo) intent.getSerializableExtra("key_status_printer_info");
                // The history index is looked up by id once here; later saves in mode 1 write to
                // this slot.
                this.lastStatus = PrinterHistory.indexOfPrinter(this.printerInfo.id, this);
                break;
            case 2:
                // Mode 2 builds an in-memory printer from the key_ip_address extra with port 515
                // and By_Bonjour, so the port and queue row is hidden further below.
                printerInfo = new PrinterInfo(
                        (String) intent.getCharSequenceExtra("key_ip_address"),
                        515,
                        "",
                        "",
                        "Dummy",
                        "",
                        PrinterAddress.Unknown,
                        PrinterAddress.Unknown,
                        PrinterSelectMode.By_Bonjour,
                        "",
                        "",
                        0L);
                this.printerInfo = printerInfo;
                break;
            default:
                // For an unknown mode, the error is shown and OK finishes the activity. The method
                // returns before any views are bound, so no status query starts.
                showStatusUpdateError((dialog, which) -> finish());
                return;
        }
        this.modelNameText = (TextView) findViewById(R.id.status_mon_txt_model_name);
        this.modelNameProgress = (ProgressBar) findViewById(R.id.status_mon_prg_model_name);
        this.typeText = (TextView) findViewById(R.id.status_mon_txt_type);
        this.typeProgress = (ProgressBar) findViewById(R.id.status_mon_prg_type);
        this.directPrintText = (TextView) findViewById(R.id.status_mon_txt_xdw_direct_print);
        this.directPrintProgress = (ProgressBar) findViewById(R.id.status_mon_prg_xdw_direct_print);
        this.statusText = (TextView) findViewById(R.id.status_mon_txt_status);
        this.statusIcon = (ImageView) findViewById(R.id.status_mon_img_status);
        this.statusProgress = (ProgressBar) findViewById(R.id.status_mon_prg_status);
        this.tonerHolder = (LinearLayout) findViewById(R.id.status_mon_holder_toner);
        this.tonerProgress = (ProgressBar) findViewById(R.id.status_mon_prg_toner);
        this.nameEdit = (EditText) findViewById(R.id.status_mon_edt_prt_name);
        this.portEdit = (EditText) findViewById(R.id.status_mon_edt_port);
        this.queueEdit = (EditText) findViewById(R.id.status_mon_edt_queue);
        this.reloadButton = (ImageButton) findViewById(R.id.status_mon_btn_reload);
        this.nameEdit.setText(this.printerInfo.id);
        this.portEdit.setText(Integer.toString(this.printerInfo.port));
        this.queueEdit.setText(this.printerInfo.host);
        this.nameEdit.setOnFocusChangeListener(new StatusFocusListener(this));
        this.portEdit.setOnFocusChangeListener(new PortFocusListener(this));
        // The port field takes input through PortRangeFilter; the queue field combines
        // AlphanumericFilter with a 256-character limit.
        this.portEdit.setFilters(new InputFilter[]{new PortRangeFilter(this)});
        this.queueEdit.setOnFocusChangeListener(new StatusFocusListener2(this));
        this.queueEdit.setFilters(new InputFilter[]{new AlphanumericFilter(this), new InputFilter.LengthFilter(256)});
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.status_mon_holder_port_and_queue);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.status_mon_holder_prtname);
        ImageButton imageButton = (ImageButton) findViewById(R.id.status_mon_btn_trashbox);
        printerInfo = this.printerInfo;
        // Bonjour and Bonjour P2P printers hide the port and queue row; 8 is View.GONE.
        if (printerInfo.connectionMethod == PrinterSelectMode.By_Bonjour || printerInfo.connectionMethod == PrinterSelectMode.By_BonjourP2p) {
            linearLayout.setVisibility(8);
        }

        // Mode 0 hides the delete button, mode 1 wires it to deletion, and mode 2 hides the
        // editable rows and the button.
        switch (this.selectMode) {
            case 0:
                imageButton.setVisibility(8);
                break;
            case 1:
                imageButton.setOnClickListener(new StatusMonitorDeleteListener(this));
                break;
            default:
                linearLayout.setVisibility(8);
                linearLayout2.setVisibility(8);
                imageButton.setVisibility(8);
                break;
        }
        this.reloadButton.setOnClickListener(new StatusMonitorClickListener(this));
        // The first status query starts here, once all views are bound.
        startStatusPolling();
    }

    @Override
    public void onDestroy() {
        // Pending queries are cancelled before the activity is torn down.
        cancelAllTasks();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up button is handled here; other items go to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // A failed validation keeps the user on this screen with the error shown.
        if (!applySettings()) {
            return false;
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only when all three fields were accepted and saved.
        if (applySettings()) {
            super.onBackPressed();
        }
    }
}
