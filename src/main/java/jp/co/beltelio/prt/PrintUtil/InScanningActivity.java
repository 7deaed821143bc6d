/*
 * Screen shown while a scan runs. onStart parses the ScanParam JSON extra, picks ScanTask or
 * ScanTask2 depending on whether the stored product name is valid, and runs it with a new
 * DeviceManager. Results come back through the static handleScanResult bridge. Success returns the
 * content URIs to the caller and may show a review prompt, while a failure is mapped to a message
 * by showScanError. A non-null scanTask keeps onStart from starting a second scan.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.ScanError;
import jp.co.beltelio.prt.PrintUtil.Printing.ScanTask;
import jp.co.beltelio.prt.PrintUtil.Printing.ScanTask2;

import org.json.JSONException;
import org.json.JSONObject;

public class InScanningActivity extends InProcessingActivity {
	/**
	 * Non-null while a scan is running; onStart skips starting a scan while it is set, and a
	 * result clears it.
	 */
	private ScanTask scanTask;
	private ScanError scanResult = ScanError.no_error;

	/**
	 * Static so one review dialog is shared across instances; onDestroy dismisses it only when
	 * this instance owns it.
	 */
	private static AlertDialog reviewDialog;
	/**
	 * Dismissing the review dialog clears the shared reference and finishes the activity.
	 */
	private DialogInterface.OnDismissListener dismissListener = (DialogInterface dialog) -> {
	    reviewDialog =  null;
	    finish();
	};

	/**
	 * Static bridge used by the result listener classes to reach this instance.
	 */
	static void handleScanResult(InScanningActivity activity, ScanError result, ArrayList uris) {
		activity.handleScanResult(result, uris);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(getString(R.string.indicator_Scan_Start));
		setTitle(getString(R.string.indicator_Scan_Start));
	}

	void handleScanResult(ScanError result, ArrayList uris) {
		// A result that arrives after the activity is destroyed is dropped.
		if(isDestroyed()) return;

		scanTask = null;
		scanResult = result;
		switch (scanResult) {
		case no_error:
			// On success the scanned content URIs are added to the launching intent and returned
			// with RESULT_OK.
			Intent intent = getIntent();
			intent.putParcelableArrayListExtra(ScanPreviewActivity.contentsUriKey, uris);
			setResult(RESULT_OK, intent);

			// show RATE_THE_APP dialog
			if(ReviewHelper.isReviewRequested(this)) {
				ReviewHelper.incrementSuccessCount(this);
			}
			// When a review should be shown, the activity finishes on dismissal through
			// dismissListener; otherwise it finishes at once.
			if(ReviewHelper.shouldShowReview(this)) {
				if(reviewDialog == null) {
					reviewDialog = ReviewHelper.createReviewDialog(this, dismissListener);
					// The owner is recorded so that onDestroy dismisses only a dialog this
					// instance created.
					if(reviewDialog != null) reviewDialog.setOwnerActivity(this);
				}
				if(reviewDialog != null && !reviewDialog.isShowing()) {
					reviewDialog.show();
				}
			}
			else finish();
			break;

		default:
			// a canceled scan doesn't reset the success count
			if(scanResult != ScanError.scan_canceled && ReviewHelper.isReviewRequested(this)) {
				ReviewHelper.resetSuccessCount(this);
			}
			showScanError();
			break;
		}
	}

	@Override
	public void onDestroy() {
		if(scanTask != null) {
			scanTask.dismissProgressDialog();
		}
		// A dialog owned by another instance is left alone.
		if(reviewDialog != null && reviewDialog.getOwnerActivity() == this) {
			reviewDialog.dismiss();
			reviewDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Example: {"Format":"XDW"} gives true because case is ignored, and a missing Format key gives
	 * false.
	 */
	private boolean isXdwFormat(JSONObject jsonObj) throws JSONException {
		return jsonObj.has("Format") &&
				jsonObj.getString("Format").equalsIgnoreCase("xdw");
	}

	@Override
	public void onStart() {
		super.onStart();

		// A scan has already started, for example when the screen returns to the foreground, so
		// none is started again.
		if (scanTask != null) {
			Log.v("InScanningActivity", "Called onStart() when _scanTask isn't null.");
			return;
		}

		Bundle bundle = getIntent().getExtras();
		// Without extras no scan starts and the screen stays open.
		if (bundle == null) {
			return;
		}

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(bundle.getString("ScanParam"));
			// With a valid product name, XDW output is rejected before a ScanTask is created;
			// otherwise ScanTask2 is used with a different completion listener.
			if(PrinterPreferences.isProductNameValid(this)) {
				if (isXdwFormat(jsonObj) == true) {
					scanResult = ScanError.scan_xdw_not_supported;
					showScanError();
					return;
				}
				scanTask = new ScanTask(this, new InScanningResultForwarder(this));
			} else {
				scanTask = new ScanTask2(this, new InScanningCompletionListener(this));
			}
			if(bundle.containsKey("ScanParam")) {
				// getSerializable returns null when NFCResultData is absent, so the job log may be
				// null.
				JobTimeRecord nfcInfo = (JobTimeRecord)bundle.getSerializable("NFCResultData");
				scanTask.setJobLog(nfcInfo);
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; no scan starts and no error is shown.
			Log.v("InScanningActivity", e.toString());
			return;
		}

		Application app = getApplication();
		DeviceManager deviceMgr = new DeviceManager(app);

		scanTask.execute(jsonObj, deviceMgr);
	}

	/**
	 * Maps scanResult to a title, message and analytics message id and shows them; two cases show
	 * their own dialog and return early.
	 */
	private void showScanError() {
		String title, message, messageId;

		switch (scanResult) {
		case no_printer_selected:
			title = getString(R.string.err_title);
			message = getString(R.string.err_printername_noselect);
			messageId = "err_printername_noselect";
			break;

		case scan_not_supported:
			title = getString(R.string.err_title);
			message = getString(R.string.err_PrinterName_NotSuportScan);
			messageId = "err_PrinterName_NotSuportScan";
			break;

		case scan_illegal_parameter:
			title = getString(R.string.err_title);
			message = getString(R.string.err_scan_illegal_parameter);
			messageId = "err_scan_illegal_parameter";
			break;

		case scan_canceled:
			// A cancel is shown without a title.
			title = null;
			message = getString(R.string.err_Scan_Canceled);
			messageId = "err_Scan_Canceled";
			break;

		case scan_xdw_not_supported:
			// XDW rejection uses an empty title.
			showErrorDialog("", getString(R.string.err_scan_msg_xdw_not_supported), "err_scan_msg_xdw_not_supported");
			return;

		default:
			// Any other error is narrowed in order: Wi-Fi Direct reconnect dialog, no Wi-Fi,
			// different network, then printer not found.
			if (PrinterPreferences.getSelectBy(this) == PrinterSelectMode.By_BonjourP2p) {
				showAlertOrNotify(
						getString(R.string.err_title),
						getString(R.string.msg_wifi_p2p_disconnected),
						"scan_err_wifi_p2p_disconnected",
						getString(R.string.btn_title_register), (dialog, which) -> {
							/* Wi-Fi Direct(P2P)機器に接続するようユーザーに促す。 */
							Intent intent = new Intent(this, RegisterPrinterActivity.class);
							intent.putExtra("key_extra_is_p2p_reconnect_request",
									true);
							startActivity(intent);
							finish();
						},
						(dialog, which) -> {
							finish();
						});
				return;
			}
			else if (!PrintingHelper.isWifiConnected(this)) {
				title = getString(R.string.err_title);
				message = getString(R.string.print_err_wifi_noconnect);
				messageId = "print_err_wifi_noconnect";
				break;
			}
			else if (PrintingHelper.checkWifiNetwork(this, false) == 0) {
				title = getString(R.string.err_title);
				message = getString(R.string.print_err_diffrent_ssid);
				messageId = "print_err_diffrent_ssid";
				break;
			}

			title = getString(R.string.err_title);
			message = getString(R.string.print_err_printer_not_found);
			messageId = "print_err_printer_not_found";
			// When the network is reachable the message is refined. Example: scan_Timeout gives
			// the timeout title and message; without network access it stays printer not found.
			if (PrintingHelper.isNetworkAccessible(this)) {
				switch (scanResult) {
				case resolve_address_failed:
				// Address and response failures keep the printer-not-found message.
				case printer_not_responded:
					break;

				case scan_fail_to_connect:
					title = getString(R.string.err_title);
					message = getString(R.string.err_scan_fail_to_connect);
					messageId = "err_scan_fail_to_connect";
					break;

				case scan_Timeout:
					title = getString(R.string.err_Scan_TimeoutTitle);
					message = getString(R.string.err_Scan_Timeout);
					messageId = "err_Scan_Timeout";
					break;

				default:
					title = getString(R.string.err_title);
					message = getString(R.string.err_CannotScan);
					messageId = "err_CannotScan";
					break;
				}
			}
			break;
		}

		showErrorDialog(title, message, messageId);
	}
}
