/*
 * Publishes printers to the Android print framework from three sources: the printer saved in
 * SelectPrinterInfo, printers found by the app-wide Bonjour ServiceDiscoverer, and a Wi-Fi Direct
 * peer reported by WifiP2pBased. onStartPrinterDiscovery adds the saved printer first, then starts
 * the Bonjour and Wi-Fi Direct searches, whose callbacks feed onDiscoveredPrintersChanged and
 * onWifiDirectPrintersChanged. Every path builds a PrinterId through
 * printService.generatePrinterId and skips any local id already in getPrinters(). Each added
 * printer gets the same fixed capabilities from setCapBuilderParam. onStopPrinterDiscovery undoes
 * the start by clearing and closing the discoverer and stopping Wi-Fi Direct.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.jmdns.ServiceInfo;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * 項  目 内  容<br>
 * 機能概要内　容　PrintDiscoverySessionをオーバーライドするクラス<br>
 * 特記事項内　容　なし<br>
 *  <br>
 *
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyPrintDiscoverySession extends PrinterDiscoverySession {

	/* 定数定義 */
	private static String TAG = "MyPrinterDescoverySession";
	public final static String PRINTER_ID_PREFIX = "jp.co.beltelio.prt.printutil.";
	/**
	 * Media size ids passed to PrintAttributes.MediaSize in setCapBuilderParam; they are public
	 * and not final, so outside code can change them before capabilities are built.
	 */
	public static String ID_A4 = "PU_A4";
	public static String ID_A3 = "PU_A3";
	public static String ID_A5 = "PU_A5";
	public static String ID_B4 = "PU_B4";
	public static String ID_B5 = "PU_B5";

	public static String ID_LETTER = "PU_Letter";
	public static String ID_LEGAL = "PU_Legal";
	public static String ID_LEDGER = "PU_Ledger";

	public static String ID_HAGAKI = "PU_Hagaki";

	/* メンバー変数 */
	private MyPrintService printService;
	/**
	 * Wi-Fi Direct helper whose callbacks are overridden in the constructor so that peer changes
	 * reach this session's printer list.
	 */
	private WifiP2pBased p2p;
	private Context context = null;

	public MyPrintDiscoverySession(MyPrintService MyPrintService) {
		printService = MyPrintService;
		// The application context is used for SelectPrinterInfo preferences and for the localized
		// media size labels.
		context = printService.getApplication().getApplicationContext();
		p2p = new WifiP2pBased(context) {
			@Override
			public void onChannelDisconnected() {
				super.onChannelDisconnected();
				setWifiDirectDevice(null, null, null);
			}

			@Override
			public void setWifiDirectDevice(String hostname, String address, String comment) {
				// The superclass call runs first, and then the reported host, address and comment
				// are turned into a printer entry.
				super.setWifiDirectDevice(hostname, address, comment);
				onWifiDirectPrintersChanged(hostname, address, comment);
			}
		};
		// init runs once here, while start and stop are called each time discovery starts and
		// stops.
		p2p.init();
	}
	
	/*
	 * (非 Javadoc)
	 * 印刷サービス(MyPrintService)を起動する印刷アプリ側が、各種印刷設定アプリケーションを
	 * 選択するとこのメソッドが呼び出されます。
	 * このメソッドでは現在ネットワーク上に存在しているすべてのプリンタのPrinterInfoを提供してください。
	 * PrinterInfoはPrinterIdと任意のプリンタの名前の他に機能の一覧(色、両面印刷対応、普通紙対応等)の
	 * フラグを含んでいます。
	 * PrinterIdを元に対象のプリンタがもつ能力を知ることができます。
	 * プリンタの名前はプリンタリストで表示されます。
	 * また、PrinterIdはこのメソッドが呼び出されたときだけでなく、後述する各種メソッドで指定されたプリンタが
	 * 本メソッドで提供されたものかチェックされます。
	 * 本メソッドでPrinterInfoとして提供された情報以外のPrinterIdは印刷時にエラーになります。
	 * 
	 * @param [in]:priorityList  コール関数：PrintManager.onPrinterStateChage
	 * 
	 * @see android.printservice.PrinterDiscoverySession.android.onStartPrinterDiscovery(List<PrinterId>)
	 */
	@Override
	public void onStartPrinterDiscovery(List<PrinterId> priorityList) {
		Log.d(TAG, "onStartPrinterDiscovery()");

		for (final PrinterId printerId : priorityList) {
			Log.d(TAG, "printerId:" + printerId.getLocalId());
		}//for

		/* SelectPrinterInfoから保存されたbonjour名またはIPを取得。 */
		String printerName = setPrinterName();
		String printerAddress = SelectPrinterInfo.getPrinterIPAddress(context);
		if (!TextUtils.isEmpty(printerName) && !TextUtils.isEmpty(printerAddress)) {
			// The saved port is passed as a string, the same form the Bonjour path builds with
			// Integer.toString.
			PrinterId printerId = printService.generatePrinterId(printerAddress, SelectPrinterInfo.getPrinterPortNoString(context));

			if (checkPrinterIdWithPrinterList(printerId)) {
				addPrinterToList(printerId, printerName);
			}//if

			// Caches the saved product name only once per PrinterId, so a later discovery does not
			// overwrite an existing entry.
			if (checkPrinterIdWithCache(printerId)) {
				String printerModelName = SelectPrinterInfo.getPrinterProductNameString(context);
				printService.cacheModelName(printerId, printerModelName);
			}//if
		}

		/* Bonjourプリンタ検索 */
		getServiceDiscoverer().setHandler(new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 0:
					onDiscoveredPrintersChanged();
					break;
				}
			}
		});
		// The handler is set before open, so results arriving right after opening already have a
		// receiver.
		getServiceDiscoverer().open();
		p2p.start();
	}//onStartPrinterDiscovery


	private String setPrinterName() {
		String printername = null;

		SelectPrinterInfo.Printer_SelectBy selectPrinter = SelectPrinterInfo.getPrefsPrinterSelectBy(context);		//プリンタを選択する方法

		switch(selectPrinter) {
		case By_Bonjour:			//Bonjour
		case By_NFC:
			printername = SelectPrinterInfo.getPrinterBonjour(context);
			break;

		case By_IPAddress:		//IPAddress
			if (SelectPrinterInfo.getPrinterIPAddress(context).length() > 0) {
				int port = SelectPrinterInfo.getPrinterPortNo(context);
				StringBuilder sb = new StringBuilder();
				sb.append(SelectPrinterInfo.getPrinterIPAddress(context));
				sb.append(" (").append(Integer.toString(port)).append(")");
				printername = sb.toString();
			}
			break;
		default:
			return printername;
		}

		return printername;
	}

	/**
	 * 見つかったプリンタ一覧を設定します。
	 */
	private void onDiscoveredPrintersChanged() {
		List<ServiceInfo> serviceList = getServiceDiscoverer().getServices();
		ServiceInfo service;
		String printerName = null;
		String printerAddress = null;

		// Walks the whole current service list on each message; entries already listed are
		// filtered by local id, so repeated scans add only new printers.
		for (int i=0; i<serviceList.size(); i++) {
			service = serviceList.get(i);

			printerName = service.getName();
			// Services whose address cannot be resolved are skipped, so they never appear in the
			// list.
			printerAddress = ServiceDiscoverer.getInetAddressRetried(service);
			int printerPort = ServiceDiscoverer.getPort(service);
			if (printerAddress != null) {
				PrinterId printerId = printService.generatePrinterId(printerAddress, Integer.toString(printerPort));

				if (checkPrinterIdWithPrinterList(printerId)) {
					addPrinterToList(printerId, printerName);
				}//if
			}
		}//for
	}

	/**
	 * WiFiDirectプリンタの一覧を設定します。
	 */
	private void onWifiDirectPrintersChanged(String hostname, String address, String comment) {
		if (address != null) {
			// Wi-Fi Direct printers are always registered on port 515, whatever port the device
			// reports.
			PrinterId printerId = printService.generatePrinterId(address, Integer.toString(515));

			if (checkPrinterIdWithPrinterList(printerId)) {
				addPrinterToList(printerId, hostname);
			}//if

			if (checkPrinterIdWithCache(printerId)) {
				//WiFiでプリンタが見つかったとき、printerModelNameCacheにプリンタのモデル名も追加します。
				String modelName = DeviceManager.getModelName(comment);
				printService.cacheModelName(printerId, modelName);
			}//if
		}//if
	}//private onWifiDirectPrintersChanged

	/**
	 * addPrintersで追加しようとするプリンターが重複しているかどうかをチェックする<br>
	 * 
	 * @return true  = 追加してもいい<br>
	 * 　　　 false = 追加してはダメ<br>
	 * 
	 */
	private boolean checkPrinterIdWithPrinterList(PrinterId printerId) {
		// Duplicates are judged by local id alone with a linear scan over the printers already
		// added to this session; returns true when no match is found.
		List<PrinterInfo> addedPrinters = getPrinters();
		boolean bRtn = true;

		/* 既にリストに入っている */
		for (int i = 0; i < addedPrinters.size(); i++) {
			PrinterInfo tmpPrinterInfo = addedPrinters.get(i);
			PrinterId tmpPrinterId = tmpPrinterInfo.getId();

			if (tmpPrinterId.getLocalId().equals(printerId.getLocalId())) {
				bRtn = false;		//追加してはダメ
				break;
			}
		}

		return bRtn;
	}//checkPrinterIdWithPrinterList


	/**
	 * addPrintersで追加しようとするプリンターのprinterIDがCacheにキャッシュされているかをチェックする<br>
	 * 
	 * @return true  = 追加してもいい<br>
	 * 　　　 false = 追加してはダメ<br>
	 * 
	 */
	private boolean checkPrinterIdWithCache(PrinterId printerId) {
		// Returns true only when printService has no model name cached for this id, so callers
		// cache a name at most once.
		boolean bRtn = true;

		if ( printService.isModelNameCached( printerId ) ) {
			bRtn = false;
		}
		return bRtn;
	}//checkPrinterIdWithCache


	/**
	 * プリンタ一覧にプリンタを追加します。<br>
	 * 
	 * @param [in]:   printerId         プリンタID<br>
	 * 　　　[in]:   strPrinterName    プリンタ名<br>
	 *
	 */
	 private void addPrinterToList(PrinterId printerId, String strPrinterName) {

		// Every printer gets identical capabilities; nothing here depends on the actual device.
		PrinterCapabilitiesInfo.Builder capBuilder = new PrinterCapabilitiesInfo.Builder(printerId);
		setCapBuilderParam(capBuilder);							//プリンタの機能設定

		// Status is always reported as idle, and the PrinterInfo is wrapped in a single-element
		// list because addPrinters takes a list.
		PrinterInfo.Builder builder = new PrinterInfo.Builder(printerId, strPrinterName, PrinterInfo.STATUS_IDLE);
		builder.setCapabilities(capBuilder.build());

		List<PrinterInfo> tmpPrinters = new ArrayList<PrinterInfo>();
		tmpPrinters.add(builder.build());							//プリンタ一覧にip,portを追加

		addPrinters(tmpPrinters);									//プリンタ一覧に追加

	}//addPrinterToList


	/**
	 * 状態追跡を開始するprinterIdをログに出力します。<br>
	 * 
	 * @param [in]:printerId  プリンタID<br>
	 * 
	 */
	@Override
	public void onStartPrinterStateTracking(PrinterId printerId) {
		Log.d(TAG, "onStartPrinterStateTracking printerID:" + printerId.getLocalId());
	}//onStartPrinterStateTracking


	@Override
	public void onStopPrinterDiscovery() {
		Log.d(TAG, "onStopPrinterDiscovery");

		// The service list lives in the app-wide discoverer, so clearing it here empties it for
		// every user of that instance.
		getServiceDiscoverer().getServices().clear();
		getServiceDiscoverer().close();
		// Detaches the handler installed in onStartPrinterDiscovery, after the discoverer is
		// closed.
		getServiceDiscoverer().setHandler(null);
		// Pairs with p2p.start in onStartPrinterDiscovery; p2p.init is not repeated.
		p2p.stop();
	}

	@Override
	public void onStopPrinterStateTracking(PrinterId printerId) {
		Log.d(TAG, "onStopPrinterStateTracking printerId:" + printerId.getLocalId());
	}

	@Override
	public void onValidatePrinters(List<PrinterId> printerIds) {
		Log.d(TAG, "onValidatePrinters.");
		for (final PrinterId printerId : printerIds) {
			Log.d(TAG, "printerID:" + printerId.getLocalId());
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
	}


	/**
	 * プリンタの機能設定<br>
	 * 
	 * @param [in]:capBuilder PrinterCapabilitiesInfo<br>
	 * 
	 * 印刷設定用の機能を設定する
	 * 動的に変更するなら、選択されたプリンタの機能によって変える<br>
	 * PrinterInfo.setCapabilitiesの追加で一緒に調整する(同じの機能は同じの範囲均等)<br>
	 * 用紙サイズの範囲設定		addMediaSize<br>
	 * 解像度設定				addResolution<br>
	 * 既定色(カラー/モノクロ)設定	setColorModes<br>(この値に対応しないなら、バックエンドアプリにエラーで返答する)<br>
	 * 
	 */
	private void setCapBuilderParam(PrinterCapabilitiesInfo.Builder capBuilder) {

		// Each size keeps the platform's width and height in mils but uses this class's id and a
		// localized label from resources.
		PrintAttributes.MediaSize A4size = new PrintAttributes.MediaSize(
				ID_A4,
				context.getString(R.string.act_printDiscoverySession_msg_a4),
				PrintAttributes.MediaSize.ISO_A4.getWidthMils(), PrintAttributes.MediaSize.ISO_A4.getHeightMils());

		PrintAttributes.MediaSize A3size = new PrintAttributes.MediaSize(
				ID_A3,
				context.getString(R.string.act_printDiscoverySession_msg_a3),
				PrintAttributes.MediaSize.ISO_A3.getWidthMils(), PrintAttributes.MediaSize.ISO_A3.getHeightMils());

		PrintAttributes.MediaSize A5size = new PrintAttributes.MediaSize(
				ID_A5,
				context.getString(R.string.act_printDiscoverySession_msg_a5),
				PrintAttributes.MediaSize.ISO_A5.getWidthMils(), PrintAttributes.MediaSize.ISO_A5.getHeightMils());

		PrintAttributes.MediaSize B4size = new PrintAttributes.MediaSize(
				ID_B4,
				context.getString(R.string.act_printDiscoverySession_msg_b4),
				PrintAttributes.MediaSize.ISO_B4.getWidthMils(), PrintAttributes.MediaSize.ISO_B4.getHeightMils());

		PrintAttributes.MediaSize B5size = new PrintAttributes.MediaSize(
				ID_B5,
				context.getString(R.string.act_printDiscoverySession_msg_b5),
				PrintAttributes.MediaSize.ISO_B5.getWidthMils(), PrintAttributes.MediaSize.ISO_B5.getHeightMils());

		/* ここからアメリカサイズ */
		PrintAttributes.MediaSize Lettersize = new PrintAttributes.MediaSize(
				ID_LETTER,
				context.getString(R.string.act_printDiscoverySession_msg_letter),
				PrintAttributes.MediaSize.NA_LETTER.getWidthMils(), PrintAttributes.MediaSize.NA_LETTER.getHeightMils());

		PrintAttributes.MediaSize Legal =  new PrintAttributes.MediaSize(
				ID_LEGAL,
				context.getString(R.string.act_printDiscoverySession_msg_legal),
				PrintAttributes.MediaSize.NA_LEGAL.getWidthMils(), PrintAttributes.MediaSize.NA_LEGAL.getHeightMils());

		PrintAttributes.MediaSize Ledger =  new PrintAttributes.MediaSize(
				ID_LEDGER,
				context.getString(R.string.act_printDiscoverySession_msg_ledger),
				PrintAttributes.MediaSize.NA_LEDGER.getWidthMils(), PrintAttributes.MediaSize.NA_LEDGER.getHeightMils());

		/* ここからハガキサイズ */
		PrintAttributes.MediaSize PostCard = new PrintAttributes.MediaSize(
				ID_HAGAKI,
				context.getString(R.string.act_printDiscoverySession_msg_hagaki),
				PrintAttributes.MediaSize.JPN_HAGAKI.getWidthMils(), PrintAttributes.MediaSize.JPN_HAGAKI.getHeightMils());

		// A4 is the only size flagged as default; the other eight sizes are offered as choices.
		capBuilder.addMediaSize(A4size, true);
		capBuilder.addMediaSize(A3size, false);
		capBuilder.addMediaSize(A5size, false);
		capBuilder.addMediaSize(B4size, false);
		capBuilder.addMediaSize(B5size, false);

		capBuilder.addMediaSize(Lettersize, false);
		capBuilder.addMediaSize(Legal, false);
		capBuilder.addMediaSize(Ledger, false);

		capBuilder.addMediaSize(PostCard, false);

		// A single 300 by 300 dpi resolution is offered, and it is the default.
		capBuilder.addResolution(new PrintAttributes.Resolution("Default", "default resolution",
				300, 300), true);

		// The first argument is a bitmask of supported modes, here color and monochrome, and the
		// second picks color as the default.
		capBuilder.setColorModes(PrintAttributes.COLOR_MODE_COLOR | PrintAttributes.COLOR_MODE_MONOCHROME,
								 PrintAttributes.COLOR_MODE_COLOR);
	}//setCapBuilderParam

	private ServiceDiscoverer getServiceDiscoverer() {
		// The discoverer is owned by the application, which must be a PrintUtilApp, so its state
		// outlives this session.
		return ((PrintUtilApp) printService.getApplication()).getServiceDiscoverer();
	}

}//MyPrinterDiscoverySession
