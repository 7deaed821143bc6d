/*
 * Robolectric tests register a printer on RegisterPrinterActivity, once through an NFC tag and
 * once through a Wi-Fi Direct peer, and check that a location grant does not double the Wi-Fi
 * Direct search. The registration tests open the activity through the standIn rule, drive the
 * screen, wait until the activity is finishing, and then read the saved choice back through
 * PrinterPreferences. ShadowWifiP2pPeers supplies the peer list from its static peers list, which
 * is shared across tests. Each test sets up the device state it needs, such as NFC or the location
 * provider, before the activity opens.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWifiP2pManager;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** Job 5: connecting to the printer by an NFC tag and by Wi-Fi Direct, with Robolectric's managers as the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiP2pPeers.class)
public class NfcAndWifiDirectTest {
    /**
     * Every test opens the activity through standIn.open and waits through
     * StandInPrinterRule.waitFor.
     */
    @Rule
    public StandInPrinterRule standIn = new StandInPrinterRule();

    private static Intent nfcIntent(String address, String printerName) {
        // A tag offering the Ndef technology (TagTechnology.NDEF = 6).
        Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{6}, new Bundle[]{new Bundle()}, 0, 0L, null);
        // The test expects handleTag to take the address from the first record and the name from
        // the second, as the preferences checks at the end show.
        NdefMessage message = new NdefMessage(
                NdefRecord.createMime("application/vnd.ms-windows.wsd.oob",
                        ("http://" + address + "/StableWSDiscoveryEndpoint").getBytes(StandardCharsets.US_ASCII)),
                NdefRecord.createMime("application/vnd.ms-windows.devicepairing",
                        printerName.getBytes(StandardCharsets.US_ASCII)));
        // The message goes in as a one-element array under EXTRA_NDEF_MESSAGES, next to the Tag
        // under EXTRA_TAG.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
    }

    @Test
    public void nfcTagOfAReachablePrinterRegistersIt() throws Exception {
        // These three steps make the adapter exist and report enabled before the activity is
        // built.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        RegisterPrinterActivity activity = standIn.open(Robolectric.buildActivity(RegisterPrinterActivity.class));
        // Asserting that index 2 is the NFC tab makes a reordered tab list fail here rather than
        // quietly testing the wrong tab.
        assertEquals(R.string.register_printer_tab_nfc, RegisterPrinterActivity.tabTitles.get(2));
        activity.setCurrentTab(2);
        // Showing the NFC tab is expected to enable the adapter's dispatch for this very activity.
        assertSame(activity, shadowOf(adapter).getEnabledActivity());

        // What the activity does with a tag once its checks pass; the printer's LPD port only has to answer.
        try (ServerSocket lpd = new ServerSocket(515, 5, InetAddress.getByName("127.0.0.1"))) {
            // The tag is handed straight to the connector, in the same order of calls the activity
            // would make.
            activity.connector.showProgress();
            activity.connector.handleTag(nfcIntent("127.0.0.1", "StandIn Laser 1"), activity.skipBonjourTab, ConnectionKind.CONNECT);
            // A finished registration closes the activity, so isFinishing is the signal; the
            // listening socket stays open until then.
            StandInPrinterRule.waitFor(activity::isFinishing, 20000);
        }
        assertEquals(PrinterSelectMode.By_NFC_infra, PrinterPreferences.getSelectBy(activity));
        assertEquals("127.0.0.1", PrinterPreferences.getIpAddress(activity));
        assertEquals("StandIn Laser 1", PrinterPreferences.getPrinterName(activity));
        // The product name is expected to be the tag's printer name with a fixed prefix.
        assertEquals("NEC StandIn Laser 1", PrinterPreferences.getProductName(activity));
    }

    @Test
    public void wifiDirectPeerIsListedConnectedAndRegistered() throws Exception {
        // Fine location is granted and the GPS provider enabled before the screen opens, so the
        // Wi-Fi Direct search can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "DIRECT-StandIn";
        peer.deviceAddress = "02:00:00:00:00:01";
        peer.primaryDeviceType = "3-0050F204-1";
        peer.status = WifiP2pDevice.AVAILABLE;
        // The list is static and outlives a single test, so it is emptied to make the count of 1
        // below hold.
        ShadowWifiP2pPeers.peers.clear();
        ShadowWifiP2pPeers.peers.add(peer);

        RegisterPrinterActivity activity = standIn.open(Robolectric.buildActivity(RegisterPrinterActivity.class));
        ((SwitchCompat) activity.findViewById(R.id.swt_display_wifi_p2p_printer)).setChecked(true);
        // The broadcast makes the screen reread the peers from ShadowWifiP2pPeers.
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        ListView list = activity.findViewById(R.id.list);
        StandInPrinterRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        assertEquals("DIRECT-StandIn", ((PrinterItem2) list.getAdapter().getItem(0)).name);

        // Tapping the peer asks to connect; the device then reports the group formed with the printer as owner.
        shadowOf(list).performItemClick(0);
        // The fragment holds the Wi-Fi Direct connector whose manager and channel receive the
        // connection info.
        BonjourFragment page = (BonjourFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BonjourFragment).findFirst().get();
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // The phone is not the group owner, so the printer's address is groupOwnerAddress, which
        // is later saved as the IP address.
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        ((ShadowWifiP2pManager) org.robolectric.shadow.api.Shadow.extract(page.wifiP2pConnector.manager))
                .setConnectionInfo(page.wifiP2pConnector.channel, info);
        // The same object sits in the static list, so later reads of the peers see it as
        // connected.
        peer.status = WifiP2pDevice.CONNECTED;
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        // The connection broadcast makes the screen read the connection info set above and
        // register the printer.
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected));

        StandInPrinterRule.waitFor(activity::isFinishing, 20000);
        assertEquals(PrinterSelectMode.By_BonjourP2p, PrinterPreferences.getSelectBy(activity));
        assertEquals("127.0.0.1", PrinterPreferences.getIpAddress(activity));
        assertEquals("DIRECT-StandIn", PrinterPreferences.getPrinterName(activity));
    }

    @Test
    public void aLocationGrantAfterTheSwitchLeavesOneWifiDirectSearch() throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<RegisterPrinterActivity> screen = Robolectric.buildActivity(RegisterPrinterActivity.class);
        RegisterPrinterActivity activity = standIn.open(screen);
        ((SwitchCompat) activity.findViewById(R.id.swt_display_wifi_p2p_printer)).setChecked(true);
        BonjourFragment page = (BonjourFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BonjourFragment).findFirst().get();

        // The permission screen pauses this one; the grant arrives before it resumes.
        screen.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page.onRequestPermissionsResult(70, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // If both the permission result and the resume started a search, two receivers would be
        // found below.
        screen.resume();

        // Counts the receivers listening for peer changes: exactly one Wi-Fi Direct search must
        // remain.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)).count());
    }
}
