/*
 * Lists network printers found either by Bonjour service discovery or by Wi-Fi Direct peer
 * discovery, as chosen by the switch, and registers the printer the user taps. Each run starts
 * from restartDiscovery, which clears both lists, starts one kind of discovery and schedules a
 * DelayedAction that stops it after timeoutSeconds and swaps the spinner back for the reload
 * button. Reload, the switch and onResume call stopAllDiscovery first, so the previous run and its
 * timer are stopped. Results reach the lists through the package-private showBonjourPrinters,
 * showWifiP2pPeers and addDirectService, and a connected peer goes through registerWifiP2pPrinter.
 * Model lookups run on worker threads and post back through a Handler.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class BonjourFragment extends Fragment {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored here.
     */
    private static final int ReqCodeGps = 70;
    /**
     * Key handed to PrintingHelper.createCancelableDialog together with the location-needed
     * message.
     */
    private static final String gpsKey = "cmn_msg_wifi_p2p_needLocation";

    /**
     * Counts the rows of the main list's current adapter; it returns 0 after clearPrinterList,
     * because that sets the adapter to null.
     */
    public int getPrinterCount() {
        int count = 0;

        Adapter adapter = printerList.getAdapter();
        if (adapter != null)
            count = adapter.getCount();

        return count;
    }

    /**
     * Reads the switch that selects Wi-Fi Direct over Bonjour; the switch is bound in
     * onCreateView.
     */
    public boolean isWifiP2pChecked() {
        return wifiP2pSwitch.isChecked();
    }

    private ListView printerList;
    PrinterDiscovery discovery;
    ProgressOperationListener printerRegister;
    private ListView directList;
    /**
     * Set by the first non-empty list shown, so each screen-name event is sent at most once per
     * mode; the switch listener resets it.
     */
    boolean loggedNonZero;
    SwitchCompat wifiP2pSwitch;
    WifiP2pConnector wifiP2pConnector;
    final String tag = "BonjourFragment";
    /**
     * Timer of the current run; stopAllDiscovery cancels it so that a timer from an earlier run
     * does not stop a later one.
     */
    private DelayedAction delayedAction;
    /**
     * Passed to DelayedAction.schedule for both the Bonjour run and the Wi-Fi Direct run.
     */
    private int timeoutSeconds = 30;
    private ProgressBar progressBar = null;
    private ImageButton reloadButton = null;
    AnalyticsTracker2 tracker = null;
    ProgressDialog progressDialog = null;
    /**
     * These drawable ids double as connect-type tags: onItemClick compares
     * PrinterItem2.getConnectType() against them to choose the connect path.
     */
    private final int bonjourIconRes = R.drawable.connect_type_bonjour;
    private final int wifiP2pIconRes = R.drawable.connect_type_wifip2p;

    public BonjourFragment() {
        this.delayedAction = null;
        this.loggedNonZero = false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrintUtilApp app = (PrintUtilApp) getActivity().getApplication();
        tracker = app.getPrintHelper();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        boolean connectToPrinter;

        View view = layoutInflater.inflate(R.layout.fragment_tab_bonjour, viewGroup, false);
        progressBar = view.findViewById(R.id.bonjour_progress);
        reloadButton = view.findViewById(R.id.bonjour_reload);
        wifiP2pSwitch = view.findViewById(R.id.swt_display_wifi_p2p_printer);
        Bundle arguments = getArguments();

        // Set when the fragment is opened to reconnect a Wi-Fi Direct printer. The switch is
        // turned on before its listener is attached at the next step, so no restart fires here;
        // onResume then starts Wi-Fi Direct discovery.
        if (null != arguments)
            connectToPrinter = arguments.getBoolean("key_extra_is_p2p_reconnect_request", false);
        else
            connectToPrinter = false;

        if (connectToPrinter)
            wifiP2pSwitch.setChecked(true);

        // Reload stops the active run and cancels its timer before restarting, so the previous run
        // is not left going alongside the new one.
        reloadButton.setOnClickListener((View v) -> {
            if (tracker != null) {
                tracker.sendSupportEvent(UiEvent.reloadBonjour);
            }

            stopAllDiscovery();
            restartDiscovery();
        });
        // Toggling resets loggedNonZero, so the first non-empty list of the new mode is reported,
        // and then restarts discovery in the chosen mode.
        wifiP2pSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            loggedNonZero = false;
            AnalyticsTracker2 helper = ((PrintUtilApp) getActivity().getApplication()).getPrintHelper();
            helper.sendWifiDirectClick(isChecked);
            stopAllDiscovery();
            restartDiscovery();
        });
        printerList = view.findViewById(R.id.list);
        // 1 is ListView's single-choice mode.
        printerList.setChoiceMode(1);
        printerList.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
            onItemClick(position);
        });
        // printerRegister shows progress and carries a tapped Bonjour printer or a connected Wi-Fi
        // Direct printer through registration.
        printerRegister = new ProgressOperationListener(this, getActivity());
        directList = view.findViewById(R.id.listDirect);
        // The direct list holds the single service row set by addDirectService.
        directList.setOnItemClickListener(new WifiDirectItemClickListener(this));
        discovery = new PrinterDiscovery(getActivity());
        ((TextView) view.findViewById(R.id.bonjour_help1)).setOnClickListener(new BonjourHelp1ClickListener(this));
        ((TextView) view.findViewById(R.id.bonjour_help2)).setOnClickListener(new BonjourHelp2ClickListener(this));
        return view;
    }

    @Override
    public void onPause() {
        // Leaving the screen stops discovery; a Wi-Fi Direct connect that is still in progress,
        // shown by its dialog being up, is cancelled too.
        stopAllDiscovery();
        if (wifiP2pConnector != null && progressDialog != null && progressDialog.isShowing())
            wifiP2pConnector.cancelConnect();
        super.onPause();
    }

    @Override
    public void onResume() {
        // A permission grant may have started a run before this; it is stopped first, as on reload.
        stopAllDiscovery();
        restartDiscovery();
        super.onResume();
    }

    /**
     * An empty result array, as from an interrupted request, counts as a denial. Denial turns the
     * switch off, which through its listener restarts in Bonjour mode if it was on, and logs the
     * denial. A grant re-enters startWifiP2pDiscovery.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ReqCodeGps) {
            if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                wifiP2pSwitch.setChecked(false);
                PrintingHelper.logPermissionDenied(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            } else
                startWifiP2pDiscovery();
        }
    }

    /**
     * The adapter position also indexes the backing data: discovery.getDiscovered() for Bonjour
     * rows and wifiP2pConnector.getPeer for Wi-Fi Direct rows. Both show methods build rows in
     * source order to keep that alignment.
     */
    private void onItemClick(int position) {
        PrinterItem2 item = ((PrinterListAdapter2) printerList.getAdapter()).getItem(position);
        if (item.getConnectType() == wifiP2pIconRes)
            connectWifiP2pDevice(position);
        else if (item.getConnectType() == bonjourIconRes)
            connectBonjourItem(position);
    }

    /**
     * Reads the Bonjour record at the tapped position and calls setAutoOrientation(true). It shows
     * progress before starting the SNMP lookup for the record's address and port, and passes the
     * service name and FQDN as login credentials.
     */
    private void connectBonjourItem(int position) {
        HashMap map = (HashMap) discovery.getDiscovered().get(position);
        String address = (String) map.get("Address");
        String port = (String) map.get("Port");
        String model = (String) map.get("Model");
        String service = (String) map.get("Service");
        String rawName = (String) map.get("FQDN");
        PrintingHelper.setAutoOrientation(getActivity(), true);
        printerRegister.showProgress();
        printerRegister.setLoginCredentials(service, rawName);
        printerRegister.startSnmpLookup(PrinterSelectMode.By_Bonjour, address, port, "", 1, model, service);
    }

    /**
     * The null check covers calls made before onCreateView has bound the list.
     */
    private void clearPrinterList() {
        ListView list = printerList;
        if (list != null)
            list.setAdapter(null);
    }

    private void clearDirectList() {
        ListView list = directList;
        if (list != null)
            list.setAdapter(null);
    }

    /**
     * Rebuilds the whole list from discovery.getDiscovered() on each call rather than appending,
     * so row i is discovered map i. For example, two discovered maps give two rows, and if
     * loggedNonZero is still false the first such call sends one screen-name event.
     */
    final void showBonjourPrinters() {
        ArrayList printers = discovery.getDiscovered();
        ArrayList printerItems = new ArrayList();
        for (Object entry: printers) {
            HashMap map = (HashMap) entry;
            PrinterItem2 item = new BonjourPrinterItemBuilder(this, (String) map.get("Model"), (String) map.get("FQDN"));
            printerItems.add(item);
        }
        PrinterListAdapter2 printerListAdapter = new PrinterListAdapter2(this, printerItems);
        printerList.setAdapter(printerListAdapter);
        if (!loggedNonZero && printers.size() > 0) {
            PrintUtilApp app = (PrintUtilApp) getActivity().getApplication();
            AnalyticsTracker2 helper = app.getPrintHelper();
            helper.sendScreenName("Select Bonjour Printer NonZero");
            loggedNonZero = true;
        }
    }

    /**
     * Shown when a connected peer reports an empty or unsupported model; OK only closes the
     * dialog.
     */
    private void showP2pNotSupported() {
        // wrap the alert dialog in a builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.msg_wifi_p2p_not_support);
        builder.setPositiveButton(android.R.string.ok, (DialogInterface dlg, int i) -> dlg.dismiss());

        builder.show();
    }

    /**
     * Both lists are emptied before starting, so rows from the previous mode do not linger. If the
     * switch is still null, nothing starts.
     */
    private void restartDiscovery() {
        clearPrinterList();
        clearDirectList();

        CompoundButton wifiSwitch = wifiP2pSwitch;
        if (wifiSwitch != null) {
            if (wifiSwitch.isChecked())
                startWifiP2pDiscovery();
            else
                startBonjourDiscovery();
        }
    }

    /**
     * Clears old results and attaches a new RefreshHandler before starting. When the timeout
     * fires, the callback stops discovery and shows reload instead of the spinner, but the listed
     * results stay.
     */
    private void startBonjourDiscovery() {
        discovery.clearAll();
        discovery.setHandler(new RefreshHandler(this));
        discovery.startDiscovery();

        Runnable callback = () -> {
            discovery.stopDiscovery();
            reloadButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        };

        delayedAction = new DelayedAction(callback);
        delayedAction.schedule(timeoutSeconds);
        progressBar.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.GONE);
    }

    /**
     * There are three gates in order. If the permission is missing, it is requested and the method
     * returns; on grant onRequestPermissionsResult calls back here. If location is off, a dialog
     * offers settings or cancel and the method returns. Only then is the connector created, its
     * receiver started and peer discovery begun, with the same timeout as Bonjour.
     */
    private void startWifiP2pDiscovery() {
        if (!PrintingHelper.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            List perms = new ArrayList();
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions((String[]) perms.toArray(new String[0]), ReqCodeGps);
            return;
        }

        if (!PrintingHelper.isGpsEnabled(getActivity())) {
            PrintingHelper.dismissAlertDialog(getActivity());

            // The settings button leaves the switch on, so when the user returns, onResume
            // restarts Wi-Fi Direct discovery and passes through these gates again.
            DialogInterface.OnClickListener listener1 = (DialogInterface dialog, int which) -> {
                startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                if (tracker != null) {
                    tracker.sendSupportEvent(UiEvent.GpsSetting);
                }
            };

            // Cancel turns the switch off, which through its listener falls back to Bonjour
            // discovery.
            DialogInterface.OnClickListener listener2 = (DialogInterface dialog, int which) -> {
                wifiP2pSwitch.setChecked(false);
                if (tracker != null) {
                    tracker.sendSupportEvent(UiEvent.GpsCancel);
                }
            };

            PrintingHelper.createCancelableDialog(getActivity(), null, getString(R.string.cmn_msg_wifi_p2p_needLocation), gpsKey, getString(R.string.btn_setting), null, true, listener1, listener2);
            return;
        }

        try {
            // A new connector replaces the field on each successful pass, and later stop, connect,
            // cancel and getPeer calls use it.
            wifiP2pConnector = new WifiP2pConnector(getActivity(), new WifiP2pDeviceListener(this));
            wifiP2pConnector.startReceiver();
            wifiP2pConnector.startDiscovery();

            TaskCallback callback = () -> {
                wifiP2pConnector.stopDiscovery();
                reloadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            };

            delayedAction = new DelayedAction(callback);
            delayedAction.schedule(timeoutSeconds);
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.GONE);
        } catch (WifiP2pInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the timeout before stopping, so it cannot fire afterwards. Both modes are stopped
     * whichever one is active; each stop method does nothing for an absent discovery object or
     * connector.
     */
    private void stopAllDiscovery() {
        if (null != delayedAction)
            delayedAction.cancel();

        stopBonjourDiscovery();
        stopWifiP2pDiscovery();
    }

    /**
     * Besides stopping, it restores the reload button, detaches the handler and clears the stored
     * results.
     */
    private void stopBonjourDiscovery() {
        reloadButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (discovery != null) {
            discovery.stopDiscovery();
            discovery.setHandler(null);
            discovery.clearAll();
        }
    }

    private void stopWifiP2pDiscovery() {
        if (wifiP2pConnector != null) {
            wifiP2pConnector.stopDiscovery();
            wifiP2pConnector.stopReceiver();
        }
    }

    /**
     * Uses the tapped position as the peer index and starts the connection. It then shows a
     * cancelable spinner dialog. The negative (-2) button first gets an empty listener so that the
     * button exists; the show listener then replaces its click handling.
     */
    private void connectWifiP2pDevice(int position) {
        WifiP2pDevice device = wifiP2pConnector.getPeer(position);
        wifiP2pConnector.connectTo(device);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        android.content.DialogInterface.OnClickListener listener = (DialogInterface dlg, int which) -> {
        };
        progressDialog.setButton(-2, getActivity().getString(R.string.cancel), listener);

        // once shown, replace the cancel button's click handler so the
        // dialog stays open while the connection is being canceled
        progressDialog.setOnShowListener((DialogInterface dlgif) -> {
            ProgressDialog dlg = (ProgressDialog) dlgif;
            Button cancelButton = dlg.getButton(-2);
            // set the listener we actually want to use
            cancelButton.setOnClickListener((View v) -> {
                dlg.setMessage(getActivity().getString(R.string.csh_msg_canceling));
                cancelButton.setEnabled(false);
                wifiP2pConnector.cancelConnect();
            });
        });

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getActivity().getString(R.string.msg_wifi_p2p_connect_request));
        progressDialog.show();
    }

    /**
     * Continues only while the connect dialog is showing, so it does nothing if that dialog was
     * dismissed. The model name is read from port 515 of the host on a worker thread. On the
     * handler's thread, an empty or unsupported model dismisses the dialog, removes the group and
     * shows the not-supported message. Otherwise it hands the device name, host and model to
     * reportDiscoveredPrinter along with printerRegister.
     */
    void registerWifiP2pPrinter(String host, WifiP2pDevice device) {
        // The Handler is bound to the calling thread's Looper, so that thread needs one; the
        // result is posted back there.
        Handler handler = new Handler();
        if (progressDialog != null && progressDialog.isShowing())
            new Thread(() -> {
                OutputTargetNetworkPrinter printer = new OutputTargetNetworkPrinter(host, 515, "");
                String model = printer.getModelName();
                handler.post(() -> {
                    if (model.isEmpty() || !DeviceManager.isBelteLioDevice(model)) {
                        progressDialog.dismiss();
                        wifiP2pConnector.removeGroup();
                        showP2pNotSupported();
                    } else {
                        progressDialog.dismiss();
                        printerRegister.showProgress();
                        PrintingHelper.setAutoOrientation(getActivity(), true);
                        wifiP2pConnector.reportDiscoveredPrinter(device.deviceName, host, model, printerRegister, getContext());
                    }
                });
            }).start();
    }

    /**
     * Sets a row only for a supported model with a non-null service name. Each accepted call
     * replaces the adapter with a one-entry list, so the direct list shows only the latest such
     * service.
     */
    void addDirectService(InetAddress address, String serviceName) {
        Handler handler = new Handler();
        new Thread(() -> {
            OutputTargetNetworkPrinter printer = new OutputTargetNetworkPrinter(address.getHostAddress(), 515, "");
            String model = printer.getModelName();
            handler.post(() -> {
                if (!model.isEmpty() && DeviceManager.isBelteLioDevice(model) && serviceName != null) {
                    List services = new ArrayList();
                    services.add(new ServiceExtras(this, serviceName));
                    // SimpleAdapter maps the "Service" key of each entry to the printer-name text
                    // view.
                    String[] from = new String[]{"Service"};
                    int ids[] = new int[]{R.id.txt_printer_name};
                    SimpleAdapter adapter = new SimpleAdapter(getActivity(), services, R.layout.fragment_printer_list_item, from, ids);
                    directList.setAdapter(adapter);
                }
            });
        }).start();
    }

    /**
     * Rebuilds the main list from the whole peer list in order, so a row's position is what
     * connectWifiP2pDevice later passes to getPeer.
     */
    void showWifiP2pPeers(List peers) {
        ArrayList printerItems = new ArrayList();
        for (Object obj: peers) {
            WifiP2pDevice device = (WifiP2pDevice) obj;
            PrinterItem2 item = new WifiP2pPrinterItem(this, device.deviceName, device.deviceAddress);
            printerItems.add(item);
        }
        PrinterListAdapter2 adapter = new PrinterListAdapter2(this, printerItems);
        printerList.setAdapter(adapter);
        if (!loggedNonZero && printerItems.size() > 0) {
            PrintUtilApp app = (PrintUtilApp) getActivity().getApplication();
            AnalyticsTracker2 helper = app.getPrintHelper();
            helper.sendScreenName("Select WifiDirect Printer NonZero");
            loggedNonZero = true;
        }
    }
}
