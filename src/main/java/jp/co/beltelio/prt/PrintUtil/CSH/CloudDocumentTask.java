/*
 * Runs off the UI thread to download one cloud document into the activity's external cache and,
 * unless the user canceled, open it in the document print screen. Whatever the outcome, it first
 * posts an empty message to the handler it was given, and that message closes the progress dialog.
 * Failures are then forwarded to the activity's own handler as arg1 message codes, with the error
 * text in obj where there is one.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.PrintSettingActivity;
import jp.co.beltelio.prt.PrintUtil.PrintActivityForDoc;
import jp.co.beltelio.prt.PrintUtil.PrintError;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;

class CloudDocumentTask implements Runnable
{
	final CloudServiceHubActivity activity;
	final String sourcePath;
	final String sourceName;
	final String fileName;
	final Handler handler;

	CloudDocumentTask(CloudServiceHubActivity parent, String path, String service, String docName, Handler parentHandler)
	{
		activity = parent;
		this.sourcePath = path;
		this.sourceName = service;
		this.fileName = docName;
		this.handler = parentHandler;
	}

	@Override
	public void run()
	{
		try
		{
			// Blocks the worker thread until the download returns a file or throws.
			File path = activity.cloudService.downloadFile(sourcePath, sourceName, activity.getExternalCacheDir(), fileName);

			// ダイアログを閉じる
			handler.sendMessage(Message.obtain());

			if (!activity.cancelRequested)
			{
				// A null path opens nothing and reports no error.
				if (path != null)
				{
					Intent intent = new Intent(activity, PrintActivityForDoc.class);

					Uri fileUri = Uri.fromFile(path);
					intent.putExtra(PrintSettingActivity.documentSourceKey, activity.sourceMode);
					intent.putExtra(PrintSettingActivity.documentLocationKey, PrintSource.Cloud);
					intent.setAction(Intent.ACTION_SEND);
					// The MIME type comes from the name's extension: report.pdf gets
					// application/pdf, report.xdw and report.xbd get the two vendor types, and any
					// other extension leaves the type unset.
					if (fileName.endsWith(".pdf")) intent.setType("application/pdf");
					else if (fileName.endsWith(".xdw")) intent.setType("application/vnd.beltelio.docuworks");
					else if (fileName.endsWith(".xbd")) intent.setType("application/vnd.beltelio.docuworks.binder");
					intent.putExtra(Intent.EXTRA_STREAM, fileUri);
					activity.startActivity(intent);
				}
			}
			else
			{
				// The cancel flag is consumed here and reset, so the next download starts without
				// it.
				activity.cancelRequested = false;
			}
		}
		catch(PrintError e)
		{
			// ダイアログを閉じる
			handler.sendMessage(Message.obtain());

			Message msg = new Message();

			Log.e(activity.TAG, "Cloud access error.");
			msg.arg1 = activity.MSG_ERROR;
			msg.obj = e.getMessage();
			activity.handler.sendMessage(msg);
		}
		catch(AuthException e)
		{
			// ダイアログを閉じる
			handler.sendMessage(Message.obtain());

			Message msg = new Message();
			int errorCode = e.getCode();
			// Codes -5 and -7 each map to their own certificate message with no text; every other
			// code logs its title and detail and is sent as a generic error.
			if (errorCode == -5)
			{
				msg.arg1 = activity.MSG_CERT_INVALID;
				activity.handler.sendMessage(msg);
			}
			else if (errorCode == -7)
			{
				msg.arg1 = activity.MSG_CERT_UPGRADE;
				activity.handler.sendMessage(msg);
			}
			else
			{
				Log.e(activity.TAG, "Certificate error.");
				String title = e.getTitle();
				String detail = e.getDetail();
				if (title != null) Log.e(activity.TAG, title);
				if (detail != null) Log.e(activity.TAG, detail);

				msg.arg1 = activity.MSG_ERROR;
				msg.obj = e.getMessage();
				activity.handler.sendMessage(msg);
			}
		}
	}
}
