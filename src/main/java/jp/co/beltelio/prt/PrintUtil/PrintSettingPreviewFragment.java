/*
 * Hosts a print preview screen built from child fragments. Preview mode is read from the arguments
 * in onCreateView and is on by default; it shows a PreviewLayout with a PrintPreferenceFragment
 * settings panel. Otherwise the fragment copies the document named by the activity's intent into
 * the cache and shows it in a PrintPreviewFragment. A PrinterBannerFragment is added in both
 * modes, and landscape hides the banner and settings containers. Children are looked up by tag
 * before they are added, and the setters that reach previewLayout do nothing outside preview mode.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PrintSettingPreviewFragment extends Fragment {
    /**
     * Tags under which the child fragments are added and later looked up, which keeps re-created
     * views from adding duplicates.
     */
    private final String TAG_PRINTER_BANNER = "TAG_FRAGMENT_PRINTER_BANNER";
    private final String TAG_PREVIEW = "TAG_FRAGMENT_PREVIEW";
    private final String TAG_PREVIEW_SETTING = "TAG_FRAGMENT_PREVIEW_SETTING";

    /**
     * Job settings. In non-preview mode, onCreateView fills this from PrintJobs before
     * loadPreviewFromIntent reads its file name and sets its title.
     */
    public PrinterSettingsLoader previewSource;

    /**
     * Set only in preview mode by onCreateView, and null before that and in the other mode.
     */
    private PreviewLayout previewLayout = null;
    /**
     * Passed to previewLayout only in onCreateView, so it must be set before the view is created
     * to take effect.
     */
    private Callback previewChangedListener = null;

    /**
     * Holds an index given before previewLayout exists, and onCreateView hands it to the layout.
     */
    private int defaultViewIndex = 0;
    GestureDetector gestureDetector;
    View view;

    /**
     * False until onCreateView reads the argument, so setDefaultViewIndex, setCachedPreviewDrawers
     * and applyPreviewDrawers are ignored when called earlier.
     */
    private boolean previewMode;

    /**
     * Static, so it is shared by all instances and outlives any one of them. onViewCreated applies
     * it to a freshly created preview layout.
     */
    private static PrinterSettingsLoader cachedPreviewDrawers = null;

    public PrintSettingPreviewFragment() {
        previewSource = null;
        previewChangedListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadPreviewFromIntent(Intent intent) {
        final String action = intent.getAction();
        final String intentType = intent.getType();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String uriString = null;
            // The action and type are recorded in the extras bundle that becomes the preview
            // fragment's arguments.
            extras.putString("bundle_key_intent_action", action);
            extras.putString("bundle_key_intent_type", intentType);

            // FilePreferenceModel にパスがセットされていない場合
            if (TextUtils.isEmpty(previewSource.getFileName())) {
                try {
                    // The cast requires previewSource to be a SourceFilePreferenceModel whenever
                    // no file name is set.
                    Uri uri = ((SourceFilePreferenceModel)previewSource).toColorType();
                    String scheme = uri.getScheme();
                    File tempFile = null;
                    if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                        String uriPath = uri.getPath();
                        String fileName = uriPath.substring(uriPath.lastIndexOf("/") + 1);
                        tempFile = PrintingHelper.copyUriToCacheDir(getActivity(), uri, fileName);
                        uriString = tempFile.getAbsolutePath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)){
                        // Content Uris are instead copied into the printDirName folder of the
                        // external cache.
                        File dir = new File(getActivity().getExternalCacheDir(), MainActivity.printDirName);
                        tempFile = PrintingHelper.copyUriToCache(getActivity(), uri, dir);
                        uriString = tempFile.getAbsolutePath();
                    }
                } catch (IOException e) {
                    // A failed copy aborts before any preview fragment is added.
                    e.printStackTrace();
                    return;
                }

            } else {
                uriString = previewSource.getFileName();
            }
            
            String mJobTitle = uriString;
            // The title is whatever convertToPdf returns for the copied or stored path.
            previewSource.setTitle(PrintingHelper.convertToPdf(getActivity(), mJobTitle));
            
            ArrayList<Uri> attachments = new ArrayList<Uri>();
            // The preview gets a single-item list holding a file Uri for that path.
            attachments.add(Uri.fromFile(new File(uriString)));
            extras.putParcelableArrayList("bundle_key_image_list", attachments);

            extras.putInt("bundle_key_document_source", 2);
        }
        // When the intent has no extras, the preview fragment is still added, with null arguments.
        Fragment frg = new PrintPreviewFragment();
        frg.setArguments(extras);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Added under TAG_PREVIEW, which onCreateView checks before calling this method and which
        // updatePreview uses to find the fragment.
        transaction.add(R.id.print_setting_layout_preview_doc,
                frg,
                TAG_PREVIEW);
        transaction.commit();
    }

    void startPageSelect(int index) {
        Intent intent = new Intent(getActivity(), SelectPrintPageActivity.class);
        // Copies all extras of the hosting activity's intent, then adds the page index under the
        // key index.
        intent.putExtras(getActivity().getIntent().getExtras());
        intent.putExtra("index", index);
        startActivity(intent);
    }

    /**
     * 初期表示するビューの設定
     *
     * @param index 初期表示するビューのインデックス
     */
    public void setDefaultViewIndex(int index) {
        if (!previewMode) {
            return;
        }
        // Before the layout exists, the index is kept for onCreateView; after that, it goes
        // straight to the layout.
        if (previewLayout == null) {
            this.defaultViewIndex = index;
        } else {
            previewLayout.setDefaultViewIndex(index);
        }
    }

    /**
     * プレビューが変更されたときに実行される処理の設定
     *
     * @param callback 処理の内容を定義した Callback オブジェクト
     */
    public void setPreviewChangedListener(Callback callback) {
        previewChangedListener = callback;
    }

    /**
     * PreviewLayoutView に描かれているPreviewDrawersを設定したPreviewDrawersで
     * 上書きする。
     * 
     * @param pd 設定したいPreviewDrawers
     */
    public void setCachedPreviewDrawers(PrinterSettingsLoader pd) {
        if (!previewMode) {
            return;
        }
        if (previewLayout != null) {
            previewLayout.setCachedPreviewDrawers(pd);
        }
    }

    /**
     * プレビュー表示を更新する。
     *
     * @param method 更新後に実行するメソッドを定義したCompletionListener
     * @param previewFile プレビュー対象のファイル
     */
    public void updatePreview(CompletionListener method, String previewFile) {
        final Fragment frg = getChildFragmentManager().findFragmentByTag(TAG_PREVIEW);
        // Does nothing when no preview fragment was added, as in preview mode, where only
        // PreviewLayout is used.
        if (frg != null) {
            ((PrintPreviewFragment)frg).runWithProgress(method, previewFile);
        }
    }

    /**
     * 最初に表示されるページのインデックスを返す。
     *
     * @return 最初に表示されるページのインデックス
     */
    public int getFirstVisiblePageIndex() {
        if (!previewMode) {
            return 0;
        }
        return previewLayout != null ? previewLayout.getFirstVisiblePageIndex() : 0;
    }
    
    public void setStaticPreviewDrawers(PrinterSettingsLoader pd){
        // Writes the shared static cache, which later fresh views pick up in onViewCreated.
        // setCachedPreviewDrawers, by contrast, targets the current layout.
        cachedPreviewDrawers = pd;
    }

    public PreviewLayout getPreviewLayout() {
        return previewLayout;
    }

    /**
     * PreviewLayoutView に描かれているPreviewDrawersを設定したPreviewDrawersで
     * 上書きする。
     * 
     * @param pd 設定したいPreviewDrawers
     */
    public void applyPreviewDrawers(PrinterSettingsLoader pd) {
        if (!previewMode) {
            return;
        }
        if (previewLayout != null) {
            previewLayout.applyDrawers(pd);
        }
    }

    public void refreshPrinterBanner(){
        PrinterBannerFragment printerBannerFragment =
                (PrinterBannerFragment)getChildFragmentManager()
                .findFragmentById(R.id.fragment_printer_banner_preview_frg);
        // The banner is found by its container id rather than by TAG_PRINTER_BANNER. When it
        // exists, a status check restarts with its own view.
        if (printerBannerFragment != null) {
            View parentView = printerBannerFragment.getView();
            printerBannerFragment.startStatusCheck(parentView);
        }
    }

    public void showPrinterBanner(){
        PrinterBannerFragment printerBannerFragment =
                (PrinterBannerFragment)getChildFragmentManager()
                .findFragmentById(R.id.fragment_printer_banner_preview_frg);
        if (printerBannerFragment != null) {
            // Refreshes the banner's shown information without starting a status check.
            printerBannerFragment.updateBannerInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View layout
        = inflater.inflate(
                R.layout.fragment_print_setting_preview,
                container,
                false);

        // The instance is kept across configuration changes, so fields such as previewSource and
        // previewMode survive and the tag lookups below can find existing children.
        setRetainInstance(true);
        
        // Arguments must be set, and a missing key means preview mode.
        previewMode = getArguments().getBoolean("KEY_PREVIEW_MODE_TYPE", true);

        // Collects the child adds below; it is committed in the printer-banner step.
        FragmentTransaction transaction
        = getChildFragmentManager().beginTransaction();
        if (previewMode) {
            final Fragment settingFrg
            = getChildFragmentManager().findFragmentByTag(TAG_PREVIEW_SETTING);
            // The settings fragment is added only when none is already registered under its tag.
            if (settingFrg == null) {
                Fragment frg = new PrintPreferenceFragment();

                Bundle args = new Bundle();
                args.putInt(PrintPreferenceFragment.menuItemModeKey, 1);
                frg.setArguments(args);
                transaction.add(R.id.act_print_setting_frg_preview_setting,
                        frg,
                        TAG_PREVIEW_SETTING);
            }
            previewLayout = (PreviewLayout) layout.findViewById(R.id.PreviewLayout);
            previewLayout.setVisibility(View.VISIBLE);
            previewLayout.setDrawMargin(true);
            previewLayout.setPreviewViewOnTouchListener(new GestureTouchListener(this));
            // Hands over the index and listener that the setters stored before the view existed.
            previewLayout.setDefaultViewIndex(defaultViewIndex);
            previewLayout.setPreviewChangedListener(previewChangedListener);

            gestureDetector = new GestureDetector(getActivity(),
                    new PreviewGestureListener(this));
        }else {
            LinearLayout viewFlipper = (LinearLayout) layout.findViewById(R.id.print_setting_layout_preview_doc);
            // Set flipper visible
            viewFlipper.setVisibility(View.VISIBLE);


            previewSource = PrintJobs.getPrintJob(getActivity());

            Fragment frg = getChildFragmentManager().findFragmentByTag(TAG_PREVIEW);
            // Loads from the intent only when no preview child exists yet.
            if (frg == null){
                this.loadPreviewFromIntent(getActivity().getIntent());
            }
        }

        // printer banner
        final Fragment f =
                getChildFragmentManager().findFragmentByTag(TAG_PRINTER_BANNER);
        // A new banner is created with status checking requested, and the commit here also carries
        // any adds queued above.
        if (f == null) {
            PrinterBannerFragment frg = new PrinterBannerFragment();
            Bundle args = new Bundle();
            args.putBoolean(PrinterBannerFragment.needStatusCheckKey, true);
            frg.setArguments(args);

            transaction.add(R.id.fragment_printer_banner_preview_frg,
                    frg,
                    TAG_PRINTER_BANNER);
            transaction.commit();
        }


        // 横画面の場合はプリンターバナーを非表示
        LinearLayout frame
        = (LinearLayout) layout.findViewById(R.id.fragment_printer_banner_preview_frg);
        LinearLayout settingFrame
        = (LinearLayout) layout.findViewById(R.id.act_print_setting_frg_preview_setting);
        // Only landscape hides both containers. Every other orientation shows the banner, and
        // shows the settings container only in preview mode.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // 横画面
                if (frame != null) {
                    frame.setVisibility(View.GONE);
                }
                if (settingFrame != null) {
                    settingFrame.setVisibility(View.GONE);
                }
                break;
            case Configuration.ORIENTATION_UNDEFINED:
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_SQUARE:
            default:
                // 通常時は縦表示
                if (frame != null) {
                    frame.setVisibility(View.VISIBLE);
                }
                if (settingFrame != null && previewMode) {
                    // プレビュー画面用のプリンター設定表示フラグメント
                    settingFrame.setVisibility(View.VISIBLE);
                }
                break;
        }
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // 初回生成時はキャッシュされているPreviewDrawersで上書きしておく。
            // キャッシュが無い場合は何もしない。
            if (previewMode && cachedPreviewDrawers != null) {
                previewLayout.setCachedPreviewDrawers(cachedPreviewDrawers);
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
