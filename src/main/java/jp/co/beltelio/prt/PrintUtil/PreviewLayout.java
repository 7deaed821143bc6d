/*
 * Shows print preview pages side by side in a horizontal scroller. A list of PreviewDrawer
 * objects, set directly or built from a PrinterSettingsLoader, is turned by rebuildPages into one
 * PreviewPageView per drawer, each with its own progress spinner. After the first rebuild, new
 * drawers trigger another rebuild through a posted PreviewRefreshTask, and size changes post a
 * PreviewUpdater. A page matching defaultViewIndex is remembered while building and scrolled to in
 * the next onLayout. getFirstVisiblePageIndex maps the scroll position back to a page number for
 * callers that save state.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Iterator;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PreviewLayout extends HorizontalScrollView {

    private Handler handler;


    private Callback changedListener;
    private List previewDrawers;
    private boolean useLayoutColorSpaceType;
    private ColorMode colorSpaceType;
    private View.OnTouchListener touchListener;
    private int defaultViewIndex;
    private boolean hasPrintableItems;
    private boolean drawMargin;
    private boolean showNoPrintableItem;
    private Rect pendingScrollRect;
    private boolean drawBottomBar;

    /**
     * False until rebuildPages has run once; before that, setPreviewDrawers only stores the list.
     */
    private boolean laidOut;


    /**
     * Field initializers run after the superclass constructor, so getContext() is already
     * available to convert these dp values to pixels.
     */
    private final int bottomPaddingPx = PrintingHelper.dpToPx(this.getContext(), 16.0);
    private final int shadowHeightPx = PrintingHelper.dpToPx(this.getContext(), 6.0);
    private final int minPageHeightPx = PrintingHelper.dpToPx(this.getContext(), 64.0);

    /**
     * Returns the page number of the first PreviewPageView inside a page container, or -1 when the
     * container holds none.
     */
    private int findPageIndex(ViewGroup vg) {

        View child;
        for (int i=0, cnt=vg.getChildCount(); i<cnt; i++) {
            child = vg.getChildAt(i);
            if (!(child instanceof PreviewPageView)) {
                continue;
            }
            return ((PreviewPageView)child).getCurrentPage();
        } //for

        return -1;
    } //findPageIndex(ViewGroup)

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());

        this.colorSpaceType = ColorMode.Color;
        this.defaultViewIndex = -1;
        this.hasPrintableItems = true;
        this.drawMargin = false;
        showNoPrintableItem = true;
        drawBottomBar = true;
        changedListener = null;
    } //PreviewLayout(Context, AttributeSet)

    public void applyDrawers(PrinterSettingsLoader sd) {
        List drawers = sd.toColorAdjustment();
        setPreviewDrawers(drawers);
    } //applyDrawers(PrinterSettingsLoader)

    public void applyDrawersFor(PrinterSettingsLoader sd, boolean render, Context context) {
        List drawers = sd.loadItems(render, context);

        setPreviewDrawers(drawers);
    } //applyDrawersFor(PrinterSettingsLoader, boolean, Context)

    public boolean hasPrintableItems() {
        return hasPrintableItems;
    } //hasPrintableItems()

    public void rebuildPages() {

        // 一度全て破棄
        this.removeAllViews();

        // 再作成
        View layout = null;
        this.hasPrintableItems = true;


        // プレビューページ生成
        if (this.getHeight() < 64.0f || previewDrawers == null || previewDrawers.size() <= 0) {
            // プレビューデータが空の場合

            if (showNoPrintableItem) {
                // プレビューデータが空の場合の表示を作成しましょう

                this.drawBottomBar = false;

                // The "no printable item" view is inflated and hasPrintableItems cleared only when
                // there is enough height; a shorter view stays blank with hasPrintableItems true.
                if (this.getHeight() >= 64.0f) {

                    LayoutInflater inflater = LayoutInflater.from(this.getContext());
                    inflater.inflate(R.layout.print_activity_no_printable_item,this);

                    // 印刷可能なページなし
                    this.hasPrintableItems = false;
                }
            }
        } else {


            this.drawBottomBar = true;

            // 線形レイアウトを作成しましょう
            LinearLayout lLayout = new LinearLayout(this.getContext());
            layout = lLayout;
            // 描画を有効にする
            lLayout.setWillNotDraw(false);


            // レイアウトを作成（横幅にフィットしましょう）
            ViewGroup.LayoutParams lp;
            // Each page is given the full width of this view; its height wraps the page content.
            lp = new FrameLayout.LayoutParams(this.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

            // ProgressBar
            FrameLayout.LayoutParams pblp;
            // The spinner is a square of minPageHeightPx, centred over its page.
            pblp = new FrameLayout.LayoutParams(this.minPageHeightPx, this.minPageHeightPx, Gravity.CENTER);


            PreviewDrawer pd;
            Iterator iterator = previewDrawers.iterator();

            PreviewPageView ppv;
            ProgressBar pb;
            FrameLayout parent;
            int pageIndex;

            // プレビュー幅の設定
            int totalWidth = 0;
            int[] sizes = { 0, 0 };

            while (iterator.hasNext()) {
                pd = (PreviewDrawer)iterator.next();

                // 対象のPreviewDrawerのプレビューを作成して行追加
                parent = new FrameLayout(this.getContext());
                // 描画を有効にする
                parent.setWillNotDraw(false);

                pb = new ProgressBar(this.getContext());
                pb.setVisibility(View.INVISIBLE);

                // Each page view gets the total page count, the margin setting and the shared
                // touch listener.
                ppv = new PreviewPageView(this, pd, pb,
                        previewDrawers.size(), this.drawMargin,
                        this.touchListener, this.getContext());
                parent.addView(ppv, lp);
                parent.addView(pb, pblp);
                lLayout.addView(parent);

                // 幅の設定
                sizes[0] = getWidth();
                sizes[1] = getHeight();

                // sizes is filled with this view's width and height and read after layoutPage, so
                // the width found there afterwards is what is added to totalWidth.
                ppv.layoutPage(sizes);

                pageIndex = pd.getPageIndex();

                // totalWidth is the right edge of the current page, so the page spans totalWidth -
                // sizes[0] to totalWidth; for example the second of two 800 px pages spans 800 to
                // 1600.
                totalWidth += sizes[0];
                if (pageIndex == defaultViewIndex) {
                    // 利用者が表示したいページを発見

                    // ユーザーが指定した表示ページのコンテンツ開始位置までスクロールしましょう
                    pendingScrollRect = new Rect(totalWidth - sizes[0], 0, totalWidth, 0);
                }
            } //while()


            // コンテンツ全体をScrollViewに追加しましょう。
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // When all pages together are narrower than the view, the row is centred instead of
            // starting at the left.
            if(totalWidth < this.getWidth()) {
                ((FrameLayout.LayoutParams)lp).gravity = Gravity.CENTER;
            }
            this.addView(layout, lp);
        }


        // The listener learns whether printable pages exist after every rebuild, including the
        // empty case.
        if (this.changedListener != null) {
            // イベント通知
            // hasPrintableItemsは通知しましょう
            this.changedListener.onResult(this.hasPrintableItems);
        }

        this.laidOut = true;
    } //rebuildPages()

    public int getFirstVisiblePageIndex() {

        // 画面中央にあるページを探す
        int centerX = getScrollX() + getWidth() / 2;
        // Child 0 is the LinearLayout of page containers that rebuildPages adds, or the inflated
        // empty-state view, which yields -1.
        View child = getChildAt(0);
        if (child instanceof ViewGroup) {
            ViewGroup pages = (ViewGroup) child;
            if (pages != null) {
                View page;
                for (int i=0, cnt=pages.getChildCount(); i<cnt; i++) {
                    page = pages.getChildAt(i);
                    if (page.getLeft() <= centerX && page.getRight() > centerX && page instanceof ViewGroup) {
                        int index = findPageIndex((ViewGroup) page);
                        if (index >= 0) {
                            return index;
                        }
                    }
                } //for
            }
        }
        return -1;
    } //getFirstVisiblePageIndex()

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        if (pendingScrollRect != null) {

            // Centres the view width on the target page: for a page at 1000 to 2000 in an 800 px
            // view, offset is (3000 - 800)/2 = 1100, giving the window 1100 to 1900.
            int offset = (pendingScrollRect.left + pendingScrollRect.right - getWidth()) / 2;
            pendingScrollRect.left = offset;
            pendingScrollRect.right = offset + getWidth();
            pendingScrollRect.bottom = getHeight();
            // Scrolls immediately rather than animating, and clears the request so it happens only
            // once per rebuild.
            requestChildRectangleOnScreen(getChildAt(0), pendingScrollRect, true);
            pendingScrollRect = null;
        }
    } //onLayout(boolean, int, int, int, int)


    public boolean useLayoutColorSpaceType() {
        return useLayoutColorSpaceType;
    } //useLayoutColorSpaceType()

    public ColorMode getColorSpaceType() {
        return colorSpaceType;
    } //getColorSpaceType()

    @Override
    protected void onDraw(Canvas canvas) {

        // Skipped while the empty state is shown, which turns drawBottomBar off.
        if (!this.drawBottomBar) {
            return;
        }

        // 白背景を表示しましょう
        canvas.save();
        // The white band is bottomPaddingPx tall and sits bottomPaddingPx + shadowHeightPx above
        // the bottom edge, leaving the shadow height below it.
        canvas.translate(0.0f, this.getHeight() - (this.bottomPaddingPx + this.shadowHeightPx));

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        RectF rf = new RectF(0.0f, 0.0f, this.getWidth(), (float)this.bottomPaddingPx);
        canvas.drawRect(rf, paint);

        canvas.restore();


    } //onDraw(Canvas)


    public void setCachedPreviewDrawers(PrinterSettingsLoader sd) {

        this.setPreviewDrawers(sd.buildPrintSettings());
    } //setCachedPreviewDrawers(PrinterSettingsLoader)

    public void setColorSpaceType(ColorMode type) {

        this.colorSpaceType = type;
    } //setColorSpaceType(ColorMode)

    /**
     * プレビュー画面が表示する、ドキュメントのページ番号を指定する。
     * PreviewDrawer#getPageIndex() が指定値に一致するページが
     * 存在する場合にのみ効果を発揮する。
     */
    public void setDefaultViewIndex(int value) {

        this.defaultViewIndex = value;
    } //setDefaultViewIndex(int)

    public void setDrawMargin(boolean value) {

        this.drawMargin = value;
    } //setDrawMargin(boolean)

    public void setPreviewChangedListener(Callback listener) {

        this.changedListener = listener;
    } //setPreviewChangedListener(Callback)

    public void setPreviewDrawers(List drawers) {
        this.previewDrawers = drawers;

        // Before the first rebuild there is no measured size to build pages from.
        if (!laidOut) {
            // No way to layout effectively.
            return;
        }

        // ページ作成済みの場合のみ再作成を要求する
        handler.post(new PreviewRefreshTask(this));

    } //setPreviewDrawers(List)

    public void setPreviewViewOnTouchListener(View.OnTouchListener listener) {

        this.touchListener = listener;
    } //setPreviewViewOnTouchListener(View.OnTouchListener)

    public void setShowNoPrintableItem(boolean value) {

        this.showNoPrintableItem = value;
    } //setShowNoPrintableItem(boolean)

    public void setUseLayoutColorSpaceType(boolean value) {

        this.useLayoutColorSpaceType = value;
    } //setUseLayoutColorSpaceType(boolean)


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw,oldh);

        // 幅が確定したらページの更新を要求する
        if (w > 0) {
            handler.post(new PreviewUpdater(this));
        }
    } //onSizeChanged(int, int, int, int)
}
