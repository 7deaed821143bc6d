/*
 * Handles the result of an NFC tap that selects a printer for the print settings screen. After
 * base handling, the acquired job info and printer info are copied into the activity and progress
 * is dismissed. An undefined result starts printing directly. Every other result shows guidance,
 * requests location permission or shows an error dialog, then marks the connection info as failed
 * and reports it through the printer settings' NFC-tap call.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.NfcUtil;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * The NFC printer connector.
 */
class NfcResultHandler extends NfcPrinterConnector
{
	final PrintSettingActivity activity;

	NfcResultHandler(PrintSettingActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
	}

	@Override
	public void onAcquisitionResult(int selectResult, PrintJobInfo nfcInfo)
	{
		super.onAcquisitionResult(selectResult, nfcInfo);
		activity.nfcInfo = nfcInfo;		
		activity.connectionInfo = fetchPrinterInfo();
		dismissProgress();
		PrintingHelper.setAutoOrientation(activity, false);
		// This is the only branch that prints: it refreshes the preview, prints in the activity's
		// request mode, then flags direct NFC printing as active.
		if (selectResult == PrinterRegisterHelper.RESULT_UNDEFINED) {
			activity.refreshPreview();
			activity.startPrinting(activity.requestMode);
			activity.nfcDirectActive = true;
		} else {
			if (selectResult == PrinterRegisterHelper.RESULT_NOT_FOUND) {
				activity.nfcInfo = nfcInfo;
				List<String> permissions = new ArrayList<String>();
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				// Request code 70 identifies this location request in the activity's permission
				// callback; nfcInfo is already stored on the activity.
				PrintingHelper.requestPermissions(activity,
						permissions.toArray(new String[0]),
						70);
			} else if (selectResult == PrinterRegisterHelper.RESULT_INVALID) {
				activity.connectionInfo.setErrorCode("NFC_CANCELLED");
			} else  if (selectResult == PrinterRegisterHelper.RESULT_TIMEOUT){
				NfcUtil.showNfcGuide(activity.getString(R.string.msg_nfc_guide_try_again),
						R.drawable.tap_information, activity);
			} else {
				showErrorDialog(activity, true);
			}
			// Every result other than undefined is reported as a failure, even a missing printer
			// awaiting permission; for an invalid result the error code set above is sent with it.
			activity.connectionInfo.setResult("Fail");
			printerSettings.sendNfcTap(activity.connectionInfo);
		}
	}
}
