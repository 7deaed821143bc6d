/*
 * Sets up the print-settings screen for a document. It turns the incoming intent into a print
 * intent, shows a preview fragment beside a settings fragment, and starts printing when the print
 * button or the warning dialog allows it. Printing and cancelling both go through the preview
 * fragment when it exists: DocPageCallback or FinishCallback is handed to it, and otherwise the
 * base class handles the request at once. The file path, preview folder and temp flag reported
 * through notifyResult are kept in fields and saved in the instance bundle, so they survive
 * recreation.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DocumentFormat;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.SupportedFileType;

// Documentの印刷設定Activity
public class PrintActivityForDoc extends PrintSettingActivity implements DialogInterface.OnClickListener, ConnectionListener {
    private String logTag = "PrintSettingActivityForDoc";

    /**
     * These three fields are filled by notifyResult and by the restore in onCreate, and written
     * out in onSaveInstanceState.
     */
    private String printFilePath = null;
    private String previewFolderPath = null;
    private boolean isReferenceDir = false;

    /*
     サブクラスでのオーバーライドメンバー
    */
    //プレビューにおけるページ位置の変更中処理
    @Override
    public void onPageChanged(final int page) {
        // 不要なのでなにもしない
    }

    /**
     * Always reports ready, because this screen draws no generated preview and its updatePreview
     * does nothing.
     */
    @Override
    protected boolean isPreviewReady() {
        return true;
    }

    /**
     * コンストラクション
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusPrefix = "Print Document Preview ";

        // 以下の場合はActivityを終了
        if (null == printDocument && null == getIntent().getAction()) {
            finish();
            return;
        }

        // NFC接続プリントの場合の初期化
        if (null != directPrintHandler)
            directPrintHandler = new DocPrintHelper(this, this);

        // onCreate時に復元する状態
        if (null != savedInstanceState) {
            printFilePath = savedInstanceState.getString("bundle_key_print_file_path");
            previewFolderPath = savedInstanceState.getString("bundle_key_preview_folder_path");
            isReferenceDir = savedInstanceState.getBoolean("bundle_key_is_reference_dir");
        } else {
            // 新規画面遷移(復元時以外)ではページ範囲の種類を初期化する
            resetPageRangeType();
        }
    }

    // Actionbar生成
    @Override
    protected void setupActionBar() {
        setContentView(R.layout.activity_print_setting_for_doc);
        getSupportActionBar().setTitle(getString(R.string.other_settings));
        setTitle(getString(R.string.other_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // インテントの印刷中フラグをfalseに戻す
    @Override
    protected void markPrintSettingIntent() {
        // Writes the flag back onto the activity's own intent, so later getIntent calls see image
        // printing as off.
        Intent intent = getIntent();
        intent.putExtra(InPrintingActivity.EXTRA_IS_IMAGE_PRINTING, false);
        setIntent(intent);
    }

    /**
     * 呼び出し元からの射出したインテント処理
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected int setupFromIntent() {
        // Returns a request mode. It is the unchanged requestMode for an unsupported file, the
        // EXTRA_REQUEST_MODE extra (default 2) for send and print actions, and 2 otherwise. A
        // supported intent is replaced through setIntent by the print intent from
        // PrintJobs.createPrintIntent.
        Log.d(logTag, "setUpFromIntent for doc");
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        int mode = 2;

        Log.d(logTag, "Action : " + action);
        // An unsupported type only shows the list of accepted files; the current intent is left
        // untouched.
        if (PrintingHelper.isIntentSupported(this, intent, SupportedFileType.SUPPORT_DOCUMENT_FILES) == false) {
            String message = getString(R.string.msg_file_acceptable) + "\n" + getString(R.string.acceptable_images) + "\n" + getString(R.string.acceptable_documents);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return requestMode;
        } else if (Intent.ACTION_SEND.equals(action) || "jp.co.beltelio.prt.printUtil.ACTION.PRINT".equals(action)) {

            //ドキュメント印刷指定
            mode = intent.getIntExtra("jp.co.beltelio.prt.printUtil.EXTRA_REQUEST_MODE", 2);

            // The document is expected in EXTRA_STREAM; without it the mode is returned and the
            // intent stays as it was.
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            // 送信されたイメージURIがnullの場合は処理しない
            if (imageUri == null) {
                return mode;
            }

            // fileName stays null for any scheme other than file, such as content URIs; putString
            // with a null value removes the source_file_uri key.
            String fileName = null;
            if (imageUri.getScheme().equals("file")) {
                // A documentSourceKind that is already set is kept. File URIs derive it from the
                // path; any other URI falls back to getDocumentType further down.
                if (documentSourceKind == null) {
                    documentSourceKind = PrintingHelper.getFileType(imageUri.getPath());
                }
                fileName = imageUri.getPath();
            }
            saveStringPref("source_file_uri", fileName);
            Log.d("test-Print", String.valueOf(type));
            if (documentSourceKind == null) {
                documentSourceKind = PrintingHelper.getDocumentType(imageUri);
            }
            Intent printIntent = PrintJobs.createPrintIntent(this, PrintActivityForDoc.class, imageUri, type);
            // Without a print intent the document cannot be printed here, so the activity
            // finishes; the mode is still returned.
            if (printIntent == null) {
                finish();
                return mode;
            }

            // The mode is copied onto the new intent because setIntent replaces the intent that
            // carried it.
            printIntent.putExtra("jp.co.beltelio.prt.printUtil.EXTRA_REQUEST_MODE", mode);
            setIntent(printIntent);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            //ドキュメントの場合にはcacheのみを利用
            Uri imageUri = intent.getData();
            try {
                //キャッシュへコピー
                File outputFile = PrintingHelper.copyUriToCache(this, imageUri,
                        new File(getExternalCacheDir(), MainActivity.printDirName));
                if (documentSourceKind == null)
                    documentSourceKind = PrintingHelper.getFileType(outputFile.getPath());

                Intent printIntent = PrintJobs.createPrintIntent(this, PrintActivityForDoc.class, Uri.fromFile(outputFile), type);
                if (printIntent != null) {
                    printIntent.putExtra("jp.co.beltelio.prt.printUtil.EXTRA_REQUEST_MODE", 2);
                    setIntent(printIntent);
                } else {
                    finish();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (Intent.ACTION_MAIN.equals(action)) {
            setIntent(intent);
        }
        return mode;
    }


    /*
     メインの画面表示
    */

    /**
     * 初回表示
     */
    //プレビュー用UIのセットアップ処理
    @Override
    protected void setupFragments() {
        setupTabs();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Both fragments are looked up by tag first, so after recreation the restored instances
        // are reused rather than added a second time. A single transaction commits whatever was
        // added.
        previewFragment = (PrintSettingPreviewFragment) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_PREVIEW");
        if (previewFragment == null) {
            previewFragment = new PrintSettingPreviewFragment();
            //プレビュー表示の指定
            Bundle argument = new Bundle();
            // The preview fragment is given the current printDocument to draw statically, with
            // preview mode type false.
            previewFragment.setStaticPreviewDrawers(printDocument);

            argument.putBoolean("KEY_PREVIEW_MODE_TYPE", false);
            previewFragment.setArguments(argument);

            fragmentTransaction.add(R.id.layout_preview_fragment, previewFragment, "TAG_FRAGMENT_PREVIEW");
        }
        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SETTING") == null) {
            PrintPreferenceFragment printPreferenceFragment = new PrintPreferenceFragment();
            Bundle settingArguments = new Bundle();
            //プリント設定指定
            settingArguments.putInt(PrintPreferenceFragment.menuItemModeKey, 4);
            printPreferenceFragment.setArguments(settingArguments);
            fragmentTransaction.add(R.id.layout_setting_fragment, printPreferenceFragment, "TAG_FRAGMENT_SETTING");
        }
        fragmentTransaction.commit();
    }

    //プレビュー作成（プレビューは無効）
    @Override
    protected void updatePreview() {
        // プレビューは行わない
    }

    //戻るボタン押下時の処理
    @Override
    public void onBackPressed() {
        //キャンセル処理だけ
        cancelPreview();
    }

    //画面上の戻るボタンに対応するキャンセル処理
    private void cancelPreview() {
        // Cancelling waits on the preview fragment, which runs updatePreview with a cancelling
        // message and FinishCallback. Without that fragment the normal back handling runs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_PREVIEW");
        if (null != fragment) {
            ((PrintSettingPreviewFragment) fragment).updatePreview(new FinishCallback(this),
                    getString(R.string.csh_msg_canceling));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * ダイヤログボタンコーデバック
     *
     * @param dialogInterface
     * @param which
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Handles the buttons of the warning from showWysiwygWarning. Neutral ("always OK") stores
        // show_alert_dialog_flag so the warning is skipped next time, then prints. Positive prints
        // this once, and negative does nothing.
        boolean doPrint = false;

        if (which == DialogInterface.BUTTON_NEUTRAL) {
            saveBooleanPref("show_alert_dialog_flag", true);
            doPrint = true;
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            // No
        } else if (which == AlertDialog.BUTTON_POSITIVE) {
            doPrint = true;
        }
        if (doPrint) {
            startPrinting(requestMode);
            return;
        }
    }

    /**
     * Activityの状態の保存
     *
     * @param bundle バンドル
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // These keys must match the ones read back in onCreate.
        bundle.putBoolean("bundle_key_is_reference_dir", isReferenceDir);
        bundle.putString("bundle_key_print_file_path", printFilePath);
        bundle.putString("bundle_key_preview_folder_path", previewFolderPath);
        super.onSaveInstanceState(bundle);
    }

    //印刷開始
    @Override
    protected void startPrinting(int mode) {
        // With a preview fragment present, printing is deferred: the fragment runs updatePreview
        // with a DocPageCallback that carries the mode.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_PREVIEW");
        if (fragment != null) {
            // プレビューFragmentがある場合はそちらを経由する
            ((PrintSettingPreviewFragment) fragment).updatePreview(new DocPageCallback(this, mode),
                    getString(R.string.indicator_make_printingimage));
        } else {
            super.startPrinting(mode);
        }
    }

    // プレビュー読み込み完了後の印刷開始
    void onDocPageCompleted(int mode) {
        // Calls super directly, because this class's startPrinting would send the request through
        // the preview fragment again.
        super.startPrinting(mode);
    }

    // プレビュー処理
    @Override
    public void notifyResult(final String printFilePath, final String imagePrefixForFile,
                             final boolean isTempFile) {
        // The preview result is only stored here, so that onSaveInstanceState can keep it.
        this.printFilePath = printFilePath;
        this.previewFolderPath = imagePrefixForFile;
        this.isReferenceDir = isTempFile;
    }

    /**
     * Every status code, whatever its value, shows the same secure-preview error dialog with
     * FinishOnClickListener as its button handler.
     */
    @Override
    public void onStatusChanged(int code) {
        // セキュアプレビューのエラー表示
        PrintingHelper.showSimpleAlertDialog(PrintActivityForDoc.this, PrintActivityForDoc.this.getString(R.string.err_title), PrintActivityForDoc.this.getString(R.string.err_secure_preview), "err_secure_preview", false, new FinishOnClickListener(this), null);
    }

    // ページ範囲の種類を初期化する
    private void resetPageRangeType() {
        // Writes the default range key into doc_print_range_type, the key that
        // PrintPageRangesPreference also uses to find its summary text. commit writes to storage
        // before it returns.
        Context ctx = PrintActivityForDoc.this;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("doc_print_range_type", PreferenceDefaults.pageRangeKey);
        ed.commit();
    }

    // 文字列の設定値を保存
    private void saveStringPref(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    // 真偽値の設定値を保存
    private void saveBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 表示するダイアログ
     */
    private void showWysiwygWarning() {
        // ダイアログを表示しない設定か？
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so the warning keeps showing until the user picks the
        // always-OK button.
        boolean showAlertDialogFlag = pref.getBoolean("show_alert_dialog_flag", false);

        if (showAlertDialogFlag == false) {
            // All three buttons report to this activity's onClick.
            new AlertDialog.Builder(this).setMessage(R.string.wrn_xdw_wysiwyg).setTitle(
                    R.string.wrn_title).setPositiveButton(android.R.string.ok, this).setNeutralButton(
                    R.string.always_ok, this).setNegativeButton(R.string.back, this).create().show();
            PrintUtilApp app = (PrintUtilApp) this.getApplication();
            app.getPrintHelper().sendMessageId("wrn_xdw_wysiwyg");
        } else {
            this.startPrinting(requestMode);
        }
    }


    // プリントボタン動作の可否を判断
    @Override
    public void onClickPrintButton(View v) {
        // Only XDW and XBD documents get the warning first; every other format prints at once with
        // the current requestMode.
        DocumentFormat documentFormat = printDocument.getContentType();
        if ((documentFormat == DocumentFormat.XDW) || (documentFormat == DocumentFormat.XBD)) {
            showWysiwygWarning();
        } else {
            this.startPrinting(requestMode);
        }
    }

    @Override
    public void onDismissed() {
        finish();
    }

    /**
     * パーミッション結果チェック
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 70 is the location permission for NFC printing; other codes are ignored.
        switch (requestCode) {
            case 70:
                // NFCスマートデバイスプリントのパーミッション
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || null == nfcInfo) {
                    PrintingHelper.logPermissionDenied(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    PrintingHelper.showSimpleAlertDialog(this, getString(
                            R.string.err_title), getString(R.string.cmn_msg_nfc_needPermission),
                            "cmn_msg_nfc_needPermission", true,
                            null, null);
                } else {
                    // The connection is reset before reconnecting. Whether nfcInfo has an output
                    // path decides between infrastructure mode and direct mode.
                    printController.resetConnection();
                    if (null == nfcInfo.getOutputPath()) {
                        // インフラ接続
                        printController.connectToPrinter(NfcPrinterConnector.MODE_INFRA, nfcInfo);
                    } else {
                        // Direct接続
                        printController.connectToPrinter(NfcPrinterConnector.MODE_DIRECT, nfcInfo);
                    }
                }
                break;
        }
    }
}
