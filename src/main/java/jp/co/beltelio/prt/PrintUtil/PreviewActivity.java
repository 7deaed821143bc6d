/*
 * Shows the print preview pages of the current print job and keeps the page the user was viewing
 * across configuration changes. onCreate inflates the layout and picks up the retained IntHolder2.
 * onStart fetches the job's settings from PrintJobs and calls restorePreview, which takes the page
 * index from the retained state or from the intent's "index" extra. showPreviewAt passes that
 * index to PreviewLayout, then either starts a PreviewLoadThread behind a progress view or hands
 * the settings to the layout directly.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * プレビューのアクティビティ
 */
public class PreviewActivity extends AppCompatActivity {

    // 構成要素
    protected PrinterSettingsLoader previewDrawers;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected View progressView;
    protected IntHolder2 savedState;
    protected PreviewLayout previewLayout;

    protected int layoutId = R.layout.preview_activity;

    // State
    protected boolean restoreRequested = false;
    protected boolean loaded = false;


    /* (非 Javadoc)
 * 本オーナーが中断後、再び処理を行うために外部に状態を保存します。本メソッドはアクティビティがサスペンドされる直前に呼び出されます。
 * @see androidx.appcompat.app.AppCompatActivity#e()
 */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        // Retains the index of the page at the horizontal centre of the preview, or -1 if none is
        // found there.
        return new IntHolder2(previewLayout.getFirstVisiblePageIndex());
    } //e()

    protected void showPreviewAt(int index) {

        // The index must be set before drawers reach the layout, because the layout uses it while
        // building pages to choose where to scroll.
        previewLayout.setDefaultViewIndex(index);
        // restoreRequested starts false and is not set in this class, so by default the settings
        // go straight to the layout.
        if (restoreRequested) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
            }
            PreviewLoadThread thread = new PreviewLoadThread(this);
            thread.start();
        } else {
            previewLayout.setCachedPreviewDrawers(previewDrawers);
        }
    } //showPreviewAt(int)

    protected void restorePreview() {

        // 前回終了後からのやり直しか、前の画面から遷移してきたかを判断する
        int index;
        if(savedState != null) {
            // 前回終了後からのやり直しの場合

            // 直前までのプレビューページを取得
            index = savedState.getValue();
        } else {
            // 前の画面から遷移してきた場合

            Intent intent = this.getIntent();
            // When not restoring, the page comes from the intent's "index" extra; -1 when absent
            // matches no page, so no initial scroll is made.
            index = intent.getIntExtra("index", -1);
        }

        showPreviewAt(index);

    } //restorePreview()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面表示
        setContentView(layoutId);
        previewLayout = (PreviewLayout)findViewById(R.id.PreviewLayout);
        progressView = findViewById(R.id.Progress);

        // 前回終了時点からのやり直しか否かを判定するための情報を復元
        savedState = (IntHolder2)getLastCustomNonConfigurationInstance();

        // ActionBarにタイトル表示
        getSupportActionBar().setTitle(this.getString(R.string.menu_preview));
        this.setTitle(this.getString(R.string.menu_preview));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 戻るボタンを表示
    } //onCreate(Bundle)


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    } //onOptionsItemSelected(MenuItem)

    @Override
    protected void onStart() {
        super.onStart();


        // プレビュー設定の取得
        previewDrawers = PrintJobs.getPrintJob(this);

        // プレビュー表示
        restorePreview();
    } //onStart()
}
