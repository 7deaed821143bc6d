/*
 * Handles a click on any item of the adapter view, ignoring which item it was. It sets the
 * activity result to -1 first. Only when the connector has both a group owner address and a
 * connected device does it start a By_BonjourP2p SNMP lookup on port 515 under the device name and
 * save that name as the Bonjour label.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.widget.AdapterView;

import java.net.InetAddress;

class WifiDirectItemClickListener implements AdapterView.OnItemClickListener {
    final BonjourFragment owner;
    
    WifiDirectItemClickListener(BonjourFragment fragment) {
        this.owner = fragment;
    }
    
    @Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        owner.getActivity().setResult(-1);
        InetAddress address = owner.wifiP2pConnector.getGroupOwnerAddress();
        WifiP2pDevice device = owner.wifiP2pConnector.getConnectedDevice();
        if( address != null && device != null ) {
            owner.printerRegister.setLoginCredentials(device.deviceName, "");
            owner.printerRegister.showProgress();
            owner.printerRegister.startSnmpLookup(PrinterSelectMode.By_BonjourP2p,
                    address.getHostAddress(), Integer.toString(515), "", 1, null, device.deviceName);
            PrinterPreferences.saveBonjourLabel(device.deviceName, owner.getContext());
        }
    }
}
