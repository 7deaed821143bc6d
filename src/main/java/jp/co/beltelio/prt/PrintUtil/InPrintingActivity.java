/*
 * Screen shown while a print job runs. On resume it asks the configured network printer for its
 * capabilities behind a cancelable connecting dialog, then either warns about page size or starts
 * the print task. Callback classes deliver the capability and print results back through the
 * static bridges and package-level methods here. printTask, printer and printError decide what a
 * later onResume does: show the error, resume the task's dialog, wait for a pending request, or
 * start a new request. Errors become an alert, or a notification if the screen is paused.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentFormat;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintController;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintError;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.ScalingMode;
import jp.co.beltelio.prt.PrintUtil.a.CapabilityManager;

public class InPrintingActivity extends InProcessingActivity {
	/**
	 * Intent extra key read in onCreate; a missing extra means false.
	 */
	public static String EXTRA_IS_IMAGE_PRINTING = "EXTRAS_IS_IMAGE_PRINTING";
	boolean isImagePrinting = false;

	/**
	 * Anything other than no_error makes onResume show the error instead of resuming the task's
	 * dialog.
	 */
	PrintError printError = PrintError.no_error;
	/**
	 * Non-null once startPrinting has run; from then on onResume no longer issues capability
	 * requests.
	 */
	PrintController printTask;
	DeviceManager printHelper;
	/**
	 * Set when the first capability request starts; while it is non-null and no task exists, later
	 * resumes return early.
	 */
	OutputTargetNetworkPrinter printer;
	/**
	 * Connecting spinner, or null when none is shown; the null check in showConnectingDialog keeps
	 * a second one from stacking.
	 */
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(getString(R.string.print_now_printing));
		setTitle(getString(R.string.print_now_printing));
		Intent intent = getIntent();
		isImagePrinting = intent.getBooleanExtra(EXTRA_IS_IMAGE_PRINTING, false);
	}

	static AlertDialog dialog;
	/**
	 * Dismissing the shared dialog clears the static reference and finishes the activity.
	 */
	DialogInterface.OnDismissListener dismissListener = (DialogInterface dialog2) -> {
		dialog =  null;
		finish();
	};

	@Override
	protected void onDestroy()
	{
		// Dialogs owned by the print task and the connecting spinner are dismissed before the
		// window goes away.
		if (printTask != null) {
			printTask.dismissDialogs();
		}
		dismissConnectingDialog();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (printTask != null) {
			// A failure while showing the error or the task dialog is logged and not thrown out of
			// onResume.
			try {
				if (printError != PrintError.no_error)
					showPrintError();
				else
					printTask.resumeDialog(this);
			}
			catch (Throwable e) {
				Log.e("InPrintingActivity", "showing alert failed. " + e);
			}
			return;
		}

		// A capability request was already started on an earlier resume; its callback or warning
		// is still pending.
		if (this.printer != null) {
			return;
		}

		// Job settings, IP address, port and queue are read from stored settings each time a
		// request starts; the callback keeps the job settings for printByCapability.
		PrinterSettingsLoader printerConfig = PrintJobs.getPrintJob(this);
		CapabilityManager capabilityManager = new CapabilityManager(this);
		// The spinner is shown before the request so the user can cancel it; the cancel listener
		// receives the capability manager.
		showConnectingDialog(capabilityManager);
		this.printer = new OutputTargetNetworkPrinter(PrinterPreferences.getIpAddress(this),
				PrinterPreferences.getPortNumber(this), PrinterPreferences.getQueue(this));
		PrintCapabilityCallback callback = new PrintCapabilityCallback(this, printerConfig);
		capabilityManager.requestCapability(printer, callback);
	}

	private void showConnectingDialog(CapabilityManager capabilityManager) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.cmn_snmp_msg_connecting));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new InPrintingCancelListener(this,
					capabilityManager));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

	final void dismissConnectingDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Maps a capability answer to a three-state value: SUPPORTED gives True, UNSUPPORTED gives
	 * False, and any other value gives Unknown.
	 */
	private PrinterAddress toSupportStatus(PrintCapability.Support support) {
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
	 * Static bridges let callback classes reach the private methods of a given activity instance.
	 */
	static PrinterAddress toSupportStatus(InPrintingActivity activity, PrintCapability.Support support) {
		return activity.toSupportStatus(support);
	}

	static void printByCapability(InPrintingActivity activity, PrinterSettingsLoader printerConfig, String authAccount,
			PrintCapability capability) {
		activity.printByCapability(printerConfig, authAccount, capability);
	}

	/**
	 * Example: a PDF job with No_Scaling on a printer reporting pdfDirect UNSUPPORTED asks first.
	 * The same job with other scaling, or on a printer reporting any other pdfDirect value, prints
	 * at once.
	 */
	private void printByCapability(PrinterSettingsLoader printerConfig, String authAccount, PrintCapability capability) {
		// PDF without scaling can't be sent directly to a printer lacking PDF direct support
		boolean warning =
				printerConfig.getContentType() == DocumentFormat.PDF &&
				capability.pdfDirect == PrintCapability.Support.UNSUPPORTED &&
				printerConfig.getPageScaling() == ScalingMode.No_Scaling;

		if (warning) {
			showPageSizeWarning(printerConfig, authAccount, capability);
		} else {
			startPrinting(printerConfig, authAccount, capability);
		}
	}

	/**
	 * Offers a choice to proceed or stop. Both listeners get the analytics tracker and the code,
	 * and the proceed listener also gets what it needs to continue the job.
	 */
	final void showCantUseSettingsDialog(PrinterSettingsLoader printerConfig, String authAccount,
			PrintCapability capability, String message, int code) {
		AnalyticsTracker2 tracker = ((PrintUtilApp) getApplication()).getPrintHelper();
		CantUseSettingsProceedListener proceed = new CantUseSettingsProceedListener(this, printerConfig, authAccount,
				capability, tracker, code);
		CantUseSettingsStopListener stop = new CantUseSettingsStopListener(this, tracker, code);
		PrintingHelper.createAlertDialog(
			this, null, message,
			"dlg_cardif_msg_cant_use_settings",
			getString(R.string.btn_proceed), getString(R.string.print_stop_print),
			true,
			proceed, stop);
	}

	/**
	 * The confirm listener carries the settings, account and capability so printing can continue;
	 * the cancel listener gets only the activity.
	 */
	private void showPageSizeWarning(PrinterSettingsLoader printerConfig, String authAccount, PrintCapability capability) {
		PrintConfirmListener2 confirm = new PrintConfirmListener2(this, printerConfig, authAccount, capability);
		PrintCancelListener2 cancel = new PrintCancelListener2(this);
		PrintingHelper.createAlertDialog(
			this, null, getString(R.string.wrn_page_size_direct),
			"wrn_page_size_pdf_xdw_direct",
			getString(R.string.item_yes), getString(R.string.item_no),
			true,
			confirm, cancel);
	}

	/**
	 * Creates a new DeviceManager and print task on each call; PrintResultHandler receives the
	 * outcome.
	 */
	final void startPrinting(PrinterSettingsLoader printerConfig, String authAccount,
			PrintCapability capability) {
		this.printHelper = new DeviceManager(getApplication());
		printTask = new DirectPrintRequestFactory(this, printerConfig, capability, authAccount);
		printTask.start(this.printHelper, new PrintResultHandler(this), this);
	}

	/**
	 * Maps printError to a title, message and analytics message id, then shows them through
	 * showErrorDialog.
	 */
	final void showPrintError() {
		String title, message, messageId;

		switch (printError) {
		case no_printer_selected:
			title = getString(R.string.err_title);
			message = getString(R.string.err_printername_noselect);
			messageId = "err_printername_noselect";
			break;

		case resolve_address_failed:
		case printer_not_responded:
			// For a printer selected by Wi-Fi Direct, a separate dialog offers re-registration,
			// and either button finishes this screen.
			if (PrinterPreferences.getSelectBy(this) == PrinterSelectMode.By_BonjourP2p) {
				showAlertOrNotify(
						null,
						getString(R.string.msg_wifi_p2p_disconnected),
						"print_err_wifi_p2p_disconnected",
						getString(R.string.btn_title_register), (dialog, which) -> {
							/* スマートデバイスをWi-Fi Direct(P2P)機器に接続しなおすようユーザーに促す。 */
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
				messageId = "print_err_wifi_disabled";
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
			break;

		case illegal_print_parameter:
			title = getString(R.string.err_title);
			message = getString(R.string.print_err_invalid_paper_size);
			messageId = "err_print_illegal_parameter";
			break;

		case docuworks_not_supported:
			// A null title gives an error dialog without a title.
			title = null;
			message = getString(R.string.err_not_support_xdw_direct);
			messageId = "err_not_support_xdw_direct";
			break;

		default:
			// Any other error gets the generic print error message.
			title = getString(R.string.err_title);
			message = getString(R.string.print_err_print_error);
			messageId = "print_err_print_error";
			break;
		}

		showErrorDialog(title, message, messageId);
	}

}
