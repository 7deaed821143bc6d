/*
 * Main menu screen. It starts the print, scan, camera and support flows and routes files passed to
 * onSelected to the matching activity by file extension. A camera capture goes through a fixed
 * chain: permission request code 60, then launchCamera, then REQUEST_IMAGE_CAPTURE, then
 * ScanPreviewActivity under REQUEST_SCAN_PREVIEW, after which the captured file is deleted.
 * cameraImageUri carries the capture file across these steps and is saved in the instance state.
 * onResume requests storage permission only after the license no longer needs showing, and a
 * refusal closes the activity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.beltelio.prt.PrintUtil.CSH.ConveniencePrintConvActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

@SuppressLint("NewApi")
public class MainActivity extends MainBaseActivity implements ListSelectionCallback, DialogInterface.OnDismissListener {
	// request codes of the camera capture flow
	private static int REQUEST_IMAGE_CAPTURE = 1111;
	/**
	 * Both capture request codes must differ from licenseRequestCode, because onActivityResult
	 * tells the flows apart by this value alone.
	 */
	private static int REQUEST_SCAN_PREVIEW = 1112;

	public static String printDirName = "print";
	public static String IMAGE_SUFFIX = ".jpg";

	private LinearLayout mainLayout;
	private DragDropListener dragListener;

	private Uri cameraImageUri = null;

	/**
	 * The request code under which LicenseActivity's result arrives in onActivityResult.
	 */
	final int licenseRequestCode = 2;
	final int reservedRequestCode = 3;
	/**
	 * The Bundle key under which the capture file path survives the activity being recreated while
	 * the camera app is in front.
	 */
	String saveCameraFilePathKey = "KEY_SAVE_CAMERA_FILE_PATH";

	/**
	 * Creates an empty file in the external cache "image" folder so the camera app has a place to
	 * write the photo. Returns null only when createNewFile throws; launchCamera then finishes the
	 * activity.
	 */
	private File createImageFile()
	{
		File photoFile = null;

		// external cache directory, so that the camera application can write the picture
		File printDir = new File(getExternalCacheDir().getAbsolutePath() + "/image/");
		// The folder is created only when missing, so the path in printDir must point to a
		// writable external cache directory.
		if (!printDir.exists()) {
			PrintingHelper.makeDirectories(printDir.getAbsolutePath());
		}

		// File naming
		@SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());
		// Names have second resolution, for example a 14-digit stamp followed by ".jpg". Two
		// captures in the same second get the same name. createNewFile then returns false without
		// throwing, and the existing file is reused.
		String imageFileName = timeStamp + IMAGE_SUFFIX;
		photoFile = new File(printDir + "/" + imageFileName);
		try {
			photoFile.createNewFile();
		} catch (IOException e) {
			// error
			photoFile = null;
		}

		return photoFile;
	}

	/**
	 * Shows the support-period notice unless the KEY_PREFERENCE_DO_NOT_SHOW preference is true.
	 * That preference defaults to false, so the notice appears on first launch.
	 */
	private void showSupportPeriodDialog() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean dontShowAgain = sharedPref.getBoolean("KEY_PREFERENCE_DO_NOT_SHOW", false);
		if (!dontShowAgain) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogCheck = layoutInflater.inflate(R.layout.dialog_with_checkbox, (ViewGroup) findViewById(R.id.supportPeriodLayout));
			TextView alertText = (TextView) dialogCheck.findViewById(R.id.support_period_text);
			alertText.setText(R.string.msg_induction_support_period);
			ScrollView alertView = new ScrollView(this);
			alertView.addView(dialogCheck);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// The OK handler receives the preferences and the inflated view that holds the
			// checkbox, so it can record the user's choice.
			alert.setPositiveButton(R.string.ok, new DoNotShowAgainListener(this, sharedPref, dialogCheck));

			alert.setView(alertView);
			AlertDialog hDialog = alert.create();
			if (!hDialog.isShowing()) {
				hDialog.show();
			}
		}


	}

	/**
	 * Analytics are switched on before the license screen opens. The screen's answer returns under
	 * licenseRequestCode, where cancelling finishes this activity.
	 */
	private void showLicenseIfNeeded() {
		if (LicenseActivity.shouldShowLicense(this)) {
			PrintUtilApp appHelper = (PrintUtilApp)getApplication();
			appHelper.getPrintHelper().setAnalyticsEnabled(true);
			Intent intent = new Intent(this, LicenseActivity.class);
			startActivityForResult(intent, licenseRequestCode);
		}
	}

	/**
	 * Finishes the activity outright if the capture file cannot be created or no app can handle
	 * ACTION_IMAGE_CAPTURE.
	 */
	private void launchCamera() {
		File imageFile;
		Uri imageUri;

		imageFile = createImageFile();
		if(imageFile == null) {
			MainActivity.this.finish();
			return;
		}

		Intent chooseURIIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		imageUri = PrintingHelper.getFileUri(MainActivity.this, imageFile);
		cameraImageUri = Uri.fromFile(imageFile);

		if(chooseURIIntent.resolveActivity(getPackageManager()) != null) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				chooseURIIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			} else {
				chooseURIIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			}
			// Lets the camera app access the Uri passed in EXTRA_OUTPUT.
			chooseURIIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(chooseURIIntent, REQUEST_IMAGE_CAPTURE);
		} else {
			MainActivity.this.finish();
		}
	}

	@Override
	public void onSelected(final ArrayList<Uri> selectedItems, final int requestId) {
		if (selectedItems != null) {
			Intent nacIntent;

			String dlgMessage;
			String errorType;
			DialogInterface.OnClickListener dlgOkListener;

			if (requestId == 10) {
				// files dropped on the main menu
				nacIntent = new Intent(this, WorkingActivity.class);
				nacIntent.putParcelableArrayListExtra("KEY_IMAGE_URI_FROM_DRAGDROP", selectedItems);
			} else if (requestId == 11) {
				// sharing single-type file
				int isSupported = 0;

				Uri nacUri = selectedItems.get(0);
				// The extension is the text after the last dot of the file name. For "report.DOCX"
				// this gives "DOCX", which matches case-insensitively and routes to the convert
				// activity. A name with no dot, such as "README", yields the whole name and falls
				// through to the unsupported dialog.
				String nacFileFullName = (new File(selectedItems.get(0).getPath())).getName();
				String nacfileExt = nacFileFullName.substring(nacFileFullName.lastIndexOf(".") + 1);
				String mimeType = null;

				// check PDF file
				if (nacfileExt.equalsIgnoreCase("pdf")) {
					mimeType = "application/pdf";
				}
				// check DocuWorks
				else if (nacfileExt.equalsIgnoreCase("xdw")) {
					mimeType = "application/vnd.beltelio.docuworks";
				}
				// check DocuWorks Binder
				else if (nacfileExt.equalsIgnoreCase("xbd")) {
					mimeType = "application/vnd.beltelio.docuworks.binder";
				}
				// check Convenience Print file
				else if (nacfileExt.equalsIgnoreCase("doc") || nacfileExt.equalsIgnoreCase("docx")) {
					mimeType = "application/msword";
					isSupported = 1;
				} else if (nacfileExt.equalsIgnoreCase("xls") || nacfileExt.equalsIgnoreCase("xlsx")) {
					mimeType = "application/vnd.ms-excel";
					isSupported = 1;
				} else if (nacfileExt.equalsIgnoreCase("ppt") || nacfileExt.equalsIgnoreCase("pptx")) {
					mimeType = "application/vnd.ms-powerpoint";
					isSupported = 1;
				} else {
					isSupported = -1;
				}

				// Here isSupported 0 covers PDF and the two DocuWorks types, 1 covers Office
				// documents that need conversion, and -1 covers everything else.
				if (isSupported == 0) {
					nacIntent = new Intent(this, PrintActivityForDoc.class);
					nacIntent.setAction(Intent.ACTION_SEND);
					nacIntent.setType(mimeType);
					nacIntent.putExtra(Intent.EXTRA_STREAM, nacUri);
					nacIntent.putExtra(PrintSettingActivity.documentSourceKey, PrintingHelper.getDocumentType(nacUri));
				} else if (isSupported == 1) {
					nacIntent = new Intent(this, ConveniencePrintConvActivity.class);
					nacIntent.setAction(Intent.ACTION_SEND);
					nacIntent.setType(mimeType);
					nacIntent.putExtra(Intent.EXTRA_STREAM, nacUri);
				} else {
					dlgMessage = getString(R.string.menu_err_msg_unsupported);
					errorType = "menu_err_msg_unsupported";
					dlgOkListener = new MainCancelListener(this);
					// Passing this activity as the dismiss listener makes onDismiss reattach the
					// drag listener when the dialog closes.
					PrintingHelper.createAlertDialogWithDismiss(this, "", dlgMessage, errorType,
							null, null,
							true,
							dlgOkListener, null,
							this);
					return;
				}
			} else {
				if (requestId == -10) {
					dlgMessage = getString(R.string.dlg_support_files) + "\n\n"
									 + getString(R.string.acceptable_images) + "\n"
									 + getString(R.string.acceptable_documents) + "\n\n"
									 + getString(R.string.dlg_support_files_annotation);
					errorType = "dlg_support_files";
					dlgOkListener = new MainDialogCancelListener(this);
				} else if (requestId == -11) {
					dlgMessage = getString(R.string.err_main_msg_connotGetImage);
					errorType = "err_main_msg_connotGetImage";
					dlgOkListener = new MainCancelListener2(this);
				} else {
					// Any requestId other than the four handled ones is silently ignored.
					return;
				}
				PrintingHelper.createAlertDialogWithDismiss(this, "", dlgMessage, errorType,
						null, null,
						true,
						dlgOkListener, null,
						this);
				return;
			}
			// Reached only for requestId 10 and 11 with a supported type, since every other branch
			// has already returned.
			nacIntent.putExtra(PrintSettingActivity.documentLocationKey, PrintSource.Multi);
			startActivity(nacIntent);

		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Log.d("PrintUtil.MainActivity", "" + requestCode + "/" + resultCode);
		if (requestCode == licenseRequestCode) {
			// A result of 0 is Activity.RESULT_CANCELED, so declining the license closes the main
			// menu.
			if(resultCode == 0) {
				finish();
			} else {
				// get preferences
				SharedPreferences sharedPref =
						PreferenceManager.getDefaultSharedPreferences(this);
				// Analytics are turned on only when the send-information preference is true. If it
				// was never written, it counts as false.
				if( sharedPref.getBoolean("KEY_PREFERENCE_SEND_INFORMATION", false ))
				{
					// on analytics
					PrintUtilApp appHelper = (PrintUtilApp)getApplication();
					appHelper.getPrintHelper().setAnalyticsEnabled(true);
				}
			}
		}
		else if( requestCode == REQUEST_IMAGE_CAPTURE) {
			// The captured photo is wrapped in a one-item list and opened in the preview with the
			// camera flag set. The preview's return under REQUEST_SCAN_PREVIEW triggers deletion
			// of the capture file.
			if (resultCode == Activity.RESULT_OK) {
				Intent previewIntent = new Intent(this, ScanPreviewActivity.class);
				ArrayList<Uri> imageUriList = new ArrayList<>();
				imageUriList.add(cameraImageUri);
				previewIntent.putParcelableArrayListExtra(ScanPreviewActivity.contentsUriKey, imageUriList);
				previewIntent.putExtra(ScanPreviewActivity.cameraKey, true);
				startActivityForResult(previewIntent, REQUEST_SCAN_PREVIEW);

			}else {
				// take image was cancelled.
				// delete temporary file
				File imageFile = new File(cameraImageUri.getPath());
				// When the capture is cancelled, the pre-created empty file is removed so it does
				// not linger in the cache.
				if(imageFile.exists())
				{
					imageFile.delete();
				}
			}


		} else if (requestCode == REQUEST_SCAN_PREVIEW) {
			// returned from scan preview
			if(cameraImageUri != null) {

				// The capture file is deleted after the preview returns, whatever its result code.
				ArrayList<Uri> imageUriList = new ArrayList<>();
				imageUriList.add(cameraImageUri);

				PrintingHelper.deleteUriFiles(imageUriList);
			}


		}
	}

	public void onClickCamButton(View v)
	{
		String[] permissions = new String[] { Manifest.permission.CAMERA };

		// Without camera permission the request goes out with code 60. onRequestPermissionsResult
		// then launches the camera if permission is granted.
		if (PrintingHelper.hasPermission(this, Manifest.permission.CAMERA)) {
			launchCamera();
		} else {
			PrintingHelper.requestPermissions(this, permissions, 60);
		}
	}

	public void onClickDownloadButton(View v)
	{
		// Tries the store app's market scheme first. If no activity handles it, the same listing
		// opens through its https address.
		Intent nacIntent = new Intent(Intent.ACTION_VIEW);

		try {
			nacIntent.setData(Uri.parse("market://details?id=com.fujifilm.fb.prt.PrintUtility"));
			startActivity(nacIntent);
		}catch (ActivityNotFoundException anfe) {
			nacIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fujifilm.fb.prt.PrintUtility"));
			startActivity(nacIntent);
		}
	}

	public void onClickPrintButton(View v)
	{
		Intent nacIntent = new Intent(this, PrintMenuActivity.class);
		startActivity(nacIntent);
	}

	public void onClickScanButton(View v)
	{
		Intent nacIntent = new Intent(this, ScanSettingActivity.class);
		startActivity(nacIntent);
	}
	/**
	 * Opens the support page.
	 */
	public void onClickSupportPageButton(View v)
	{
		// WebActivity receives the support address as EXTRA_TEXT on an ACTION_SEND intent.
		Intent mainIntent = new Intent(this, WebActivity.class);
		mainIntent.setAction(Intent.ACTION_SEND);
		mainIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.Support_URL));
		startActivity(mainIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The license activity and the support dialog are started before the layout is set.
		showLicenseIfNeeded();
		showSupportPeriodDialog();

		setContentView(R.layout.activity_main);

		getSupportActionBar().setTitle(getString(R.string.smallTitle_menu));
		setTitle(getString(R.string.smallTitle_menu));

		ListView nacMainList = (ListView)findViewById(R.id.MainList);
		MainMenuAdapter nacMainAd = new MainMenuAdapter(this);
		nacMainList.setAdapter(nacMainAd);

		nacMainList.setOnItemClickListener(new MainMenuItemClickListener(this));

		// The token manager may already exist from an earlier lifecycle pass.
		// MainBaseActivity.onResume creates it too if it is still null.
		if( prefHelper == null ) {
			prefHelper = new OAuthTokenManager( this );
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Restores the drag listener on mainLayout whenever a dialog that uses this activity as
		// its dismiss listener closes.
		mainLayout.setOnDragListener(dragListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// An empty grantResults array, which happens when the request is interrupted, is treated
		// as a denial.
		if (requestCode == 50) { // triggered from onResume
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// just finish application
				// user did not agree.
				PrintingHelper.logPermissionDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				MainActivity.this.finish();
			}
		} else if (requestCode == 60) { // triggered from the camera button
			// A denied camera permission is only logged; the activity stays open.
			if(grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera();
			} else {
				PrintingHelper.logPermissionDenied(this, Manifest.permission.CAMERA);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the path saved in onSaveInstanceState. The key is absent when no capture was
		// in progress.
		String cameraFilePath = savedInstanceState.getString(saveCameraFilePathKey);
		if( cameraFilePath != null)
		{
			cameraImageUri = Uri.parse(cameraFilePath);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// obtain a license is necessary.
		if( LicenseActivity.shouldShowLicense(this) == false)
		{
			// Check permission.
			if (PrintingHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
				String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				PrintingHelper.requestPermissions(this, permissions, 50);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the path is stored, because the camera app may run long enough for this activity to
		// be destroyed.
		if( cameraImageUri != null)
		{
			outState.putString(saveCameraFilePathKey, cameraImageUri.getPath());
		}
	}

	@Override
	protected void onStart() {
		// Drag-and-drop handling is set up only on API level 24 and above. mainLayout and
		// dragListener are assigned only in that case.
		if (Build.VERSION.SDK_INT >= 24) {
			dragListener = new DragDropListener(this, AcceptExtensionType.ACCEPT_EXTENSION_ALL);
			mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
			mainLayout.setOnDragListener(dragListener);
		}

		super.onStart();
	}

}
