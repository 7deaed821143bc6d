package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.beltelio.prt.PrintUtil.AcceptExtensionType;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.PrintPageRangesPreference;

/**
 * Static helpers shared by the screens, the print pipeline and the scan flow: message dialogs
 * (shown through {@link MessageDialogFragment}), permissions, network state, files and URIs,
 * reflection, bitmaps and preference summaries.
 */
public class PrintingHelper {
	private static final String TAG = "PrintingHelper";

	/** Tag of the one message dialog that is shown at a time. */
	private static final String ALERT_TAG = "alert_dialog";

	/** Preference keys of the Wi-Fi network that was in use when a printer answered. */
	private static final String KEY_SAVED_SSID = "saved_wifi_ssid";
	private static final String KEY_SAVED_BSSID = "saved_wifi_bssid";

	/** Results of {@link #checkPrintableFiles}: images only, one document, nothing printable. */
	private static final int FILES_IMAGES = 10;
	private static final int FILES_SINGLE_DOCUMENT = 11;
	private static final int FILES_UNSUPPORTED = -10;


	private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png"};
	private static final String[] DOCUMENT_EXTENSIONS = {"pdf", "xdw", "xbd"};
	private static final String[] OFFICE_EXTENSIONS = {"doc", "docx", "xls", "xlsx", "ppt", "pptx"};

	/** Click and dismiss handlers of the message dialog on screen (read by MessageDialogFragment). */
	public static DialogInterface.OnClickListener dialogPositiveListener = null;
	public static DialogInterface.OnClickListener dialogNegativeListener = null;
	public static DialogInterface.OnDismissListener dialogDismissListener = null;

	// ---------------------------------------------------------------- dialogs

	/**
	 * Shows a message dialog with an OK button, and a Cancel button when negListener is given.
	 * The key goes to analytics as the message id.
	 */
	public static DialogFragment showSimpleAlertDialog(Context context, String title, String message, String key,
			boolean cancelable, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
		return showDialog(context, title, message, key, null, null, cancelable, posListener, negListener, null);
	}

	/**
	 * Shows a message dialog; null button labels give OK and Cancel. The negative button shows only
	 * when negListener is given.
	 */
	public static DialogFragment createAlertDialog(Context context, String title, String message, String key,
			String posLabel, String negLabel, boolean cancelable,
			DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
		return showDialog(context, title, message, key, posLabel, negLabel, cancelable, posListener, negListener, null);
	}

	/** As {@link #createAlertDialog}; cancelable says whether back and outside touches close it. */
	public static DialogFragment createCancelableDialog(Context context, String title, String message, String key,
			String posLabel, String negLabel, boolean cancelable,
			DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
		return showDialog(context, title, message, key, posLabel, negLabel, cancelable, posListener, negListener, null);
	}

	/** As {@link #createAlertDialog}, and dismissListener hears every way the dialog closes. */
	public static DialogFragment createAlertDialogWithDismiss(Context context, String title, String message, String key,
			String posLabel, String negLabel, boolean cancelable,
			DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener,
			DialogInterface.OnDismissListener dismissListener) {
		return showDialog(context, title, message, key, posLabel, negLabel, cancelable, posListener, negListener, dismissListener);
	}

	private static DialogFragment showDialog(Context context, String title, String message, String key,
			String posLabel, String negLabel, boolean cancelable,
			DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener,
			DialogInterface.OnDismissListener dismissListener) {
		// The handlers go into static fields before the fragment is made, so each new dialog
		// replaces the handlers of the one before. They are set even when no activity is found and
		// nothing is shown.
		dialogPositiveListener = posListener;
		dialogNegativeListener = negListener;
		dialogDismissListener = dismissListener;

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("pos_btn_msg", posLabel);
		args.putString("neg_btn_msg", negLabel);
		args.putBoolean("cancelable", cancelable);
		DialogFragment fragment = new MessageDialogFragment();
		fragment.setArguments(args);
		fragment.setCancelable(cancelable);

		Activity activity = findActivity(context);
		if (activity == null) {
			Log.e(TAG, "no activity to show the dialog " + key);
			return fragment;
		}
		((PrintUtilApp) activity.getApplication()).getPrintHelper().sendMessageId(key);
		FragmentManager fm = activity.getFragmentManager();
		// Showing after the activity's state is saved, or on a destroyed manager, would throw, so
		// the dialog is quietly not shown then. The caller still gets the fragment back.
		if (!fm.isDestroyed() && !fm.isStateSaved()) {
			fragment.show(fm, ALERT_TAG);
		}
		return fragment;
	}

	/** Closes the message dialog that the activity shows, if any. */
	public static void dismissAlertDialog(Activity activity) {
		if (activity == null) return;
		FragmentManager fm = activity.getFragmentManager();
		android.app.Fragment prev = fm.findFragmentByTag(ALERT_TAG);
		if (prev instanceof DialogFragment) {
			((DialogFragment) prev).dismissAllowingStateLoss();
			// Runs the dismissal now, so a dialog shown right after this does not find the old one
			// under the same tag.
			fm.executePendingTransactions();
		}
	}

	/** Asks to turn Wi-Fi on; "Settings" opens the Wi-Fi settings. Not shown over another alert. */
	public static void showWifiRequestDialog(Activity activity) {
		Util.showWifiRequestDialog(activity);
	}

	/** Posts a notification with the app's icon. */
	public static void showNotification(Context context, String title, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) return;
		String channelId = context.getPackageName();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id is the package name and the title becomes its name, so all
			// notifications of the app share one channel.
			manager.createNotificationChannel(new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(title)
				.setContentText(message)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setSmallIcon(context.getApplicationInfo().icon)
				.setAutoCancel(true);
		// The id comes from the title, so a new notification with the same title replaces the one
		// on screen.
		manager.notify(title.hashCode(), builder.build());
	}

	private static Activity findActivity(Context context) {
		// Unwraps context wrappers until an activity turns up. The application context, or any
		// chain without an activity, gives null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) return (Activity) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	// ---------------------------------------------------------------- screen

	/** true lets the screen turn with the device again; false holds it as it is now. */
	public static void setAutoOrientation(Context context, boolean auto) {
		Activity activity = findActivity(context);
		if (activity == null) return;
		// The lock is the opposite of auto. A context with no activity behind it changes nothing.
		Util.setOrientationLock(activity, !auto);
	}

	public static int dpToPx(Context context, double dp) {
		return Util.dpToPixels(context, dp);
	}

	public static float dpToPxFloat(Context context, double dp) {
		return Util.dpToPixelsFloat(context, dp);
	}

	// ---------------------------------------------------------------- permissions

	public static boolean hasPermission(Context context, String permission) {
		return Util.hasPermission(context, permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/** true when the user refused the permission and asked not to be asked again. */
	public static boolean isNeverAskAgain(Activity activity, String permission) {
		return !hasPermission(activity, permission)
				&& !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	public static void logPermissionDenied(Activity activity, String permission) {
		Util.logPermissionDenied(activity, permission);
	}

	// ---------------------------------------------------------------- network

	public static boolean isWifiEnabled(Context context) {
		return Util.isWifiEnabled(context);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkAccessible(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isGpsEnabled(Context context) {
		return Util.isGpsEnabled(context);
	}

	/**
	 * Compares the Wi-Fi network in use with the one saved: 0 neither SSID nor BSSID is the same,
	 * 1 same SSID, 2 same BSSID, 3 both the same, 4 none saved. With save, the network in use is
	 * saved afterwards.
	 */
	public static int checkWifiNetwork(Context context, boolean save) {
		String ssid = null;
		String bssid = null;
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager == null ? null : manager.getConnectionInfo();
		if (info != null) {
			ssid = info.getSSID();
			bssid = info.getBSSID();
		}
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		String savedSsid = prefs.getString(KEY_SAVED_SSID, null);
		String savedBssid = prefs.getString(KEY_SAVED_BSSID, null);
		int result;
		if (savedSsid == null && savedBssid == null) {
			result = 4;
		} else {
			boolean sameSsid = savedSsid != null && savedSsid.equals(ssid);
			boolean sameBssid = savedBssid != null && savedBssid.equals(bssid);
			// The bits add up: same SSID counts 1 and same BSSID counts 2, so both give 3.
			result = (sameSsid ? 1 : 0) + (sameBssid ? 2 : 0);
		}
		// The saving comes after the comparison, so the result always compares with what the
		// previous call saved.
		if (save) {
			prefs.edit().putString(KEY_SAVED_SSID, ssid).putString(KEY_SAVED_BSSID, bssid).apply();
		}
		return result;
	}

	public static void clearSavedWifi(Context context) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(KEY_SAVED_SSID).remove(KEY_SAVED_BSSID).apply();
	}

	/** 4 for an IPv4 address, 6 for an IPv6 address, 0 for anything else. */
	public static int getIpVersion(String address) {
		if (address == null) return 0;
		if (address.matches("\\d{1,3}(\\.\\d{1,3}){3}")) return 4;
		// Besides hex digits and colons, letters, dots and '%' pass, so a zone suffix such as
		// "fe80::1%wlan0" counts as IPv6.
		if (address.contains(":") && address.matches("[0-9A-Fa-f:.%a-zA-Z]+")) return 6;
		return 0;
	}

	/** Tries a TCP connection within 5 seconds. */
	public static boolean isReachable(InetSocketAddress address) {
		return Util.isAddressReachable(address);
	}

	// ---------------------------------------------------------------- file types

	public static String getExtension(String fileName) {
		if (fileName == null) return "";
		int slash = fileName.lastIndexOf('/');
		int dot = fileName.lastIndexOf('.');
		// The dot must lie in the last path segment. "a.b/c" and "file." both give "".
		return dot > slash ? fileName.substring(dot + 1) : "";
	}

	private static boolean hasExtension(String ext, String[] list) {
		for (String e : list) {
			if (e.equalsIgnoreCase(ext)) return true;
		}
		return false;
	}

	/** By mime type when one is given, else by extension. */
	public static boolean isImageType(String mimeType, String ext) {
		// A mime type that is given wins over the extension, even when the two disagree.
		if (mimeType != null && !mimeType.isEmpty()) return mimeType.startsWith("image/");
		return hasExtension(ext, IMAGE_EXTENSIONS);
	}

	/** PDF, DocuWorks and Office documents, by mime type when one is given, else by extension. */
	public static boolean isDocumentType(String mimeType, String ext) {
		if (mimeType != null && !mimeType.isEmpty()) {
			DocumentType type = getMimeDocumentType(null, mimeType);
			// Unlike the document group of isInGroup, images do not count as documents here.
			return type != DocumentType.Image && type != DocumentType.Unknown;
		}
		return hasExtension(ext, DOCUMENT_EXTENSIONS) || hasExtension(ext, OFFICE_EXTENSIONS);
	}

	/** The document type by the file name's extension. */
	public static DocumentType getFileType(String path) {
		String ext = getExtension(path).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "jpg": case "jpeg": case "png":
			return DocumentType.Image;
		case "pdf":
			return DocumentType.PDF;
		case "xdw":
			return DocumentType.XDW;
		case "xbd":
			return DocumentType.XBD;
		case "doc": case "docx":
			return DocumentType.Word;
		case "xls": case "xlsx":
			return DocumentType.Excel;
		case "ppt": case "pptx":
			return DocumentType.PowerPoint;
		default:
			return DocumentType.Unknown;
		}
	}

	/** The document type by the extension of the URI's path. */
	public static DocumentType getDocumentType(Uri uri) {
		return uri == null ? DocumentType.Unknown : Util.fileTypeFromUri(uri);
	}

	public static DocumentType getMimeDocumentType(Context context, String mimeType) {
		if (mimeType == null) return DocumentType.Unknown;
		String mime = mimeType.toLowerCase(Locale.ROOT);
		if (mime.startsWith("image/")) return DocumentType.Image;
		switch (mime) {
		case "application/pdf":
			return DocumentType.PDF;
		case "application/vnd.beltelio.docuworks":
			return DocumentType.XDW;
		case "application/vnd.beltelio.docuworks.binder":
			return DocumentType.XBD;
		case "application/msword":
		case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
			return DocumentType.Word;
		case "application/vnd.ms-excel":
		case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
			return DocumentType.Excel;
		case "application/vnd.ms-powerpoint":
		case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
			return DocumentType.PowerPoint;
		default:
			return DocumentType.Unknown;
		}
	}

	/** By the content's mime type, then by the display name, then by the path. */
	public static DocumentType getDocumentTypeFromContext(Uri uri, Context context) {
		// The resolver may give no type; that maps to Unknown and falls through to the name and
		// then the path.
		DocumentType type = getMimeDocumentType(context, context.getContentResolver().getType(uri));
		if (type == DocumentType.Unknown) {
			type = getFileType(getUriDisplayName(context, uri));
		}
		if (type == DocumentType.Unknown) {
			type = getDocumentType(uri);
		}
		return type;
	}

	/** The file name with its extension changed to ".pdf". */
	public static String convertToPdf(Context context, String path) {
		if (path == null) return null;
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// Only the name is kept, without its directory. "dir/report.docx" gives "report.pdf", and
		// ".hidden" (dot at 0) gives ".hidden.pdf".
		return (dot > 0 ? name.substring(0, dot) : name) + ".pdf";
	}

	/** Whether the content an intent brings (data, stream or clip) is of the given group. */
	public static boolean isIntentSupported(Context context, Intent intent, SupportedFileType fileType) {
		List<Uri> uris = new ArrayList<Uri>();
		if (intent.getData() != null) uris.add(intent.getData());
		// Reading the extras unparcels them, and a bad parcel throws at run time. In that case the
		// data URI and the clip data are still looked at.
		try {
			Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
			if (stream instanceof Uri) {
				uris.add((Uri) stream);
			} else if (stream instanceof List) {
				for (Object o : (List<?>) stream) {
					if (o instanceof Uri) uris.add((Uri) o);
				}
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "unreadable extras " + e);
		}
		// Clip data is only read when neither the data nor the stream gave a URI.
		if (uris.isEmpty() && intent.getClipData() != null) {
			for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
				Uri uri = intent.getClipData().getItemAt(i).getUri();
				if (uri != null) uris.add(uri);
			}
		}
		if (uris.isEmpty()) {
			String type = intent.getType();
			// Without any URI, a missing type is taken as supported.
			return type == null || isInGroup(getMimeDocumentType(context, type), fileType);
		}
		for (Uri uri : uris) {
			// The intent's one mime type is applied to every URI; a URI is only examined by its
			// own content when that type is Unknown. A single URI outside the group makes the
			// whole intent unsupported.
			DocumentType type = getMimeDocumentType(context, intent.getType());
			if (type == DocumentType.Unknown) type = getDocumentTypeFromContext(uri, context);
			if (!isInGroup(type, fileType)) return false;
		}
		return true;
	}

	private static boolean isInGroup(DocumentType type, SupportedFileType fileType) {
		switch (fileType) {
		case SUPPORT_IMAGE_FILES:
			return type == DocumentType.Image;
		case SUPPORT_DOCUMENT_FILES:
			return type == DocumentType.Image || type == DocumentType.PDF
					|| type == DocumentType.XDW || type == DocumentType.XBD;
		case SUPPORT_OFFICE_FILES:
			return type == DocumentType.Word || type == DocumentType.Excel || type == DocumentType.PowerPoint;
		default:
			return false;
		}
	}

	/**
	 * Sorts dropped files: 10 when all are images, 11 for one document (printable or Office), else
	 * -10. With ACCEPT_EXTENSION_JPG_PNG_ONLY only images count.
	 */
	public static int checkPrintableFiles(List<Uri> uris, AcceptExtensionType accept, Context context) {
		if (uris == null || uris.isEmpty()) return FILES_UNSUPPORTED;
		int images = 0;
		int documents = 0;
		for (Uri uri : uris) {
			// Only the extension of the display name is used, not the mime type. A null or unknown
			// entry rejects the whole list.
			if (uri == null) return FILES_UNSUPPORTED;
			String ext = getExtension(getUriDisplayName(context, uri));
			if (hasExtension(ext, IMAGE_EXTENSIONS)) {
				images++;
			} else if (hasExtension(ext, DOCUMENT_EXTENSIONS) || hasExtension(ext, OFFICE_EXTENSIONS)) {
				documents++;
			} else {
				return FILES_UNSUPPORTED;
			}
		}
		// A list of images only gives 10 whatever accept is. Images mixed with a document, two or
		// more documents, or any document when not everything is accepted give -10.
		if (documents == 0) return FILES_IMAGES;
		if (accept == AcceptExtensionType.ACCEPT_EXTENSION_ALL && documents == 1 && images == 0) {
			return FILES_SINGLE_DOCUMENT;
		}
		return FILES_UNSUPPORTED;
	}

	/** The WSD scan plug-in's function id. */
	public static String getScanFunctionId(Context context) {
		return Util.getScanFunctionId(context);
	}

	// ---------------------------------------------------------------- files and URIs

	/** The URI's display name, or the last segment of its path. */
	public static String getUriDisplayName(Context context, Uri uri) {
		String name = null;
		// Only content URIs are queried for a display name. Other schemes, or a failed query, fall
		// back to the last path segment, and the result is never null.
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					name = getColumnString(cursor, OpenableColumns.DISPLAY_NAME);
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "query failed " + uri + " " + e);
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		if (name == null) name = uri.getLastPathSegment();
		return name == null ? "" : name;
	}

	public static String getColumnString(Cursor cursor, String columnName) {
		return Util.getColumnString(cursor, columnName);
	}

	public static InputStream openUriStream(ContentResolver resolver, Uri uri) {
		return Util.openUriStream(resolver, uri);
	}

	public static FileOutputStream newFileOutputStream(File file) {
		return Util.openFileOutput(file);
	}

	/** Copies the URI's content into dir under its display name; null when it can't be read. */
	public static File copyUriToCache(Context context, Uri uri, File dir) throws IOException {
		if (!dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
		// getName drops any directories in the display name, so the copy always lands directly in
		// dir. An empty name, "." and ".." get a time-based name instead.
		String name = new File(getUriDisplayName(context, uri)).getName();
		if (name.isEmpty() || name.equals(".") || name.equals("..")) name = "file" + System.currentTimeMillis();
		return copyUriToFile(context, uri, new File(dir, name));
	}

	/** Copies the URI's content to <external cache>/print/fileName, replacing what is there. */
	public static File copyUriToCacheDir(Context context, Uri uri, String fileName) throws IOException {
		return Util.copyUriToCache(context, uri, fileName);
	}

	private static File copyUriToFile(Context context, Uri uri, File dest) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) return null;
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// out is closed and cleared before the partial file is deleted, so finally doesn't
			// close it a second time. in is closed by finally in every case.
			closeQuietly(out);
			out = null;
			dest.delete();
			throw e;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		return dest;
	}

	/** Copies each URI into the cache and returns the paths of the copies; failures are left out. */
	public static List<String> copyUrisToFiles(List<Uri> uris, Context context) {
		List<String> paths = new ArrayList<String>();
		for (Uri uri : uris) {
			if (uri == null) continue;
			try {
				// The time prefix keeps copies of files with the same name made at different times
				// apart.
				String name = System.currentTimeMillis() + "_" + getUriDisplayName(context, uri);
				File file = copyUriToCacheDir(context, uri, name);
				// A failed copy is only logged, so the list may be shorter than uris and its
				// positions may not match.
				if (file != null) paths.add(file.getAbsolutePath());
			} catch (IOException e) {
				Log.e(TAG, "copy of " + uri + " failed. " + e);
			}
		}
		return paths;
	}

	/** A content URI (through the app's FileProvider) that other apps may read. */
	public static Uri getFileUri(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/** Content URIs (through the app's FileProvider) for the given file URIs, in the same order. */
	public static ArrayList<Uri> resolveContentUris(Context context, List<Uri> fileUris) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (Uri uri : fileUris) {
			// getUriForFile throws when the file lies outside the paths the FileProvider shares.
			uris.add(getFileUri(context, new File(uri.getPath())));
		}
		return uris;
	}

	public static File createTempFileSafe(String prefix, String suffix, File dir) {
		if (dir != null && !dir.exists()) dir.mkdirs();
		return Util.createTempFile(prefix, suffix, dir);
	}

	public static boolean makeDirectories(String path) {
		File dir = new File(path);
		// A directory that already exists also counts as success.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes a file, or a directory with everything in it. */
	public static void deleteRecursively(File item) {
		if (item != null) Util.deleteRecursively(item);
	}

	public static void deleteFiles(List<File> files) {
		if (files == null) return;
		for (File f : files) deleteRecursively(f);
	}

	/** Deletes the file of each URI and its colour-corrected copy. */
	public static void deleteUriFiles(ArrayList<Uri> uris) {
		Util.deleteUriFiles(uris);
	}

	/** The path of the colour-corrected copy ("a/b.jpg" gives "a/b-collect.jpg"). */
	public static String addCorrectSuffix(String path) {
		return Util.insertCollectSuffix(path);
	}

	public static boolean closeQuietly(Closeable closeable) {
		return Util.closeQuietly(closeable);
	}

	/** Sizes the file to size bytes, maps it read-write and hands the mapping to the processor. */
	public static boolean doWithMappedFile(File file, long size, ByteBufferProcessor processor) {
		return Util.writeMappedFile(file, size, processor);
	}

	public static ByteBuffer allocateDirectBuffer(int capacity) {
		return Util.allocateDirectBuffer(capacity);
	}

	public static String readRawResource(int id, Context context) {
		return Util.readRawResource(id, context);
	}

	public static String readAssetText(Context context, String name) {
		try {
			return readText(context.getAssets().open(name));
		} catch (IOException e) {
			Log.e(TAG, "reading asset " + name + " failed. " + e);
			// A missing asset and an empty one both give "".
			return "";
		}
	}

	private static String readText(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line ends with '\n' in the result, including the last one, whatever line
				// ends the stream had.
				sb.append(line).append('\n');
			}
			return sb.toString();
		} finally {
			closeQuietly(reader);
		}
	}

	// ---------------------------------------------------------------- bitmaps

	public static Bitmap decodeBitmap(String path) {
		return Util.decodeScaledBitmap(path);
	}

	/** Decodes at 1/sampleSize; after an OutOfMemoryError one more try follows a GC. */
	public static Bitmap decodeBitmapScaled(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The sample size is at least 1. BitmapFactory rounds it down to a power of two, so 4
		// gives a quarter of the width and of the height.
		options.inSampleSize = Math.max(1, sampleSize);
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				return BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e2) {
				return null;
			}
		}
	}

	/** Saves the image turned by degree into dir as JPEG and returns its path. */
	public static String rotateImage(int degree, String imagePath, String dir) {
		return Util.rotateAndSaveImage(degree, imagePath, dir);
	}

	/**
	 * Colour correction: each channel's levels are stretched so its darkest 0.5% turns black and
	 * its brightest 0.5% white. The result is saved as JPEG to destPath.
	 */
	public static boolean correctImage(Context context, String sourcePath, String destPath) {
		Bitmap source = BitmapFactory.decodeFile(sourcePath);
		if (source == null) return false;
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		// The source is recycled as soon as its pixels are copied out, so the two full-size
		// bitmaps are never held at once.
		source.recycle();

		int[][] histogram = new int[3][256];
		for (int p : pixels) {
			histogram[0][Color.red(p)]++;
			histogram[1][Color.green(p)]++;
			histogram[2][Color.blue(p)]++;
		}
		int[][] table = new int[3][256];
		// clip is 0.5% of the pixels, so a 1000x1000 image gives 5000. Each channel's low end
		// moves up, and its high end down, only while the pixels passed over stay within that
		// count.
		int clip = pixels.length / 200;
		for (int c = 0; c < 3; c++) {
			int low = 0;
			int high = 255;
			for (int sum = 0; low < 255 && (sum += histogram[c][low]) <= clip; low++) { }
			for (int sum = 0; high > 0 && (sum += histogram[c][high]) <= clip; high--) { }
			for (int v = 0; v < 256; v++) {
				// This maps low to 0 and high to 255, and clamps what lies outside. With low 20
				// and high 220, level 120 gives 100*255/200 = 127. A channel whose ends meet or
				// cross (a flat image) keeps its levels unchanged.
				table[c][v] = high <= low ? v : Math.max(0, Math.min(255, (v - low) * 255 / (high - low)));
			}
		}
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Alpha is kept as it was; only the three colour channels go through their tables.
			pixels[i] = Color.argb(Color.alpha(p), table[0][Color.red(p)], table[1][Color.green(p)], table[2][Color.blue(p)]);
		}
		Bitmap corrected = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		boolean ok = saveJpeg(corrected, new File(destPath));
		corrected.recycle();
		return ok;
	}

	private static boolean saveJpeg(Bitmap bitmap, File file) {
		FileOutputStream out = newFileOutputStream(file);
		if (out == null) return false;
		try {
			// Quality 100 keeps the compression loss of the corrected copy as low as JPEG allows.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			closeQuietly(out);
		}
	}

	/** Paints the area opaque white, whatever was under it. */
	public static void drawWhiteBackground(Canvas canvas, PaperBox box) {
		Util.fillWhite(canvas, box);
	}

	// ---------------------------------------------------------------- reflection

	/** The public method of the class (or of the object's class); null when there is none. */
	public static Method getPublicMethod(Object classOrObject, String name, Class<?>[] parameterTypes) {
		return Util.findMethod(classOrObject, name, parameterTypes);
	}

	/** Invokes the method; null when it is missing or throws. */
	public static Object invokeMethodObj(Method method, Object receiver, Object... args) {
		if (method == null) return null;
		try {
			// setAccessible lets private methods run. An exception thrown inside the method also
			// gives null, the same as a method that returns null.
			method.setAccessible(true);
			return method.invoke(receiver, args);
		} catch (Exception e) {
			Log.w(TAG, "invoking " + method.getName() + " failed. " + e);
			return null;
		}
	}

	/** Invokes the named method (public or not) that takes these arguments; null when it can't. */
	public static Object invokeObjectMethod(Object receiver, String name, Object[] args) {
		if (receiver == null) return null;
		return invokeMethodObj(findMethod(receiver.getClass(), name, args), receiver, args);
	}

	/** As invokeObjectMethod; true when the method was found and ran. */
	public static boolean invokeMethod(Object receiver, String name, Object[] args) {
		Method method = receiver == null ? null : findMethod(receiver.getClass(), name, args);
		if (method == null) return false;
		try {
			method.setAccessible(true);
			method.invoke(receiver, args);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "invoking " + name + " failed. " + e);
			return false;
		}
	}

	/** As invokeMethod, for a method given its arguments one by one. */
	public static boolean invokeObjectMethodChecked(Object receiver, String name, Object... args) {
		return invokeMethod(receiver, name, args);
	}

	public static float callForFloat(Object receiver, String name, float defaultValue, Object... args) {
		return Util.invokeForFloat(receiver, name, defaultValue, args);
	}

	public static int callForInt(Object receiver, String name, int defaultValue, Object... args) {
		return Util.invokeForInt(receiver, name, defaultValue, args);
	}

	public static Object getStaticField(String className, String fieldName) {
		return Util.getStaticFieldValue(className, fieldName);
	}

	/** A new object of the named class made with the constructor that takes args; null when it can't. */
	public static Object newInstanceByName(String className, Object[] args) {
		return Util.newInstanceOf(className, args);
	}

	private static Method findMethod(Class<?> clazz, String name, Object[] args) {
		// The walk starts at the object's own class, so an override is found before the method it
		// overrides. Private methods of superclasses are found too, but interface default methods
		// are not.
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// When several overloads fit the arguments, the first one returned by
				// getDeclaredMethods is taken.
				if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
					return m;
				}
			}
		}
		return null;
	}

	private static boolean matches(Class<?>[] types, Object[] args) {
		// A null args matches only a method with no parameters.
		int count = args == null ? 0 : args.length;
		if (types.length != count) return false;
		for (int i = 0; i < count; i++) {
			Class<?> type = types[i];
			if (type.isPrimitive()) type = boxed(type);
			// A null argument fits any reference type but no primitive. Other arguments must be
			// instances of the (boxed) type, so there is no widening: an Integer does not fit a
			// long parameter.
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) return false;
		}
		return true;
	}

	private static Class<?> boxed(Class<?> type) {
		if (type == int.class) return Integer.class;
		if (type == float.class) return Float.class;
		if (type == boolean.class) return Boolean.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}

	// ---------------------------------------------------------------- preferences

	/** Shows a list's chosen entry or a text field's text as the summary. */
	public static void syncSummary(Preference preference) {
		if (preference instanceof ListPreference) {
			preference.setSummary(((ListPreference) preference).getEntry());
		} else if (preference instanceof EditTextPreference) {
			preference.setSummary(((EditTextPreference) preference).getText());
		} else if (preference instanceof PrintPageRangesPreference) {
			((PrintPageRangesPreference) preference).updateSummary();
		}
	}

	public static void syncScreenSummaries(PreferenceGroup group) {
		if (group == null) return;
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			// Groups are walked recursively; the groups themselves get no summary.
			if (preference instanceof PreferenceGroup) {
				syncScreenSummaries((PreferenceGroup) preference);
			} else {
				syncSummary(preference);
			}
		}
	}

	/** Closes the dialog of any preference of the screen that is open, so none outlives a pause. */
	public static void checkDialogPreferences(PreferenceManager manager, PreferenceScreen screen) {
		Activity activity = findActivity(manager.getContext());
		if (!(activity instanceof FragmentActivity)) return;
		dismissPreferenceDialogs(((FragmentActivity) activity).getSupportFragmentManager(), screen);
	}

	private static void dismissPreferenceDialogs(androidx.fragment.app.FragmentManager fm, PreferenceScreen screen) {
		for (Fragment f : fm.getFragments()) {
			if (f instanceof PreferenceDialogFragmentCompat) {
				Preference preference = ((PreferenceDialogFragmentCompat) f).getPreference();
				// Only dialogs that belong to a preference of this screen are closed. Dialogs of
				// other screens are left open.
				if (preference != null && preference.getKey() != null && screen.findPreference(preference.getKey()) != null) {
					((PreferenceDialogFragmentCompat) f).dismissAllowingStateLoss();
				}
			} else if (f.isAdded()) {
				// Dialogs can sit in child fragment managers, so every added fragment is searched
				// as well.
				dismissPreferenceDialogs(f.getChildFragmentManager(), screen);
			}
		}
	}

	// ---------------------------------------------------------------- misc

	public static void joinThread(Thread thread) {
		Util.joinThread(thread);
	}

	public static void sleepQuietly(long millis) {
		Util.sleepQuietly((int) millis);
	}

	public static String formatPoint(float x, float y) {
		return Util.formatPoint(x, y);
	}

	/** Date and time as yyyyMMddHHmmss. */
	public static String currentTimestamp() {
		return Util.currentTimestamp();
	}

	/** Upper-case hex SHA-256 of the bytes. */
	public static String sha256Hex(byte[] data) {
		return Util.sha256Hex(data);
	}

	/** Hides the second half of the letters and digits behind '*' ("192.168.1.20" gives "192.16*.*.**"). */
	public static String maskString(String text) {
		if (text == null) return "";
		int total = 0;
		for (char c : text.toCharArray()) {
			if (Character.isLetterOrDigit(c)) total++;
		}
		StringBuilder sb = new StringBuilder();
		int seen = 0;
		for (char c : text.toCharArray()) {
			if (Character.isLetterOrDigit(c)) {
				// (total + 1) / 2 rounds up, so with an odd count the extra character is kept.
				// "ab12" keeps 2 of 4 and gives "ab**". Characters other than letters and digits
				// are never masked.
				sb.append(seen++ < (total + 1) / 2 ? c : '*');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
