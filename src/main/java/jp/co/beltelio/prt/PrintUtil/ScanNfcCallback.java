/*
 * NFC printer-acquisition result handler for the scan screen. It first closes progress, releases
 * the orientation lock and fetches printer info into the activity's job record. On success it
 * starts the banner's status check and marks the printer selected. Every other code takes a
 * branch-specific step, then marks the record Fail and sends it as an NFC tap.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.NfcUtil;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ScanNfcCallback extends NfcPrinterConnector {
	final ScanSettingActivity scanActivity;

	ScanNfcCallback(ScanSettingActivity activity, Context context) {
		super(context);
		scanActivity = activity;
	}

	@Override
	public void onAcquisitionResult(int resultCode, PrintJobInfo job) {
		super.onAcquisitionResult(resultCode, job);

		// These run before the result checks so no branch leaves the spinner or the orientation
		// lock behind.
		dismissProgress();
		PrintingHelper.setAutoOrientation(scanActivity, false);

		// The record is filled for every result, because the failure branches below annotate and
		// send it.
		scanActivity.jobRecord = fetchPrinterInfo();

		if (resultCode == PrinterRegisterHelper.RESULT_UNDEFINED) {
			// プリンタを特定できた場合
			PrinterBannerFragment scanSettingBannerFragment = (PrinterBannerFragment)
				scanActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_printer_banner_scan_setting);
			// The banner fragment is looked up by id and cast without a null check, so it must be
			// in the scan settings layout.
			scanSettingBannerFragment.startStatusCheck(scanSettingBannerFragment.getView());
			scanActivity.printerSelected = true;
			scanActivity.onPrinterSelected();
		}
		else {
			if (resultCode == PrinterRegisterHelper.RESULT_NOT_FOUND) {
				// 位置情報の許可を要求する
				scanActivity.pendingTarget = job;
				List<String> permissions = new ArrayList<>();
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
				PrintingHelper.requestPermissions(scanActivity, permissions.toArray(new String[0]), 70);
			}
			else if (resultCode == PrinterRegisterHelper.RESULT_INVALID) {
				// NFCスキャンでキャンセルされた場合にはエラーダイアログを表示しない
				scanActivity.jobRecord.setErrorCode("NFC_CANCELLED");
			}
			else if (resultCode == PrinterRegisterHelper.RESULT_TIMEOUT) {
				// エラーダイアログは表示せず、NFCユーザーガイドを表示する
				NfcUtil.showNfcGuide(
								scanActivity.getString(R.string.msg_nfc_guide_try_again),
								R.drawable.tap_information,
								scanActivity);
			}
			else {
				// エラーダイアログを表示する
				showErrorDialog(scanActivity, true);
			}
			// All four non-success branches reach this line, so each failed tap is recorded
			// exactly once.
			scanActivity.jobRecord.setResult("Fail");
			printerSettings.sendNfcTap(scanActivity.jobRecord);
		}
	}
}
