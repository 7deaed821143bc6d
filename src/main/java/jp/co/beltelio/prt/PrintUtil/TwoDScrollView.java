/*
 * FrameLayout that pans its first child horizontally and vertically by dragging and flinging.
 * onInterceptTouchEvent takes over a gesture from the children once a move passes the touch slop,
 * or at once if a fling is still running. onTouchEvent then scrolls by the finger's deltas, feeds
 * a VelocityTracker, and on release starts a Scroller fling that computeScroll applies and clamps
 * frame by frame. Scroll limits come from computeScrollBounds, which allows negative offsets when
 * the child is smaller than the view. Multi-pointer methods are called through PrintingHelper
 * reflection when findPointerIndex exists; otherwise the single-pointer getters are used.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class TwoDScrollView extends FrameLayout {

    // 無効なポインタID
    private static final int INVALID_POINTER_ID = -1;

    // ドラッグ中のポインタを特定するID
    private int activePointerId = INVALID_POINTER_ID;

    // プログラムによるスクロールかどうか
    private boolean isProgrammaticScroll;

    // ドラッグ中かどうか
    private boolean isDragging;

    // 最後の座標
    private float lastTouchX;
    /**
     * In onInterceptTouchEvent these move on only after the slop is passed, so the slop is
     * measured from the down point; in onTouchEvent they follow every move.
     */
    private float lastTouchY;

    // フリング用のスクローラ
    private Scroller scroller;

    // タッチ速度の計測
    private VelocityTracker velocityTracker;

    // 最小のフリング速度
    private int minFlingVelocity;

    // 最大のフリング速度
    private int maxFlingVelocity;

    // タッチのスロップ（スクロール開始と判断するのに必要なタッチ操作の移動量）
    private int touchSlop;

    // MotionEvent#findPointerIndex が利用可能か
    private final boolean usesPointerApi = PrintingHelper.getPublicMethod(MotionEvent.class, "findPointerIndex",
            new Class[] { int.class }) != null;

    // コンストラクタ
    public TwoDScrollView(Context context) {
        // Passing null attributes still lets the twoDScrollViewStyle theme attribute apply.
        this(context, null);
    }

    // コンストラクタ
    public TwoDScrollView(Context context, AttributeSet attrs) {
        // initScrollView must run here, because touch handling uses the scroller and the slop and
        // velocity values it sets.
        super(context, attrs, R.attr.twoDScrollViewStyle);
        initScrollView(context);
    }

    /**
     * Limits value to the range from computeScrollBounds. With a pane of 400 and a child of 1000
     * the range is 0 to 600, so 700 becomes 600 and -10 becomes 0; a child of 300 in a pane of 400
     * gives -100 to 0.
     */
    private int clampScroll(int value, int paneSize, int docSize) {
        int minValue = 0;
        int maxValue = 0;
        int[] bounds = new int[2];
        computeScrollBounds(bounds, paneSize, docSize);
        minValue = bounds[0];
        maxValue = bounds[1];
        if (value < minValue)
            value = minValue;
        else if (value > maxValue)
            value = maxValue;
        return value;
    }

    // フリングスクロールの開始
    private void startFling(int flingX, int flingY) {
        // The only caller checks getChildCount first, so a child exists here.
        View view = getChildAt(0);
        int asciiPaneWidth = getWidth();
        int asciiPaneHeight = getHeight();
        int docWidth = view.getWidth();
        int docHeight = view.getHeight();
        int[] bounds = new int[2];
        computeScrollBounds(bounds, asciiPaneWidth, docWidth);
        int horizontalMinScroll = bounds[0];
        int horizontalMaxScroll = bounds[1];
        bounds = new int[2];
        computeScrollBounds(bounds, asciiPaneHeight, docHeight);
        int verticalMinScroll = bounds[0];
        int verticalMaxScroll = bounds[1];
        // The scroller only computes positions; invalidate leads to a redraw, which calls
        // computeScroll to apply each step.
        scroller.fling(getScrollX(), getScrollY(), flingX, flingY, horizontalMinScroll, horizontalMaxScroll,
                verticalMinScroll, verticalMaxScroll);
        invalidate();
    }

    // スクロールの境界値の計算
    private void computeScrollBounds(int[] bounds, int paneSize, int docSize) {
        // A child at least as big as the pane scrolls from 0 up to its overflow: pane 400 and
        // child 1000 give 0 to 600. A smaller child has a negative overflow, so pane 400 and child
        // 300 give -100 to 0.
        int maxScroll = docSize - paneSize;
        if (docSize < paneSize) {
            bounds[0] = maxScroll;
            bounds[1] = 0;
        } else {
            bounds[0] = 0;
            bounds[1] = maxScroll;
        }
    }

    // Scroller の初期化
    private void initScrollView(Context context) {
        scroller = new Scroller(context);
        // The view itself can take focus, but FOCUS_AFTER_DESCENDANTS lets its children take it
        // first.
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        // ViewGroups skip their own drawing by default; this clears that flag.
        setWillNotDraw(false);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // ViewConfiguration scales the slop and the fling velocities to the screen density.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    // タッチのヒットチェック
    private boolean hitsChild(int eventX, int eventY) {
        if (getChildCount() <= 0) {
            return false;
        }
        int sclolledX = getScrollX();
        int sclolledY = getScrollY();
        View view = getChildAt(0);
        // The child's bounds are shifted by the scroll offset into view coordinates. With top 0,
        // bottom 1000 and scrollY 300, a touch at y from -300 up to 699 hits the child.
        if (eventY < view.getTop() - sclolledY || eventY >= view.getBottom() - sclolledY) {
            return false;
        }
        if (eventX < view.getLeft() - sclolledX || eventX >= view.getRight() - sclolledX) {
            return false;
        }
        return true;
    }

    // オフセットが負にならないようにする
    @Override
    protected int computeHorizontalScrollOffset() {
        // The scroll can be negative when the child is smaller than the view, so the offset
        // reported to the scrollbars is floored at 0.
        return Math.max(0, super.computeHorizontalScrollOffset());
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // With no child the range equals the padded width, so the scrollbar shows no overflow.
        int childCount = getChildCount();
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        if (childCount == 0) {
            return width;
        }
        return getChildAt(0).getRight();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling has ended, so nothing happens outside a
        // fling.
        if (scroller.computeScrollOffset()) {
            if (getChildCount() > 0) {
                View view = getChildAt(0);
                int oldScrollX = getScrollX();
                int oldScrollY = getScrollY();
                int currentX = scroller.getCurrX();
                int currentY = scroller.getCurrY();
                int newScrollX = currentX;
                int newScrollY = currentY;
                // Padding is subtracted so the clamp works on the content area.
                int asciiPaneWidth = getWidth() - getPaddingRight() - getPaddingLeft();
                int docWidth = view.getWidth();
                newScrollX = clampScroll(newScrollX, asciiPaneWidth, docWidth);
                int asciiPaneHeight = getHeight() - getPaddingBottom() - getPaddingTop();
                int docHeight = view.getHeight();
                newScrollY = clampScroll(newScrollY, asciiPaneHeight, docHeight);
                // Calls super.scrollTo directly because the value is already clamped, and the
                // overridden scrollTo clamps only during a drag.
                super.scrollTo(newScrollX, newScrollY);
            }
            // awakenScrollBars is called through PrintingHelper reflection so the scrollbars show
            // while the fling runs.
            PrintingHelper.invokeMethod(this, "awakenScrollBars", new Object[0]);
            // スクロールが終わっていないのでフレームを更新
            postInvalidate();
        }
    }

    // オフセットが負にならないようにする
    @Override
    protected int computeVerticalScrollOffset() {
        return Math.max(0, super.computeVerticalScrollOffset());
    }

    @Override
    protected int computeVerticalScrollRange() {
        int childCount = getChildCount();
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        if (childCount == 0) {
            return height;
        }
        return getChildAt(0).getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // タッチスタート？
        final int TOUCHEVENT_DOWN = 0;
        // ムーブ？
        final int TOUCHEVENT_MOVE = 2;
        // スクロール操作中か
        if ((motionEvent.getAction() == TOUCHEVENT_MOVE) && (isDragging)) {
            // Once a drag has begun, every later move is taken without checking the slop again.
            return true;
        }

        // getAction is compared unmasked, so pointer-down and pointer-up events, which carry a
        // pointer index in the high bits, match no case and leave the state unchanged.
        switch (motionEvent.getAction()) {

        case TOUCHEVENT_DOWN: {
            final float x = motionEvent.getX();
            final float y = motionEvent.getY();
            final int xDiff = (int) x;
            final int yDiff = (int) y;
            // A down outside the child leaves isDragging false, so the gesture stays with the
            // children.
            final boolean moveFlag = hitsChild(xDiff, yDiff);
            isDragging = moveFlag;
            if (!isDragging) {
                break;
            }
            lastTouchX = x;
            lastTouchY = y;
            activePointerId = PrintingHelper.callForInt(motionEvent, "getPointerId", 0,
                    new Object[] { 0 });
            // After the pointer is recorded, dragging depends only on whether a fling is still
            // running. A touch on a moving view is taken at once to stop the fling, while a touch
            // on a still view waits for the slop.
            isDragging = !scroller.isFinished();
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            final int pointerId = activePointerId;
            if (pointerId == INVALID_POINTER_ID) {
                break;
            }
            float x = 0.0f;
            float y = 0.0f;
            if (usesPointerApi) {
                final int pointerIndex = PrintingHelper.callForInt(motionEvent,
                        "findPointerIndex", 0, new Object[] { pointerId });
                x = PrintingHelper.callForFloat(motionEvent, "getX", 0.0f, new Object[] { pointerIndex });
                y = PrintingHelper.callForFloat(motionEvent, "getY", 0.0f, new Object[] { pointerIndex });
            } else {
                x = motionEvent.getX();
                y = motionEvent.getY();
            }

            // The deltas are whole pixels: moves of 6.7 and 8.2 become 6 and 8, a distance of 10,
            // which starts a drag only if it exceeds touchSlop.
            final int previousX = (int) Math.abs(x - lastTouchX);
            final int previousY = (int) Math.abs(y - lastTouchY);
            double dist = Math.sqrt(previousX * previousX + previousY * previousY);
            if (dist > touchSlop) {
                isDragging = true;
                lastTouchX = x;
                lastTouchY = y;
            }
            break;
        }
        case MotionEvent.ACTION_UP:
            isDragging = false;
            activePointerId = INVALID_POINTER_ID;
            break;

        case MotionEvent.ACTION_CANCEL: {
            isDragging = false;
            activePointerId = INVALID_POINTER_ID;
        }
            break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent, and the child receives a
        // cancel.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // タッチスタート？
        final int TOUCHEVENT_DOWN = 0;
        // ムーブ？
        final int TOUCHEVENT_MOVE = 2;
        // キャンセルか
        final int TOUCHEVENT_CANCEL = 3;

        final int action = motionEvent.getAction();
        // A down that touches a screen edge is refused, so the gesture does not start here.
        if (action == MotionEvent.ACTION_DOWN && motionEvent.getEdgeFlags() != 0) {
            return false;
        }

        // The tracker is created when needed and released on up or cancel, so each gesture starts
        // with fresh samples.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // スクロールの準備
        velocityTracker.addMovement(motionEvent);

        switch (action) {
        case TOUCHEVENT_DOWN: {
            // 開始のX座标を取得
            final float x = motionEvent.getX();
            final float y = motionEvent.getY();
            // Not consuming a down outside the child means the rest of that gesture is not
            // delivered here.
            isDragging = hitsChild((int) x, (int) y);
            if (!isDragging) {
                return false;
            }
            // 今、スクロールしている場合には止める
            if (!scroller.isFinished()) {
                // Touching during a fling stops it where it is.
                scroller.abortAnimation();
            }
            // 座標を保存
            lastTouchX = x;
            lastTouchY = y;
            // ポインタIDの取得
            activePointerId = PrintingHelper.callForInt(motionEvent, "getPointerId", 0,
                    new Object[] { 0 });
            break;
        }

        case TOUCHEVENT_MOVE: {
            if (!isDragging) {
                break;
            }

            int pointerIndex = 0;
            float x = 0.0f;
            float y = 0.0f;
            if (usesPointerApi) {
                pointerIndex = PrintingHelper.callForInt(motionEvent, "findPointerIndex", 0,
                        new Object[] { activePointerId });
                x = PrintingHelper.callForFloat(motionEvent, "getX", 0.0f, new Object[] { pointerIndex });
                y = PrintingHelper.callForFloat(motionEvent, "getY", 0.0f, new Object[] { pointerIndex });
            } else {
                x = motionEvent.getX();
                y = motionEvent.getY();
            }
            // The delta is the previous position minus the current one, so moving the finger left
            // by 30 pixels adds 30 to scrollX and the content follows the finger.
            final float deltaX = lastTouchX - x;
            final float deltaY = lastTouchY - y;
            // 座標保存
            lastTouchX = x;
            lastTouchY = y;
            // The flag makes the overridden scrollTo clamp this move to the child's bounds. It is
            // cleared right after, so other scrollTo calls are not clamped.
            isProgrammaticScroll = true;
            scrollBy((int) deltaX, (int) deltaY);
            isProgrammaticScroll = false;
            break;
        }

        case TOUCHEVENT_CANCEL: {
            // Only a drag in progress with a child is reset; otherwise a cancel leaves the state
            // as it is.
            if (isDragging && getChildCount() > 0) {
                activePointerId = INVALID_POINTER_ID;
                isDragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
            break;
        }

        case MotionEvent.ACTION_UP: {
            if (!isDragging) {
                break;
            }
            // Velocity is in pixels per second (units of 1000 ms) and is capped at the maximum
            // fling velocity.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float curVelocityX = 0.0f;
            float curVelocityY = 0.0f;
            if (usesPointerApi) {
                // The per-pointer getter reads the velocity of the finger being tracked.
                curVelocityX = PrintingHelper.callForFloat(velocityTracker, "getXVelocity", 0.0f,
                        new Object[] { activePointerId });
                curVelocityY = PrintingHelper.callForFloat(velocityTracker, "getYVelocity", 0.0f,
                        new Object[] { activePointerId });
            } else {
                curVelocityX = velocityTracker.getXVelocity();
                curVelocityY = velocityTracker.getYVelocity();
            }

            // A fling starts only above the minimum speed. Velocities of -1200 and 500 give about
            // 1300 px/s, and the fling gets 1200 and -500, because the scroll moves opposite to
            // the finger.
            if (getChildCount() > 0 && Math.sqrt(curVelocityX * curVelocityX + curVelocityY * curVelocityY) > minFlingVelocity) {
                startFling((int) -curVelocityX, (int) -curVelocityY);
            }

            activePointerId = INVALID_POINTER_ID;
            isDragging = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
            break;

        default:
            // ドラッグ中のポインタが離れた場合は残りのポインタに引き継ぐ
            if (usesPointerApi && (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                final int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int upId = PrintingHelper.callForInt(motionEvent, "getPointerId", 0,
                        new Object[] { upIndex });
                if (upId == activePointerId) {
                    // The drag moves to index 1 when index 0 lifts, and to index 0 otherwise.
                    final int newIndex = upIndex == 0 ? 1 : 0;
                    lastTouchX = PrintingHelper.callForFloat(motionEvent, "getX", 0.0f, new Object[] { newIndex });
                    lastTouchY = PrintingHelper.callForFloat(motionEvent, "getY", 0.0f, new Object[] { newIndex });
                    activePointerId = PrintingHelper.callForInt(motionEvent, "getPointerId", 0,
                            new Object[] { newIndex });
                }
            }
            break;
        }
        // Every event that passes the edge and hit checks is consumed.
        return true;
    }

    /*
     * @see android.view.View#scrollTo(int,int)
     */
    @Override
    public void scrollTo(int newX, int newY) {
        // With no child, scrollTo does nothing.
        if (getChildCount() > 0) {
            if (isProgrammaticScroll) {
                View child = getChildAt(0);
                int asciiPaneWidth = getWidth() - getPaddingRight() - getPaddingLeft();
                int docWidth = child.getWidth();
                newX = clampScroll(newX, asciiPaneWidth, docWidth);
                int asciiPaneHeight = getHeight() - getPaddingBottom() - getPaddingTop();
                int docHeight = child.getHeight();
                newY = clampScroll(newY, asciiPaneHeight, docHeight);
            }
            // An unchanged position does not call super, so no redundant scroll change is made.
            if (newX != getScrollX() || newY != getScrollY()) {
                super.scrollTo(newX, newY);
            }
        }
    }

}
