/*
 * Browser screen that hosts a WebView, keeps bookmarks and sends a capture of the page to the
 * print settings screen. The WebView exists only between onStart and onStop: setupWebView builds
 * it into webViewHolder, then the share-intent handling and restoreWebViewState decide what to
 * load, and detachWebView saves its state into the application object before destroying it.
 * Bookmarks go to the platform bookmark provider below Android M and into a JSON array in default
 * shared preferences from M on. Printing captures the page as an RGB_565 bitmap and falls back to
 * a Picture when that throws.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.Date;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentType;
import jp.co.beltelio.prt.PrintUtil.Printing.NupMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperDimensions;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class WebActivity extends AppCompatActivity {
    private final String TAG = "PrintUtil.WebActivity";

    // REQUEST_BOOKMARK tags the BookmarkActivity result that onActivityResult turns into a
    // shared-URL load.
    private final int
        REQUEST_BOOKMARK = 1,
        REQUEST_OTHER = 2;

    private final boolean unusedFlag = true;

    String currentUrl;
    ImageButton
            backButton,
            forwardButton,
            stopButton;
    private ImageButton reloadButton;
    MenuItem menuItem;
    private MenuItem
            bookmarkMenuItem,
            addBookmarkMenuItem;
    EditText urlEditText;
    // Null outside the span from onStart to onStop, because detachWebView destroys it and clears
    // the field.
    WebView webView;
    Button printButton;

    // Drives the stop button's enabled state in onPrepareOptionsMenu.
    boolean loading;
    int unusedCount;

    // Records where the printed page came from. It becomes Share when the page arrives through
    // ACTION_SEND or a chosen bookmark, and it is passed to the print settings screen.
    private PrintSource sourceType = PrintSource.Local;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Enabled buttons get the blue500 tint and disabled ones blue100, so the tint must be
    // refreshed after each setEnabled call.
    void updateButtonTint(ImageButton button)
    {
        button.setColorFilter(button.isEnabled() ? getResources().getColor(R.color.blue500) : getResources().getColor(R.color.blue100));
    }

    // Clears old errors, then flags every empty field instead of stopping at the first one, so
    // both errors can show at once. The bookmark is saved only when both fields are filled. Below
    // M the return value reflects the input check alone, and a failed provider insert is reported
    // through an alert. From M on it is the result of saveLocalBookmark.
    boolean validateBookmarkInput(EditText editTextTitle, EditText editTextUrl) {
        editTextTitle.setError(null);
        editTextUrl.setError(null);
        boolean result = true;
        if (editTextTitle.getText().length() == 0)
        { // titleが空の場合
            editTextTitle.setError(getString(R.string.err_web_notitle));
            result = false;
        }
        if (editTextUrl.getText().length() == 0)
        { // urlが空の場合
            editTextUrl.setError(getString(R.string.err_web_nourl));
            result = false;
        }
        if (result)
        { // ブックマーク追加
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                ContentValues cv = new ContentValues();
                cv.put("bookmark",   "1");
                cv.put("title",   editTextTitle.getText().toString());
                cv.put("url",   editTextUrl.getText().toString());
                // created is stored as epoch milliseconds.
                cv.put("created",   (new Date()).getTime());

                if (getContentResolver().insert(BookmarkActivity.BOOKMARKS_URI, cv) == null) {
                    PrintingHelper.showSimpleAlertDialog(this,
                            getString(R.string.web_add_bookmark_dialog_title),
                            getString(R.string.err_web_msg_bookmarkfailed),
                            "err_web_msg_bookmarkfailed", true, null, null);
                }
            }
            else
            {
                result = saveLocalBookmark(editTextTitle.getText().toString(), editTextUrl.getText().toString());
            }
        }
        return result;
    }

    // Reads the stored JSON array, where an empty string means no bookmarks yet. It appends a
    // {Title, Url} object and writes the whole array back synchronously with commit. Duplicates
    // are not checked, so saving the same URL twice gives two entries. Stored text that fails to
    // parse makes this return false without touching preferences.
    private boolean saveLocalBookmark(String title, String url)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String bookmark = prefs.getString("PRTUTIL_LOCAL_BOOKMARKS", "");

        try
        {
            JSONArray localBookmarkArray;
            if (bookmark.length() == 0)
            {
                localBookmarkArray = new JSONArray();
            }
            else {
                localBookmarkArray = new JSONArray(bookmark);
            }

            JSONObject addBookmarkObject = new JSONObject();
            addBookmarkObject.put("Title", title);
            addBookmarkObject.put("Url", url);

            localBookmarkArray.put(addBookmarkObject);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PRTUTIL_LOCAL_BOOKMARKS", localBookmarkArray.toString());
            editor.commit();

            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Log.e(TAG, "failed add bookmark.");
        return false;
    }

    private int toPaperScale(int width)
    {
        // 幅を紙の縦方向のサイズに合わせる。
        PreferenceDefaults prefs = PreferenceDefaults.getScanModel();
        PaperSize paperSize = prefs.getSecondaryPaperSize(this);
        // A secondary size of _SameAsPaperSize falls back to the primary paper size.
        if (paperSize == PaperSize._SameAsPaperSize)
            paperSize = prefs.getPaperSize(this);
        SizeFloat paperDims = PaperDimensions.getSize(paperSize);
        // Example: if the dimensions were 210 wide and 297 high, a width of 1000 becomes
        // floor(1000 * 297 / 210) = 1414.
        width = (int)Math.floor(width * paperDims.height / paperDims.width);
        return width;
    }

    private final String LAST_URL_KEY = "LastURL";

    // Writes only when the URL differs from the stored one, which avoids a redundant commit. A
    // null currentUrl never equals the stored string, and putString with null removes the key, so
    // getLastUrl then returns its default.
    final void saveLastUrl()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lastUrl = prefs.getString(LAST_URL_KEY, "");
        if (!lastUrl.equals(currentUrl))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LAST_URL_KEY, currentUrl);
            editor.commit();
        }
    }

    private ViewGroup webViewHolder;

    // ブックマーク追加ダイアログ表示
    private void showAddBookmarkDialog()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflated_view = inflater.inflate(R.layout.add_bookmark,
                (ViewGroup) findViewById(R.id.addBookmark));
        EditText editTextTitle = inflated_view.findViewById(R.id.EditTextTitle);
        EditText editTextUrl   = inflated_view.findViewById(R.id.EditTextUrl);
        editTextTitle.setText(webView.getTitle());
        editTextUrl.setText(webView.getUrl());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setView(inflated_view)
                .setTitle(getString(R.string.web_add_bookmark_dialog_title));
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog addDialog = builder.create();
        addDialog.show();
        // The positive button's listener is replaced after show(), because the button only exists
        // once the dialog is shown. A listener set this way does not dismiss the dialog by itself,
        // so ConfirmDialogClickListener decides when it closes.
        Button btn = addDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(new ConfirmDialogClickListener(this, editTextTitle,
                editTextUrl, addDialog));
    }

    /**
     * WebView の設定を行う。
     * 必ず onStart() 内で呼び出すこと。
     */
    private void setupWebView() {
        // Repeated onStart calls without an onStop between them reuse the existing WebView.
        if (webView != null) return;

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // The WebView is added in code so that detachWebView can remove and destroy it on each
        // stop, and the next start builds a fresh one.
        webViewHolder.addView(webView);

        webView.setWebViewClient(new WebPageClient(this));
        webView.setPictureListener(new PictureUpdateListener(this));
        ProgressChromeClient chromeClient = new ProgressChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        // These settings are called by method name through PrintingHelper rather than directly.
        // ON_DEMAND is looked up as a static field of the nested PluginState enum.
        PrintingHelper.invokeObjectMethod(settings, "setPluginState", new Object[]{PrintingHelper.getStaticField(
                "android.webkit.WebSettings$PluginState", "ON_DEMAND")});
        PrintingHelper.invokeObjectMethod(settings, "setLoadWithOverviewMode", new Object[]{Boolean.valueOf(true)});
        PrintingHelper.invokeObjectMethod(settings, "setDomStorageEnabled", new Object[]{Boolean.valueOf(true)});
        webView.requestFocus();
    }

    /**
     * setupWebView() で設定した WebView を破棄する。
     * 必ず onStop() 内で呼び出すこと。
     */
    private void detachWebView() {
        if (webView == null) {
            return;
        }
        // Order matters. Loading is stopped and state saved while the view still exists; only then
        // is it removed and destroyed, and the field is nulled so the next setupWebView creates a
        // new one.
        stopPageLoading();
        saveWebViewState();
        webViewHolder.removeView(webView);
        webView.destroy();
        webView = null;
    }

    /** WebView の内容を Bitmap 形式でキャプチャーする。 */
    private Bitmap captureBitmap() throws Exception {
        // capturePicture records the whole document rather than only the visible area. Drawing the
        // full page on Lollipop and later depends on enableSlowWholeDocumentDraw in onCreate.
        Picture picture = webView.capturePicture();
        int height = picture.getHeight();
        int width = picture.getWidth();
        toPaperScale(width);

        float heightScale, widthScale;
        // Below KitKat both sides are multiplied by the WebView's current scale. From KitKat on
        // they stay as captured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // KitKat より前の場合
            heightScale = webView.getScale();
            widthScale = heightScale;
        }
        else {
            heightScale = widthScale = 1;
        }
        float pictureWidth = width;
        height = (int)Math.floor(height * heightScale);
        width =  (int)Math.floor(width * widthScale);

        Bitmap bitmap = null;
        float scale = 1;
        // Limits the bitmap width. Example from KitKat on: an 8000x20000 picture gives scale =
        // 5000 / 8000 = 0.625, so the bitmap is 5000x12500 and the canvas is scaled by 0.625 to
        // fit the page.
        if (width > 5000)
        { // 大きすぎる場合は調整
            scale = 5000.0f / pictureWidth;
            height = (int) Math.floor(height * scale);
            width = (int) Math.floor(width * scale);
        }

        try {
            // RGB_565 uses 2 bytes per pixel, yet a 5000x12500 bitmap still needs about 125 MB,
            // and an allocation that large can throw OutOfMemoryError.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas bm = new Canvas(bitmap);
            bm.drawColor(Color.WHITE); // 背景を白色に設定
            bm.scale(scale, scale); // 画像の大きさを調整
            webView.draw(bm);
        }
        catch (OutOfMemoryError e)
        {
            Log.d(TAG, e.getMessage());
            throw new Exception();
        }
        catch (IllegalArgumentException e)
        {
            Log.d(TAG, e.getMessage());
            throw new Exception();
        }
        catch (IllegalStateException e)
        {
            Log.d(TAG, e.getMessage());
            throw new Exception();
        }

        return bitmap;
    }

    private void goBack() { webView.goBack(); }

    private void goForward() { webView.goForward(); }

    private String pendingUrl;
    // Once true, it stays true for this instance, so from then on the WebView state is neither
    // saved nor restored.
    private boolean sharedUrlMode;

    private void reloadPage() { webView.reload(); }

    private String getLastUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the Google_URL string resource when no URL has been saved.
        String initialUrl = prefs.getString(LAST_URL_KEY, getString(R.string.Google_URL));
        return initialUrl;
    }

    /**
     * アプリのライフサイクルで破棄された WebView の状態を復元する。
     * 必ず onStart() 内で呼び出すこと。
     * @return 状態の復元に成功した場合は true、失敗した場合は false を返す。
     */
    private boolean restoreWebViewState()
    {
        boolean restored = false;
        // In shared-URL mode nothing is restored, so the shared page loads instead of the previous
        // session.
        if (!sharedUrlMode)
        {
            Bundle state = ((PrintUtilApp) getApplication()).getExtras();
            if (state != null)
            {
                ((PrintUtilApp) getApplication()).setExtras(null);
                // Stored state is cleared from the application before restoring, so it is used at
                // most once even when the restore fails.
                if (webView.restoreState(state) != null)
                {
                    restored = true;
                }
                else
                {
                    Log.e(TAG, "mWebView.restoreState() failed.");
                }
            }
        }
        return restored;
    }

    /**
     * WebView の状態をアプリのライフサイクルで破棄される前に保存する。
     * setupWebView() で設定した WebView を破棄する前に呼び出すこと。
     */
    private void saveWebViewState()
    {
        Bundle state = null;
        // Shared-URL mode leaves the application's stored state untouched. Otherwise a failed save
        // stores null, and the next onStart then falls back to the last URL.
        if (!sharedUrlMode)
        {
            state = new Bundle();
            if (webView.saveState(state) == null)
            {
                Log.e(TAG, "detachWebView: mWebView.saveState() failed.");
                state = null;
            }
            ((PrintUtilApp) getApplication()).setExtras(state);
        }
    }

    private void openBookmarks()
    {
        Intent intent = new Intent(this, BookmarkActivity.class);
        startActivityForResult(intent, REQUEST_BOOKMARK);
    }

    private void stopPageLoading() {
        webView.stopLoading();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            if (webView != null)
            {
                int[] location = new int[2];
                webView.getLocationOnScreen(location);
                // The hit test compares raw screen coordinates with getLocationOnScreen; left and
                // top edges count as inside, right and bottom edges do not.
                if (location[0] <= ev.getRawX() && ev.getRawX() < (location[0] + webView.getWidth()) &&
                        location[1] <= ev.getRawY() && ev.getRawY() < location[1] + webView.getHeight())
                { // WebView上でタッチされた場合はフォーカスを設定
                    webView.requestFocus();
                }
                else
                {
                    if (webView.hasFocus())
                    {
                        webView.invokeZoomPicker(); // ズームコントロール表示
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The chosen bookmark becomes an ACTION_SEND intent and is loaded as onStart loads a shared
        // URL: onStart has already run when the result arrives.
        if (requestCode == REQUEST_BOOKMARK && data != null) {
            Intent newIntent = new Intent();
            newIntent.setAction(Intent.ACTION_SEND);
            newIntent.putExtra(Intent.EXTRA_TEXT, data.getDataString());
            setIntent(newIntent);
            sourceType = PrintSource.Share;
            sharedUrlMode = true;
            webView.loadUrl(data.getDataString());
        } else if (requestCode == 20) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onClickAddBookmarkButton(View view) {
        showAddBookmarkDialog();
    }

    public void onClickBackButton(View view) {
        goBack();
    }

    public void onClickForwardButton(View view) {
        goForward();
    }

    public void onClickPrintButton(View view) {
        NupMode nupMode = PreferenceDefaults.getScanModel().getPagesPerSheet(this);
        if (nupMode == NupMode._16UP || nupMode == NupMode._32UP)
        { // 16UP・32UPの場合は_1UPに戻して終了する。
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("print_nup_type", NupMode._1UP.toString());
            editor.commit();
            finish();
        }
        // If captureBitmap throws, the same intent is built from the raw Picture instead, so the
        // page is still handed to print settings.
        try
        {
            Intent intent = PrintJobs.createPrintIntent(this, PrintSettingActivity.class, captureBitmap(), currentUrl);
            intent.putExtra(PrintSettingActivity.documentSourceKey, DocumentType.Web);
            intent.putExtra(PrintSettingActivity.documentLocationKey, sourceType);
            startActivity(intent);
        }
        catch (Exception e)
        {
            Intent intent = PrintJobs.createPrintIntent(this, PrintSettingActivity.class, webView.capturePicture(), currentUrl);
            intent.putExtra(PrintSettingActivity.documentSourceKey, DocumentType.Web);
            intent.putExtra(PrintSettingActivity.documentLocationKey, sourceType);
            startActivity(intent);
        }
    }

    public void onClickRealodButton(View view) {
        reloadPage();
    }

    public void onClickStopLoadingButton(View view) {
        stopPageLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enableSlowWholeDocumentDraw must run before any WebView is created, so it sits here,
        // ahead of setupWebView in onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            WebView.enableSlowWholeDocumentDraw();
        }

        // Turns analytics on and opens the license screen with request code 20, whose result
        // onActivityResult handles.
        if (LicenseActivity.shouldShowLicense(this))
        {
            ((PrintUtilApp) getApplication()).getPrintHelper().setAnalyticsEnabled(true);

            Intent intent = new Intent(this, LicenseActivity.class);
            startActivityForResult(intent, 20);
        }

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.web_activity);

        getSupportActionBar().setTitle(getString(R.string.smallTitle_webpage));
        setTitle(getString(R.string.smallTitle_webpage));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webViewHolder = findViewById(R.id.WebViewHolder);

        urlEditText = findViewById(R.id.EditTextURL);
        urlEditText.setOnKeyListener(new UrlEnterKeyListener(this));

        backButton = findViewById(R.id.ButtonBack);
        forwardButton = findViewById(R.id.ButtonForward);
        stopButton = findViewById(R.id.ButtonStop);
        reloadButton = findViewById(R.id.ButtonReload);

        // The first tints follow the enabled state from the layout. onPrepareOptionsMenu later
        // refreshes back, forward and stop.
        updateButtonTint(backButton);
        updateButtonTint(forwardButton);
        updateButtonTint(reloadButton);
        updateButtonTint(stopButton);

        printButton = findViewById(R.id.ButtonPrint);
    }

    /**
     * Set up the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        // IDs 5 and 6 are the ones onOptionsItemSelected routes to the add-bookmark dialog and the
        // bookmark list.
        addBookmarkMenuItem = menu.add(2, 5, 0, R.string.web_menu_add_bookmark);
        bookmarkMenuItem = menu.add(2, 6, 0, R.string.web_menu_bookmark);
        addBookmarkMenuItem.setIcon(R.drawable.web_add_bookmark);
        bookmarkMenuItem.setIcon(R.drawable.web_bookmark);
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        case 1:
            goBack();
            break;
        case 2:
            goForward();
            break;
        case 3:
            reloadPage();
            break;
        case 4:
            stopPageLoading();
            break;
        case 5:
            showAddBookmarkDialog();
            break;
        case 6:
            openBookmarks();
            break;
        // Up navigation returns to the parent declared for this activity.
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    // オプションメニューが表示される前に呼び出される。
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = super.onPrepareOptionsMenu(menu);
        if (ret) {
            // Reads webView directly, so this relies on the menu being prepared while the WebView
            // exists.
            backButton.setEnabled(webView.canGoBack());
            forwardButton.setEnabled(webView.canGoForward());
            stopButton.setEnabled(loading);
            updateButtonTint(backButton);
            updateButtonTint(forwardButton);
            updateButtonTint(stopButton);
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults)
    {
        // 50 is the request code from onResume. An empty grantResults array, which is what an
        // interrupted request gives, counts as a denial and closes the activity.
        if (requestCode == 50 &&
                (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED))
        {
            PrintingHelper.logPermissionDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // No permission is requested while the license still needs showing. After that, every
        // resume without the permission requests it again.
        if (!LicenseActivity.shouldShowLicense(this))
        {
            if (!PrintingHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                PrintingHelper.requestPermissions(
                        this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        50);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The WebView must exist before the state restore and the load below.
        setupWebView();

        // 共有からの URL を処理する。loadUrl() を使う場合、restoreWebViewState() 前にセットすること。
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action))
        { // 共有機能対応
            sourceType = PrintSource.Share;
            pendingUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Empty or missing shared text clears pendingUrl, so the page falls back to restored
            // state or the last URL.
            if (pendingUrl != null && pendingUrl.length() > 0)
            {
                sharedUrlMode = true;
            }
            else
            {
                pendingUrl = null;
            }
        }

        // ライフサイクルで破棄された WebView の状態を復元する
        boolean restored = restoreWebViewState();
        // Priority runs shared URL first, then restored state, then the last saved URL. For
        // example, with no share and no saved state the last URL is loaded; with restored state
        // and no share nothing new is loaded.
        if (!restored && pendingUrl == null)
        {
            pendingUrl = getLastUrl();
        }

        // An empty saved URL loads nothing, and if nothing was restored either, focus goes to the
        // URL field.
        if (pendingUrl != null && pendingUrl.length() > 0)
        {
            webView.loadUrl(pendingUrl);
        }
        else if (!restored)
        { // 復元なし
            urlEditText.requestFocus();
        }

        // Cleared after use; the next onStart computes it again from the intent.
        pendingUrl = null;
    }

    @Override
    protected void onStop() {
        // detachWebView runs before super.onStop and stores the state in the application object,
        // which the next onStart uses to rebuild and restore the page.
        detachWebView();
        super.onStop();
    }
}
