/*
 * Runs the print-settings screen for document jobs and shows no page preview. setupFromIntent
 * turns an incoming send or print intent into a registered document job and swaps it in as the
 * activity's intent, after saving the source file path to shared preferences. The print button
 * starts printing at once for most jobs. For XDW_XBD jobs it first checks the selected printer,
 * then shows a warning that the user can turn off for good through the shared flag
 * show_alert_dialog_flag. The job, the settings fragment and startInPrinting are inherited from
 * PrintActivity; this class builds the error and warning dialogs.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintController;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintLanguageType;

public class PrintActivityWithoutPreview extends PrintActivity implements DialogInterface.OnClickListener {
	
	private static final String TAG = "PrintUtil.PrintActivityWithoutPreview";
    private static final String FRAGMRNT_TAG = "Print_Doc_Setting_Preference";
	
    private AlertDialog _alert = null;
    private Button _previewButton;


    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	return new PrintActivity.RetainObjects(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Set before super.onCreate so the request mode is already 2 while the base class sets
        // itself up.
        request = 2;
    	
	    super.onCreate(savedInstanceState);
	    
        _previewButton = (Button) findViewById(R.id.ButtonPreview);
	    
	    // With no job and no action at all there is nothing to print, so the activity closes and
	    // skips the rest of onCreate. A plain ACTION_MAIN launch hides the preview button, because
	    // setupFromIntent attaches no file for that action.
	    if (_job == null) {
			String action = this.getIntent().getAction();
			if(action == null) {
				finish();
				return;
			}
	    	if (action.equals(Intent.ACTION_MAIN)) {
		        _previewButton.setVisibility(View.GONE);
	    	}
	    }
	    

    	if (_extStorageObserver != null) {
    		_extStorageObserver = new ExtStorageObserver(this) {
    			    			
    			@Override
    			protected void onMediaMounted() {
    				//何もしない
    			}
    		};
    	}

    }
	
    @Override
    protected void setPreferenceFragment() {
    	
    	// The fragment is built only once, with the document preference model and the fixed
    	// no-preview preference layout, and is reused after that.
    	if(fragment == null) {
    		
            PreferenceModel prefModel = PreferenceModel.getPreferenceModelInstanceForDoc();
            int prefId;
        	prefId = R.xml.preference_activity_without_preview;
 
        	fragment = new PrintPreferenceFragment(_job, prefModel, prefId);
    	}

        // The fragment is attached only when the manager has none with this tag yet, so a
        // recreated activity does not add a second copy.
        if (getFragmentManager().findFragmentByTag(FRAGMRNT_TAG)==null) {
            getFragmentManager().beginTransaction().replace(R.id.print_prefs_list, fragment, FRAGMRNT_TAG).commit();
        }
    }
    
    @Override
    protected void setupOptionMenu(Menu menu) {
		// Item 0 is always offered; item 1 is added only when PrintUtilApp.isKarin() is false.
		menu.add(0, 0, 0, R.string.select_printer_bonjour);
		if (!PrintUtilApp.isKarin()) {
	    	menu.add(0, 1, 0, R.string.select_printer_ip_address);
		}
    }
    
    @Override
    protected void setupLayout() {
    	setContentView(R.layout.print_activity_without_preview_base);

		getActionBar().setTitle(getString(R.string.other_settings));
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    /**
     * There is no preview to wait for, so the print button is enabled unconditionally.
     */
    @Override
    protected void setEnablePrintButton() {
        _printButton.setEnabled(true);
    }
    
    /**
     * This screen has no preview, so the preview setup and the two preview cache hooks below are
     * left empty.
     */
    @Override
    protected void setupPreview() {
    }

    @Override
    public void onClickPrintButton(final View v) {
    	// An XDW_XBD job must pass three checks in order: a printer is selected, the printer does
    	// not report direct support as False, and the user accepts the warning. Any other language
    	// type goes straight to startInPrinting with the current request mode.
    	if (_job.getPrintJobLanguageType() == ePrintLanguageType.XDW_XBD) {
			DeviceManager devMgr = new DeviceManager(getApplication());
			if(!devMgr.isPrinterSelected()) {
				showErrorAlert(PrintController.Error.no_printer_selected);
			} else {
				SelectPrinterInfo.Direct_Print_Supported xdwDirectCap = SelectPrinterInfo.getXdwDirectSupported(this);
				// Only an explicit False blocks the job; any other reported value lets it through
				// to the warning.
				if (xdwDirectCap.equals(SelectPrinterInfo.Direct_Print_Supported.False)) {
					showErrorAlert(PrintController.Error.docuworks_not_supported);
				} else {
					showAlertDialog();
				}
			}
    	} else {
    		startInPrinting(request);
    	}
    }
 
	public void onClickPreviewButton(final View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String jobUrl = _job.getURL();
        String name = _job.getJobFileName();
    	Uri uri = Uri.parse("file://" + jobUrl);
        if(name.endsWith(".pdf")) {
        	intent.setDataAndType(uri, "application/pdf");
        } else if(name.endsWith(".xdw")) {
        	intent.setDataAndType(uri, "application/vnd.beltelio.docuworks");
        } else if(name.endsWith(".xbd")) {
        	intent.setDataAndType(uri, "application/vnd.beltelio.docuworks.binder");
        } else {
        	return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    @Override
    protected void updatePreviewCache() {
    	//何もしない
    }
    @Override
    protected void setPreviewCache() {
    	//何もしない
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected int setupFromIntent() {
        Log.d(TAG, "setUpFromIntent without Preview");

        Intent intent = this.getIntent();
        String action = intent.getAction();
        Log.d(TAG, "Action : " + action);

        int request = 2;

        if(Intent.ACTION_SEND.equals(action) || "jp.co.beltelio.prt.printUtil.ACTION.PRINT".equals(action)) {
        	request = intent.getIntExtra("jp.co.beltelio.prt.printUtil.EXTRA_REQUEST_MODE", 2);

		    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

		    // Without a stream Uri no job is created and the original intent stays in place.
		    if (uri != null) {
		    	// The path must be saved before createPrintJobAndIntent runs, because its setup
		    	// calls update() on document jobs and update() reads this key back. Non-file URIs
		    	// store null, which removes the key, so the job sees an empty path rather than one
		    	// left over from an earlier share.
		    	if(uri.getScheme().equals("file")){
		    		savePrefsAsString(PrintAppJobForDocument.KEY_SRC_FILE_URI, uri.getPath());
		    	} else {
		    		savePrefsAsString(PrintAppJobForDocument.KEY_SRC_FILE_URI, null);
		    	}

                String type = intent.getType();
                Log.d("test-Print", String.valueOf(type));
                intent = PrintIntentAccsessor.createPrintJobAndIntent(this, PrintActivityWithoutPreview.class, uri, type);
                if (intent != null) {
                	// The request mode is copied onto the new intent so that it survives the
                	// intent swap.
                	intent.putExtra("jp.co.beltelio.prt.printUtil.EXTRA_REQUEST_MODE", request);
                	this.setIntent(intent);
                } else {
                	// A null intent means the wildcard type could not be resolved from the file
                	// extension, so there is nothing to print.
                	this.finish();
                }
            }
        } else if (Intent.ACTION_MAIN.equals(action)) {
        	this.setIntent(intent);
        }
        
        return request;
    }

    /**
     * Skips the warning once the user has chosen the always-OK button; otherwise shows it, with
     * this activity handling all three buttons in onClick.
     */
    private void showAlertDialog() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean beNotShowAgain = prefs.getBoolean("show_alert_dialog_flag", false);

        if (beNotShowAgain)
        {
    		startInPrinting(request);
        } else {
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setMessage(R.string.wrn_xdw_wysiwyg)
                    .setTitle(R.string.wrn_title)
                    .setPositiveButton(R.string.ok, this)
                    .setNeutralButton(R.string.always_ok, this)
                    .setNegativeButton(R.string.back, this)
                    .create();
            dlg.show();
        } 
    }

	@Override
    public void onClick(DialogInterface dialog, int which) {
		boolean doPrint = false;
        switch (which) {
        case DialogInterface.BUTTON_NEUTRAL:
        	savePrefsAsBoolean("show_alert_dialog_flag", true);
        	doPrint = true;
            break;

        case DialogInterface.BUTTON_POSITIVE:
        	doPrint = true;
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            break;
        }
        if (doPrint) {
    		startInPrinting(request);
        }
    }

    /**
     * commit() applies the change synchronously, so the value can be read as soon as this method
     * returns.
     */
    private void savePrefsAsBoolean(String key, boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefEditor = sharedPrefs.edit();
		prefEditor.putBoolean(key,value);
		prefEditor.commit();
    }
    
    private void savePrefsAsString(String key, String value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefEditor = sharedPrefs.edit();
		prefEditor.putString(key,value);
		prefEditor.commit();
    }

    /**
     * Maps a controller error to its message. printer_not_responded and resolve_address_failed
     * share the not-found text, and any other value shows nothing.
     */
    private void showErrorAlert(PrintController.Error err) {
    	switch(err)
    	{
    	case no_printer_selected:
    		showAlert(getString(R.string.err_printername_noselect));
    		break;
    	case printer_not_responded:
    	case resolve_address_failed:
    		showAlert(getString(R.string.err_printer_notfound));
    		break;
    	case docuworks_not_supported:
    		showAlert(getString(R.string.err_not_support_xdw_direct));
    		break;
    	case print_failed:
    		showAlert(getString(R.string.err_cannot_print));
    		break;
    	}
        
    }
    /**
     * Keeps at most one error alert on screen: the new alert is shown first, then the previous one
     * has its dismiss listener cleared and is closed.
     */
    private void showAlert(String message) {
        AlertDialog oldOne = _alert;
        _alert = new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton("OK", null)
        .create();
        _alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
            }
        });
        
        _alert.show();

        if (oldOne != null) {
            oldOne.setOnDismissListener(null);
            oldOne.dismiss();
        }
    }
}
