/*
 * Browses cloud storage through CloudServiceClient: with no service id it lists albums, with a
 * service id it lists that service's folders, and with a search keyword it lists matching files.
 * onCreate reads the launch extras and starts a certificate check on a worker thread. Once a load
 * runs, loadFileList reports its outcome to the handler field as one Message. updateViewVisibility
 * then chooses between progress bar, list and grid from the loaded flag and the stored view mode.
 * In scan-store mode the folder list is cut down to containers, a save button appears, and the
 * scanned file URIs arrive in EXTRA_SCAN_FILE_PATH. Searches open new instances of this activity
 * for result, and their cancel and close results are passed upward so a chain of instances
 * finishes together.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.CloudServiceClient;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PreferenceDefaults;
import jp.co.beltelio.prt.PrintUtil.PrintError;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.Printing.CsbService;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class CloudServiceHubActivity extends AppCompatActivity {

    /**
     * When a search child returns this code, onActivityResult sets it as this instance's own
     * result and finishes, so the code travels up the chain of hub pages.
     */
    public static int RESULT_CLOSE = 1114;

    /**
     * Intent extra keys read in onCreate; a missing service id marks the top-level album page.
     */
    public static String EXTRA_SERVICE_ID = "KEY_LIST_SERVICE_ID";
    public static String EXTRA_FILE_ID = "KEY_LIST_FILE_ID";
    public static String EXTRA_IS_SCAN_STORE = "KEY_IS_SCAN_STORE";
    public static String EXTRA_SCAN_FILE_PATH = "KEY_SCAN_FILE_PATH";
    public static String EXTRA_TITLE = "KEY_TITLE_STRING";
    public static String EXTRA_SEARCH_KEYWORD = "KEY_SEARCH_KEYWORD";

    String TAG = "CloudServiceHubActivity";
    /**
     * Request and result codes 1111 to 1116 are all distinct, so onActivityResult can tell every
     * request and result apart.
     */
    int REQUEST_CERTIFICATE = 1111;
    int REQUEST_SEARCH = 1112;
    int RESULT_SEARCH_CANCEL = 1113;
    int RESULT_UPLOAD = 1115;
    int RESULT_FAILED = 1116;
    CloudServiceClient cloudService = null;
    String serviceId = null;
    String fileId = null;
    boolean loaded = false;
    boolean scanStoreMode = false;
    ArrayList<Uri> scanFiles = null;
    private String searchKeyword = null;
    boolean searchEnabled = false;
    /**
     * Status codes that loadFileList places in Message.arg1, not Message.what. For MSG_LIST_OK,
     * obj carries the list; for MSG_ERROR it carries the error text; for the two certificate cases
     * it stays null.
     */
    int MSG_LIST_OK = 1;
    int MSG_ERROR = 2;
    int MSG_CERT_INVALID = 3;
    int MSG_CERT_UPGRADE = 4;
    int MSG_UPLOAD_CANCELED = 5;
    int MSG_UPLOAD_FAILED = 6;
    /**
     * Set by the download's cancel button and cleared by the download task.
     */
    boolean cancelRequested = false;
    private NfcAdapter nfcAdapter = null;

    private PreferenceDefaults serviceManager;

    ListView listView;
    GridView gridView;
    private ProgressBar progressBar;
    private Button saveButton;
    private MenuItem listMenuItem;
    private MenuItem thumbnailMenuItem;
    DocumentType sourceMode;

    Handler handler = new CloudServiceHubHandler2(this);

    /**
     * Keeps only entries whose key_file_content_type equals CONTAINER, ignoring case. For example,
     * entries typed container, FILE and missing keep only the first, since equalsIgnoreCase(null)
     * is false.
     */
    private ArrayList filterContainers(ArrayList list) {
        ArrayList filteredList = new ArrayList();
        for (int list_index = 0; list_index < list.size(); list_index++) {
            Map m = (Map) list.get(list_index);
            String fileType = (String) m.get("key_file_content_type");
            if ("CONTAINER".equalsIgnoreCase(fileType)) {
                filteredList.add(m);
            }
        }
        return filteredList;
    }

    /**
     * Opens the results in a new instance of this activity, launched for result so that a cancel
     * or close from it also ends this one. With no service chosen, the search covers service id
     * ANY and no file id is passed.
     */
    void startSearch(String searchKeyword) {

        Intent intent = new Intent(this, CloudServiceHubActivity.class);

        intent.putExtra(EXTRA_TITLE, getString(R.string.csh_search_result));

        if (serviceId == null) {
            intent.putExtra(EXTRA_SERVICE_ID, "ANY");
        } else {
            intent.putExtra(EXTRA_SERVICE_ID, serviceId);
            intent.putExtra(EXTRA_FILE_ID, fileId);
        }
        intent.putExtra(EXTRA_SEARCH_KEYWORD, searchKeyword);

        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * Shows a spinner that back cannot dismiss while a CloudDocumentTask fetches one document on a
     * new thread. The CloudServiceHubHandler is given the dialog along with the activity. NFC
     * foreground dispatch is switched on before the dialog shows, which ties this call to the main
     * thread.
     */
    void showDownloadProgress(String serviceId, String connectName, String serverPath) {

        // Pop up a progress indicator.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.csh_progress_download));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new NoOpClickListener(this));
        dialog.setOnShowListener(new CancelButtonShowListener(this));

        CloudServiceHubHandler handler = new CloudServiceHubHandler(this, dialog);

        CloudDocumentTask task = new CloudDocumentTask(this, serviceId, connectName, serverPath, handler);
        new Thread(task).start();

        enableNfcDispatch();
        dialog.show();
    }

    final void showErrorDialog(String title, String message, String msgId) {

         PrintingHelper.showSimpleAlertDialog(this, title, message,
                msgId, false, new CloudFinishOnClickListener(this), null);
    }

    /**
     * Shown for a certificate result of -10; back cannot cancel it, and ExitOnDismissListener runs
     * however the dialog closes.
     */
    private void showRegisterAccountDialog(String message, String title, String msgId) {

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setCancelable(false);

        dlg.setPositiveButton(getString(R.string.csh_msg_register_account), new HelpLinkClickListener(this));
        dlg.setNegativeButton(getString(android.R.string.cancel), null);
        dlg.setOnDismissListener(new ExitOnDismissListener(this));

        dlg.create();
        dlg.show();
        PrintUtilApp app = (PrintUtilApp)getApplication();
        // Passes the message text to the print helper's sendMessageId.
        app.getPrintHelper().sendMessageId(message);
    }

    /**
     * Enables NFC foreground dispatch to this activity.
     * Must be called from the main thread.
     */
    final void enableNfcDispatch() {
        // The adapter is fetched lazily and cleared by disableNfcDispatch, so each enable after a
        // disable looks it up again. On a device without NFC it stays null and dispatch is
        // skipped.
        if (nfcAdapter == null)
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Tag intents are addressed to this activity class; onNewIntent here does nothing with an
        // intent delivered to the running instance.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, CloudServiceHubActivity.class), 0);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter mime = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            // Matches NDEF messages of any MIME type; if the pattern is rejected, the exception is
            // only logged.
            mime.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        mime.addCategory(Intent.CATEGORY_DEFAULT);
        tech.addCategory(Intent.CATEGORY_DEFAULT);
        IntentFilter[] filters = {tech, mime};
        // Each inner array is one alternative, so a tag that supports any one of NfcA, NfcB or
        // Ndef matches.
        String[][] techLists = {{NfcA.class.getName()}, {NfcB.class.getName()}, {Ndef.class.getName()}};
        if (nfcAdapter != null) nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);
    }

    /**
     * Stops foreground dispatch and drops the adapter reference. If the adapter throws
     * IllegalStateException, it is only logged and nfcAdapter keeps its value.
     */
    final void disableNfcDispatch() {
        Log.d(this.TAG, "releaseInvalidateNFCtap");
        try {
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(this);
                nfcAdapter = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole result before sending. When PrintError or AuthException is the only
     * failure, the handler gets exactly one message per call.
     */
    final void loadFileList() {

        cloudService = new CloudServiceClient(this);
        int what = 0;
        Object messageObject = null;
        Message message = new Message();

        // Get the list using currently selected service and fileId.
        ArrayList list;
        try {
            // A keyword takes precedence. Otherwise a null serviceId means the top-level album
            // list, and any other value lists the folders under fileId.
            if (searchKeyword != null) {
                list = cloudService.listFiles(serviceId, fileId, searchKeyword);
            } else if (serviceId == null) {
                list = cloudService.listAlbums();
            } else {
                list = cloudService.listFolders(serviceId, fileId);
                if (scanStoreMode) {
                    list = filterContainers(list);
                }
            }
            what = MSG_LIST_OK;
            messageObject = list;

            Log.d(TAG, String.format("list size = %d\n", list.size()));

        } catch (PrintError e) {
            e.printStackTrace();
            Log.e(TAG, "Cloud access error.");

            what = MSG_ERROR;
            messageObject = e.getMessage();
        } catch (AuthException e) {
            e.printStackTrace();
            int code = e.getCode();
            // AuthException code -5 maps to MSG_CERT_INVALID and -7 to MSG_CERT_UPGRADE, both with
            // a null obj. Any other code logs the title and detail and is reported as MSG_ERROR
            // with the exception message.
            if (code == -5) {
                what = MSG_CERT_INVALID;
            } else if (code == -7) {
                what = MSG_CERT_UPGRADE;
            } else {
                Log.e(this.TAG, "Certificate error.");
                String errorDesc = e.getTitle();
                String errorDetail = e.getDetail();

                if (errorDesc != null) Log.e(this.TAG, errorDesc);
                if (errorDetail != null) Log.e(this.TAG, errorDetail);

                what = MSG_ERROR;
                messageObject = e.getMessage();
            }
        }

        message.arg1 = what;
        message.obj = messageObject;

        handler.sendMessage(message);
    }

    /**
     * Each call starts the load on a new thread.
     */
    private void startLoadTask() {

        CloudServiceHubRunnable task = new CloudServiceHubRunnable(this);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Update the view mode.
     */
    final void updateViewVisibility() {

        // The stored view mode is read up front but only used on sub pages.
        boolean showList = serviceManager.isListView(this);

        // A null serviceId or scan-store mode counts as a home page here. On this branch the save
        // button shows only when a service is chosen, which means scan-store mode.
        if (serviceId == null || scanStoreMode) {

            // These are the home pages. No thumbnail mode here.
            if (loaded) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {

                // While the list is loading, show the progress bar.
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            if (serviceId == null) {
                saveButton.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.VISIBLE);
            }

            // Hide both view-mode menu items on the home pages.
            if (thumbnailMenuItem != null && listMenuItem != null) {
                listMenuItem.setVisible(false);
                thumbnailMenuItem.setVisible(false);
            }
        } else {

            // These are Cloud Service sub pages, and thumbnail mode is available.
            if (loaded) {
                if (showList) {
                    listView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
            } else {

                // While the list is loading, show the progress bar.
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            if (scanStoreMode && serviceId != null) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.GONE);
            }


            // Only the item for the other mode is shown; for example, in grid mode the list item
            // is visible to switch back. The items are null until onCreateOptionsMenu runs, and
            // onResume can call this earlier.
            if (thumbnailMenuItem != null && listMenuItem != null) {
                if (!showList) {
                    thumbnailMenuItem.setVisible(false);
                    listMenuItem.setVisible(true);
                } else {
                    thumbnailMenuItem.setVisible(true);
                    listMenuItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Shown for a certificate result of -7. The positive button goes to
     * CertificateUpgradeListener, FinishOnDismissListener2 runs on any dismissal, and the fixed
     * message code is reported to the print helper.
     */
    final void showInvalidCertificateDialog() {

        String message = getString(R.string.err_certificate_invalid_pk);
        String title = getString(R.string.err_title);
        String messageCode = "err_certificate_invalid_pk";

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        dlg.setTitle(title);
        dlg.setMessage(message);
        dlg.setCancelable(false);

        dlg.setPositiveButton(getString(R.string.csh_msg_upgrade), new CertificateUpgradeListener(this));
        dlg.setNegativeButton(getString(android.R.string.cancel), null);
        dlg.setOnDismissListener(new FinishOnDismissListener2(this));

        dlg.create();
        dlg.show();
        PrintUtilApp app = (PrintUtilApp)getApplication();
        app.getPrintHelper().sendMessageId(messageCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // For the certificate check, only RESULT_OK with extras continues. Any other result code
        // finishes the page, and RESULT_OK without extras does nothing.
        if (requestCode == REQUEST_CERTIFICATE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    int result = bundle.getInt("key_certificate_result");
                    // 200 starts the list load. Any other result first clears the stored OAuth
                    // tokens, then shows -10 as the register-account dialog, -7 as the upgrade
                    // dialog, and anything else as a generic error.
                    if (result == 200) {
                        startLoadTask();
                    } else {
                        OAuthTokenManager tokenManager = new OAuthTokenManager(this);
                        tokenManager.clearTokens();
                        String error_message = bundle.getString("key_certificate_error_message");
                        String error_message_id = bundle.getString("key_certificate_error_message_id");

                        String error_code = bundle.getString("key_certificate_error_code");
                        String error_text = bundle.getString("key_certificate_error_desc");

                        if (error_code != null) Log.e(this.TAG, error_code);
                        if (error_text != null) Log.e(this.TAG, error_text);

                        if (result == -10) {
                            showRegisterAccountDialog(error_message, getString(R.string.err_title), error_message_id);
                        } else if (result == -7) {
                            showInvalidCertificateDialog();
                        } else {
                            showErrorDialog(getString(R.string.err_title), error_message, error_message_id);
                        }
                    }
                }
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_SEARCH) {
            // Only cancel and close results are passed up and end this page. For example, a logout
            // in a search page returns RESULT_SEARCH_CANCEL, and this instance copies it and
            // finishes, which repeats up the chain. Any other code, such as a plain back press,
            // leaves this page open.
            if (resultCode == RESULT_SEARCH_CANCEL) {
            } else if (resultCode == RESULT_CLOSE) {
            } else {
                return;
            }
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.cloud_service_hub_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Missing extras leave serviceId, fileId and searchKeyword null, which loadFileList reads
        // as the top-level album list.
        serviceId = intent.getStringExtra(EXTRA_SERVICE_ID);
        fileId = intent.getStringExtra(EXTRA_FILE_ID);
        scanStoreMode = intent.getBooleanExtra(EXTRA_IS_SCAN_STORE, false);
        searchKeyword = intent.getStringExtra(EXTRA_SEARCH_KEYWORD);
        scanFiles = (ArrayList<Uri>) intent.getSerializableExtra(EXTRA_SCAN_FILE_PATH);
        String title = intent.getStringExtra(EXTRA_TITLE);

        // Without a title extra, the default hub title is used for both the action bar and the
        // activity title.
        if (title != null) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(getString(R.string.print_menu_csh));
            title = getString(R.string.print_menu_csh);
        }

        setTitle(title);

        if ( serviceId != null ) {
            CsbService service = new CsbService(this);
            // May return null when no bitmap is available for the service.
            Bitmap bitmap = service.getServiceBitmap(serviceId);
            // The service bitmap is scaled to the pixel size of the app icon so the action-bar
            // icon matches it; the cast expects R.drawable.icon to resolve to a BitmapDrawable.
            if (bitmap != null) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon);
                Bitmap iconBitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap = Bitmap.createScaledBitmap(bitmap, iconBitmap.getWidth(), iconBitmap.getHeight(), true);
                Drawable icon = new BitmapDrawable(getResources(), bitmap);
                getSupportActionBar().setIcon(icon);
            }
        }

        // One listener serves both list and grid, so item taps behave the same in either view
        // mode.
        HubItemClickListener listener = new HubItemClickListener(this);
        serviceManager = PreferenceDefaults.getScanModel();

        listView = (ListView) findViewById(R.id.CloudServiceHubList);
        listView.setOnItemClickListener(listener);

        gridView = (GridView) findViewById(R.id.CloudServiceHubGrid);
        gridView.setOnItemClickListener(listener);

        progressBar = (ProgressBar) findViewById(R.id.CloudserviceHubProgress);
        saveButton = (Button) findViewById(R.id.CloudserviceHubSaveButton);
        saveButton.setOnClickListener(new ScanButtonListener(this));

        // A Handler created here binds to the looper of the thread running onCreate, which is the
        // main thread, and is handed to the certificate check thread.
        Handler certHandler = new Handler();
        CertificateCheckRunnable runnable = new CertificateCheckRunnable(this, certHandler);
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Item ids 0 to 3 are the ones onOptionsItemSelected switches on; the search item is left
        // out in scan-store mode.
        int groupId = 0;
        listMenuItem   = menu.add(groupId, 0, groupId, R.string.selectdoc_menu_listview);
        thumbnailMenuItem = menu.add(groupId, 1, groupId, R.string.selectdoc_menu_thumbnailview);
        menu.add(groupId, 2, groupId, R.string.csh_menu_logout);

        if (!scanStoreMode) {
            int SEARCH_TAG = 3;
            MenuItem item = menu.add(groupId, SEARCH_TAG, groupId, "search");
            SearchView searchView = new SearchView(this);
            ImageView searchIcon = (ImageView)searchView.findViewById(R.id.search_button);
            // The SearchView's own search icon, text field and close icon are looked up by id and
            // tinted or backed white.
            searchIcon.setColorFilter(getResources().getColor(R.color.white));

            int id = R.id.search_src_text;
            SearchView.SearchAutoComplete theTextArea= (SearchView.SearchAutoComplete)searchView.findViewById(id);
            theTextArea.setBackgroundColor(getResources().getColor(R.color.white));

            ImageView closeIcon = (ImageView)searchView.findViewById(R.id.search_close_btn);
            closeIcon.setColorFilter(getResources().getColor(R.color.white));

            item.setIcon(android.R.drawable.ic_menu_search);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            ErrorMessageHandler errorMessageHandler = new ErrorMessageHandler(this);

            searchView.setOnQueryTextListener(new SearchQueryListener(this, errorMessageHandler));
            searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, item, searchView));
            item.setActionView(searchView);
        }

        // Sets the visibility of the newly created view-mode items for the current page.
        updateViewVisibility();

        return true;
    }

    /**
     * Intents delivered to the running instance are ignored, so the page's state comes only from
     * the launching intent read in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        // Ids 0 and 1 store the view mode, then break out to commit and refresh. Logout returns
        // early without committing, which leaves the preference unchanged.
        switch (item.getItemId()) {
            case 0:
                editor.putBoolean("ui_view_mode_is_list", true);
                break;
            case 1:
                editor.putBoolean("ui_view_mode_is_list", false);
                break;
            case 2:
                LogoutConfirmListener listener = new LogoutConfirmListener(this);
                LogoutCancelListener cancelListener = new LogoutCancelListener(this);

                PrintingHelper.createAlertDialog(this, null, getString(R.string.csh_confirm_logout),
                    "confirm_logout_from_csh", null, null, true, listener, cancelListener);
                return true;
            case android.R.id.home:
                finish();
            default:
                return false;
        }

        editor.commit();
        updateViewVisibility();

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies visibility each time the page returns to the foreground; the menu items may
        // still be null at this point.
        updateViewVisibility();
    }
}
