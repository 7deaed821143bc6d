/*
 * Print preview and settings screen for shared or viewed images and documents. onCreate turns the
 * launching intent into a print job, builds the preview, settings and (in landscape) banner
 * fragments, and wires the print and NFC buttons. onResume waits for the license and storage
 * permission, enables the buttons only when the preview has printable items, and starts printing
 * at once when the request mode is 100. startPrinting fills the job from intent extras and
 * launches InPrintingActivity with a request code that onActivityResult uses to decide whether
 * this screen closes, while onPause undoes what onResume registered.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.AutoManualMode;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;
import jp.co.beltelio.prt.PrintUtil.Printing.JobListener;
import jp.co.beltelio.prt.PrintUtil.Printing.NfcUtil;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.SupportedFileType;

public class PrintSettingActivity extends AppCompatActivity {
    /*****   EXTRA KEY  *****/
    public static String documentSourceKey = "DOCUMENT_SOURCE";			//from intent
    /**
     * Holds a PrintSource read in onCreate; when absent, startPrinting derives the source from the
     * intent action instead.
     */
    public static String documentLocationKey = "DOCUMENT_LOCATION";		//from intent
    /**
     * The three page-correction extras are read only in startPrinting, and only for Camera or
     * Image documents.
     */
    public static String documentRotationKey = "DOCUMENT_ROTATION";		//from intent (page correction for Image)
    public static String documentCorrectionKey = "DOCUMENT_CORRECTION";	//from intent (page correction for Image)
    public static String documentPageLiftTypeKey = "DOCUMENT_PAGE_LIFT_TYPE";    //from intent (page correction for Image)
    /**** BUNDLE KEY ****/
	private final String bundleCurrentTabNumKey = "KEY_BUNDLE_CURRENT_TAB_NUM";
	/**
	 * Values saved under these keys in onSaveInstanceState are read back in onCreate before tabs
	 * and fragments are built, so a rotation keeps the selected tab and the first visible page.
	 */
	private final String bundleCurrentPageNumKey = "KEY_BUNDLE_CURRENT_PAGE_NUM";
	private final String bundleNfcInfoKey = "KEY_BUNDLE_NFC_INFO";
	/**** FRAGMENT TAG ****/
	protected final String previewFragmentTag = "TAG_FRAGMENT_PREVIEW";
	/**
	 * setupFragments and setupBannerFragment look up the preview and banner fragments by these
	 * tags so that fragments restored by the fragment manager are reused, not added a second time.
	 */
	protected final String settingFragmentTag = "TAG_FRAGMENT_SETTING";
	protected final String bannerFragmentTag = "TAG_FRAGMENT_BANNER";
    /****  CONST  ****/
    static int[] tabTitles = {R.string.menu_preview, R.string.config_title};

    /***** LOCAL VARIABLES *****/
    protected Button printButton;
    protected ImageButton nfcButton;
    protected ExtStorageObserver directPrintHandler;
    private DiscoveryController statusHandler;
    /**
     * Created in onCreate and used for NFC tag handling, printer connection and NFC dispatch.
     */
    NfcPrinterConnector printController = null;
    /**
     * Survives recreation through bundleNfcInfoKey; the request-70 permission result reconnects
     * only when this is non-null.
     */
    PrintJobInfo nfcInfo = null;
    JobTimeRecord connectionInfo = null;
    /**
     * First visible preview page: restored from saved state, given to the preview as its default
     * index, and reset to 0 when the activity finishes.
     */
    int currentPageNum = 0;
    /**
     * Index into tabTitles of the selected tab; 0 unless restored from saved state.
     */
    int currentTabNum =0;
	  private String intentAction = null;
	  private PrintSource printSourceType = null;
	  protected DocumentType documentSourceKind = null;
	  /**
	   * Value of the EXTRA_REQUEST_MODE extra, 0 when absent or when the intent is unsupported.
	   * 100 makes onResume start printing immediately, and the value also picks the request code
	   * in startPrinting.
	   */
	  protected int requestMode = 0;
    public PrinterSettingsLoader printDocument = null;
    protected AnalyticsTracker2 printService = null;

    /**
     * onStart appends "Selected" or "Unselected" to this prefix to form the reported screen name.
     */
    protected String statusPrefix = "Print Image/Web Preview ";

	private View rootView = null;
	private GestureDetector gestureDetector = null;
	protected PrintSettingPreviewFragment previewFragment = null;
	protected PrinterBannerFragment bannerFragment = null;

    /**
     * When true and the printer is selected by NFC direct, the printer connection is closed after
     * InPrintingActivity returns, and the flag is cleared.
     */
    boolean nfcDirectActive = false;
    
    /**
     * WifiEnableFragment is added under its class name in onCreate; if it is not found, nothing is
     * shown and the callback is dropped.
     */
    private void notifySettingFragment(WifiCallback cb) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(WifiEnableFragment.getClassName());
        if (frag != null) {
            (WifiEnableFragment.class.cast(frag)).showWifiDialog(this, cb);
        }
    }

    /*****  Callbacks for fragments  *****/
    private JobListener printEventListener = new PrintSettingPermissionCallback(this);
    /**
     * Lets the preview fragment enable or disable both the print and NFC buttons together.
     */
    private Callback previewListener = (b) -> setActionButtonsEnabled(b);

    /*****  PRIVATE METHODS *****/
    private void setActionButtonsEnabled(boolean b) {
		printButton.setEnabled(b);
		nfcButton.setEnabled(b);
	}

    /**
     * With Wi-Fi off, the tag intent is handed to a listener shown with the Wi-Fi dialog instead
     * of being handled now; otherwise the connection is reset before the tag is handled as a print
     * request.
     */
    private void handlePrintIntent(Intent intent) {
		if (!PrintingHelper.isWifiEnabled(this)) {
			PrintingHelper.dismissAlertDialog(this);
			notifySettingFragment(new NfcConnectionListener(this, intent));
		}
		else {
	 		PrintingHelper.setAutoOrientation(this, true);
	 		printController.resetConnection();
	        printController.handleTag(intent, true, ConnectionKind.PRINT);
	 	}
    }
    
    /**
     * Result comes straight from printController.isConnected(); it is checked only after a print
     * returns in NFC direct mode.
     */
    private boolean isNetworkChanged() {		
		return printController.isConnected();
    }

	/**
	 * The landscape banner does its own status check when visible; in any other case the preview
	 * fragment refreshes its printer banner.
	 */
	void refreshPreview() {
		if (bannerFragment != null && bannerFragment.isVisible() ) {
			bannerFragment.startStatusCheck(bannerFragment.getView());
		}
		else {
			if (previewFragment != null) {
				previewFragment.refreshPrinterBanner();
			}
		}
		
	}

    /*****  PROTECTED METHODS *****/

	protected void startPrinting(final int getJobIdCode) {
		// Must run after onCreate has set printDocument. It completes the job from the fields and
		// extras, then starts InPrintingActivity for a result.
		Log.d("PrintActivity", this.printDocument.getRange().toString() + " : "+ this.printDocument.getRangeFrom() + "/" + this.printDocument.getRangeTo() );

	    //Set document type
	    if( this.documentSourceKind == null) {
        	this.printDocument.setDocumentType(PrintingHelper.getFileType(this.printDocument.getLayoutName()));
        } else {
        	this.printDocument.setDocumentType(this.documentSourceKind);
        }
        //Set print source
        if( this.printSourceType == null ) {
	 		// Only when no PrintSource came in the extras: ACTION_SEND maps to Share, ACTION_VIEW
	 		// to View, anything else to Unknown.
	 		if (Intent.ACTION_SEND.equals(intentAction)) {this.printSourceType = PrintSource.Share;}
	 		else if (Intent.ACTION_VIEW.equals(intentAction)) {this.printSourceType = PrintSource.View;}
	 		else {this.printSourceType = PrintSource.Unknown;}
        }
        this.printDocument.setFormat(this.printSourceType);

        //Set print format for Camera image
        if( (this.documentSourceKind == DocumentType.Camera) || (this.documentSourceKind == DocumentType.Image) ) {
	 		Intent intent = getIntent();
	 		// The layout extra is serializable and may be missing, so it falls back to None below;
	 		// the two booleans default to false.
	 		AutoManualMode pageAlignLayout = (AutoManualMode)intent.getSerializableExtra(PrintSettingActivity.documentPageLiftTypeKey);
	 		Boolean pageAlignRotation = intent.getBooleanExtra(PrintSettingActivity.documentRotationKey, false);
 			Boolean pageAlignCorrection = intent.getBooleanExtra(PrintSettingActivity.documentCorrectionKey, false);
 			if(pageAlignLayout == null) {pageAlignLayout = AutoManualMode.None;}
 			// Correction goes to setStapling, layout to setBorder and rotation to setFitToPage.
 			this.printDocument.setStapling(pageAlignCorrection);
 			this.printDocument.setBorder(pageAlignLayout);
 			this.printDocument.setFitToPage(pageAlignRotation);
 	 	}

	    // The stored printer status and the current job info are attached just before launch.
	    this.printDocument.setState(PrinterPreferences.getPrinterStatus(this));
	    this.printDocument.setJobInfo(this.connectionInfo);

        // start printing
	    PrinterPreferences.updateLastUsageDate(this);
	    Intent intent = new Intent(PrintSettingActivity.this, InPrintingActivity.class);
	    // Copying the extras passes EXTRA_IS_IMAGE_PRINTING, set in markPrintSettingIntent,
	    // through to InPrintingActivity.
	    intent.putExtras(getIntent().getExtras());

		// Request codes 100 and 2 are passed through; any other value becomes 3, so the usual mode
		// 0 from a plain share gives request code 3.
		int resultCode = ((getJobIdCode == 100) || (getJobIdCode == 2)) ? (getJobIdCode) : (3);

	    startActivityForResult(intent, resultCode);
	}

    protected boolean isPreviewReady() {
	    // No layout yet counts as ready, so the buttons start enabled until the preview reports
	    // otherwise.
	    PreviewLayout layout = previewFragment.getPreviewLayout();
		return (layout != null) ? (layout.hasPrintableItems()) : (true);
	}

    protected void updatePreview() {
	    if(previewFragment != null) {
	        // The order matters: the page index is set first, thumbnails are cached, pending print
	        // jobs in the app are cancelled, then the preview is redrawn from the job.
	        previewFragment.setDefaultViewIndex(currentPageNum);
	        previewFragment.setCachedPreviewDrawers(printDocument); // load at first / update thumbnails
	        ((PrintUtilApp) getApplication()).cancelAllPrintJobs();	// cancel current processing
	        previewFragment.applyPreviewDrawers(printDocument);  // reload preview
	    }
	}

	protected void setupFragments() {
		setupTabs();
	    // setupTabs runs first because it needs the views of the content view set in
	    // setupActionBar.
	    androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	    // A preview fragment restored after recreation is reused; a new one is created and added
	    // only when none is found.
	    previewFragment = (PrintSettingPreviewFragment) (getSupportFragmentManager().findFragmentByTag(previewFragmentTag));
	    if (previewFragment == null) {
	      previewFragment = new PrintSettingPreviewFragment();
	      Bundle args = new Bundle();
	      args.putBoolean("KEY_PREVIEW_MODE_TYPE", true);
	      previewFragment.setArguments(args);
	      fragmentTransaction.add(R.id.layout_preview_fragment, previewFragment, previewFragmentTag);
	    }
	    // Drawers and the change listener are applied to both the reused and the new preview
	    // fragment, since the listener refers to this activity instance.
	    previewFragment.setStaticPreviewDrawers(printDocument);
	    previewFragment.setPreviewChangedListener(previewListener);
	    // The settings fragment is always new and replaces whatever is in the container, so its
	    // menu mode follows the current orientation.
	    PrintPreferenceFragment settingsFragment = new PrintPreferenceFragment();
	    Bundle args = new Bundle();
	    // menu mode: 3 in landscape, 2 in portrait
	    args.putInt(PrintPreferenceFragment.menuItemModeKey,
	        (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ?
	            3 :
	            2);
	    settingsFragment.setArguments(args);
	    fragmentTransaction.replace(R.id.layout_setting_fragment, settingsFragment, settingFragmentTag);
	    fragmentTransaction.commit();
	}

	/*****  PUBLIC METHODS *****/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 (automatic print): report the job if a printer name is stored, close any NFC
        // direct connection, then forward the result and always close this screen.
        if( requestCode == 100 ) {
			if (!PrinterPreferences.getPrinterName(this).isEmpty()) {
				if (printService != null) {
					printService.sendPrintJobData(printDocument, resultCode);
				}
			}
			// Only in NFC direct selection mode: a connected state is reported as a network change
			// before the connection is closed.
			if (nfcDirectActive && (PrinterPreferences.getSelectBy(this) == PrinterSelectMode.By_NFC_direct)) {
				if (isNetworkChanged()) {
					printService.sendDetailEvent("ERR_DIRECT_NETWORK_ID_CHANGED", "");
					Log.d("PrintActivity", "DirectNetworkChangerd");
				}
				printController.closeConnection(this);
				nfcDirectActive = false;
			}
            connectionInfo = null;
            setResult(resultCode);
            finish();
        }
        else if(requestCode == 2) {
			if (!PrinterPreferences.getPrinterName(this).isEmpty()) {
				if (printService != null) {
					printService.sendPrintJobData(printDocument, resultCode);
				}
			}
			if (nfcDirectActive && (PrinterPreferences.getSelectBy(this) == PrinterSelectMode.By_NFC_direct)) {
				if (isNetworkChanged()) {
					printService.sendDetailEvent("ERR_DIRECT_NETWORK_ID_CHANGED", "");
					Log.d("PrintActivity", "DirectNetworkChangerd");
				}
				printController.closeConnection(this);
				nfcDirectActive = false;
			}
            connectionInfo = null;

            // For request 2 the screen closes only on RESULT_OK; after a cancel the user stays in
            // the settings.
            if( Activity.RESULT_OK == resultCode)
            {
                finish();
            }
        }
        else if(requestCode == 3) {
			if (!PrinterPreferences.getPrinterName(this).isEmpty()) {
				if (printService != null) {
					printService.sendPrintJobData(printDocument, resultCode);
				}
			}
			if (nfcDirectActive && (PrinterPreferences.getSelectBy(this) == PrinterSelectMode.By_NFC_direct)) {
				if (isNetworkChanged()) {
					printService.sendDetailEvent("ERR_DIRECT_NETWORK_ID_CHANGED", "");
					Log.d("PrintActivity", "DirectNetworkChangerd");
				}
				printController.closeConnection(this);
				nfcDirectActive = false;
			}
			// Request 3 does the same cleanup but leaves this screen open whatever the result.
			connectionInfo = null;
        }
        else if(20 == requestCode) {
            // Request 20 is the license screen started from onCreate; cancelling it closes this
            // screen too.
            if (Activity.RESULT_CANCELED == resultCode) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickPrintButton(View view) {
	    // Passing requestMode means a manual tap and the automatic start in onResume share one
	    // request-code choice.
	    startPrinting(this.requestMode);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // check print source
	    Intent intent = getIntent();
	    printService = ((PrintUtilApp) getApplication()).getPrintHelper();
        // setupActionBar also sets the content view, so every findViewById below depends on it
        // running first.
        setupActionBar();
        if (savedInstanceState == null) {
            // Added only on first creation; after recreation the fragment manager restores it
            // under the same tag.
            androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(new WifiEnableFragment(),
                WifiEnableFragment.getClassName());
            fragmentTransaction.commit();
        }
        // show agreement
        if (LicenseActivity.shouldShowLicense(this)) {
            // The license screen is started for result 20; onResume skips preview and permission
            // work while it is still pending.
            if (printService != null) {
				printService.setAnalyticsEnabled(true);
			}
            Intent activityIntent = new Intent(this, LicenseActivity.class);
            startActivityForResult(activityIntent, 20);
        }
        // These extras come from the original intent, before setupFromIntent may replace it;
        // setupFromIntent can still override documentSourceKind with Image.
        this.printSourceType = (PrintSource)intent.getSerializableExtra(PrintSettingActivity.documentLocationKey);
        this.documentSourceKind = (DocumentType)intent.getSerializableExtra(PrintSettingActivity.documentSourceKey);
        // check save state
        if (savedInstanceState != null) {
			currentTabNum = savedInstanceState.getInt(bundleCurrentTabNumKey);
            currentPageNum = savedInstanceState.getInt(bundleCurrentPageNumKey);
            nfcInfo = (PrintJobInfo)savedInstanceState.getSerializable(bundleNfcInfoKey);
        }
        // setup print
        this.requestMode = setupFromIntent();
	    // Runs after setupFromIntent may have replaced the activity intent with the rebuilt print
	    // intent.
	    this.printDocument = PrintJobs.getPrintJob(this);
	    this.printButton = (Button)findViewById(R.id.print_setting_btn_print);
		this.nfcButton = (ImageButton)findViewById(R.id.print_setting_btn_nfc);
		this.printButton.setOnClickListener(new PrintButtonClickListener(this));
	    // check intent
	    this.intentAction = intent.getAction();
	    // Without a print job only an ACTION_MAIN launch stays open, with the print button hidden;
	    // a missing or other action finishes at once, before NFC and fragments are set up.
	    if (this.printDocument == null) {
	        if (this.intentAction == null) {
	            finish();
	            return;
	        } else if (!this.intentAction.equals(Intent.ACTION_MAIN)) {
	            finish();
	            return;
	        }
	        // when intent action is ACTION_MAIN at startup
	        this.printButton.setVisibility(View.GONE);
	    }
	    else {
	        // The storage handler exists only for picture or document intents; onResume registers
	        // it and onPause unregisters it.
	        if( PrintJobs.isPicIntent(intent) || PrintJobs.isDocIntent(intent) ) {
		    	// set handler
		    	this.directPrintHandler = new PrintSettingCallback(this, this);
	        }
	   		// setup print listener
			this.printDocument.addListener(this.printEventListener);
	   	}
	   	// Set up for every launch that did not finish early. The NFC button gets a click handler
	   	// only when NFC is enabled, otherwise it is hidden.
	   	this.printController = new NfcResultHandler(this, this);
	   	this.printController.setupNfc(this);
	    if(this.printController.getNfcState() == NfcPrinterConnector.STATE_ENABLED) {
			this.nfcButton.setOnClickListener(new NfcButtonClickListener(this));
	   	}
	   	else {
			this.nfcButton.setVisibility(View.GONE);
	    }
        // fragments
        setupFragments();
        // The banner fragment is added only in landscape, where its layout is shown.
        setupBannerFragment();
        // status handler
        this.statusHandler = new PrintStatusCallback(this, this);
        // Its receiver is registered in onResume only when there is no valid device connection.
        this.statusHandler.initialize();
        // store intent
        markPrintSettingIntent();
    }

	@Override
    protected void onDestroy() {
        // Only a real finish resets the page and releases the print job held for this intent; a
        // configuration change keeps them for the recreated activity.
        if (isFinishing()) {
	    	this.currentPageNum = 0;
	    	PrintJobs.releaseJobFromIntent(this);
        }
	    // unregister listeners
	    if(this.printDocument != null) {
            // Matches the addListener in onCreate so the job stops calling into a destroyed
            // activity.
            this.printDocument.removeListener(this.printEventListener);
        }
		super.onDestroy();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tags are ignored while a connection is in progress; otherwise open dialogs and the NFC
        // guide are dismissed first.
        if (NfcUtil.isNfcDiscoveryIntent(intent) && !this.printController.isConnecting()) {
		    PrintingHelper.dismissAlertDialog(this);
			NfcUtil.dismissNfcGuide(this);
        	handlePrintIntent(intent);
        }
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; every other item returns false so the default handling
        // applies.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }
    
	@Override
    protected void onPause() {
        // Undoes what onResume registered and cancels any pending NFC operation.
        if (this.directPrintHandler != null) {
        	this.directPrintHandler.unregister(this);
        }
	    if(this.printController != null) {
			this.printController.cancel();
		}
		this.statusHandler.unregisterReceiver();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Request code 50 is storage permission, and this screen ends if it is denied. The second
        // branch runs only for request code 70 when tag info is stored.
        if(requestCode == 50) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
            } else {
                PrintingHelper.logPermissionDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // end preview
                finish();
            }
        }
       	else if ((requestCode == 70) && (nfcInfo != null)) {
            // Request 70 is handled only when tag info was saved: granting reconnects with that
            // info, denying logs it and shows an alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				this.printController.resetConnection();
				// A null output path selects infrastructure mode, any path selects direct mode.
				this.printController.connectToPrinter(
					(nfcInfo.getOutputPath() == null) ? (NfcPrinterConnector.MODE_INFRA) : (NfcPrinterConnector.MODE_DIRECT), nfcInfo);
			}
			else {
				PrintingHelper.logPermissionDenied(this, Manifest.permission.ACCESS_FINE_LOCATION);
				// AlertDialog
	            PrintingHelper.showSimpleAlertDialog(
					this,
					getString(R.string.err_title),
					getString(R.string.cmn_msg_nfc_needPermission),
					"cmn_msg_nfc_needPermission",
					true,
					null,
					null);
			}
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // While the license is pending, only the button state, status receiver and auto-print
        // steps below run.
        if( !LicenseActivity.shouldShowLicense(this) ) {
	 		// With storage permission the preview is refreshed and the storage handler registered;
	 		// without it, request 50 is made and a denial ends the screen.
	 		if (PrintingHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	 			updatePreview();
	 			// setup handler
	            if (this.directPrintHandler != null) {
	            	this.directPrintHandler.register(this);
	            	this.directPrintHandler.checkStorage();
	            }
	 		} else {
	 			// request permission
	 			PrintingHelper.requestPermissions(this,
	 					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	 					50);
	 		}
	 		// The Wi-Fi dialog is shown on each resume while Wi-Fi stays off.
	 		if( !PrintingHelper.isWifiEnabled(this) ) {
	 			PrintingHelper.showWifiRequestDialog(this);
	 		}
        }
 		// update buttons
 		boolean isReady = isPreviewReady();
 		// Buttons follow isPreviewReady, and NFC dispatch is enabled only when the preview is
 		// ready, so a tag cannot start a print of an empty preview.
 		setActionButtonsEnabled(isReady);
	    if((this.printController != null) && (isReady)){
	        this.printController.enableDispatch();  // ready for nfc touch
	    }
 		// The status receiver is registered only when there is no valid connection.
 		if (!(new DeviceManager(this.getApplication())).hasValidConnection()) {
	    	this.statusHandler.registerReceiver();
	    }
	    // Request mode 100 prints without a tap on each resume that has a job; onActivityResult
	    // for code 100 then finishes the screen.
	    if ((this.printDocument != null) && (this.requestMode == 100)) {
			this.onClickPrintButton(null);
	    }
    }
    
	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    // The page comes from the preview's first visible page, not from currentPageNum, so
	    // scrolling is kept across recreation.
	    if( this.previewFragment != null ) {
            outState.putInt(bundleCurrentPageNumKey, this.previewFragment.getFirstVisiblePageIndex());
        }
        if( this.nfcInfo != null ) {
            outState.putSerializable(bundleNfcInfoKey, this.nfcInfo);
        }
		outState.putInt(bundleCurrentTabNumKey, this.currentTabNum);
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onStart()
    {
        // Analytics are turned off across super.onStart and turned back on after the screen name
        // is sent.
        if (printService != null) {
        	printService.setAnalyticsEnabled(false);
        }
        super.onStart();
		if (printService != null) {
			// An empty stored printer address counts as "Unselected"; any other address counts as
			// "Selected".
			if ("".equals(PrinterPreferences.getPrinterAddress(this))) {
				printService.sendScreenName(statusPrefix + "Unselected");
			} else {
				printService.sendScreenName(statusPrefix + "Selected");
			}
			printService.setAnalyticsEnabled(true);
        }
    }  

    /*****  PROTECTED METHODS *****/
    protected int setupFromIntent() {
        // Rebuilds the activity intent into a print intent and returns the request mode. An
        // unsupported intent shows a toast, leaves the intent unchanged and returns 0.
        Log.d("PrintSettingActivity", "--setupFromIntent--");
        Intent intent = getIntent();
        String action = intent.getAction();
        this.intentAction = action;
		if (!PrintingHelper.isIntentSupported(this, intent, SupportedFileType.SUPPORT_IMAGE_FILES)) {
			Toast.makeText(this, getString(R.string.msg_file_acceptable) + "\n"
                    + getString(R.string.acceptable_images) + "\n"
                    + getString(R.string.acceptable_documents),
                    Toast.LENGTH_LONG).show();
			return 0;
		}
        int requestMode = 0;
        ArrayList<PrintImage> files = null;
        // Single-file actions: ACTION_VIEW takes the URI from the data, the others from
        // EXTRA_STREAM; a missing URI leaves files null, so the intent is not replaced.
        if (Intent.ACTION_SEND.equals(action) || "jp.co.beltelio.prt.printUtil.ACTION.PRINT".equals(action) ||
  				Intent.ACTION_VIEW.equals(action)) {

            Uri fileUri = null;
            if (Intent.ACTION_VIEW.equals(action)) {
                fileUri = intent.getData();
            } else {
                fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            if (fileUri != null) {
                files = new ArrayList<PrintImage>();
                PrintImage pi = new PrintImage(fileUri, getApplication());
                files.add(pi);
            }
            requestMode = intent.getIntExtra("jp.co.beltelio.prt.printUtil.EXTRA_REQUEST_MODE", 0);
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action) ||
            		"jp.co.beltelio.prt.printUtil.ACTION.PRINT_MULTIPLE".equals(action)) {
            requestMode = intent.getIntExtra("jp.co.beltelio.prt.printUtil.EXTRA_REQUEST_MODE", 0);

            // Multi-file actions always create a list; a missing URI list falls back to a single
            // EXTRA_STREAM URI, and the list may end up empty but is still used.
            files = new ArrayList<PrintImage>();
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null) {
                for (Uri imageUri : imageUris) {
                    PrintImage pi = new PrintImage(imageUri, getApplication());
                    files.add(pi);
                }
            } else {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    PrintImage pi = new PrintImage(uri, getApplication());
                    files.add(pi);
                }
            }
        }

	    // When files were found, the new intent carries the request mode again and replaces the
	    // activity intent, so later getIntent calls see it; the document kind becomes Image.
	    if (files != null) {
	        Intent printIntent = PrintJobs.createPrintIntent(this, PrintSettingActivity.class, files, false);
			printIntent.putExtra("jp.co.beltelio.prt.printUtil.EXTRA_REQUEST_MODE", requestMode);
	        this.setIntent(printIntent);
	        this.documentSourceKind = DocumentType.Image;
	    }
	    return requestMode;
	}

	protected void setupActionBar() {
        // Sets the title on both the action bar and the activity, enables Up navigation, and sets
        // the content view.
        getSupportActionBar().setTitle(getString(R.string.other_settings));
        setTitle(getString(R.string.other_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_print_setting);
	}

	protected void setupBannerFragment() {
	    // Does nothing if the layout lacks the banner container. The container is shown only in
	    // landscape and hidden in portrait.
	    LinearLayout bannerFragmentLayout = (LinearLayout) findViewById(R.id.layout_bannar_fragment);
	    if( bannerFragmentLayout != null ) {
	        int visibility = View.GONE;
	      	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	      		visibility = View.VISIBLE;
	      		// A new banner fragment, asked to run a status check, is added only when none
	      		// exists under its tag; the bannerFragment field is assigned only in that case.
	      		if (getSupportFragmentManager().findFragmentByTag(bannerFragmentTag) == null) {
	            	androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	            	this.bannerFragment = new PrinterBannerFragment();
	            	Bundle args = new Bundle();
	            	args.putBoolean(PrinterBannerFragment.needStatusCheckKey, true);
	            	this.bannerFragment.setArguments(args);
	            	fragmentTransaction.add(R.id.layout_bannar_fragment, this.bannerFragment, bannerFragmentTag);
	            	fragmentTransaction.commit();
	            }
	        }
	        bannerFragmentLayout.setVisibility(visibility);
	    }
	}

	protected void markPrintSettingIntent() {
	    // Marks the current intent as image printing so startPrinting passes the flag on to
	    // InPrintingActivity.
	    Intent intent = getIntent();
	    intent.putExtra(InPrintingActivity.EXTRA_IS_IMAGE_PRINTING, true);
	    this.setIntent(intent);
	}

	protected void setupTabs() {
		// Runs only for layouts that contain the tab bar; the two containers are handed to the tab
		// listener, which switches between preview and settings.
		TabLayout tabLayout =(TabLayout)findViewById(R.id.print_setting_tab_layout);
		if (tabLayout != null) {
 			LinearLayout pftl = (LinearLayout)findViewById(R.id.layout_preview_fragment);
			LinearLayout sftl = (LinearLayout)findViewById(R.id.layout_setting_fragment);
	
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			// One tab per entry in tabTitles, each with a single-line, end-ellipsized label and
			// tagged with its string resource id.
			for (int index = 0; index < tabTitles.length; index++) {
		        TextView textView = new TextView(this);
		        textView.setText(tabTitles[index]);
		        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        textView.setLayoutParams(layoutParams);
		        textView.setSingleLine(true);
		        textView.setEllipsize(TextUtils.TruncateAt.END);
		        tabLayout.addTab(tabLayout.newTab().setCustomView(textView).setTag(tabTitles[index]));
		    }
	
	        tabLayout.addOnTabSelectedListener(new TabSwitchListener(this, pftl, sftl));
			// Reselects the saved tab; currentTabNum must stay within 0 and tabTitles.length - 1
			// or getTabAt returns null.
			TabLayout.Tab tab = tabLayout.getTabAt(currentTabNum);
			tab.select();
		}
	}


}
