/*
 * Android print service that turns queued system print jobs into this app's service jobs and runs
 * them one at a time. Each queued job is stored in pendingJobs, in arrival order, as a map pairing
 * the system PrintJob with its PrintServicePrintJob. The running job stays in the list until
 * onJobResult removes it and starts the oldest remaining entry. Printer ids are one of three fixed
 * prefixes plus a printer name, and printerInfos is looked up by that name part and recreated for
 * each discovery session.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.print.PrinterId;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.remoteconfig.UpdateManager;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyPrintService extends PrintService {
    /**
     * Entries are HashMaps with the keys "printJob" and "serviceJob"; the list is created lazily
     * by the first queued job.
     */
    ArrayList pendingJobs = null;
	private Map printerInfos = null;
	BroadcastReceiver permissionReceiver = null;
	/**
	 * True from the moment a job starts until a result arrives with no other job waiting.
	 */
	private boolean jobInProgress = false;

	/**
	 * Removes the first entry whose service job equals job and returns its PrintJob, or null when
	 * no entry matches.
	 */
	private PrintJob removePrintJob(PrintServicePrintJob job) {
    	for (int i = 0; i < pendingJobs.size(); i++) {
    		HashMap map = (HashMap) pendingJobs.get(i);
    		if (map.get("serviceJob").equals(job)) {
    			pendingJobs.remove(map);
    			return (PrintJob) map.get("printJob");
    		}
    	}
    	return null;
	}

	/**
	 * Strips the matching prefix, so "jp.co.beltelio.prt.printutil.p2pA" gives "A"; an id with
	 * none of the three prefixes gives null.
	 */
	public static String getPrinterSuffix(PrinterId printerId) {
		String jobIdStr = printerId.getLocalId();
		int start = 0;
		if (jobIdStr.startsWith("jp.co.beltelio.prt.printutil.inapp")) {
			start = "jp.co.beltelio.prt.printutil.inapp".length();
		} else if (jobIdStr.startsWith("jp.co.beltelio.prt.printutil.p2p")) {
			start = "jp.co.beltelio.prt.printutil.p2p".length();
		} else if (jobIdStr.startsWith("jp.co.beltelio.prt.printutil.bs")) {
			start = "jp.co.beltelio.prt.printutil.bs".length();
		} else {
			return null;
		}
		return jobIdStr.substring(start);
	}

	private PrintServicePrintJob findServiceJob(PrintJob printJob) {
    	for (int i = 0; i < pendingJobs.size(); i++) {
    		HashMap map = (HashMap) pendingJobs.get(i);
    		if (map.get("printJob").equals(printJob)) {
    			return (PrintServicePrintJob) map.get("serviceJob");
    		}
    	}
    	return null;
	}
	private void requestPermission() {
		// The receiver is registered only on the first request, so repeated requests do not
		// register it twice.
		if (permissionReceiver == null) {
			permissionReceiver = new PrintJobResultReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("jp.co.beltelio.prt.PrintUtil.ExPermissionActivity.Action");
			registerReceiver(
				permissionReceiver,
				filter);
		}

		// パーミッション取得のための画面を起動
		Intent intent = new Intent(getApplication(), ExPermissionActivity.class);
		// A service has no activity task, so the permission screen must be started in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}

	/**
	 * Maps the finished job's arg1 code to a final state: 0 completes, 1 cancels, -3, -2 and -10
	 * fail with their own messages, and anything else fails with the generic message.
	 */
	void onJobResult(Message msg) {
		PrintJob printJob = removePrintJob((PrintServicePrintJob) msg.obj);
		if (printJob != null) {
			// 印刷ジョブ結果を通知
			switch (msg.arg1) {
				case 0:
					printJob.complete();
					break;
				case 1:
					printJob.cancel();
					break;
				case -3:
					printJob.fail(getString(R.string.err_printer_notfound));
					break;
				case -2:
					printJob.fail(getString(R.string.err_printername_noselect));
					break;
				case -10:
					printJob.fail(getString(R.string.err_scan_msg_notSupportMultiRanges));
					break;
				default:
					printJob.fail(getString(R.string.err_cannot_print));
					break;
			};
		}

		// This runs even when the finished job was not found, so the queue keeps moving; the next
		// job is the oldest waiting entry.
		if (0 != pendingJobs.size()) {
			// wait印刷ジョブがある場合は次のジョブを開始
			Log.i("MyPrintService", "start next print job.");
			HashMap map = (HashMap) pendingJobs.get(0);
			startJob((PrintJob) map.get("printJob"), (PrintServicePrintJob) map.get("serviceJob"));
		} else {
			jobInProgress = false;
		}
	}

	/**
	 * The application and handler are attached before the worker thread starts, so the job has
	 * both in place when it runs.
	 */
	void startJob(PrintJob printJob, PrintServicePrintJob serviceJob) {
		printJob.start();
		serviceJob.attach(this.getApplication(), (PrintUtilApp)this.getApplicationContext());
		serviceJob.setHandler(new MyPrintServiceHandler(this));

		// 非同期実行
		Thread jobThread = new Thread(new ServiceTaskRunnable(this, serviceJob));
		jobThread.start();
	}

	public static int getPrinterType(PrinterId printerId) {
		String prefixStr = printerId.getLocalId();
		int id = -1;
		if (prefixStr.startsWith("jp.co.beltelio.prt.printutil.inapp")) {
			// アプリ内プリントスロット
			return 1;
		}
		if (prefixStr.startsWith("jp.co.beltelio.prt.printutil.p2p")) {
			// P2Pプリントスロット
			return 2;
		}
		if (prefixStr.startsWith("jp.co.beltelio.prt.printutil.bs")) {
			return 3;
		}
		return id;
	}
	public static String getPrinterPrefix(PrinterId printerId) {
		String prefixStr = printerId.getLocalId();
		if (prefixStr.startsWith("jp.co.beltelio.prt.printutil.inapp")) {
			// アプリ内プリントスロット
			return "jp.co.beltelio.prt.printutil.inapp";
		}
		if (prefixStr.startsWith("jp.co.beltelio.prt.printutil.p2p")) {
			// P2Pプリントスロット
			return "jp.co.beltelio.prt.printutil.p2p";
		}
		if (prefixStr.startsWith("jp.co.beltelio.prt.printutil.bs")) {
			return "jp.co.beltelio.prt.printutil.bs";
		}
		return "";
	}
	/**
	 * Any type other than 1 or 2, including -1, falls back to the bs prefix. Calling
	 * getPrinterSuffix on the result yields printerName again.
	 */
	public PrinterId createPrinterId(int printerType, String printerName) {
		String prefixStr = "jp.co.beltelio.prt.printutil.bs";

		if (printerType == 1 ) {
			// アプリ内プリントスロット
			prefixStr = "jp.co.beltelio.prt.printutil.inapp";
		} else if (printerType == 2 ) {
			// P2Pプリントスロット
			prefixStr = "jp.co.beltelio.prt.printutil.p2p";
		} 
		return generatePrinterId(prefixStr+printerName);
	}

	/**
	 * Null when no discovery session has created the map yet, or when the key is absent.
	 */
	public PrinterInfo2 getPrinterInfo(String key) {
		PrinterInfo2 printerInfo = null;
		if ( hasPrinterInfo(key) ) {
			printerInfo = (PrinterInfo2) printerInfos.get(key);
		}
		return printerInfo;
	}
	/**
	 * Silently ignored until the first discovery session creates the map.
	 */
	public void putPrinterInfo(String key, String ipAddress, String portNumber, int connectPort) {
		if ( printerInfos != null ) {
			PrinterInfo2 printerInfo = new PrinterInfo2(this, ipAddress, portNumber, connectPort);
			printerInfos.put(key, printerInfo);
		}
	}

	public boolean hasPrinterInfo(String key) {
		if ( printerInfos != null ) {
			return printerInfos.containsKey(key);
		} else {
			return false;
		}
	}

	/**
	 * Both early returns happen before printerInfos is reset, so a blocked session leaves earlier
	 * entries, or null, in place. A session that passes both checks starts from an empty map,
	 * which drops infos gathered by earlier sessions.
	 */
	@Override
	protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
		Log.d("MyPrintService", "onCreatePrinterDiscoverySession.");

		// アップデートをしなければならない場合は短絡
		if ( UpdateManager.isForceUpdateNeeded(this) == true ) {
			return new EmptyPrinterDiscoverySession();
		}

		// アプリ内のパーミッションデータが検証されていない場合に短絡
		if ( PrintPermissionChecker.getInstance().isVerified() == false ) {
			return new EmptyPrinterDiscoverySession();
		}

		// プリンター情報を初期化します。
		this.printerInfos = new HashMap();

		return new PrinterDiscovery2(this);
	}

	@Override
	protected void onPrintJobQueued(PrintJob printJob) {
		Log.d("MyPrintService", "onPrintJobQueued.");
		if (pendingJobs == null) {
			pendingJobs = new ArrayList();
		}

		String ipAddress = null;
		String portNumber = null;
		// 出力先IPアドレスを取得
		PrinterInfo2 printerInfo = getPrinterInfo(getPrinterSuffix(printJob.getInfo().getPrinterId()));
		// When no info is stored under the id's suffix, address and port stay null for the service
		// job.
		if (printerInfo != null) {
			ipAddress = printerInfo.name;
			portNumber = printerInfo.address;
		}
		PrintServicePrintJob job = new PrintServicePrintJob(printJob, getApplicationContext(), ipAddress, portNumber);
		HashMap map = new HashMap();
		map.put("printJob", printJob);
		map.put("serviceJob", job);
		// The job is added before the permission check, so a job that is waiting for permission
		// stays queued.
		pendingJobs.add(map);

		// Without storage permission no job starts here, and jobInProgress keeps its previous
		// value.
		if(!PrintingHelper.hasPermission(getApplicationContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// パーミッション取得
			requestPermission();
		} else if (!jobInProgress) {
			jobInProgress = true;
			startJob(printJob, job);
		} else {
			Log.i("MyPrintService", "wait for finishing another print job.");
		}
	}

	@Override
	protected void onRequestCancelPrintJob(PrintJob printJob) {
		Log.d("MyPrintService", "onRequestCancelPrintJob.");
		// A job still in pendingJobs is cancelled through its service job; a job not found there
		// is cancelled directly on the system job.
		PrintServicePrintJob serviceJob = findServiceJob(printJob);
		if (serviceJob != null) {
			serviceJob.cancel();
		}
		else {
			printJob.cancel();
		}
	}
}
