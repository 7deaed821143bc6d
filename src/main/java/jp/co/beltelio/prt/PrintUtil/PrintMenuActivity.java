/*
 * Shows the print menu list and sends a chosen source on to the next screen. Images go to
 * WorkingActivity, PDF, XDW and XBD files go to PrintActivityForDoc, and word-processor,
 * spreadsheet and slide files go to ConveniencePrintConvActivity. Picker results arrive in
 * onActivityResult and are loaded on new threads while a non-cancelable progress dialog shows.
 * onSelected receives a URI list with a result code. On Android N and later, drag and drop on the
 * main layout is attached in onStart, detached in onStop, and set again when a dialog opened from
 * onSelected is dismissed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import java.io.File;
import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.CSH.CloudServiceHubActivity;
import jp.co.beltelio.prt.PrintUtil.CSH.ConveniencePrintConvActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.remoteconfig.UpdateManager;

//　メニュー選択
public class PrintMenuActivity extends MainBaseActivity implements
        ListSelectionCallback, DialogInterface.OnDismissListener {
    /**
     * These request codes tell the image and document picker results apart in onActivityResult.
     */
    private static int REQUEST_CODE_IMAGE = 1000;
    private static int REQUEST_CODE_DOCUMENT = 2000;

    /**
     * Set in onStart, and only on Android N and later; onStop and onDismiss both use it.
     */
    private LinearLayout mainLayout;
    private Toast selectToast;
    ProgressDialog progressDialog;
    Handler handler;
    private DragDropListener dragListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // アクションバーの初期化
        getSupportActionBar().setTitle(getString(R.string.item_print));
        setTitle(getString(R.string.item_print));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.fragment_printer_banner_main).setVisibility(View.GONE);
        // リストを表示するリスト画面を設定
        ListView listview = (ListView) findViewById(R.id.MainList);
        // リストに表示する内容
        listview.setAdapter(new PrintMenuAdapter(this));
        // リストをクリックした場合の動作
        listview.setOnItemClickListener(new PrintMenuItemClickListener(this));

        // 、Progressdialogを初期化
        handler = new Handler();
        // The dialog cannot be cancelled, so the user waits while a loader thread runs; it is
        // shown just before each loader thread starts.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.indicator_make_printingimage));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // 写真の選択を促すトースト
        selectToast = Toast.makeText(this, R.string.toast_select_picture, Toast.LENGTH_LONG);
    }

    //メニュー選択インタフェース
    @Override
    public void onSelected(ArrayList pre_list, int msg) {
        // A null list is ignored whatever the code. -11 and -10 show an error dialog and return,
        // 10 and 11 build an intent, and any other code does nothing.
        Intent intent;

        if (pre_list != null) {
            ArrayList<Uri> imageUri_list = (ArrayList<Uri>) pre_list;
            String message;
            String messageKey;
            DialogInterface.OnClickListener listener;
            switch (msg) {
                // Each dialog gets this activity as its dismiss listener, so onDismiss reattaches
                // the drag listener once the dialog closes.
                case -11:
                    message = getString(R.string.err_main_msg_connotGetImage);
                    listener = new CancelDialogListener3(this);
                    messageKey = "err_main_msg_connotGetImage";
                    PrintingHelper.createAlertDialogWithDismiss(this, "", message, messageKey, null,
                            null, true, listener, null, this);
                    return;
                case -10:
                    message = getString(
                            R.string.dlg_support_files) + "\n\n"
                            + getString(R.string.acceptable_images) + "\n"
                            + getString(R.string.acceptable_documents) + "\n\n"
                            + getString(R.string.dlg_support_files_annotation);
                    listener = new DialogCancelListener(this);
                    messageKey = "dlg_support_files";
                    PrintingHelper.createAlertDialogWithDismiss(this, "", message, messageKey, null,
                            null, true, listener, null, this);
                    return;
                case 10:
                    // イメージ生成

                    intent = new Intent(this, WorkingActivity.class);

                    //複数画像対応のためアームレイストをセット
                    intent.putParcelableArrayListExtra("KEY_IMAGE_URI_FROM_DRAGDROP", imageUri_list);
                    break;
                case 11:
                    // Only the first URI is used for code 11. The type comes from the text after
                    // the last dot, matched without regard to case; for example "report.DOCX"
                    // gives "DOCX", which is kind 1. A name with no dot makes lastIndexOf return
                    // -1, so the whole name is compared.
                    Uri uri = imageUri_list.get(0);
                    String fullName = new File(imageUri_list.get(0).getPath()).getName();
                    String suffix = fullName.substring(fullName.lastIndexOf(".") + 1);
                    String type = null;
                    // 0: 印刷設定画面で扱う文書, 1: 変換が必要な文書, -1: 未対応
                    int kind = 0;

                    if (suffix.equalsIgnoreCase("pdf")) {
                        type = "application/pdf";
                    } else
                    if (suffix.equalsIgnoreCase("xdw")) {
                        type = "application/vnd.beltelio.docuworks";
                    } else
                    if (suffix.equalsIgnoreCase("xbd")) {
                        type = "application/vnd.beltelio.docuworks.binder";
                    } else
                    if (suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("docx")) {
                        kind = 1;
                        type = "application/msword";
                    } else
                    if (suffix.equalsIgnoreCase("xls") || suffix.equalsIgnoreCase("xlsx")) {
                        kind = 1;
                        type = "application/vnd.ms-excel";
                    } else
                    if (suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase("pptx")) {
                        kind = 1;
                        type = "application/vnd.ms-powerpoint";
                    } else {
                        kind = -1;
                    }

                    // ファイルタイプにより処理分け
                    if (kind == 0) {
                        // Kind 0 is sent as a share intent so that
                        // PrintActivityForDoc.setupFromIntent takes its ACTION_SEND branch.
                        intent = new Intent(this, PrintActivityForDoc.class);
                        intent.setAction(android.content.Intent.ACTION_SEND);
                        intent.setType(type);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(PrintSettingActivity.documentSourceKey, PrintingHelper.getDocumentType(uri));
                    } else if (kind == 1) {
                        intent = new Intent(this, ConveniencePrintConvActivity.class);
                        intent.setAction(android.content.Intent.ACTION_SEND);
                        intent.setType(type);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        // An unrecognised extension shows an error dialog and starts nothing.
                        PrintingHelper.createAlertDialogWithDismiss(this,
                                "", getString(R.string.menu_err_msg_unsupported), "menu_err_msg_unsupported", null,
                                null, true, new PrintMenuCancelListener(this), null, this);
                        return;
                    }
                    break;
                default:
                    return;

            }
            // インテントを実行
            intent.putExtra(PrintSettingActivity.documentLocationKey, PrintSource.Multi);
            startActivity(intent);
        }
    }

    //ImageURIの取得の成功
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        Log.d("PrintUtil.PrintMenuActivity", req + "/" + res);
        // The select-picture toast is cancelled whatever the result, but only RESULT_OK starts
        // loading.
        if (req == REQUEST_CODE_IMAGE) {
            selectToast.cancel();

            if (res == RESULT_OK) {
                progressDialog.show();
                // IntentUriLoader handles the picker data on its own thread, so the UI thread is
                // not blocked.
                Thread thread = new Thread(new IntentUriLoader(this, data));
                thread.start();
            }
        } else if (req == REQUEST_CODE_DOCUMENT) {
            if (res == RESULT_OK) {
                startLoading(data);
            }
        }
    }

    private void startLoading(Intent data) {
        final PrintMenuHandler handler = new PrintMenuHandler(this);

        // The progress dialog is shown before the PrintFileLoader thread starts, which blocks the
        // screen while the document loads; a new PrintMenuHandler is handed to each run.
        progressDialog.show();
        Thread thread = new Thread(new PrintFileLoader(this, data, handler));
        thread.start();
    }

    //クラウドサービスハブを開く
    void openCloudServiceHub(View v) {
        // Returns without opening the hub when UpdateManager reports it disabled.
        if (UpdateManager.checkCsbDisabled(this, false)) {
            return;
        }

        Intent cIntent = new Intent(this, CloudServiceHubActivity.class);
        startActivity(cIntent);
    }

    /**
     * Empties the working directory of the files to print, creating it when missing.
     */
    void setPrintDirectory(String path) {
        deleteDirectoryContents(path);
        PrintingHelper.makeDirectories(path);
    }

    /**
     * Works depth-first: each subdirectory is emptied before its own delete, because File.delete
     * removes only empty directories. The root folder itself is kept, and failed deletes are
     * ignored.
     */
    private void deleteDirectoryContents(String rootPath) {
        File dirFile = new File(rootPath);

        if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectoryContents(files[i].getPath());
                }
                files[i].delete();
            }
        }
    }

    void showSimpleAlert(final Context context, final String title, final String message, final String messageKey) {
        // The dialog is cancelable and closes through CancelOnClickListener.
        PrintingHelper.showSimpleAlertDialog(this, title, message, messageKey, true,
                new CancelOnClickListener(this), null
        );
    }

    public void onClickPicButton(View view) {
        Intent intent = new Intent(this, WorkingActivity.class);
        startActivity(intent);
    }

    public void onClickWebButton(View view) {
        Intent intent = new Intent(this, WebActivity.class);
        startActivity(intent);
    }

    // ドキュメント選択ボタン
    public void onClickDocPicButton(View view) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
        startActivityForResult(intent, REQUEST_CODE_DOCUMENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mainLayout.setOnDragListener(dragListener);
    }

    //戻るボタンの処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home navigates up to the parent activity in the same task; other items return false
        // after the super call.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // ドラッグ＆ドロップの受付を開始
    @Override
    protected void onStart() {
        super.onStart();
        // The drag listener is attached only on Android N and later, and not while the progress
        // dialog is showing, so no drop starts while a file is loading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!progressDialog.isShowing()) {
                dragListener = new DragDropListener(PrintMenuActivity.this, AcceptExtensionType.ACCEPT_EXTENSION_ALL);
                mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
                mainLayout.setOnDragListener(dragListener);
            }
        }
    }

    // ドラッグ＆ドロップの受付を終了
    @Override
    protected void onStop() {
        super.onStop();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Detaches the listener so drops are not taken while the screen is stopped.
            mainLayout.setOnDragListener(null);
        }
    }
}
