/*
 * NFC printer-connection result handler for the print screen. It stops discovery and releases the
 * orientation lock whatever the result. On success it prints in the activity's request mode. When
 * no printer is found it stores the job and requests fine location permission. RESULT_INVALID ends
 * quietly, and every other code shows an error dialog.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrintCallback extends NfcPrinterConnector {
	final PrintActivity printActivity;

	PrintCallback(PrintActivity activity, Context context) {
		super(context);
		printActivity = activity;
	}

	@Override
	public void onResult(int resultCode, PrintJobInfo job) {
		super.onResult(resultCode, job);

		// Discovery and the orientation lock are released first, so every branch below starts from
		// an idle state.
		stopDiscovery();
		PrintingHelper.setAutoOrientation(printActivity, false);

		if (resultCode == PrinterRegisterHelper.RESULT_UNDEFINED) {
			// プリンタを特定できた場合は印刷する
			printActivity.print(printActivity.requestMode);
		}
		else if (resultCode == PrinterRegisterHelper.RESULT_NOT_FOUND) {
			// 位置情報の許可を要求する
			printActivity.pendingTarget = job;
			List<String> permissions = new ArrayList<>();
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			PrintingHelper.requestPermissions(printActivity, permissions.toArray(new String[0]), 70);
		}
		else if (resultCode != PrinterRegisterHelper.RESULT_INVALID) {
			// RESULT_INVALID以外の場合はエラーダイアログを表示する
			showErrorDialog(printActivity, true);
		}
	}
}
