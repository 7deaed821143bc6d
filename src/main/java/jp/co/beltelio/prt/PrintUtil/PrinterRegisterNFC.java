/*
 * Registers a printer from an NFC tag by adding Android foreground NFC dispatch to the
 * registration flow of PrinterRegister. A host activity calls setNfcAdapter once, then
 * startNfcAdapter and stopNfcAdapter to turn dispatch on and off. It passes each tag intent it
 * receives to registerNfcPrinter. That method reads the printer data from the tag, checks on a
 * worker thread whether the printer can be reached, and hands the chosen route back through a
 * Handler. The Handler either starts the SNMP step with a printer address or reports failure
 * through onRegisterCompleted(false).
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.NFCUtil;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

public class PrinterRegisterNFC extends PrinterRegister{
	private String TAG = "PrinterRegisterNFC";
	/**
	 * Set by setNfcAdapter and used by startNfcAdapter and stopNfcAdapter, which are only
	 * meaningful after it runs.
	 */
	private Activity mActivity;
	private NfcAdapter mNfcAdapter = null;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mIntentFilterNFC;
	private String[][] mTechList;

	public PrinterRegisterNFC(Context context) {
		super(context);
	}

	/**
	 * Must run before startNfcAdapter or stopNfcAdapter, because it fills the activity, pending
	 * intent, filters and tech list they pass on. If the device has no NFC adapter, mNfcAdapter
	 * stays null and both later calls do nothing.
	 */
	protected void setNfcAdapter(Activity activity) {
		mActivity = activity;
		mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);

		// Tag intents are delivered to a new intent for the host activity's own class, so the
		// activity receives the tags itself.
		mPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext,
				activity.getClass()), 0);

		IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

		try {
			// The wildcard MIME type lets the NDEF filter match tags carrying any data type.
			discovery.addDataType("*/*");
		}
		catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();

		}
		discovery.addCategory(Intent.CATEGORY_DEFAULT);
		techDetected.addCategory(Intent.CATEGORY_DEFAULT);

		mIntentFilterNFC = new IntentFilter[] { techDetected, discovery };
		// Each inner array is one alternative set of technologies, so a tag offering NfcA, NfcB or
		// Ndef matches.
		mTechList = new String[][] { new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() },
				new String[] { Ndef.class.getName() } };
	}

	protected void startNfcAdapter(){
		if(mNfcAdapter != null){
			mNfcAdapter.enableForegroundDispatch(mActivity, mPendingIntent, mIntentFilterNFC, mTechList);
			Log.d(TAG, "enableForegroundDispatch");
		}
	}

	protected void stopNfcAdapter(){
		if(mNfcAdapter != null){
			mNfcAdapter.disableForegroundDispatch(mActivity);
			Log.d(TAG, "disableForegroundDispatch");
		}
	}

	protected void registerNfcPrinter(final Intent intent) {
		// A non-NDEF tag, or one whose printer data cannot be read, ends registration at once with
		// a failure result.
		if (!NFCUtil.checkNdefTag(intent)) {
			onRegisterCompleted(false);
		}else{
			final String[] printerInfo = NFCUtil.getPrinterInfoFromNFC(intent);
			if(printerInfo == null){
				onRegisterCompleted(false);
			}else{
				// Created on the calling thread, so handleMessage runs there. The worker's arg1
				// selects the route: 0 means the tag's IP answered on the LPR port, 1 means join
				// the Wi-Fi network from the tag, and 2 means failure.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.arg1 == 0) {
							// Use IP address
							startSnmp(SelectPrinterInfo.Printer_SelectBy.By_NFC, printerInfo[0],
									Integer.toString(SelectPrinterInfo.PORT_NO_LPR_DEFAULT), "", 1);
							SelectPrinterInfo.savePrinterBonjour(printerInfo[1],mContext);
						}else if(msg.arg1 == 1){
							//wifi
							WiFiConnector wifiConnector = new WiFiConnector(mContext) {
								@Override
								public void onWiFiConnectionFinished(int result,
										String mIpAddress, String mGatewayAddress) {
									if (result == RESULT_SUCCESS) {
										// After a successful Wi-Fi join, the gateway address
										// rather than the tag's IP is used as the printer address
										// for SNMP.
										startSnmp(SelectPrinterInfo.Printer_SelectBy.By_NFC, mGatewayAddress,
												Integer.toString(SelectPrinterInfo.PORT_NO_LPR_DEFAULT), "", 1);
										SelectPrinterInfo.savePrinterBonjour(printerInfo[1],PrinterRegisterNFC.this.mContext);
									}else{
										onRegisterCompleted(false);
									}
								}
							};
							wifiConnector.connect(printerInfo[2], printerInfo[3]);
						}else if (msg.arg1 == 2) {
							onRegisterCompleted(false);
						}
					}
				};

				// Name resolution and the connection check are network calls, so they run off the
				// calling thread and only the result message crosses back.
				new Thread (new Runnable() {
					@Override
					public void run() {
						boolean isConnectStart = false;
						Message msg = new Message();

						// The direct IP route is tried first and needs both the address and the
						// Bonjour name. If port 515 does not answer or the host cannot be
						// resolved, control falls through to the Wi-Fi check.
						if(!TextUtils.isEmpty(printerInfo[0]) && !TextUtils.isEmpty(printerInfo[1])){
							try {
								InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(printerInfo[0]), SelectPrinterInfo.PORT_NO_LPR_DEFAULT);
								if(Util.checkConnection(address)){
									isConnectStart = true;
									msg.arg1 = 0;
								}
							} catch (UnknownHostException e) {
								e.printStackTrace();
								Log.d(TAG, e.getMessage());
							}
						}
						// Wi-Fi is chosen only when the IP route did not start and both Wi-Fi
						// fields from the tag are non-empty; otherwise arg1 becomes 2.
						if(isConnectStart == false && !TextUtils.isEmpty(printerInfo[2]) && !TextUtils.isEmpty(printerInfo[3])){
							isConnectStart = true;
							msg.arg1 = 1;
						}
						if(isConnectStart == false){
							msg.arg1 = 2;
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		}
	}

	protected void showNFCErrorDialog(Context context){
		// The OK button has no listener, so tapping it only dismisses the dialog.
		AlertDialog dlg = new AlertDialog.Builder(context)
					.setMessage(R.string.cmn_nfc_msg_failed)
					.setTitle(R.string.err_title)
					.setPositiveButton(R.string.ok, null)
					.create();
		dlg.show();
	}

}
