/*
 * Lets the user pick photos from the device's image store and returns their URIs to the calling
 * activity. A loader thread fills photos from MediaStore. Two thumbnail caches feed a grid of all
 * photos and a gallery strip of the chosen ones. The listeners and adapters created in onCreate
 * receive this activity, and tapping a thumbnail moves it between photos-only and selectedItems
 * through selectItem and deselectItem, each of which ends in refreshSelectionUi. startLoading and
 * stopLoading must be paired because stopLoading cancels and joins the loader and stops both
 * caches. Across configuration changes the photo list, selection, scroll position and zoom travel
 * in a PicState.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PicActivity extends AppCompatActivity {

    private static final String LOG_TAG = "PrintUtil.PicActivity";

    /**
     * Receives register in onResume and unregister in onPause; when isReady() is false right after
     * registering, onResume hides the progress view.
     */
    private ExtStorageObserver lifecycle = new PicCameraCallbacks(this, this);
    private GridView gridView;
    private Gallery gallery;
    private TextView selectedCountView;


    // UI
    private final int thumbnailSizeDp = 96;   // サムネイルのサイズ（dp）
    private final int thumbnailSpacingDp = 8; // サムネイルの間隔（dp）
    private final int smallItemSizeDp = 72;   // 選択済みの写真一覧の写真のサイズ（dp）
    private final int gallerySpacingDp = 3;   // 選択済みの写真一覧の写真の間隔（dp）
    private final float minScale = 1.0f;   // サムネイル表示の拡大率（100%）
    private final float maxScale = 1.5f;   // サムネイル表示の最大拡大率（150%）
    private float scale = 1.0f;         // サムネイル表示の拡大率
    /**
     * Width in pixels of one grid column, written by updateColumns; the local of the same name
     * there holds the unrounded target width instead.
     */
    int columnWidth = 0;
    /**
     * Grid position to scroll back to, or -1 when there is none; restoreScrollPosition consumes it
     * and resets it to -1 so it is applied only once.
     */
    private int savedPosition =-1;

    // データ
    List photos = new ArrayList();         // 写真一覧
    /**
     * Selected photos in the order they were picked; the gallery strip, the count label and the
     * returned URI list all follow this order.
     */
    List selectedItems = new ArrayList(); // ユーザーが選択した写真一覧


    // 非同期タスク
    Thread loaderThread;                                  // 写真一覧読み込み
    /**
     * Both caches are given this activity and the argument 10, and are started and stopped
     * together in startLoading and stopLoading.
     */
    PicWorkerThread thumbnailCache = new PicWorkerThread(this, 10);   // サムネイルキャッシュ
    private PicWorkerThread gallerySelectedCache = new PicWorkerThread(this, 10); // 選択済みの写真一覧用キャッシュ
    /**
     * Bound to the main looper so work posted here, such as PicRefreshTask, runs on the UI thread
     * and may touch views.
     */
    Handler handler = new Handler(Looper.getMainLooper());  // メインスレッドで処理を実行するためのHandler
    /**
     * Written on the UI thread and read by the loader loop on each row, so setting it true ends
     * loadPhotos after the current row.
     */
    private boolean loadCancelled;                                  // 写真一覧の読み込み中断フラグ
    /**
     * Kept so the "no photo" toast is shown once and can be cancelled on pause or when photos
     * arrive.
     */
    private Toast toast;

    /*
     *  ライフサイクル関連
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pic_activity);

        // ActionBar
        getSupportActionBar().setTitle(this.getString(R.string.smallTitle_photo));
        this.setTitle(this.getString(R.string.smallTitle_photo));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 戻るボタンを表示


        // GridView
        gridView = (GridView)findViewById(R.id.GridView);
        gridView.setOnItemClickListener(new PicItemClickListener(this));
        gridView.setOnItemLongClickListener(new PicItemLongClickListener(this));
        gridView.setOnScrollListener(new PicScrollListener(this));
        gridView.setScrollingCacheEnabled(false);
        logDisplayMetrics();


        // サムネイルの表示サイズを設定
        scale = minScale;

        // ユーザーが選択した写真のサムネイル表示
        gallery = (Gallery)findViewById(R.id.GallerySelected);
        gallery.setSpacing(PrintingHelper.dpToPx(this, 3.0));
        gallery.setAdapter(new PicGalleryAdapter(this, gallerySelectedCache));
        gallery.setOnItemClickListener(new GalleryClickListener(this));
        gallery.setOnItemLongClickListener(new GalleryLongClickListener(this));

        // ｘ個の写真を選択 表示
        selectedCountView = (TextView)findViewById(R.id.TextViewSelected);

        // サムネイルとユーザーが選択した写真のサムネイルとの間に横一線の表示
        ImageView iView = (ImageView)findViewById(R.id.SeparatorImageView);
        // A white-to-black vertical gradient is drawn as the separator between the grid and the
        // selection strip.
        iView.setBackgroundDrawable(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.WHITE, Color.BLACK}));


        // Non-null only when the previous instance of this activity returned a PicState from
        // onRetainCustomNonConfigurationInstance.
        Object state = getLastCustomNonConfigurationInstance();
        if (state != null) {
            // 前回終了時点からのやり直し。


            // 直前までの表示状態を復元する
            PicState ps = (PicState)state;

            // 前回の表示状態を復元する
            photos = ps.photos;     // 写真一覧
            savedPosition = ps.savedPosition;     // 最後に表示していたスクロール位置
            selectedItems = ps.selectedItems; // ユーザーの選択情報
            scale = ps.scale;            // サムネイルの表示サイズ
        } //if(state != null)

    } //onCreate(Bundle)

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.register(this);
        if (!lifecycle.isReady()){
            hideProgress();
        }

        refreshSelectionUi();
    }

    @Override
    protected void onPause() {

        // Cancels and joins the loader before unregistering, so no load is still filling photos
        // after the activity leaves the foreground.
        stopLoading();

        lifecycle.unregister(this);

        cancelToast();

        super.onPause();
    }

    /* (非 Javadoc)
     * 本オーナーが中断後、再び処理を行うために外部に状態を保存します。本メソッドはアクティビティがサスペンドされる直前に呼び出されます。
     * @see androidx.appcompat.app.AppCompatActivity#e()
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only a position not yet consumed by restoreScrollPosition is kept; otherwise the grid's
        // current first visible item is saved.
        if (savedPosition < 0) {
            savedPosition = gridView.getFirstVisiblePosition();
        }

        // アクティビティの前回終了後のやり直しに必要な情報を記録する
        PicState result = new PicState(
                photos,
                savedPosition,  // 最後に表示していたスクロール位置
                selectedItems,
                gallery.getSelectedItemPosition(), // ユーザーが最後に選択した写真
                scale);
        return result;
    } //e()

    /*
     * オプションメニュー関連
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean defined = super.onCreateOptionsMenu(menu);
        // Item ids 3 and 5 are the small and large zoom entries that onPrepareOptionsMenu enables
        // or disables; 1 and 2 are select all and clear all.
        menu.add(0, 3, 0, R.string.display_small);
        menu.add(0, 5, 0, R.string.display_large);
        menu.add(0, 1, 0, R.string.select_all).setIcon(R.drawable.all_choice);
        menu.add(0, 2, 0,R.string.unselect_all).setIcon(R.drawable.choice_cancellation);
        return defined;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With at least one photo selected, Back asks for confirmation instead of leaving
                // and the event is consumed.
                if(0 < selectedItems.size()) {
                    // 1枚以上が選択済みの場合
                    confirmClearSelection();
                    return true;
                }
                break;
        } //switch

        return super.onKeyDown(keyCode, event);
    } //onKeyDown(int, KeyEvent)

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                // The Up button follows the same rule as Back: confirm when something is selected,
                // otherwise navigate to the parent activity.
                if(0 < selectedItems.size()) {
                    // 1枚以上が選択済みの場合
                    confirmClearSelection();
                    result = true;
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                    result = true;
                }
                break;

            case 1: // 全て選択しましょう
                selectAll();
                break;

            case 2: // 全て解除しましょう
                unselectAll();
                break;

            case 3: // zoom level 1: small
                // Both zoom entries set scale and rebuild the grid columns, which also swaps in a
                // fresh adapter if one was already set.
                scale = 1.0f;
                updateColumns();
                break;
            case 5: // zoom level 2:large
                scale = 1.5f;
                updateColumns();
                break;

            default: // システムに任せましょう
                result = super.onOptionsItemSelected(item);
                break;
        } //switch

        return result;
    } //onOptionsItemSelected(MenuItem)


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean result = super.onPrepareOptionsMenu(menu);
        if(!result) {
            return false;
        }

        boolean smallItem; //　縮小のメニュー
        boolean largeItem; //拡大のメニュー
        // Exact float comparison works because scale is only ever assigned the literals 1.0f and
        // 1.5f or a retained value; at 1.0 only "large" is enabled, at 1.5 only "small", and any
        // other value enables both.
        if (scale == minScale) {
            smallItem = false;
            largeItem = true;
        } else if(scale == maxScale) {
            smallItem = true;
            largeItem = false;
        } else {
            smallItem = true;
            largeItem = true;
        }

        menu.findItem(3).setEnabled(smallItem);
        menu.findItem(5).setEnabled(largeItem);
        return true;
    } //onPrepareOptionsMenu(Menu)

    /**
     * 画面内下部の「選択」/ [x]枚送信
     */
    public void onClickPrintButton(View view) {

        // ユーザーが選択した写真を返却する
        returnSelectedUris();
    } //onClickPrintButton(View)

    /**
     * Clearing and closing are left to PicCloseListener; the negative button does nothing.
     */
    private void confirmClearSelection() {

        // 確認ダイアログ表示を表示する
        PrintingHelper.showSimpleAlertDialog(this, null,
                this.getString(R.string.alert_unselect),
                "alert_unselect", true, new PicCloseListener(this), new PicNoOpClickListener(this));

    } //confirmClearSelection()

    private void logDisplayMetrics() {

        // 画面の解像度をログに出力する
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        Log.i(LOG_TAG, "density=" + displayMetrics.density);
        Log.i(LOG_TAG, "densityDpi=" + displayMetrics.densityDpi);
        Log.i(LOG_TAG, "scaledDensity=" + displayMetrics.scaledDensity);
        Log.i(LOG_TAG, "widthPixels=" + displayMetrics.widthPixels);
        Log.i(LOG_TAG, "heightPixels=" + displayMetrics.heightPixels);
        Log.i(LOG_TAG, "xdpi=" + displayMetrics.xdpi);
        Log.i(LOG_TAG, "ydpi=" + displayMetrics.ydpi);

        // Diagonal size is estimated from pixel counts divided by dpi and logged only.
        float wi = displayMetrics.widthPixels / displayMetrics.densityDpi;
        float hi = displayMetrics.heightPixels / displayMetrics.densityDpi;
        double diagonalInch = Math.sqrt((wi * wi + hi * hi));
        Log.i(LOG_TAG, "displaySize=" + (float) diagonalInch);
    } //logDisplayMetrics()

    private void hideProgress() {
        View view = this.findViewById(R.id.Progress);
        view.setVisibility(View.INVISIBLE);
    } //hideProgress()

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    } //cancelToast()

    /**
     * 写真の操作メニューを表示する
     *
     * @param item サムネイル
     */
    void showItemMenu(PicThumbnailItem item) {
        // The menu entries come from R.array.list_item_menu and the click handling receives the
        // item they act on.
        new AlertDialog.Builder(this).setItems(R.array.list_item_menu, new PicDialogClickListener(this, item)).show();
    } //showItemMenu(PicThumbnailItem)

    /**
     * 写真を画像表示画面で開く
     *
     * @param image 写真
     */
    void showImage(PrintImage image) {
        if (image == null) {
            return;
        }
        Intent intent = new Intent(this, ImageViewActivity.class);
        // ImageViewActivity receives the image's URI under the "uri" extra.
        intent.putExtra("uri", image.getUri());
        startActivity(intent);
    } //showImage(PrintImage)

    /**
     * サムネイルが選択済みか否かを調べる
     *
     * @param printImage サムネイル
     * @return 当該写真が既に選択済みの場合は true、そうでなければ false。
     */
    boolean isSelected(PicThumbnailItem printImage) {
        // Membership is decided by List.indexOf, so it depends on how PicThumbnailItem compares
        // for equality.
        return selectedItems.indexOf(printImage) >= 0;
    } //isSelected(PicThumbnailItem)


    final PicThumbnailItem getSelectedItem(int index) {

        // Returns null rather than throwing for an empty list or an index at or past the end, for
        // example index 3 when two photos are selected.
        if (selectedItems.size() == 0) {
            return null;
        }

        if (selectedItems.size() <= index) {
            return null;
        }

        // 選択済みのURIを取得
        return (PicThumbnailItem)selectedItems.get(index);
    } //getSelectedItem(int)

    void deselectItem(PicThumbnailItem item) {

        // 対象サムネイルの状態を、選択→非選択へ切り替える。
        item.setFlag(false);

        // サムネイルの選択情報を解除する
        selectedItems.remove(item);

        //  再描画
        refreshSelectionUi();
    } //deselectItem(PicThumbnailItem)

    private void returnSelectedUris() {

        // ユーザーが選択した写真一覧を取得
        ArrayList list = new ArrayList();
        PrintImage pi;
        for (int i=0; i<selectedItems.size(); i++) {

            // Each selected item is read as a PrintImage to get its URI; items whose URI is null
            // are left out of the result rather than failing.
            pi = (PrintImage)selectedItems.get(i);

            // URIが取得できた画像を通知結果の対象とする
            Uri uri = pi.getUri();
            if (uri == null) {
                continue;
            }
            list.add(uri);
        } //for


        // このアクティビティの呼び出し元へ処理結果Intent（ユーザーの選択情報）を返却し、
        // 元のアクティビティへ戻る
        Intent result = new Intent();
        // The caller reads the URI list under this key; an empty list is still returned as
        // RESULT_OK if every URI was null.
        result.putParcelableArrayListExtra("KEY_IMAGE_URI_FROM_PIC_ACTIVITY", list);
        setResult(Activity.RESULT_OK, result);

        // アクティビティを終了
        finish();
    } //returnSelectedUris()

    final void loadPhotos() {

        // Clearing first means a reload never appends to earlier results; the list is shared with
        // the grid adapter once showPhotos sets it.
        photos.clear();

        // ContentProviderから写真一覧を取得する。
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column; a null cursor is logged and leaves photos empty.
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        if(cursor == null) {
            Log.e(LOG_TAG, "query(\"" + uri + "\") failed. returns null.");
            return;
        }

        // 取得結果を展開する（中断依頼があればループを抜ける）
        try {

            PicThumbnailItem printImage;
            int index;
            Uri imageUri;
            long id;
            // The loop stops at the last row or as soon as loadCancelled is set, so a cancelled
            // load leaves a partial list.
            for(boolean hasNext = cursor.moveToFirst(); hasNext && !loadCancelled; hasNext = cursor.moveToNext()) {

                // 一つのURIを取り出す
                index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                // The _ID column is looked up on every row; if it is absent the row is skipped
                // instead of failing.
                if (index < 0) {
                    continue;
                }

                // IDを取得
                id = cursor.getLong(index);

                // IDからURIを作成
                imageUri = ContentUris.withAppendedId(uri, id);

                // 写真データを保持するオブジェクトを作成する
                printImage = new PicThumbnailItem(this, cursor, imageUri);

                // リストへ追加しましょう
                photos.add(printImage);
            } //for()

        } finally {
            // The cursor is closed even when the loop is left through cancellation or an
            // exception.
            cursor.close();
        } //try_finally

    } //loadPhotos()

    final void startLoading() {

        // サムネイルキャッシュを開始する
        thumbnailCache.start();

        // 選択済みの写真一覧用キャッシュを開始する
        gallerySelectedCache.start();

        // 写真を読み込む
        loadCancelled = false;
        loaderThread = new PicLoadThread(this);
        loaderThread.start();
    } //startLoading()

    final void stopLoading()
    {

        if (loaderThread != null) {
            // 読み込みの中断を要求し、スレッドの終了を待つ
            loadCancelled = true;
            // Blocks the calling thread until the loader has finished; the loader checks
            // loadCancelled between rows.
            PrintingHelper.joinThread(loaderThread);
        } //if

        // サムネイルキャッシュを停止する
        thumbnailCache.stop();

        // 選択済みの写真一覧用キャッシュを停止する
        gallerySelectedCache.stop();

    } //stopLoading()

    final void showPhotos() {

        // Called after loading finishes; the progress view is hidden whether or not anything was
        // found.
        hideProgress();

        // ヒット件数を調べる
        if(photos.size() == 0) {
            // ヒットなし

            if(toast == null) {
                // 写真がないことを表示する
                toast = Toast.makeText(this, R.string.err_no_photo, Toast.LENGTH_LONG);
                toast.show();
            } //if
        } else {
            // ヒットあり

            // 一度消す
            cancelToast();

            // The adapter is attached only on the first successful load; later calls leave the
            // existing adapter in place.
            if (gridView.getAdapter() == null) {

                // アダプタ作成
                gridView.setAdapter(new PicGridAdapter(this, this, thumbnailCache));

                // Posted to the main handler so PicRefreshTask runs after the adapter has been
                // attached.
                handler.post(new PicRefreshTask(this)); //PicRefreshTaskを実行
            }
        } //if

    } //showPhotos()

    private void unselectAll() {

        // 全ての選択済み写真の選択を解除する
        for (PicThumbnailItem photo : (List<PicThumbnailItem>) selectedItems) {
            photo.setFlag(false);
        }
        selectedItems.clear();
        refreshSelectionUi();
    } //unselectAll()

    private void selectAll() {

        // 未選択の写真を全て選択する
        for (Object o : photos) {
            PicThumbnailItem photo = (PicThumbnailItem) o;
            // Already flagged photos are skipped, so select all adds each unselected photo once
            // and keeps earlier selections in their order.
            if (photo.getFlag()) {
                continue;
            }

            photo.setFlag(true);
            selectedItems.add(photo);
        }
        // Scrolls the strip to the last selected photo; with an empty selection the position is
        // -1.
        gallery.setSelection(selectedItems.size() - 1);
        refreshSelectionUi();
    } //selectAll()

    final void selectItem(PicThumbnailItem printImage) {

        // 対象サムネイルの状態を、非選択→選択へ切り替える。
        printImage.setFlag(true);

        // 現在サムネイルをユーザーの選択一覧へ加える。
        selectedItems.add(printImage);
        // Moves the gallery strip to the newly added photo, which is always the last entry.
        gallery.setSelection(selectedItems.size() -1);

        //  再描画
        refreshSelectionUi();
    } //selectItem(PicThumbnailItem)

    /**
     * Every change to the selection ends here so the grid highlights, strip, count text and send
     * button stay in step with selectedItems.
     */
    private void refreshSelectionUi() {

        // 再描画
        gridView.invalidate();
        gridView.invalidateViews();

        // 画面下部のユーザーが選択したサムネイルの表示を更新
        BaseAdapter a = (BaseAdapter)gallery.getAdapter();
        a.notifyDataSetChanged();

        // 画面下部の選択数表示
        String str = this.getString(R.string.selectedCount_title);
        // The count is appended straight after the title string, for example "…" + 3.
        selectedCountView.setText(str + selectedItems.size());

        // 送信ボタン
        View button = findViewById(R.id.ButtonPrint);
        // The send button is enabled only while at least one photo is selected.
        button.setEnabled(selectedItems.size() > 0);
    } //refreshSelectionUi()

    void updateColumns() {

        // サムネイルのサイズを取得
        float baseSize = PrintingHelper.dpToPxFloat(this, 96.0);
        float columnWidth = baseSize * scale;

        int horizontalSpacing = PrintingHelper.dpToPx(this, 8.0);

        // 幅を算出
        int calculatedWidth = gridView.getWidth() - gridView.getListPaddingRight() - gridView.getListPaddingLeft();

        // サムネイルの横方向の描画数を取得
        int columnCount = Math.round((float) (calculatedWidth + horizontalSpacing) / (columnWidth + horizontalSpacing));

        // サムネイルの横幅を取得
        int calculatedWidthForColumn = (calculatedWidth - (columnCount - 1) * horizontalSpacing) / columnCount;
        this.columnWidth = calculatedWidthForColumn;

        // GridView
        gridView.setNumColumns(columnCount);
        gridView.setColumnWidth(this.columnWidth);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(horizontalSpacing);

        // An existing adapter is replaced so thumbnails are rebuilt at the new column width;
        // before the first load no adapter is set here.
        if (gridView.getAdapter() != null) {

            // サムネイル用のアダプタを作成する
            gridView.setAdapter(new PicGridAdapter(this, this, thumbnailCache));
        }

        // A scroll position saved across a configuration change is applied after the columns are
        // known.
        if(savedPosition >= 0) {

            // 直前までのスクロール位置を復元
            restoreScrollPosition();
        }
    } //updateColumns()

    final void restoreScrollPosition()
    {

        // 直前までのスクロール位置を復元
        gridView.setSelection(savedPosition);
        savedPosition = -1;

    } //restoreScrollPosition()

}
