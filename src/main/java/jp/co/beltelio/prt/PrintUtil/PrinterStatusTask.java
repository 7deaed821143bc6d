/*
 * Background task that queries a network printer for its model name, toner list, status and
 * capabilities, then fills the owning activity's status screen. onPreExecute swaps every field for
 * a progress indicator, doInBackground runs fetchStatus, and onPostExecute runs updateViews on the
 * UI thread. fetchStatus keeps its results in fields and checks for cancellation between printer
 * queries, and any result it does not fetch keeps its default. The model name is also saved into
 * printerInfo.location so that a later failed fetch can fall back to it.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.printlib.Toner;
import jp.co.beltelio.printlib.Toner$ColorType;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.a.CapabilityManager;

// プリンター状態を取得するタスク
// 非同期でプリンター情報を取得する。
class PrinterStatusTask extends AsyncTask<Void, Void, Void> {
	
	// コンストラクタ
	PrinterStatusTask(StatusMonitorActivity activity,long requestId) {
		super();
		this.activity = activity;
		this.requestId = requestId;
		// The connection is built once from the activity's current printerInfo, so a different
		// printer needs a new task.
		printer = new OutputTargetNetworkPrinter(activity.printerInfo.name, activity.printerInfo.port, activity.printerInfo.host);
	}

	// プリンター状態を取得する。
	protected Void fetchStatus(Void... params) {
		boolean[] printerStatus;
		int hrPrinterStatus;
		int hrDeviceStatus;

		// モデル名を取得
		modelName = printer.getModelName();
		// An empty model name ends the fetch early, leaving toners null and the status and
		// capability labels at their unknown defaults.
		if (modelName.isEmpty()) {
			return null;
		}

		// モデル名を保存
		activity.printerInfo.location = modelName;
		activity.saveStatusPrinter(activity.printerInfo);
		// Cancellation is checked after each query, so a cancelled task stops before issuing the
		// next one.
		if (isCancelled()) {
			return null;
		}

		// トナーを取得
		toners = printer.getTonerList();
		if (isCancelled()) {
			return null;
		}

		// プリンタステータス取得
		printerStatus = printer.getHrPrinterDetectedErrorStatus();
		if (isCancelled()) {
			return null;
		}
		hrPrinterStatus = printer.getHrPrinterStatus();
		if (isCancelled()) {
			return null;
		}
		hrDeviceStatus = printer.getHrDeviceStatus();
		statusIcons = activity.resolveStatusIcon(printerStatus, hrPrinterStatus, hrDeviceStatus);
		if (isCancelled()) {
			return null;
		}

		// その他機器情報を取得
		CapabilityManager manager = new CapabilityManager(activity.getApplicationContext());
		PrintCapability capabilities = manager.getCapability(printer);
		// Null capabilities leave the color and direct-print labels at the unknown string.
		if (capabilities != null) {
			colorStatus = activity.getTypeLabel(capabilities.color);
			xdwStatus = activity.getDirectPrintLabel(capabilities.xdwDirect);

			// xdwDirectの値を保存
			activity.printerInfo.secondaryAddress = activity.getColorSupport(capabilities.xdwDirect);
			activity.saveStatusPrinter(activity.printerInfo);
		}
		return null;
	}

	// プリンタ状態をもとに画面を更新する。
	protected void updateViews(Void param) {
		// メインUIスレッドで実行される

		if (isCancelled()) {
			return;
		}

		// モデル名
		if (modelName.isEmpty()) {
			// The alert shows only after a failed fetch. The location saved by the last successful
			// fetch is used next, then the unknown string.
			activity.showUpdateFailedAlert();
			// モデル名保存から復帰
			modelName = activity.printerInfo.location;
			if (modelName.isEmpty()) {
				// それでもとれなかった場合代替文字列を使う
				modelName = activity.getString(R.string.act_status_msg_unknown);
			}
		}
		activity.modelNameText.setText(modelName);
		activity.modelNameText.setVisibility(View.VISIBLE);
		activity.modelNameProgress.setVisibility(View.GONE);

		// トナー残量
		if (toners == null || toners.isEmpty()) {
			// When the printer returned no toners, the activity's fallback list is shown instead.
			toners = activity.createTonerList();
		}
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The outer loop over tonerColors fixes the display order. Toners whose color is not in
		// that list are skipped, and two toners of the same color each get their own view.
		for (Toner$ColorType colorType : StatusMonitorActivity.tonerColors) {
			for (Toner toner : toners) {
				if (colorType == toner.colorType) {
					LinearLayout tonerLayout = (LinearLayout) inflater.inflate(R.layout.template_toner, null);
					TonerView view = (TonerView) tonerLayout.findViewById(R.id.template_toner_tonerview);
					view.setToner(toner.colorType, toner.tonerLevel);
					TextView levelText = (TextView) tonerLayout.findViewById(R.id.template_toner_leveltext);
					String color = activity.getColorName(toner.colorType);
					String status;
					switch (toner.tonerStatus) {
					case 1:
						// fall-thru
					case 0:
						// The level fraction is cast down, so 0.456 shows as 45%, not 46%.
						status = (int) (toner.tonerLevel * 100) + "%";
						break;
					case -3:
						status = activity.getString(R.string.err_status_msg_at_least_one);
						break;
					default:
						status = activity.getString(R.string.act_status_msg_unknown);
						break;
					}
					String desc = color + " " + status;
					levelText.setText(status);
					// The description joins the color name and the status for screen readers,
					// since the visible text shows only the status.
					levelText.setContentDescription(desc);
					// Zero width with weight 1 splits the holder evenly among the toner views.
					activity.tonerHolder.addView(tonerLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
				}
			}
			activity.tonerHolder.setVisibility(View.VISIBLE);
			activity.tonerProgress.setVisibility(View.GONE);
		}
		activity.tonerHolder.setVisibility(View.VISIBLE);
		activity.tonerProgress.setVisibility(View.GONE);

		// 受付
		if (statusIcons[0] != IGNORE) {
			// Reached only when the first slot is not IGNORE; the status text from the second slot
			// below is set in every case.
			activity.statusIcon.setImageResource(statusIcons[0]);
			if (statusIcons[0] == R.drawable.printer_status_warning) {
				activity.statusIcon.setContentDescription(activity.getString(R.string.print_setting_status_warning_desc));
			} else if (statusIcons[0] == R.drawable.printer_status_error) {
				activity.statusIcon.setContentDescription(activity.getString(R.string.act_status_msg_unavailable));
			}
			activity.statusIcon.setVisibility(View.VISIBLE);
		}
		activity.statusText.setText(statusIcons[1]);
		activity.statusText.setVisibility(View.VISIBLE);
		activity.statusProgress.setVisibility(View.GONE);

		// カラー状態
		activity.typeText.setText(colorStatus);
		activity.typeText.setVisibility(View.VISIBLE);
		activity.typeProgress.setVisibility(View.GONE);

		// Xdwダイレクト印刷
		activity.directPrintText.setText(xdwStatus);
		activity.directPrintText.setVisibility(View.VISIBLE);
		activity.directPrintProgress.setVisibility(View.GONE);

		//再読み込みボタン
		activity.reloadButton.setVisibility(View.VISIBLE);

		// Hands requestId back to the activity through cancelTask once the screen is filled.
		activity.cancelTask(requestId);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return fetchStatus(params);
	}

	// キャンセルされたときに呼ばれる。
	// UIスレッドから呼ばれる。
	@Override
	protected void onCancelled() {
		// Asks the printer connection to abandon its current info acquisition.
		printer.cancelPrinterInfoAcquisition();
	}

	// 取得後にUIを構築する。
	@Override
	protected void onPostExecute(Void param){
		updateViews(param);
	}
	
	// 処理前にUIの状態を更新する。
	// UIスレッドから呼ばれる。
	 @Override
	protected void onPreExecute() {
		// モデル名
		activity.modelNameText.setVisibility(View.GONE);
		activity.modelNameProgress.setVisibility(View.VISIBLE);

		// トナー残量
		activity.tonerHolder.removeAllViews();
		// The holder's old toner views were just removed, so a reload does not add a second set.
		activity.tonerProgress.setVisibility(View.VISIBLE);
		activity.tonerHolder.setVisibility(View.GONE);

		// 受付
		activity.statusIcon.setVisibility(View.GONE);
		activity.statusText.setVisibility(View.GONE);
		activity.statusProgress.setVisibility(View.VISIBLE);

		// カラー状態
		activity.typeText.setVisibility(View.GONE);
		activity.typeProgress.setVisibility(View.VISIBLE);

		// Xdwダイレクト印刷
		activity.directPrintText.setVisibility(View.GONE);
		activity.directPrintProgress.setVisibility(View.VISIBLE);

		//再読み込みボタン
		activity.reloadButton.setVisibility(View.GONE);
	}
	
	// 実装フィールド
	final StatusMonitorActivity activity;
	// モデル名
	private String modelName = "";
	// トナー情報
	private List <Toner> toners = null;
	// 受付
	final private static int IGNORE = 0; // R.drawable.***に被らないように
	/**
	 * These defaults are shown when the fetch stops before the statuses are resolved: the error
	 * icon with the unknown text.
	 */
	private int[] statusIcons = {R.drawable.printer_status_error, R.string.act_status_msg_unknown};
	// カラー状態
	private int colorStatus = R.string.act_status_msg_unknown;
	// Xdwダイレクト印刷
	private int xdwStatus = R.string.act_status_msg_unknown;
	// リクエストID
	private long requestId;
	// プリンター接続
	private OutputTargetNetworkPrinter printer;
}
