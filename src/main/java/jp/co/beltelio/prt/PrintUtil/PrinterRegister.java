/*
 * Registers a printer by sending asynchronous SNMP GET requests to the given address with the
 * "public" community: one each for the model description (skipped when a model name is supplied),
 * the system object ID, the PDF capability and the XDW capability. Each reply is stored in its own
 * field, and every completion callback calls registerOnPreference. That method saves the printer
 * settings only once all four fields are non-null, then calls onRegisterCompleted, which
 * subclasses can override. showProgress and dissmissProgress manage one spinner dialog, separate
 * from the request flow.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.SelectPrinterInfo.Direct_Print_Supported;
import jp.co.beltelio.prt.PrintUtil.SelectPrinterInfo.Printer_SelectBy;

import org.snmp4j.smi.VariableBinding;

public class PrinterRegister {

	protected Context mContext;
	private ProgressDialog progressDialog = null;// プログレスダイアログ
	/**
	 * Null means the model name is still pending; an empty string means a reply arrived with no
	 * bindings.
	 */
	private String mModelName = null;
	/**
	 * Stays null until the PDF capability reply has been parsed.
	 */
	private Direct_Print_Supported mPdfDirect = null;
	private Direct_Print_Supported mXdwDirect = null;
	private String mSysOid = null;

	public PrinterRegister(Context context) {
		mContext = context;
	}

	// SNMPでプリンタの情報を取得する
	public void startSnmp(final Printer_SelectBy selectBy,
			final String ipAddress, final String port, final String queue,
			final int protocolNum) {
		// A null model name makes the overload below query it over SNMP.
		startSnmp(selectBy, ipAddress, port, queue, protocolNum, null);
	}

	public void startSnmp(final Printer_SelectBy selectBy,
			final String ipAddress, final String port, final String queue,
			final int protocolNum, final String modelName) {

		mPdfDirect = mXdwDirect = null;
		mSysOid = null;

		// Any non-null name, even an empty one, is stored directly and no sysDescr request is
		// sent, so registration then waits for only three replies.
		if (modelName != null) {
			mModelName = modelName;
		} else {
			mModelName = null;
			// ModelNameの取得
			startGetSysDescrTask(selectBy, ipAddress, port, queue, protocolNum);
		}

		// SysOidの取得
		startGetSysOidTask(selectBy, ipAddress, port, queue, protocolNum);

		// PDF対応状況取得
		startGetPdfCapTask(selectBy, ipAddress, port, queue, protocolNum);

		// XDW対応状況取得
		startGetXdwCapTask(selectBy, ipAddress, port, queue, protocolNum);
	}

	/**
	 * プリンタ機種情報を非同期で取得する
	 * 
	 * @param ipAddress
	 *            IPアドレス
	 * @param selectBy
	 *            プリンタの選択方法
	 */
	private void startGetSysDescrTask(final Printer_SelectBy selectBy,
			final String ipAddress, final String port, final String queue,
			final int protocolNum) {

		AsyncGetSnmpRequest sysDescTask = new AsyncGetSnmpRequest(
				new AsyncGetSnmpRequest.SnmpCompleteListener() {
					@Override
					public void onGetStrArrayCompleted(
							ArrayList<VariableBinding> result) {
						// プリンターと通信し、ModelNameを取得する
						if (result.size() != 0) {
							// Only the first binding's value text is used, and
							// DeviceManager.getModelName derives the model name from it.
							mModelName = DeviceManager.getModelName(result.get(
									0).getVariable().toString());
						} else {
							// An empty string, not null, marks the reply as received, so
							// registerOnPreference can still go ahead when the printer returns
							// nothing.
							mModelName = "";
						}

						registerOnPreference(selectBy, ipAddress, port, queue,
								protocolNum);
					}
				});
		// The parameters are address, OID and community, in that order; 1.3.6.1.2.1.1.1 is the
		// standard MIB-II sysDescr object.
		String param[] = { ipAddress, "1.3.6.1.2.1.1.1", "public" };
		sysDescTask.execute(param);
	}

	/**
	 * プリンタsysOidを非同期で取得する
	 * 
	 * @param ipAddress
	 *            IPアドレス
	 * @param selectBy
	 *            プリンタの選択方法
	 */
	private void startGetSysOidTask(final Printer_SelectBy selectBy,
			final String ipAddress, final String port, final String queue,
			final int protocolNum) {

		AsyncGetSnmpRequest sysOidTask = new AsyncGetSnmpRequest(
				new AsyncGetSnmpRequest.SnmpCompleteListener() {
					@Override
					public void onGetStrArrayCompleted(
							ArrayList<VariableBinding> result) {
						// プリンターと通信し、sysOidを取得する
						if (result.size() != 0) {
							// The object ID is kept as the variable's text form, with no further
							// parsing.
							mSysOid = result.get(0).getVariable().toString();
						} else {
							mSysOid = "";
						}

						Log.d("test", "sysOid : " + mSysOid);

						registerOnPreference(selectBy, ipAddress, port, queue,
								protocolNum);
					}
				});
		// 1.3.6.1.2.1.1.2 is the standard MIB-II sysObjectID object.
		String param[] = { ipAddress, "1.3.6.1.2.1.1.2", "public" };
		sysOidTask.execute(param);
	}

	/**
	 * プリンタのPDF言語対応状況を非同期で取得する. SNMP
	 * PrtInterpreterLangFamilyを使用する
	 * 
	 * @param ipAddress
	 *            IPアドレス
	 * @param selectBy
	 *            プリンタの選択方法
	 */
	private void startGetPdfCapTask(final Printer_SelectBy selectBy,
			final String ipAddress, final String port, final String queue,
			final int protocolNum) {

		AsyncGetSnmpRequest interpreterLangFamilyTask = new AsyncGetSnmpRequest(
				new AsyncGetSnmpRequest.SnmpCompleteListener() {
					@Override
					public void onGetStrArrayCompleted(
							ArrayList<VariableBinding> result) {
						// The whole binding list goes to the parser; if it returned null,
						// registerOnPreference would keep returning false and nothing would be
						// saved.
						mPdfDirect = SnmpManager.parsePdfDirectCap(result);

						registerOnPreference(selectBy, ipAddress, port, queue,
								protocolNum);

					}
				});
		String param[] = { ipAddress, "1.3.6.1.2.1.43.15.1.1.2", "public" };
		interpreterLangFamilyTask.execute(param);
	}

	/**
	 * プリンタのXDW言語対応状況を非同期で取得する. SNMP
	 * PrtInterpreterDescriptionを使用する
	 * 
	 * @param ipAddress
	 *            IPアドレス
	 * @param selectBy
	 *            プリンタの選択方法
	 */
	private void startGetXdwCapTask(final Printer_SelectBy selectBy,
			final String ipAddress, final String port, final String queue,
			final int protocolNum) {

		AsyncGetSnmpRequest interpreterDescriptionTask = new AsyncGetSnmpRequest(
				new AsyncGetSnmpRequest.SnmpCompleteListener() {
					@Override
					public void onGetStrArrayCompleted(
							ArrayList<VariableBinding> result) {
						// The XDW capability comes from the interpreter description column rather
						// than the language family.
						mXdwDirect = SnmpManager.parseXdwDirectCap(result);

						registerOnPreference(selectBy, ipAddress, port, queue,
								protocolNum);

					}
				});
		String param[] = { ipAddress, "1.3.6.1.2.1.43.15.1.1.5", "public" };
		interpreterDescriptionTask.execute(param);
	}

	/**
	 * Replies can arrive in any order. Each callback calls this method, and normally only the call
	 * that finds all four values present does the saving.
	 */
	public boolean registerOnPreference(final Printer_SelectBy selectBy,
			final String ipAddress, final String port, final String queue,
			final int protocolNum) {

		// Returns false while any reply is still pending. startSnmp clears these fields, so a
		// value from an earlier run does not satisfy this check.
		if (mModelName == null || mSysOid == null || mPdfDirect == null
				|| mXdwDirect == null) {
			return false;
		}

		// モデル名を保存する
		SelectPrinterInfo.savePrinterInfo(mContext, selectBy, ipAddress, port,
				protocolNum, queue, mModelName, mSysOid);

		// PDFとXDWダイレクト対応状況を保存
		SelectPrinterInfo.savePdfDirectSupported(mPdfDirect, mContext);
		SelectPrinterInfo.saveXdwDirectSupported(mXdwDirect, mContext);

		// The only call site, and it is reached only after both save steps, so the argument is
		// always true here.
		onRegisterCompleted(true);

		return true;
	}

	public void onRegisterCompleted(boolean result) {
	}

	/**
	 * プログレスバー表示
	 */
	public void showProgress() {
		// The null check keeps repeated calls from stacking a second dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);// プログレスダイアログを生成
			// The user cannot dismiss the dialog, so the caller must call dissmissProgress to
			// close it.
			progressDialog.setCancelable(false);// キャンセル不可
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// グルグル回るタイプのインジケータ
			progressDialog.setMessage(mContext
					.getString(R.string.cmn_snmp_msg_connecting));
			progressDialog.show();// プログレスダイアログを表示
		}
	}

	/**
	 * プログレスバー消去
	 */
	public void dissmissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference lets the next showProgress call create a new dialog.
			progressDialog = null;
		}
	}
}
