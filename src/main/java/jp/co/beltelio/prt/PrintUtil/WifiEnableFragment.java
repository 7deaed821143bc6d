/*
 * A fragment with no view that asks the user to turn Wi-Fi on and reports the outcome through a
 * WifiCallback. showWifiDialog shows a yes/no dialog: no calls onDeclined, and yes branches on the
 * platform version. On Q and later it opens the system Wi-Fi panel and checks the state in
 * onActivityResult, using the callback saved in a field. Earlier versions enable Wi-Fi directly
 * and poll on a worker thread, passing the result to WifiConnectHandler. The instance is retained
 * across activity recreation, so the saved callback survives.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class WifiEnableFragment extends Fragment {
	private static final String TAG = "ch";
	private static final String className = "jp.co.beltelio.prt.PrintUtil.ch";
	/**
	 * Set only by openWifiPanel and read only in onActivityResult. The polling path hands its
	 * callback to the handler instead.
	 */
	private WifiCallback callback = null;

	public static String getClassName() { return className; }

	private void openWifiPanel(WifiCallback wifiCallback) {
		callback = wifiCallback;
		Intent wifi = new Intent(Settings.Panel.ACTION_WIFI);
		// This request code must match the check in onActivityResult.
		startActivityForResult(wifi, 0x1628);
	}

	/**
	 * The dialog cannot be cancelled, so it stays up until WifiConnectHandler dismisses it after
	 * polling ends. That handler also resets the auto orientation set to true here.
	 */
	private void waitForWifi(Context ctx, WifiCallback wifiCallback) {
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(ctx.getString(R.string.cmn_snmp_msg_connecting));
		PrintingHelper.setAutoOrientation((Activity)ctx, true);
		pd.show();
		WifiManager wm = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE) ;
		wm.setWifiEnabled(true);
		final Handler handler = new WifiConnectHandler(this, pd, ctx, wifiCallback);
		new Thread(( ) -> {
			boolean isSuccess = false;
			// Up to ten checks one second apart, so failure is reported after about ten seconds.
			for(int i = 0; i < 10; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt ends polling and reports failure, since isSuccess is still
					// false.
					break;
				}
				if(wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					if( ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
						// Without the location permission the polling stops and reports failure.
						break;
					}
					// With Wi-Fi enabled and no configured networks, success counts at once.
					// Otherwise the active network must have type 1, the Wi-Fi type.
					if( wm.getConfiguredNetworks().size() == 0) {
						Log.d(TAG,  "Success to wi-fi state change.");
						isSuccess = true;
						break;
					} else {
						ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo ni = cm.getActiveNetworkInfo();
						if( ni != null && ni.getType() == 1 ) {
							Log.d(TAG, "Success to wi-fi state change.");
							isSuccess = true;
							break;
						}
					}
				}
				if( i == 9 ) {
					Log.d(TAG, "Timeout to wait for state change.");
				} else {
					Log.d(TAG, "Continue to wait for state change.");
				}
			}

			Message msg = new Message();
			// 1 means success and 0 failure, matching the arg1 test in WifiConnectHandler.
			if( isSuccess ) msg.arg1 = 1; else msg.arg1 = 0;
            handler.sendMessage(msg);
        }).start();
	}

	public void showWifiDialog(Context context, WifiCallback wifiCallback) {
		// context must be an Activity, since it is cast here. If a fragment tagged "alert_dialog"
		// is already present, the method returns at once and fires no callback.
		if (((Activity) context).getFragmentManager().findFragmentByTag("alert_dialog") != null) {
			return;
		}

		DialogInterface.OnClickListener okListener = (dialog, id) -> {
			dialog.dismiss();
			// On Q and later the user switches Wi-Fi in the system panel. Earlier versions enable
			// it directly and poll.
			if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
				openWifiPanel(wifiCallback);
			} else {
				waitForWifi(context, wifiCallback);
			}
		};

		DialogInterface.OnClickListener cancelListener = (dialog, id) -> {
			dialog.dismiss();
			wifiCallback.onDeclined();
		};

		PrintingHelper.createAlertDialog(
				context,
				null,
				/* msg */ context.getString(R.string.cmn_msg_wifi_askOn),
				/* key */ "cmn_msg_wifi_askOn",
				/* ok */context.getString(R.string.item_yes),
				/* cancel */ context.getString(R.string.item_no),
				true,
				okListener,
				cancelListener
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);

		// Other request codes are ignored. resultCode is not consulted, only the Wi-Fi state after
		// the panel closes.
		if(requestCode == 0x1628) {
			FragmentActivity activity = getActivity();
			// If the fragment is no longer attached, no callback fires.
			if(activity == null) return;
			if( PrintingHelper.isWifiEnabled(activity)) {
				Log.d(TAG, "WiFi Enable");
				if(callback != null) callback.onConnected();
			} else {
				Log.d(TAG, "WiFi disable");
				if(callback != null) callback.onFailed();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
