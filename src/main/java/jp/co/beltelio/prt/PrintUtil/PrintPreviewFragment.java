/*
 * Retained fragment that shows a paged preview of the file or images passed in its arguments and
 * turns per-page rotation and flip flags into a list of Uris to print. On the first view creation,
 * readArguments either starts a copy through scanDocument for source 0 or calls setupPager.
 * setupPager sizes the rotations and flipped arrays and, for PDF, XDW or XBD files, renders pages
 * into a timestamped cache directory through the renderer. Later view recreations call
 * rebuildAdapter, which reapplies the kept per-page state to the page fragments. The static
 * pageCount and pagesRendered are read by PreviewPagerAdapter and shared by every instance.
 * collectPrintUris writes rotated or suffixed copies and records them in tempUris, and
 * clearTempUris deletes them.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PdfPageRenderer;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PrintPreviewFragment extends Fragment {

    String sourcePath = null; // file path of source file
    String cachePath = null; // file path of preview file
    /**
     * Static and read by PreviewPagerAdapter. It is true once the renderer has opened a PDF, XDW
     * or XBD source, so page paths point at numbered JPEGs in cachePath, and false for plain image
     * sources.
     */
    static boolean pagesRendered = false;
    /**
     * Set when image pages are ready. While it is false and a renderer exists, runAfterLoad and
     * runWithProgress show a spinner and wait instead of calling back at once.
     */
    boolean loaded = false;
    /**
     * Set in onDestroy when a progress dialog was still showing at that moment.
     */
    boolean cancelPending = false;
    /**
     * Static page count returned by PreviewPagerAdapter.getCount; it is reset to 1 in onCreate and
     * replaced in setupPager.
     */
    static int pageCount = 1;
    /**
     * Read from the bundle_key_document_source argument, defaulting to 0. Source 0 starts a scan
     * copy, sources 2, 3 and 6 go straight to setupPager, and source 6 also makes each image Uri
     * its own page.
     */
    int documentSource = 0;
    /**
     * While true, runAfterLoad returns without calling back, and finishPendingRender reopens the
     * renderer using nextPage + 1.
     */
    boolean scanning = false;
    PdfPageRenderer renderer;
    int nextPage = 0;
    /**
     * Offscreen page limit given to the pager in both setupPager and rebuildAdapter.
     */
    int offscreenLimit = 2;
    /**
     * Page that rebuildAdapter moves the pager to after it rebuilds.
     */
    int startPage = 0;

    /**
     * Tells the first onCreateView, which reads the arguments, apart from later ones, which only
     * rebuild the adapter from the retained state.
     */
    private boolean viewCreated = false;

    /**
     * Application context taken in onCreate; setupPager uses it to find the external cache
     * directory for rendered pages.
     */
    Context appContext = null;
    /**
     * Uris from the bundle_key_image_list argument. Entry 0 names the source file, and for source
     * 6 each entry is one page.
     */
    ArrayList imageUris = null;
    /**
     * Generated files recorded by collectPrintUris; clearTempUris deletes them and resets this to
     * null.
     */
    private ArrayList tempUris = null;

    /**
     * Dismissed in onDestroy if it is still showing.
     */
    ProgressDialog progressDialog = null;
    private ViewPager.OnPageChangeListener pageListener = new PageChangeListener(this);
    /**
     * The hosting activity, cast in onAttach; setupPager reports results and render error codes
     * through it.
     */
    ConnectionListener connectionListener;

    private ViewPager pager = null;
    PreviewPagerAdapter adapter = null;
    private View rootView = null;

    // ページごとの回転角
    int[] rotations = null;

    // ページごとに変換済みファイルを使うかどうか
    private boolean[] flipped = null;

    // 回転で生成される画像の出力先
    private String imageCacheDir = null;

    /**
     * When true, a single JPEG or PNG source starts with the rotation read from its EXIF
     * orientation tag.
     */
    private boolean useExifOrientation = false;

    /**
     * Maps the EXIF orientation tag of the file at the Uri's path to degrees. ROTATE_90 gives 90,
     * ROTATE_180 gives 180 and ROTATE_270 gives 270, while a missing tag, any other value or an
     * IOException gives 0.
     */
    private int getExifRotation(Uri uri) {
        String path = uri.getPath();
        int ret = 0;

        ExifInterface exif;
        try {
            exif = new ExifInterface(path);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            switch (orientation == null ? 0 : Integer.parseInt(orientation)) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    ret = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    ret = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    ret = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    // ViewPager を設定する
    void setupPager(int source) {
        // The adapter is created before the view checks, so adapter is set even when the root view
        // or pager is missing and setup stops early.
        adapter = new PositionNoneAdapter(this, getChildFragmentManager());

        if (rootView == null) return;
        pager = (ViewPager) rootView.findViewById(R.id.frg_preview_pager_preview);
        if (pager == null) return;
        pager.setOnPageChangeListener(pageListener);

        // コンテンツによって処理を変える
        if (source == 6) { // 画像コンテンツ
            // Each image Uri is one page, and every page starts unrotated and unflipped;
            // pagesRendered stays false, so pages show the Uris' own paths.
            pageCount = imageUris.size();
            rotations = new int[pageCount];
            flipped = new boolean[pageCount];
            for (int i = 0; i < pageCount; i++) {
                rotations[i] = 0;
                flipped[i] = false;
            }

            pagesRendered = false;
            loaded = true;

            // No pages are rendered for images, so cachePath simply mirrors sourcePath.
            cachePath = sourcePath;

            connectionListener.notifyResult(sourcePath, cachePath, pagesRendered);
        } else {
            // 拡張子から種類を判別
            String extension = sourcePath.substring(sourcePath.lastIndexOf(".") + 1);

            if (extension.equalsIgnoreCase("jpg") ||
                    extension.equalsIgnoreCase("jpeg") ||
                    extension.equalsIgnoreCase("png")) {
                // 画像の場合
                pagesRendered = false;
                loaded = true;
                // A single image file is one page. With useExifOrientation set, its starting
                // rotation comes from the first Uri's EXIF tag.
                pageCount = 1;
                rotations = new int[1];
                flipped = new boolean[1];
                if (useExifOrientation) {
                    rotations[0] = getExifRotation((Uri) imageUris.get(0));
                } else {
                    rotations[0] = 0;
                }
                flipped[0] = false;

                connectionListener.notifyResult(sourcePath, cachePath, pagesRendered);
            } else if (extension.equalsIgnoreCase("pdf") ||
                    extension.equalsIgnoreCase("xdw") ||
                    extension.equalsIgnoreCase("xbd")) {
                // PDF, xdw, xbdドキュメントの場合
                // cache dirは、なければ作成, あれば中身を消去
                cachePath = appContext.getExternalCacheDir().getAbsolutePath() + "/preview/" + PrintingHelper.currentTimestamp();
                // Each setup uses a new timestamped directory; any content already at that path is
                // deleted before the directory is created.
                File dir = new File(cachePath);
                if (dir.exists()) {
                    PrintingHelper.deleteRecursively(dir);
                }
                PrintingHelper.makeDirectories(cachePath);

                // Opens the source from page 0. On success the page count comes from the renderer
                // and getPages is called, and the adapter then reads pages as cachePath/N.jpg.
                renderer = new PrintProgressListener(this, appContext, cachePath, false);
                if (renderer.open(sourcePath, 0, 0)) {
                    pagesRendered = true;
                    pageCount = renderer.getPageCount();
                    renderer.getPages();
                } else {
                    // On failure the renderer is closed, the cannot-preview image is written as
                    // page 1 in the cache directory, and the renderer's error code goes to the
                    // connection listener.
                    renderer.close();
                    saveUnpreviewableBitmap(cachePath + "/1.jpg");

                    connectionListener.onStatusChanged(renderer.getErrorCode());
                }
            } else {
                // Any other extension returns here, leaving the pager without an adapter.
                return;
            }
        }

        // pagerをセットアップ
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(offscreenLimit);
    }

    /**
     * Starts a FileCopyTask on a new thread for the path and display name, reporting through a
     * DownloadHandler tied to a spinner. The spinner is shown after the thread starts. It can be
     * cancelled with the back key or its Cancel button, but not by touching outside, and both
     * cancel paths go to listeners on this fragment.
     */
    private void scanDocument(String path, String displayName) {
        ProgressDialog scanProgress = new ProgressDialog(getActivity());
        DownloadHandler handler = new DownloadHandler(this, scanProgress);
        Thread thread = new Thread(new FileCopyTask(this, path, displayName, handler));
        thread.start();

        scanProgress.setMessage(getString(R.string.indicator_Scan_Preview));
        scanProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        scanProgress.setCancelable(true);
        scanProgress.setCanceledOnTouchOutside(false);
        scanProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new CancelDialogListener2(this));
        scanProgress.setOnCancelListener(new CancelDialogListener(this));
        showBusy();
        scanProgress.show();
    }

    // プレビューできない旨の画像をファイルに保存する
    boolean saveUnpreviewableBitmap(String filePath) {
        if (isAdded() && getActivity() != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cannotpreview);
            FileOutputStream out;
            try {
                out = new FileOutputStream(new File(filePath));
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.close();
            } catch (Exception e) {
                Log.e("Error", "" + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the listener at once when there is no renderer or loading is done. Otherwise it starts
     * a ProgressDismissRunnable on a new thread with the listener, and shows a non-cancelable
     * spinner with the message.
     */
    private void showProgressAndRun(CompletionListener listener, String message) {
        if (renderer != null && !loaded) {
            ProgressDialog readProgress = new ProgressDialog(getActivity());
            Thread thread = new Thread(new ProgressDismissRunnable(this, readProgress, listener));
            thread.start();

            readProgress.setMessage(message);
            readProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            readProgress.setCancelable(false);
            showBusy();
            readProgress.show();
        } else {
            listener.onCompleted();
        }
    }

    // 引数から画像リストとドキュメントソースを受け取る
    private void readArguments() {
        Bundle arg = getArguments();
        if (arg != null) {
            imageUris = arg.getParcelableArrayList("bundle_key_image_list");
            documentSource = arg.getInt("bundle_key_document_source", 0);
            if (imageUris == null) return;
            // Without an image list nothing is set up. The first Uri's path is the source for
            // every handled source value, and for source 0 its last segment becomes the display
            // name, so /sdcard/docs/b.pdf gives b.pdf.
            String filePath = ((Uri) imageUris.get(0)).getPath();
            switch (documentSource) {
                case 0:
                    scanDocument(filePath, filePath.substring(filePath.lastIndexOf("/") + 1));
                    break;
                case 2:
                case 3:
                case 6:
                    sourcePath = filePath;
                    setupPager(documentSource);
                    break;
                // Any other source value leaves the fragment without a pager adapter.
                default:
                    break;
            }
        }
    }

    /**
     * showBusy passes true to PrintingHelper.setAutoOrientation while a spinner is up, and
     * hideBusy passes false; both do nothing when the fragment has no activity.
     */
    private void showBusy() {
        if (getActivity() != null)
            PrintingHelper.setAutoOrientation(getActivity(), true);
    }

    final void hideBusy() {
        if (getActivity() != null)
            PrintingHelper.setAutoOrientation(getActivity(), false);
    }

    // 読み込み完了後にプレビューを再描画する
    void refreshPreview() {
        // Ends the busy state first, and skips the redraw when adapter is null after
        // onDestroyView.
        hideBusy();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the Uris to print, one per page. A flipped page uses the addCorrectSuffix variant of
     * its path. A page with a nonzero rotation is replaced by the file that rotateImage writes to
     * the image cache directory, or keeps its path when that call returns null. For example,
     * rotation 90 with no flip gives rotateImage(90, path, dir). Without rotation data the
     * original list is returned unchanged.
     */
    public ArrayList collectPrintUris(Activity activity) {
        if (rotations == null) { // 回転情報がない場合
            return imageUris;
        }

        // The image cache path is computed once per instance, and the directory is recreated
        // whenever it no longer exists.
        if (imageCacheDir == null) {
            imageCacheDir = activity.getExternalCacheDir().getAbsolutePath() + "/image";
        }
        File dir = new File(imageCacheDir);
        if (!dir.exists()) {
            PrintingHelper.makeDirectories(dir.getAbsolutePath());
        }

        ArrayList uris = new ArrayList();
        for (int i = 0; i < rotations.length; i++) {
            String path = ((Uri) imageUris.get(i)).getPath();
            String outPath;
            if (flipped[i]) {
                outPath = PrintingHelper.addCorrectSuffix(path);
            } else {
                outPath = path;
            }

            if (rotations[i] != 0) {
                String uriStr = PrintingHelper.rotateImage(rotations[i], outPath, imageCacheDir);
                if (uriStr != null)
                    outPath = uriStr;
            }

            Uri fileuri = Uri.fromFile(new File(outPath));
            if (fileuri != null) {
                uris.add(i, fileuri);
            }
        }

        if (tempUris == null) {
            tempUris = new ArrayList();
        }
        // Every returned Uri other than an original image is remembered so clearTempUris can
        // delete those files later.
        for (int i = 0; i < uris.size(); i++) {
            if (!new File(((Uri) uris.get(i)).getPath()).equals(new File(((Uri) imageUris.get(i)).getPath()))) {
                tempUris.add(uris.get(i));
            }
        }

        return uris;
    }

    // プレビュー読み込み完了を待ってから実行する
    public void runWithProgress(CompletionListener listener, String message) {
        showProgressAndRun(listener, message);
    }

    /**
     * Does the same wait as showProgressAndRun, but with the scan-preview message and a
     * ResultCallback3. While scanning, it returns without calling back at all; when nothing is
     * pending, it reports true at once.
     */
    public void runAfterLoad(ResultCallback3 callback) {
        if (scanning) return;

        if (renderer != null && !loaded) {
            ProgressDialog readProgress = new ProgressDialog(getActivity());
            Thread thread = new Thread(new ProgressDismissCallbackRunnable(this, readProgress, callback));
            thread.start();

            readProgress.setMessage(getString(R.string.indicator_Scan_Preview));
            readProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            readProgress.setCancelable(false);
            showBusy();
            readProgress.show();
        } else {
            callback.onResult(true);
        }
    }

    /**
     * setupPager reads this once per setup, so it must be set before the view is first created to
     * affect the starting rotation.
     */
    public void setUseExifOrientation(boolean useExifOrientation) {
        this.useExifOrientation = useExifOrientation;
    }

    // 表示している画像の回転角をリセットする
    public void resetRotation() {
        // Needs a set-up pager and rotations. Only the current page's angle is reset, but
        // clearTempUris deletes every recorded file, not just this page's.
        int pos = pager.getCurrentItem();
        rotations[pos] = 0;

        clearTempUris();

        // getItem returns the fragment the child manager already holds for this page when there is
        // one, so the reset angle reaches the page on screen before the redraw.
        Fragment f = adapter.getItem(pos);
        if (f != null) {
            final PreviewPageFragment ff = (PreviewPageFragment) f;
            ff.setRotation(rotations[pos]);
            adapter.notifyDataSetChanged();
        }
    }

    // 表示している画像に対するコンバートファイルを削除する
    public void deleteCurrentTempFile() {
        // Clears the current page's flip flag and deletes the addCorrectSuffix file derived from
        // the current page's path, if that file exists.
        int pos = pager.getCurrentItem();
        flipped[pos] = false;
        String path = PrintingHelper.addCorrectSuffix(getCurrentFilePath());
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Deletes every file recorded by collectPrintUris and drops the list, so a second call does
     * nothing until more files are recorded.
     */
    public void clearTempUris() {
        if (tempUris != null) {
            for (Object uri : tempUris) {
                File file = new File(((Uri) uri).getPath());
                PrintingHelper.deleteRecursively(file);
            }
            tempUris = null;
        }
    }

    public String getCurrentFilePath() {
        // Returns null before an adapter exists or after onDestroyView has cleared it.
        if (adapter != null) {
            int pos = pager.getCurrentItem();
            return adapter.getFilePath(pos);
        }
        return null;
    }

    public boolean isCurrentFlipped() {
        // Returns false before per-page data or a pager exists, so it can be called before setup.
        if (flipped == null || pager == null) return false;
        int pos = pager.getCurrentItem();
        return flipped[pos];
    }

    // 中断中であれば次のページから読み込みを再開する
    public void finishPendingRender() {
        // Only a scan in progress with a renderer resumes: it reopens the source using nextPage +
        // 1 and calls getPages if that succeeds. scanning is cleared in every case.
        if (scanning) {
            if (renderer != null) {
                if (renderer.open(sourcePath, nextPage + 1, 0)) {
                    renderer.getPages();
                }
            }
        }
        scanning = false;
    }

    public void rotateCurrent() {
        int pos = pager.getCurrentItem();
        // Steps the current page by 90 degrees and wraps at a full turn, so 270 becomes 360 and
        // then 0.
        rotations[pos] = rotations[pos] + 90;
        if (rotations[pos] >= 360) {
            rotations[pos] = rotations[pos] - 360;
        }

        Fragment f = adapter.getItem(pos);
        if (f != null) {
            final PreviewPageFragment ff = (PreviewPageFragment) f;
            ff.setRotation(rotations[pos]);
            adapter.notifyDataSetChanged();
        }
    }

    public void toggleFlip() {
        int pos = pager.getCurrentItem();
        flipped[pos] = !flipped[pos];
        // Flip flags reach page fragments only through setNeedsConversion in rebuildAdapter, so
        // the whole adapter is rebuilt.
        rebuildAdapter();
    }

    /**
     * Runs only once a source or cache path exists. It builds a RefreshingTabAdapter, fetches
     * every page through getItem so each gets its stored rotation and conversion flag, then
     * reattaches the page listener and moves to startPage.
     */
    public void rebuildAdapter() {
        if (sourcePath != null || cachePath != null) {
            pager = (ViewPager) rootView.findViewById(R.id.frg_preview_pager_preview);
            adapter = new RefreshingTabAdapter(this, getChildFragmentManager());
            pager.setAdapter(adapter);
            pager.setOffscreenPageLimit(offscreenLimit);
            int cnt = adapter.getCount();
            for (int i = 0; i < cnt; i++) {
                PreviewPageFragment f = (PreviewPageFragment) adapter.getItem(i);
                if (rotations != null) f.setRotation(rotations[i]);
                if (flipped != null) f.setNeedsConversion(flipped[i]);
            }

            adapter.notifyDataSetChanged();
            pager.setOnPageChangeListener(pageListener);
            pager.setCurrentItem(startPage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Activityのコールバックメソッド
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that is not a ConnectionListener only has the cast error printed, which leaves
        // connectionListener null.
        try {
            connectionListener = (ConnectionListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageCount is static and would otherwise keep the previous instance's count.
        pageCount = 1;
        // The instance is retained across activity recreation, so a later onCreateView sees
        // viewCreated true and rebuilds from the kept arrays instead of rereading the arguments.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        sourcePath = null;
        cachePath = null;

        appContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_print_preview_image, container, false);

        if (viewCreated) {
            rebuildAdapter();
        } else {
            readArguments();
        }
        viewCreated = true;

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Deletes everything under cachePath before the fragment goes away.
        if (cachePath != null) {
            File file = new File(cachePath);
            if (file.exists()) {
                PrintingHelper.deleteRecursively(file);
            }
        }

        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            cancelPending = true;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener and adapter and drops the view references. Retained fields such as
        // rotations, flipped and imageUris survive for rebuildAdapter on the next onCreateView.
        super.onDestroyView();
        if (pager != null) {
            pager.setOnPageChangeListener(null);
            pager.setAdapter(null);
            pager = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (rootView != null) {
            rootView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the adapter to redraw its pages on every resume; the adapter is null between
        // onDestroyView and the next rebuild.
        PagerAdapter pagerAdapter = adapter;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

}
