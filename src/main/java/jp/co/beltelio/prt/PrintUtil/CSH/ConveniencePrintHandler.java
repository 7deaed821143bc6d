/*
 * Turns the step codes posted by the convenience-print task into UI. It shows a spinner while the
 * file converts, opens the print screen once a PDF is ready, and shows error and certificate
 * dialogs or finishes the activity. The spinner made at step one is kept in a field so later steps
 * can close it, and each later step checks that the spinner exists and is still showing before
 * dismissing it. Messages are matched on arg1 against the activity's step values, and codes that
 * match none are ignored.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import jp.co.beltelio.prt.PrintUtil.CloudCertificateActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintSettingActivity;
import jp.co.beltelio.prt.PrintUtil.PrintActivityForDoc;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class ConveniencePrintHandler extends Handler
{
	final ConveniencePrintConvActivity activity;
	ProgressDialog progressDialog = null;

	ConveniencePrintHandler(ConveniencePrintConvActivity parent)
	{
		super();
		activity = parent;
	}

	@Override
	public void handleMessage(Message message)
	{
		if (message.arg1 == activity.stepOne)
		{
			// 変換中ダイアログ表示
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(activity.getString(R.string.csh_progress_convert));
			progressDialog.setCanceledOnTouchOutside(false);
			// A negative button appears only if one is set before the dialog is shown, so cancel
			// is registered here.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ConveniencePrintHandler.this.activity.getText(android.R.string.cancel), new EmptyClickListener(this));
			progressDialog.setOnShowListener(new CancelButtonSetupListener(this));

			// NFC dispatch stays registered while the spinner is up and is released when a
			// converted file arrives.
			activity.registerNfcDispatch();
			progressDialog.show();
		}
		else if (message.arg1 == activity.stepTwo)
		{
			activity.releaseNfcDispatch();
			// The print screen opens only while the spinner is still showing; if it is gone, the
			// converted file is not opened and the activity stays open.
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				Uri fileUri = Uri.parse((String)message.obj);
				Intent ii = new Intent(activity, PrintActivityForDoc.class);

				ii.setAction(Intent.ACTION_SEND);
				ii.setType("application/pdf");
				ii.putExtra(Intent.EXTRA_STREAM, fileUri);
				ii.putExtra(PrintSettingActivity.documentSourceKey, activity.fileType);
				ii.putExtra(PrintSettingActivity.documentLocationKey, activity.printJob);

				activity.startActivity(ii);
				activity.finish();
			}
		}
		else if (message.arg1 == activity.stepThree)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss()
				;
				// The error text is passed both as the message and as the detail argument.
				PrintingHelper.showSimpleAlertDialog(
						activity,
						activity.getString(R.string.err_title),
						(String)message.obj,
						(String)message.obj,
						true,
						new DismissFinishListener(this),
						null
						);
			}
		}
		else if (message.arg1 == activity.stepFour)
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			// The preference defaults to true, so the login notice keeps appearing until a stored
			// false turns it off. With the notice off, the handler checks the network and goes
			// straight to certificate login.
			boolean shouldDisplay = pref.getBoolean(activity.displayConfirmKey, true);

			if (shouldDisplay)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setMessage(R.string.csh_convenience_login_alert);
				builder.setPositiveButton(activity.getString(android.R.string.ok), new CertificateRetryListener(this, pref));
				builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
				builder.setCancelable(true);
				builder.setOnCancelListener(new CancelReleaseListener(this));

				AlertDialog dialog = builder.create();
				dialog.show();

				((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendMessageId("csh_convenience_login_alert");
			}
			else
			{
				// With no network, the spinner is closed and an error dialog is shown instead of
				// the login screen.
				if (!(new OAuthTokenManager(activity).isNetworkAvailable()))
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					activity.showErrorDialog(activity.getString(R.string.err_title), activity.getString(R.string.err_certificate_unknownHost), "err_certificate_unknownHost");
					return;
				}

				// 証明書認証画面表示
				Intent intent = new Intent(activity, CloudCertificateActivity.class);
				// The outcome comes back through the activity's result callback under
				// requestCodeCertificate.
				activity.startActivityForResult(intent, activity.requestCodeCertificate);
			}
		}
		else if (message.arg1 == activity.stepSix)
		{
			OAuthTokenManager oauthManager = new OAuthTokenManager(activity);

			// The task sends this step for code -7: tokens are cleared, the spinner is closed and
			// the invalid-certificate dialog is shown.
			oauthManager.clearTokens();
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss()
				;
			}
			activity.showInvalidCertificateDialog();
		}
		else if (message.arg1 == activity.stepFive
			  || message.arg1 == activity.stepSeven)
		{
			// 変換キャンセル、認証キャンセル
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// Conversion or login was canceled, so closing the spinner and finishing the activity
			// ends the flow.
			activity.finish();
		}
		else if (message.arg1 == activity.stepEight)
		{
			// 認証エラー
			if (progressDialog != null && progressDialog.isShowing())
			{
				// A login error only closes the spinner; the activity is left open.
				progressDialog.dismiss();
			}
		}
	}
}
