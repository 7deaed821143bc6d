/*
 * Runs the whole convenience-print job on a worker thread and reports each stage to the activity's
 * handler as a step code in arg1. It first posts the spinner step, then tries to get an access
 * token from a stored refresh token. If login is needed, it asks the handler for certificate login
 * and blocks on the activity's operation lock. After that wait, the activity's result state
 * decides between converting the file to PDF and handing it on, or sending a cancel or error step.
 * Every failure path sends a detail event through the app's print helper before its step.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintError;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;

class ConveniencePrintTask implements Runnable
{
	final ConveniencePrintConvActivity activity;
	final Uri uri;
	final String displayName;

	ConveniencePrintTask(ConveniencePrintConvActivity parent, Uri target, String filename)
	{
		activity = parent;
		uri = target;
		displayName = filename;
	}

	@Override
	public void run()
	{
		try
		{
			Message msg = new Message();

			msg.arg1 = activity.stepOne;
			activity.handler.sendMessage(msg);

			OAuthTokenManager oauthManager = new OAuthTokenManager(activity);

			// Login is needed when there is no refresh token, or when the refresh fails with code
			// -5; any other refresh failure carries on without login.
			boolean needsLogin = true;

			// AccessToken取得
			if (oauthManager.hasRefreshToken())
			{
				try
				{
					// リフレッシュトークンで取得
					oauthManager.refreshAccessToken();
					needsLogin = false;
				}
				catch(AuthException e)
				{
					// 401以外はそのまま続行
					if (e.getCode() != -5)
					{
						needsLogin = false;
					}
				}
			}

			if (needsLogin)
			{
				// 証明書認証画面表示を依頼
				msg = new Message();
				msg.arg1 = activity.stepFour;
				activity.handler.sendMessage(msg);

				// 認証画面終了待ち
				activity.operationLock.acquire();
			}

			// The acquire-then-release pair blocks until the lock can be taken and gives it
			// straight back, so resultState is read only after that wait.
			activity.operationLock.acquire();
			activity.operationLock.release();

			// stateReady leads to conversion, stateCancelled to step seven, and any other state to
			// step eight.
			if (activity.resultState == activity.stateReady)
			{
				msg = new Message();

				// 取得できたのでファイル変換
				File workFile;
				// A file URI is used in place and a content URI is first copied into the cache
				// under the display name; any other scheme throws FileNotFoundException, which
				// ends as an error step.
				if (uri.getScheme().equalsIgnoreCase("file"))
				{
					workFile = new File(uri.getPath());
				}
				else if (uri.getScheme().equalsIgnoreCase("content"))
				{
					workFile = PrintingHelper.copyUriToCacheDir(activity, uri, displayName);
				}
				else
				{
					((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", "Uri scheme is not supported.");
					throw new FileNotFoundException("Uri scheme is not supported.");
				}

				// convert
				if (activity.cancelRequested)
				{
					((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", "MESSAGE_CONVERT_CANCELED");

					Log.d(activity.logTag, "convert canceled.");
					// Cancel is checked both before and after conversion, so a cancel that arrives
					// while converting still drops the result.
					msg.arg1 = activity.stepFive;
					activity.handler.sendMessage(msg);
					return;
				}

				File cacheDir = activity.getExternalCacheDir();

				// Keeps the base name and replaces the last extension, so memo.docx gives
				// memo.pdf. A name with no dot makes substring throw, which the generic catch
				// turns into an error step.
				String workName = workFile.getName().substring(0, workFile.getName().lastIndexOf(".")) + ".pdf";

				if (activity.converter == null)
				{
					((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", "mCsbman is null.");
					// Thrown so that the generic catch below sends it as an error step carrying
					// this text.
					throw new Exception(activity.getString(R.string.err_unexpected_error));
				}

				File pdfFile = activity.converter.convertFile(workFile, cacheDir, workName);

				if (activity.cancelRequested)
				{
					((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", "MESSAGE_CONVERT_CANCELED");

					Log.d(activity.logTag, "convert canceled.");
					msg.arg1 = activity.stepFive;
					activity.handler.sendMessage(msg);
					return;
				}

				((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Success", activity.fileExtension.toLowerCase());

				msg.arg1 = activity.stepTwo;
				// The handler parses this string back into a URI for the print screen.
				msg.obj = "file://" + pdfFile.getPath();
				activity.handler.sendMessage(msg);
			}
			else if (activity.resultState == activity.stateCancelled)
			{
				// 認証キャンセル
				((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", "STATUS_CERT_CANCELLED");

				msg = new Message();
				msg.arg1 = activity.stepSeven;
				activity.handler.sendMessage(msg);
			}
			else
			{
				// エラー発生
				((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", "STATUS_CERT_ERRORED");

				msg = new Message();
				msg.arg1 = activity.stepEight;
				activity.handler.sendMessage(msg);
			}
		}
		catch(PrintError e)
		{
			((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", e.toString());

			e.printStackTrace();
			Message msg = new Message();

			Log.e(activity.logTag, "Cloud access error.");
			msg.arg1 = activity.stepThree;
			msg.obj = e.getMessage();
			activity.handler.sendMessage(msg);
		}
		catch(AuthException e)
		{
			((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", e.toString());

			e.printStackTrace();
			Message msg = new Message();
			int errorCode = e.getCode();
			// Code -5 is sent as the login step and -7 as the invalid-certificate step; any other
			// code logs its title and detail and shows its message as an error.
			if (errorCode == -5)
			{
				msg.arg1 = activity.stepFour;
				activity.handler.sendMessage(msg);
			}
			else if (errorCode == -7)
			{
				msg.arg1 = activity.stepSix;
				activity.handler.sendMessage(msg);
			}
			else
			{
				Log.e(activity.logTag, "Certificate error.");
				String title = e.getTitle();
				String detail = e.getDetail();
				if (title != null) Log.e(activity.logTag, title);
				if (detail != null) Log.e(activity.logTag, detail);

				msg.arg1 = activity.stepThree;
				msg.obj = e.getMessage();
				activity.handler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			((PrintUtilApp)(activity.getApplication())).getPrintHelper().sendDetailEvent("ConveniencePrint - Fail", e.toString());

			e.printStackTrace();
			Message msg = new Message();
			// Any other exception becomes the error-dialog step, with its message as the text.
			msg.arg1 = activity.stepThree;
			msg.obj = e.getMessage();
			activity.handler.sendMessage(msg);
		}
	}
}
