/*
 * Previews scanned or camera-captured files (JPEG, PDF or DocuWorks) that arrive as a URI list in
 * the launching intent. From the options menu the user can add JPEGs to the media album, attach or
 * open the files in other apps, save them to the cloud or print them. onCreate derives the MIME
 * type from the first file's extension and hosts a preview fragment under a fixed tag. Every flow
 * finds that fragment by the tag. The saved flag is set by album inserts, shares and cloud
 * results, and it decides whether leaving a scan preview first asks for confirmation before the
 * scan folder is deleted. Chooser launches go through startChooser and come back in
 * onActivityResult.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.CSH.CloudServiceHubActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.AutoManualMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class ScanPreviewActivity extends AppCompatActivity implements ConnectionListener {
	private static final String TAG = "ScanPreviewActivity";
	public static String contentsUriKey = "KEY_PREVIEW_CONTENTS_URI";
	public static String cameraKey = "KEY_PREVIEW_CONTENTS_CAMERA";
	/**
	 * The three request codes tell results apart in onActivityResult: cloud save, clipping/rename,
	 * and the app chooser.
	 */
	int cloudRequestCode = 1111;
	int renameRequestCode = 1112;
	private int chooserRequestCode = 12321;
	/**
	 * Static, so it holds the path set by the most recent onCreate. It is the first image's path,
	 * and discardScanFile deletes its parent folder.
	 */
	private static String scanFilePath;
	private String fileExtension = "";
	private String mimeType;
	/**
	 * While false, leaving a scan preview (but not capture mode) shows the unsaved-file
	 * confirmation.
	 */
	private boolean saved = false;
	boolean needsRefresh = false;

	/**
	 * Set by notifyResult. Once true, shareContent and finishWithConfirmation skip the preview
	 * fragment and act directly.
	 */
	private boolean suppressDialog = false;

	private ArrayList imageUris;
	private boolean isCapture = false;
	/**
	 * clipMode, gradationEnabled and rotated are reported with the share event in
	 * recordShareTarget.
	 */
	AutoManualMode clipMode = AutoManualMode.None;
	boolean gradationEnabled = false;
	boolean rotated = false;
	ScanPreviewImageFragment scanFragment = null;
	/**
	 * Extras of the last chooser intent, merged back into the picked intent in onActivityResult
	 * and then cleared.
	 */
	private Bundle savedExtras = null;
	private Intent createViewIntent(ArrayList contentUri, String mimeType) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// setDataAndType replaces the previous data on each pass, so only the last URI ends up in
		// the view intent.
		for (Uri uri : (ArrayList<Uri>)contentUri) {
			i.setDataAndType(uri, mimeType);
		}
		return i;
	}

	private Intent createSendIntent(ArrayList contentUri, String mimeType, String subject) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		if (subject != null && subject.length() > 0)
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		i.setType(mimeType);
		// EXTRA_STREAM is overwritten on each pass, so a single ACTION_SEND carries the last URI.
		// Callers pass one URI here.
		for (Uri uri : (ArrayList<Uri>)contentUri) {
			Log.v(TAG, "intentForSend: " + uri);
			i.putExtra(Intent.EXTRA_STREAM, uri);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// The send intent is wrapped in a PICK_ACTIVITY intent. startChooser wraps it again, and
		// onActivityResult starts whichever intent comes back.
		Intent picker = new Intent("android.intent.action.PICK_ACTIVITY");
		picker.putExtra(Intent.EXTRA_INTENT, i);
		return picker;
	}

	private String buildInsertResultMessage(ArrayList contentUri) {
		String message = "";
		String suffix = "";
		if (contentUri != null && contentUri.size() > 0) {
			Integer completeCount = 0;
			AlbumResult result = AlbumResult.no_error;
			// Inserts in order and stops at the first failure. For example, with 3 images where
			// the second runs out of space, completeCount is 1 and the message is the no-space
			// text followed by the "1 of 3 registered" suffix.
			for (Uri cU : (ArrayList<Uri>)contentUri) {
				result = insertImage(cU);
				if(result != AlbumResult.no_error) {
					break;
				}
				completeCount++;
			}
			Integer imageCount = contentUri.size(); 
			Log.v(TAG, "onPostExecute(" + completeCount + " / " + imageCount + ", " + result +")");
			// 画像追加完了後にメディアスキャンを促す
			notifyMediaScanner();
			// Marked saved once at least one image was added, even after a partial failure, so
			// leaving the screen afterwards no longer asks for confirmation.
			if (completeCount > 0) {
				saved = true;
			}

			switch (result) {
			case no_error: {
				break;
			}
			case no_space_left_on_device: {
				int stringId = R.string.err_NoSpaceLeftOnDevice;
				message += getString(stringId);
				break;
			}
			case failed_to_add_to_album: {
				int stringId = R.string.err_WhileAddToAlbum;
				message += getString(stringId);
				break;
			}
			default: {
				break;
			}
			}
			if (completeCount < imageCount) {
				suffix = String.format(getString(R.string.fmt_ImageRegistered), completeCount, imageCount);
			}
			if (message.length() > 0 || suffix.length() > 0) {
				return message + suffix;
			}
		}
		// Null means nothing to report: the list was empty, or every image was added without
		// error.
		return null;
	}
	/**
	 * Adds the images to the album (on a worker thread) and shows the result message, if any.
	 */
	final void saveToAssociatedConnector(ArrayList contentUri) {
		// Results are shown with runOnUiThread because the dialog must be created on the main
		// thread.
		final String message = buildInsertResultMessage(contentUri);
		if (message != null) {
			runOnUiThread(() -> showError(message, "err_WhileAddToAlbum"));
		}
	}

	/**
	 * アルバムに画像追加
	 * @param aUri 添付画像
	 * @return アルバム追加の成否
	 */
	private AlbumResult insertImage(Uri aUri) {
		AlbumResult result = AlbumResult.no_error;
		Log.v(TAG, "Image will insert: " + aUri);
		// The URI is treated as a file path. Its name and length fill the new MediaStore row.
		File aFile = new File(aUri.getPath());

		// 画像処理
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, aFile.getName());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, aFile.getName());
		values.put(MediaStore.Images.Media.SIZE, aFile.length());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

		// 現在日時
		SimpleDateFormat sdf = new SimpleDateFormat(" yyyy/MM/dd HH:mm:ss");
		String desc = getString(R.string.smallTitle_scanPreview) + sdf.format(new Date());
		Log.v(TAG, "description: " + desc);

		values.put(MediaStore.Images.Media.DESCRIPTION, desc);

		long timeStamp = System.currentTimeMillis();
		// DATE_TAKEN is stored in milliseconds and DATE_ADDED in seconds, for example 12345678 ms
		// becomes 12345 s.
		long date = timeStamp / 1000;
		values.put(MediaStore.Images.Media.DATE_TAKEN, timeStamp);
		values.put(MediaStore.Images.Media.DATE_ADDED, date);
		
		ContentResolver contentResolver = getContentResolver();
		Uri imageContentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Log.v(TAG, "Newly created row: " + imageContentUri);

		// When insert returned null, there is no row to copy into or roll back.
		if (imageContentUri == null) {
			return AlbumResult.failed_to_add_to_album;
		}
		// A failed copy removes the half-made row, and any file behind it, through deleteImage.
		result = copyFileToUri(imageContentUri, aFile);
		if (result != AlbumResult.no_error) {
			deleteImage(imageContentUri);
		}
		if(result == AlbumResult.no_error && imageContentUri != null) {
			// After a successful copy, the row is read back only to log the file path MediaStore
			// gave it.
			Cursor c = getContentResolver().query(imageContentUri, null, null, null, null);
			c.moveToFirst();
			int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
			String filePath = c.getString(columnIndex);
			Log.v(TAG, "File path: " + filePath);
		}

		return result;
	}
	/**
	 * 画像をコピー
	 * @param contentUri コピー先
	 * @param file コピー元
	 * @return コピーの成否
	 */
	private AlbumResult copyFileToUri(Uri contentUri, File file) {
		AlbumResult result = AlbumResult.no_error;
		try {
			FileInputStream fin = new FileInputStream(file);
			OutputStream os = getContentResolver().openOutputStream(contentUri);

			int len = 0;
			byte[] buff = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1.
			while ((len = fin.read(buff)) != -1) {
				os.write(buff, 0, len);
			}
			fin.close();
			os.close();
		} catch (IOException e) {
        	// Any IOException during the copy is reported as no space left.
        	// buildInsertResultMessage turns this into the no-space message.
        	result = AlbumResult.no_space_left_on_device;
			Log.e(TAG, "Exception caught when writing image " + e);
			e.printStackTrace();
		}
		return result;
	}

	void startChooser(Intent chooser, CharSequence inChooserTitle) {
		if (chooser != null) {
			// Null is ignored. The extras are kept so the intent picked from the chooser can get
			// them back in onActivityResult.
			Intent finalChooser = Intent.createChooser(chooser, inChooserTitle);
			finalChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			savedExtras = finalChooser.getExtras();
			startActivityForResult(finalChooser, chooserRequestCode);
		}
	}

	/**
	 * エラーを表示
	 * @param message メッセージ
	 * @param code アナリティクス用コード
	 */
	private void showError(String message, String code) {
		PrintingHelper.showSimpleAlertDialog(this, null, message, code, true, null, null);
	}

	/**
	 * スキャン結果をヘルパーへ通知
	 */
	final void recordShareTarget(ShareTarget fileObject) {
		AnalyticsTracker2 helper = ((PrintUtilApp) getApplication()).getPrintHelper();

		// Capture mode reports the camera job with its rotation, gradation and clip settings. Scan
		// mode reports the store type, and reports rotation only for JPEG.
		if (isCapture) {
			helper.sendCameraScanJob(fileObject, this.rotated, this.gradationEnabled, this.clipMode);
		} else {
			helper.sendScanStoreType(fileObject);
			if (mimeType == "image/jpg") {
				helper.sendScanRotate(this.rotated);
			}
		}
	}

	/**
	 * 終了
	 */
	private void exitPreview(boolean toShowDialog) {
		boolean toShowConfirmation = false;
		// Only a scan preview that has not been saved needs confirmation. Capture mode never asks.
		if (!isCapture) {
			// スキャンプレビューの場合
			if (!saved) {
				// 文書ファイルが保存されていない状態で破棄しようとしたら確認ダイアログ表示
				toShowConfirmation = true;
			}
		}
		// 破棄確認
		if (!toShowConfirmation) {
			if (!isCapture) {
				// 保存済みなら
				discardScanFile();
				setResult(Activity.RESULT_OK);
				finishWithConfirmation();
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else {
			// 未保存
			int id = R.string.err_Scan_NoSave_Return;
			PrintingHelper.showSimpleAlertDialog(this, null, getString(id), "err_Scan_NoSave_Return", true, new ScanPreviewCancelListener(this), new ScanPreviewClickListener(this));
		}
	}

	/**
	 * JPEG判定
	 * @param mimeType MIMEタイプ
	 * @return JPEGならtrue
	 */
	private boolean isJpeg(String mimeType) {
		// Only the exact "image/jpg" string counts, which is the form onCreate assigns for both
		// .jpg and .jpeg.
		if (mimeType != null) {
			return mimeType.equals("image/jpg");
		}
		return false;
	}

	final boolean shareContent(ArrayList contentUri, CharSequence inChooserTitle) {
		Log.v(TAG, "inChooserTitle = " + inChooserTitle);
		if (contentUri != null && contentUri.size() > 0) {
			Intent chooser = null;
			// resolveContentUris converts the file URIs for sharing. Two or more use
			// ACTION_SEND_MULTIPLE, but only when shouldShowChooser finds an outside handler. One
			// URI uses ACTION_SEND.
			String safeMimeType = detectMimeType(contentUri);
			ArrayList resolvedContentUris = PrintingHelper.resolveContentUris(this, contentUri);
			if (resolvedContentUris.size() > 1) {
				if (shouldShowChooser(true)) {
					chooser = createSendMultipleIntent(resolvedContentUris, safeMimeType, getShareSubject(resolvedContentUris));
				}
			} else {
				chooser = createSendIntent(resolvedContentUris, safeMimeType, getShareSubject(resolvedContentUris));
			}

			if (chooser != null) {
				chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Fragment frag = getSupportFragmentManager().findFragmentByTag(
						"tag_fragment_scan_preview_image");
				// While the preview fragment exists and no result has suppressed dialogs, the
				// chooser waits for the fragment through runWhenReady. Otherwise it starts at
				// once.
				if (!suppressDialog && frag != null) {
					((ScanPreviewImageFragment) frag).runWhenReady(new ScanPreviewCallback(this, chooser,
							inChooserTitle));
				} else {
					startChooser(chooser, inChooserTitle);
				}
				// A share that was started or scheduled counts as saved, so exiting afterwards
				// skips the confirmation.
				saved = true;
			} else {
				// Reached when multiple URIs have no outside handler able to receive several
				// JPEGs.
				showError(getString(R.string.err_Scan_NoSupportedApp),
						"err_Scan_NoSupportedApp");
			}
		}
		// Always returns true, including for an empty or null list, which does nothing.
		return true;
	}

	private Intent createSendMultipleIntent(ArrayList contentUri,
			String mimeType, String subject) {
		Intent chooser = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		if (subject != null && subject.length() > 0)
			chooser.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		chooser.setType(mimeType);
		// The whole URI list goes into EXTRA_STREAM as one extra.
		chooser.putExtra(Intent.EXTRA_STREAM, contentUri);
		chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent picker = new Intent("android.intent.action.PICK_ACTIVITY");
		picker.putExtra(Intent.EXTRA_INTENT, chooser);
		return picker;
	}

	/**
	 * 添付ファイルを削除
	 * @param contentURI
	 */
	private void deleteImage(Uri contentURI) {
		Log.v(TAG, "Delete " + contentURI);
		// Reads the file path that MediaStore stored for the row, then looks the row up again by
		// that path to get its _ID.
		Cursor cursor = getContentResolver().query(contentURI, null, null, null,
				null);
		cursor.moveToFirst();
		int columnIndex = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		String fileName = cursor.getString(columnIndex);
		File file = new File(fileName);
		if (file.exists()) {
			final String[] selectionArgs = new String[] { fileName };
			final String condition = MediaStore.Images.Media.DATA + " = ?";
			final String[] projection = new String[] {
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA };
			final Cursor cur = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					condition, selectionArgs, null);

			if (cur.getCount() != 0) {
				cur.moveToFirst();
				long id = cur.getLong(cur
						.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				Uri uri = ContentUris.appendId(baseUri.buildUpon(), id).build();
				int deletedCount = getContentResolver().delete(uri, null, null);
				Log.v(TAG, deletedCount + " rows deleted, while delete \""
						+ uri + "\"");
			}

		}
		// The file on disk is removed separately, whether or not a matching row was found and
		// deleted.
		if (file.exists()) {
			boolean deleted = file.delete();
			if (deleted) {
				Log.v(TAG, file + " removed.");
			} else {
				Log.e(TAG, "Can't remove file " + file);
			}
		}
	}

	/**
	 * Androidフレームワークの共有機能で複数の添付ファイルを処理できるかを調べる
	 * @param contentUri 添付ファイルURI
	 * @return フレームワークの共有機能で複数の添付ファイルを処理できるかどうか true:複数のJPEGファイルを添付することができる false: できない
	 */
	private boolean canHandleJpegImages(ArrayList contentUri) {
		// Uses the same SEND_MULTIPLE shape as a real share, so the handler check matches what
		// would be launched.
		Intent createSendJpg = createSendMultipleIntent(contentUri, "image/jpg", null);
		return hasExternalHandler(createSendJpg);
	}

	/**
	 * 他アプリで開く
	 * @param contentUri 対象ファイルURI
	 * @param inChooserTitle Chooserのタイトル
	 * @return 常にtrue
	 */
	final boolean shareDocuments(ArrayList contentUri, CharSequence inChooserTitle) {
		if (contentUri != null && contentUri.size() > 0) {
			String mimeType = detectMimeType(contentUri);
			if (mimeType == null) {
				mimeType = this.mimeType;
			}
			ArrayList resolvedContentUris = PrintingHelper.resolveContentUris(this, contentUri);
			Intent chooser = null;
			// detectMimeType only returns the beltelio type, so the fujifilm type never matches
			// this test. A null MIME type falls back to the one chosen in onCreate.
			if (mimeType.equals("application/pdf") || mimeType.equals("application/vnd.beltelio.docuworks") || mimeType.equals("application/vnd.fujifilm.fb.docuworks")) {
				// PDF,XDWは他アプリ内で開けるかの確認
				Intent createView = createViewIntent(imageUris, mimeType);
				if (hasExternalHandler(createView)) {
					chooser = createViewIntent(resolvedContentUris, mimeType);
				}
			} else if (mimeType.equals("image/jpg")) {
				// JPEGは他アプリで複数JPEGが開けるかの確認
				if (resolvedContentUris.size() > 1) {
					if (shouldShowChooser(true)) {
						chooser = createSendMultipleIntent(resolvedContentUris, mimeType, null);
					}
				} else {
					chooser = createViewIntent(resolvedContentUris, mimeType);
				}
			}
			// Any other MIME type, or a failed handler check, leaves chooser null and shows the
			// no-supported-app error.
			if (chooser != null) {
				chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startChooser(chooser, inChooserTitle);
				saved = true;
			} else {
				/** Chooser起動対象アプリなし */
				showError(getString(R.string.err_Scan_NoSupportedApp), "err_Scan_NoSupportedApp");
			}
		}
		return true;
	}

	private boolean shouldShowChooser(boolean hasChooserBeenShown) {
		// Checks the field imageUris, not a passed list. With one image, or when the flag is
		// false, sharing is always allowed.
		if(hasChooserBeenShown && imageUris.size() > 1){
			return canHandleJpegImages(imageUris);
		}
		return true;
	}

	private String detectMimeType(ArrayList contentUri) {
		String result = null;
		// The last URI whose string ends in a known suffix decides the type. For example, a.jpg
		// then b.pdf gives "application/pdf". A list ending only in ".jpeg" or an unknown suffix
		// gives null.
		for (Uri uri : (ArrayList<Uri>)contentUri) {
			String strUri = uri.toString();
			if(strUri.endsWith("jpg")) {
				result = "image/jpg";
			}
			else if(strUri.endsWith("pdf")) {
				result = "application/pdf";
			}
			else if(strUri.endsWith("xdw")) {
				result = "application/vnd.beltelio.docuworks";
			}
		}
		return result;
	}

	private boolean hasExternalHandler (Intent chooser) {
		boolean hasExternalHandler = false;
		if (chooser != null) {
			PackageManager pm = getPackageManager();
			List<ResolveInfo> actList = pm.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
			// True when two or more activities resolve, or when exactly one resolves and it
			// belongs to another package. This app alone, or no match, gives false.
			if (actList.size() > 0) {
				if (actList.size() == 1) {
					for (ResolveInfo app : actList) {
						if (app.activityInfo.packageName.equals(getApplication().getPackageName())) {
							hasExternalHandler = false;
							break;
						}
						hasExternalHandler = true;
					}
				} else {
					hasExternalHandler = true;
				}
			}
		}
		return hasExternalHandler;
	}

	private String getShareSubject(ArrayList resolvedContentUris) {
		// Always empty, so the send intents never get a subject extra.
		String subject = "";
		return subject;
	}

	/**
	 * 写真ファイルをMediaScannerに登録する
	 * 
	 */
	private void notifyMediaScanner() {
		// From KitKat on, no broadcast is sent and this method does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent ig = new Intent(
					Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()));
			sendBroadcast(ig);
		}
	}

	/**
	 * 破棄処理
	 */
	final void discardScanFile() {
		if (scanFilePath != null) {
			File fileObject = new File(scanFilePath);
			// Deletes the whole folder that holds the first scanned file, not only that file.
			PrintingHelper.deleteRecursively(fileObject.getParentFile());
		}
		scanFragment.releaseResources();
	}

	/**
	 * 終了処理
	 */
	final void finishWithConfirmation() {
		Fragment frag = getSupportFragmentManager().findFragmentByTag(
				"tag_fragment_scan_preview_image");
		// The fragment's cancel flow runs first, with the canceling message, and the close
		// listener finishes afterwards. With no fragment, or dialogs suppressed, the activity
		// finishes at once.
		if (frag != null && !suppressDialog) {
			CharSequence inChooserTitle = getString(R.string.csh_msg_canceling);
			((ScanPreviewImageFragment) frag).runAfterCancel(
					new ScanPreviewCloseListener(this), inChooserTitle);
		} else {
			finish();
		}
	}

	@Override
	public void notifyResult(String title, String message, boolean updated) {
		// Any result from the connection marks dialogs as suppressed. Title, message and updated
		// are not used.
		suppressDialog = true;
	}

	@Override
	public void onStatusChanged(int newStatus) {
	}

	@Override
	public void onDismissed() {
	}

	@Override
	public void onPageChanged(int page) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == cloudRequestCode) {
			// The cloud screen's close result counts as saved.
			if (resultCode == CloudServiceHubActivity.RESULT_CLOSE) {
				this.saved = true;
			}
		} else if (requestCode == renameRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// After clipping, the cached images and thumbnails are cleared so the reload shows
				// the edited image.
				scanFragment.clearImageCache();
				scanFragment.clearThumbnails();
				clipMode = AutoManualMode.None;
				// Manual when the clipping screen reports a page-lift edit, Auto otherwise.
				if (data.getBooleanExtra(ClippingActivity.IS_PAGELIFT_EDITED_KEY, false) == true) {
					clipMode = AutoManualMode.Manual;
				} else {
					clipMode = AutoManualMode.Auto;
				}
	        	String resultPath = data.getStringExtra(ClippingActivity.TARGET_IMAGE_PATH_KEY);
	        	File targetFile = new File(resultPath);
	        	Uri oldUri = (Uri) imageUris.get(0);
	        	File newFile = new File(oldUri.getPath());
	        	// The clipped result replaces the first image's file at its original path, so the
	        	// URI list stays valid.
	        	targetFile.renameTo(newFile);
	        	
	    		scanFragment.reloadImage();
			}
		} else if (requestCode == chooserRequestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// The picked component is logged to analytics, then launched with the chooser's
				// saved extras.
				String className = data.getComponent().getClassName();
				String packageName = data.getComponent().getPackageName();
				AnalyticsTracker2 helper = ((PrintUtilApp)getApplication()).getPrintHelper();
				if(helper != null) {
					helper.sendDetailEvent("Shared App class", className);
					helper.sendDetailEvent("Shared App package", packageName);
				}
				if (savedExtras != null) {
					data.putExtras(savedExtras);
				}

				startActivity(data);
			}
			// Cleared after every chooser result, including cancels, so stale extras are never
			// reused.
			savedExtras = null;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_preview);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		// A missing or empty list, or a null first URI, finishes the activity before any view is
		// set up.
		imageUris = intent.getParcelableArrayListExtra(ScanPreviewActivity.contentsUriKey);
		isCapture = intent.getBooleanExtra(ScanPreviewActivity.cameraKey, false);

		if (imageUris != null && imageUris.size() > 0) {
			Uri uri = (Uri)imageUris.get(0);
			if (null != uri) {
				scanFilePath = uri.getPath();
			} else {
				// Without a path there is nothing to preview, so leave at once.
				this.finish();
				return;
			}
		} else {
			this.finish();
			return;
		}

		// Takes the text after the last dot. For example, "/x/scan/page.JPG" gives "JPG", which
		// matches the JPEG check regardless of case.
		fileExtension = scanFilePath.substring(scanFilePath.lastIndexOf(".") + 1);

		Bundle args = intent.getExtras();

		if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg")) {
			mimeType = "image/jpg";
			// The fragment receives source 6 for several JPEGs and 2 otherwise, together with the
			// URI list.
			if (imageUris.size() != 1) {
				args.putInt("bundle_key_document_source", 6);
			} else {
				args.putInt("bundle_key_document_source", 2);
			}
			args.putParcelableArrayList("bundle_key_image_list", imageUris);
		} else if (fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("xdw")) {
			if (fileExtension.equalsIgnoreCase("pdf")) {
				mimeType = "application/pdf";
			} else if (fileExtension.equalsIgnoreCase("xdw")) {
				mimeType = "application/vnd.beltelio.docuworks";
			}
			args.putInt("bundle_key_document_source", 2);
			args.putParcelableArrayList("bundle_key_image_list", imageUris);
		}
		// Reuses the fragment kept across recreation. A new one is added only on first creation.
		scanFragment = (ScanPreviewImageFragment) getSupportFragmentManager().findFragmentByTag("tag_fragment_scan_preview_image");
		if (scanFragment == null) {
			scanFragment = new ScanPreviewImageFragment();
			scanFragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.act_scanpreview_frg_imagecontainer, scanFragment, "tag_fragment_scan_preview_image");
			transaction.commit();
		}
		// Capture mode adds the gradation and clipping buttons, sharing one main-thread Handler
		// for their listeners.
		if (isCapture) {
			this.setTitle(getString(R.string.title_capture));
			scanFragment.setCaptureMode(true);
			final Handler handler = new Handler();
			final ImageButton gradationButton = (ImageButton) findViewById(R.id.btn_gradation);
			gradationButton.setVisibility(View.VISIBLE);
			gradationButton.setOnClickListener(new ColorCorrectionClickListener(this, handler));
			final LinearLayout saveButton = (LinearLayout) findViewById(R.id.btn_clippting);
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener(new ScanSaveClickListener(this, handler));
		} else {
			this.setTitle(getString(R.string.smallTitle_scanPreview));
			scanFragment.setCaptureMode(false);
		}
		// Only JPEG previews show the rotate button.
		if (mimeType.equalsIgnoreCase("image/jpg") == true) {
			final ImageButton rotationButton = (ImageButton) findViewById(R.id.btn_rotate_90);
			rotationButton.setVisibility(View.VISIBLE);
			rotationButton.setOnClickListener(new ScanRefreshListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 2, 0, R.string.item_Add_to_album);
		menu.add(0, 5, 0, R.string.scan_preview_save_to_cloud);
		// Several JPEGs combine mail and open-in into item 3, so item 4 does not exist in that
		// case.
		if (this.isJpeg(mimeType) == true && this.imageUris.size() > 1) {
			menu.add(0, 3, 0, getString(R.string.item_Attach_to_mail) + " / " + getString(R.string.item_Open_in));
		} else {
			menu.add(0, 3, 0, R.string.item_Attach_to_mail);
			menu.add(0, 4, 0, R.string.item_Open_in);
		}
		if (isCapture) {
			menu.add(0, 6, 0, R.string.item_print);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resources are released only when the activity is really finishing, not when it is
		// recreated for a configuration change.
		if (isFinishing() && scanFragment != null) {
			scanFragment.releaseResources();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the exit confirmation only when images were loaded.
		if (keyCode == KeyEvent.KEYCODE_BACK && imageUris != null && imageUris.size() > 0) {
			exitPreview(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		CharSequence title = item.getTitle();

		switch (id) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Items 2 to 6 run off the main thread in MenuActionTask while a non-cancelable
			// spinner is shown. The Handler lets the task post back to this looper.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.indicator_saving));
			dialog.setCanceledOnTouchOutside(false);
			PrintingHelper.setAutoOrientation(this, true);
			final Handler handler = new Handler(Looper.myLooper());
			new Thread(new MenuActionTask(this, id, title, handler, dialog))
					.start();
			dialog.show();
			break;
		case android.R.id.home: {
			exitPreview(true);
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isJpeg = this.isJpeg(mimeType);
		// For non-JPEG files shouldShowChooser returns true, so only multi-JPEG previews can
		// disable sharing.
		boolean chooser = shouldShowChooser(isJpeg);
		boolean useExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		MenuItem itemAddToAlbum = menu.findItem(2);
		if (itemAddToAlbum != null) {
			// Add-to-album is shown only for JPEG, and enabled only while external storage is
			// mounted.
			itemAddToAlbum.setVisible(isJpeg);
			itemAddToAlbum.setEnabled(useExternalStorage);
		}

		MenuItem itemAttachToMail = menu.findItem(3);
		if (itemAttachToMail != null) {
			// Mail, open-in and cloud save need both mounted storage and an outside handler for
			// multiple JPEGs.
			itemAttachToMail.setEnabled(useExternalStorage && chooser);
		}

		MenuItem itemOpenIn = menu.findItem(4);
		if (itemOpenIn != null) {
			itemOpenIn.setEnabled(useExternalStorage && chooser);
		}
		
		MenuItem itemSaveToStorage = menu.findItem(5);
		if (itemSaveToStorage != null) {
			itemSaveToStorage.setEnabled(useExternalStorage && chooser);
		}
		
		MenuItem menuPrint = menu.findItem(6);
		if (menuPrint != null) {
			// Print needs only mounted storage.
			menuPrint.setEnabled(useExternalStorage);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending refresh is applied once and then cleared.
		if (needsRefresh) {
			Fragment frag = getSupportFragmentManager().findFragmentByTag(
					"tag_fragment_scan_preview_image");
			if (frag != null) {
				((ScanPreviewImageFragment) frag).refreshImages();
			}
			needsRefresh = false;
		}
		final ImageButton button = (ImageButton) findViewById(R.id.btn_gradation);
		int str = R.string.btn_title_correction_off;
		// The gradation button's icon and description follow the fragment's color-correction state
		// on every resume, even when the button is hidden.
		if (scanFragment.isColorCorrectionOn()) {
			button.setImageResource(R.drawable.color_correction_on);
			str = R.string.btn_title_correction_on;
		} else {
			button.setImageResource(R.drawable.color_correction_off);
		}
		button.setContentDescription(getString(str));
	}
}
