/*
 * Holds process-wide state: print-job settings keyed by increasing integer ids, an extras Bundle,
 * and lazily created BonjourServiceHelper and AnalyticsTracker2 instances. Callers register a
 * PrinterSettingsLoader to get an id, fetch it with getPrintJob, and unregister it when done. At
 * startup the app creates the analytics helper, initialises the remote config, runs the permission
 * check with that helper, and then installs LifecycleCallbacks.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.remoteconfig.UpdateManager;

/**
 * アプリケーションクラスです。
 */
public class PrintUtilApp extends Application {
	/**
	 * Resource ids returned by the static getters; as ints they read 0 until assigned.
	 */
	protected static int defaultTitleRes, appNameRes;
	/**
	 * Written by LifecycleCallbacks: true on activity creation and resume, false on pause.
	 */
	static boolean inForeground;

	/**
	 * デフォルトのアクティビティタイトルリソースの取得
	 */
	public static int getDefaultTitleRes() {
		return defaultTitleRes;
	}

	/**
	 * アクティビティのタイトルを設定
	 * @param activity アクティビティ
	 * @param titleRes 表示するタイトルのリソースID
	 */
	public static void setActivityTitle(final Activity activity, final int titleRes) {
		activity.setTitle(activity.getString(getAppNameRes()) + " " + activity.getString(titleRes));
	}

	/**
	 * アプリケーション名リソースの取得
	 */
	public static int getAppNameRes() {
		return appNameRes;
	}

	private final static String TAG = "PrintUtil.PrintUtilApp";

	/**
	 * 印刷ジョブモデル集合
	 */
	private Map printJobs = new HashMap();
	/**
	 * Ids start at 1 and only grow, so a real id never equals the 0 returned for null settings,
	 * and unregistered ids are not reused.
	 */
	private int nextJobId = 1;
	private Bundle extras;
	private BonjourServiceHelper bonjourHelper;
	private AnalyticsTracker2 printHelper = null;

	/**
	 * 印刷ジョブにIDをつけて保存します。<br/>
	 * @param printerSettings 設定データ
	 * @return 登録したID。引数がnullなら0
	 */
	public int registerPrintJob(PrinterSettingsLoader printerSettings) {
		if (printerSettings == null) {
			return 0;
		}
		int id = nextJobId;
		nextJobId += 1;

		// The id is also written into the settings' copyCount field, so the job carries its own
		// registry id.
		printerSettings.copyCount = id;
		printJobs.put(id, printerSettings);
		Log.i(TAG, "##### registerPrintJob: id=" + id);
		return id;
	}

	/**
	 * 登録済みの印刷ジョブを取得します。
	 * @param id 設定ID
	 * @return 印刷設定データ。なければnull
	 */
	public PrinterSettingsLoader getPrintJob(int id) {
		// Null for an id never registered or already unregistered.
		return (PrinterSettingsLoader)printJobs.get(id);
	}

	/**
	 * 追加データを設定します。
	 * @param extras 追加データ
	 */
	public void setExtras(final Bundle extras) {
		this.extras = extras;
	}

	/**
	 * 指定したIDの印刷ジョブを削除します。
	 * @param id 印刷ジョブID
	 */
	public void unregisterPrintJob(int id) {
		String comment;
		// Removing an unknown id changes nothing and only logs a not-found message.
		if (printJobs.remove(id) == null) {
			comment = "##### unregisterPrintJob: id=" + id + " not found !";
		} else {
			comment = "##### unregisterPrintJob: id=" + id;
		}
		Log.i(TAG, comment);
	}

	/** 印刷ジョブを生成します。 */
	public PrinterSettingsLoader createPrintJob() {
		return new PrinterSettingsLoader(this);
	}

	/**
	 * SourceFilePreferenceModel の印刷ジョブを生成します。
	 */
	public PrinterSettingsLoader createSourceFilePrintJob() {
		return new SourceFilePreferenceModel(this);
	}

	/**
	 * AnalyticsTracker の印刷ジョブを生成します。
	 */
	public PrinterSettingsLoader createAnalyticsPrintJob() {
		return new AnalyticsTracker(this);
	}

	/**
	 * レポート用のヘルパーを取得します。未生成なら生成します。
	 */
	public AnalyticsTracker2 getPrintHelper() {
		// Created on demand if onCreate has not set it yet.
		if (printHelper == null) {
			printHelper = new AnalyticsTracker2(this);
		}
		return printHelper;
	}

	/**
	 * 設定された追加データを返します。
	 */
	public Bundle getExtras() {
		return extras;
	}

	/**
	 * BonjourServiceHelper を取得します。未生成なら生成します。
	 */
	public BonjourServiceHelper getBonjourServiceHelper() {
		// Created on first request and shared afterwards.
		if (bonjourHelper == null) {
			bonjourHelper = new BonjourServiceHelper(this);
		}

		return bonjourHelper;
	}

	/**
	 * 登録済みの全印刷ジョブに対して refresh を呼びます。
	 */
	public void cancelAllPrintJobs() {
			// Calls refresh on each registered job; the registry entries stay in place.
			Collection<PrinterSettingsLoader> jobs = printJobs.values();
		for (PrinterSettingsLoader job : jobs) {
			job.refresh();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged: this=" + this);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate: this=" + this);
		super.onCreate();

		// Created first because verifyAndNotify below receives it.
		this.printHelper = new AnalyticsTracker2(this);

		// 起動時にリモート設定を初期化する
		UpdateManager.initRemoteConfig();

		PrintPermissionChecker.getInstance().verifyAndNotify(getApplicationContext(), printHelper);
		// The callbacks are installed after the permission check has been called, so activity
		// creation checks follow that call.
		this.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
	}

	@Override
	public void onLowMemory() {
		Log.i(TAG, "onLowMemory: this=" + this);
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.i(TAG, "onTerminate: this=" + this);
		super.onTerminate();
	}
}
