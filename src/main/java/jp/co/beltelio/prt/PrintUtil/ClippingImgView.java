/*
 * Shows a photo scaled to fit inside the view, with a draggable four-corner clipping frame on top.
 * The user can drag any corner, or an edge midpoint that moves two corners at once. Corners are
 * stored in view pixels, while callers exchange them in image pixels through scale and
 * offsetX/offsetY in the order top-left, top-right, bottom-right, bottom-left. The expected order
 * is setImageBitmapPath, then applyApex or resetApex, which set pendingLayout so onLayout places
 * the frame. dispatchTouchEvent then edits the corners, onDraw renders them, and clipImage passes
 * the result to Dice.clipImageInto.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import jp.co.beltelio.prt.PrintUtil.dicelib.Dice;

public class ClippingImgView extends ImageView {
    // 画像表示エリアの配置
    float offsetX = 0;
    /**
     * View-pixel position of the image's top-left corner (offsetX above, offsetY here), which is
     * the letterbox margin left by the aspect-fit scaling in onLayout. One of the two stays 0,
     * depending on which dimension fills the view.
     */
    float offsetY = 0;

    // 画像の角と各辺中点
    float[] ltApex = { 0, 0 }; // 左上
    /**
     * Each array is an {x, y} in view pixels. The four midpoints are never set directly; onLayout
     * and onDraw recompute them as averages of their two corners.
     */
    float[] rtApex = { 0, 0 }; // 右上
    float[] lbApex = { 0, 0 }; // 左下
    float[] rbApex = { 0, 0 }; // 右下
    float[] leftMid = { 0, 0 }; // 左辺
    float[] topMid = { 0, 0 }; // 上辺
    float[] rightMid = { 0, 0 }; // 右辺
    float[] bottomMid = { 0, 0 }; // 下辺

    // 画像の角のデフォルト値
    float[] defaultApex = null;
    /**
     * Corner sets in image pixels, eight floats in the order lt, rt, rb, lb. defaultApex is what
     * resetApex returns to, and initialApex is what the next pending onLayout applies; null means
     * the inset rectangle.
     */
    float[] initialApex = null;

    // 表示画像のサイズ
    float scaledHeight = 0;
    /**
     * scaledWidth and scaledHeight are the displayed image size in view pixels, and they bound
     * where corners may be dragged. imageWidth and imageHeight are the decoded bitmap's pixel size
     * and stay 0 if decoding fails.
     */
    float scaledWidth = 0;
    float imageHeight = 0;
    float imageWidth = 0;

    // 角・辺のドラッグモード
    EdgeHandle dragMode = EdgeHandle.none;

    // Initialize this ClippingImageView
    int handleRadius = 40;            // Radius of the each handle
    /**
     * Half-width of the square hit area around each handle: 40 + 20 = 60, so a touch within 60 px
     * on both axes grabs the handle.
     */
    int touchSlop = handleRadius + 20;  // The radius of valid touching area for each handle

    int drawAlpha = 128;              // 描画色の透過率 128

    // 画像座標と表示座標の変換倍率
    float scale = 0;

    /**
     * Set by applyApex and resetApex so that only the next onLayout recomputes scale and corner
     * positions; ordinary layout passes leave a dragged frame alone.
     */
    private boolean pendingLayout = false;

    private String imagePath = null;

    /**
     * Turns true on the first ACTION_MOVE with any handle grabbed, and is cleared by resetApex or
     * setIsApexEdited(false).
     */
    private boolean apexEdited = false;

    /**
     * Previous finger position for edge drags. Edge moves are applied as deltas from this value,
     * not as absolute positions like corner moves.
     */
    float lastTouchX = 0;
    float lastTouchY = 0;

    public ClippingImgView(Context context) {
        super(context);
    }

    public ClippingImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClippingImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the path of the clipped copy, or null if no image path was set or the clip call
     * returns non-zero. The activity's Application must be a PrintUtilApp for the analytics cast
     * to succeed.
     */
    public String clipImage(Activity activity) {
        if (imagePath == null)
            return null;

        Dice dice = new Dice(activity);
        // Corners come back in image pixels and are truncated to int; for example, 2000.9 becomes
        // 2000.
        float[] clipApex = getCurrentApex();

        int[] clip_point = new int[8 * 2]; // clipped point
        clip_point[0] = (int) clipApex[0];
        clip_point[1] = (int) clipApex[1];
        clip_point[2] = (int) clipApex[2];
        clip_point[3] = (int) clipApex[3];
        clip_point[4] = (int) clipApex[4];
        clip_point[5] = (int) clipApex[5];
        clip_point[6] = (int) clipApex[6];
        clip_point[7] = (int) clipApex[7];

        // Slots 8–15 receive the full-image rectangle in the same lt, rt, rb, lb order only when
        // no default corners exist; otherwise they keep Java's initial 0.
        if (defaultApex == null) {
            clip_point[8] = 0;
            clip_point[9] = 0;
            clip_point[10] = (int)imageWidth;
            clip_point[11] = 0;
            clip_point[12] = (int)imageWidth;
            clip_point[13] = (int)imageHeight;
            clip_point[14] = 0;
            clip_point[15] = (int)imageHeight;
        }

        // Inserts "-clip" before the last dot, so "/a/photo.jpg" becomes "/a/photo-clip.jpg". The
        // path must contain a '.', because lastIndexOf returns -1 otherwise and insert throws.
        String clippedFilePath = new StringBuilder(imagePath).insert(imagePath.lastIndexOf("."), "-clip").toString();

        AnalyticsTracker2 analyticsTracker = ((PrintUtilApp)activity.getApplication()).getPrintHelper();
        int rslt = dice.clipImageInto(imagePath, clippedFilePath, clip_point);
        if (rslt != 0)
            clippedFilePath = null;
        // The event carries the raw result code and is sent for both success and failure.
        analyticsTracker.sendDetailEvent("dice.clipImage", String.valueOf(rslt));

        return clippedFilePath;
    }

    /**
     * With no default corners stored, initialApex becomes null and onLayout falls back to the
     * inset rectangle. Unlike applyApex, this method requests a layout pass itself.
     */
    public void resetApex() {
        initialApex = defaultApex;
        pendingLayout = true;
        apexEdited = false;
        requestLayout();
    }

    /**
     * A null argument asks Dice for detected corners in the current image, which becomes both
     * default and initial when detection succeeds. A non-null argument is used as initial only and
     * leaves defaultApex unchanged. imagePath must already be set.
     */
    public void applyApex(Activity activity, float[] initialApex) {
        if (initialApex == null) {
            Dice dice = new Dice(activity);
            int[] originalApex = dice.getApexes(imagePath);

            // Index 0 is checked for 0 before indices 1–8 are read as four x,y pairs in lt, rt,
            // rb, lb order; any other value clears both corner sets.
            if (originalApex[0] == 0) {
                initialApex = new float[]{originalApex[1], originalApex[2], originalApex[3], originalApex[4],
                        originalApex[5], originalApex[6], originalApex[7], originalApex[8]};
                setDefaultApex(initialApex);
                this.initialApex = initialApex;
            } else {
                setDefaultApex(null);
                this.initialApex = null;
            }
        } else {
            this.initialApex = initialApex;
        }

        // No requestLayout here, so the corners take effect at the next layout pass the view
        // receives.
        pendingLayout = true;
    }

    /**
     * Handles the whole gesture itself: DOWN chooses a handle, MOVE reshapes the frame, and UP
     * releases it. Every event is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.d("TouchEvent", "action:" + event.getAction() + ",X:" + event.getX() + ",Y:" + event.getY());
        final float curX = event.getX();
        final float curY = event.getY();

        float distX = 0f;
        float distY = 0f;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The do/while(false) lets each test break at the first hit, so the order lt, rt, lb,
            // rb, left, right, top, bottom decides overlaps and corners win over midpoints. A DOWN
            // that misses every handle leaves dragMode as it was, which is none after an UP.
            do {
                if ((curX > ltApex[0] - touchSlop) && (curX < ltApex[0] + touchSlop)
                        && (curY > ltApex[1] - touchSlop) && (curY < ltApex[1] + touchSlop)) {
                    dragMode = EdgeHandle.lt;
                    break;
                }
                if ((curX > rtApex[0] - touchSlop) && (curX < rtApex[0] + touchSlop)
                        && (curY > rtApex[1] - touchSlop) && (curY < rtApex[1] + touchSlop)) {
                    dragMode = EdgeHandle.rt;
                    break;
                }
                if ((curX > lbApex[0] - touchSlop) && (curX < lbApex[0] + touchSlop)
                        && (curY > lbApex[1] - touchSlop) && (curY < lbApex[1] + touchSlop)) {
                    dragMode = EdgeHandle.lb;
                    break;
                }
                if ((curX > rbApex[0] - touchSlop) && (curX < rbApex[0] + touchSlop)
                        && (curY > rbApex[1] - touchSlop) && (curY < rbApex[1] + touchSlop)) {
                    dragMode = EdgeHandle.rb;
                    break;
                }
                if ((curX > leftMid[0] - touchSlop) && (curX < leftMid[0] + touchSlop)
                        && (curY > leftMid[1] - touchSlop) && (curY < leftMid[1] + touchSlop)) {
                    dragMode = EdgeHandle.left;
                    // Only the axis the edge handle moves along is recorded, because left and
                    // right edges change x alone and top and bottom edges change y alone.
                    lastTouchX = curX;
                    break;
                }
                if ((curX > rightMid[0] - touchSlop) && (curX < rightMid[0] + touchSlop)
                        && (curY > rightMid[1] - touchSlop) && (curY < rightMid[1] + touchSlop)) {
                    dragMode = EdgeHandle.right;
                    lastTouchX = curX;
                    break;
                }
                if ((curX > topMid[0] - touchSlop) && (curX < topMid[0] + touchSlop)
                        && (curY > topMid[1] - touchSlop) && (curY < topMid[1] + touchSlop)) {
                    dragMode = EdgeHandle.top;
                    lastTouchY = curY;
                    break;
                }
                if ((curX > bottomMid[0] - touchSlop) && (curX < bottomMid[0] + touchSlop)
                        && (curY > bottomMid[1] - touchSlop) && (curY < bottomMid[1] + touchSlop)) {
                    dragMode = EdgeHandle.bottom;
                    lastTouchY = curY;
                    break;
                }
            } while (false);
            break;
        case MotionEvent.ACTION_MOVE:
            // The finger is first clamped to the view, for example x = -15 gives 0 and x = 1200 in
            // a 1080-wide view gives 1080. Each branch then clamps again to the image area.
            if (curX < 0)
                distX = 0;
            else
                distX = curX;

            if (distX > getWidth())
                distX = getWidth();

            if (curY < 0)
                distY = 0;
            else
                distY = curY;

            if (distY > getHeight())
                distY = getHeight();

            // Corner rule: past the image edge the corner snaps to that edge; otherwise the axis
            // updates only if it stays left of both right corners and above both bottom corners.
            // For example, a top-left drag to x = 700 with rtApex x = 650 leaves the x unchanged
            // while y may still move.
            if (dragMode == EdgeHandle.lt) {
                if (apexEdited == false)
                    apexEdited = true;

                // 左上の頂点の移動
                if (distX < offsetX)
                    ltApex[0] = offsetX;
                else if ((distX < rtApex[0]) && (distX < rbApex[0]))
                    ltApex[0] = distX;

                if (distY < offsetY)
                    ltApex[1] = offsetY;
                else if ((distY < lbApex[1]) && (distY < rbApex[1]))
                    ltApex[1] = distY;

            } else if (dragMode == EdgeHandle.rt) {
                if (apexEdited == false)
                    apexEdited = true;

                // 右上の頂点の移動
                if (offsetX + scaledWidth < distX)
                    rtApex[0] = offsetX + scaledWidth;
                else if ((ltApex[0] < distX) && (lbApex[0] < distX))
                    rtApex[0] = distX;

                if (distY < offsetY)
                    rtApex[1] = offsetY;
                else if ((distY < rbApex[1]) && (distY < lbApex[1]))
                    rtApex[1] = distY;

            } else if (dragMode == EdgeHandle.lb) {
                if (apexEdited == false)
                    apexEdited = true;

                // 左下の頂点の移動
                if (distX < offsetX)
                    lbApex[0] = offsetX;
                else if ((distX < rbApex[0]) && (distX < rtApex[0]))
                    lbApex[0] = distX;

                if (offsetY + scaledHeight < distY)
                    lbApex[1] = offsetY + scaledHeight;
                else if ((ltApex[1] < distY) && (rtApex[1] < distY))
                    lbApex[1] = distY;

            } else if (dragMode == EdgeHandle.rb) {
                if (apexEdited == false)
                    apexEdited = true;

                // 右下の頂点の移動
                if (offsetX + scaledWidth < distX)
                    rbApex[0] = offsetX + scaledWidth;
                else if ((ltApex[0] < distX) && (lbApex[0] < distX))
                    rbApex[0] = distX;

                if (offsetY + scaledHeight < distY)
                    rbApex[1] = offsetY + scaledHeight;
                else if ((rtApex[1] < distY) && (ltApex[1] < distY))
                    rbApex[1] = distY;

            } else if (dragMode == EdgeHandle.left) {
                if (apexEdited == false)
                    apexEdited = true;

                // 左辺の移動
                float touchX = distX;
                // Converts the clamped position into a step since the previous MOVE; for example,
                // from 300 to 312 gives +12.
                distX = touchX - lastTouchX;
                // All-or-nothing: both left corners shift only if both stay inside the image and
                // left of both right corners, which keeps the edge's slant unchanged.
                if ((offsetX < ltApex[0] + distX) && (offsetX < lbApex[0] + distX)
                        && (ltApex[0] + distX < rtApex[0]) && (lbApex[0] + distX < rtApex[0])
                        && (ltApex[0] + distX < rbApex[0]) && (lbApex[0] + distX < rbApex[0])) {
                    ltApex[0] += distX;
                    lbApex[0] += distX;
                }

                // Updated even when the step was rejected, so a blocked step is dropped rather
                // than added to the next move.
                lastTouchX = touchX;

            } else if (dragMode == EdgeHandle.right) {
                if (apexEdited == false)
                    apexEdited = true;

                // 右辺の移動
                float touchX = distX;
                distX = touchX - lastTouchX;
                if ((rtApex[0] + distX < offsetX + scaledWidth) && (rbApex[0] + distX < offsetX + scaledWidth)
                        && (ltApex[0] < rtApex[0] + distX) && (ltApex[0] < rbApex[0] + distX)
                        && (lbApex[0] < rtApex[0] + distX) && (lbApex[0] < rbApex[0] + distX)) {
                    rtApex[0] += distX;
                    rbApex[0] += distX;
                }

                lastTouchX = touchX;

            } else if (dragMode == EdgeHandle.top) {
                if (apexEdited == false)
                    apexEdited = true;

                // 上辺の移動
                float touchY = distY;
                distY = touchY - lastTouchY;
                if ((offsetY < ltApex[1] + distY) && (offsetY < rtApex[1] + distY)
                        && (ltApex[1] + distY < lbApex[1]) && (rtApex[1] + distY < lbApex[1])
                        && (ltApex[1] + distY < rbApex[1]) && (rtApex[1] + distY < rbApex[1])) {
                    ltApex[1] += distY;
                    rtApex[1] += distY;
                }

                lastTouchY = touchY;

            } else if (dragMode == EdgeHandle.bottom) {
                if (apexEdited == false)
                    apexEdited = true;

                // 下辺の移動
                float touchY = distY;
                distY = touchY - lastTouchY;
                if ((lbApex[1] + distY < offsetY + scaledHeight) && (rbApex[1] + distY < offsetY + scaledHeight)
                        && (ltApex[1] < lbApex[1] + distY) && (ltApex[1] < rbApex[1] + distY)
                        && (rtApex[1] < lbApex[1] + distY) && (rtApex[1] < rbApex[1] + distY)) {
                    lbApex[1] += distY;
                    rbApex[1] += distY;
                }

                lastTouchY = touchY;
            }

            // 再描画
            invalidate();

            break;
        case MotionEvent.ACTION_UP:
            // Clears the drag so onDraw draws every line and handle in the inactive color.
            dragMode = EdgeHandle.none;
            // 再描画
            invalidate();
            break;
        }

        // Returning true keeps MOVE and UP events coming to this view for the rest of the gesture.
        return true;
    }

    /**
     * Inverts the onLayout mapping as (view − offset) / scale. For example, lt x = 540 with
     * offsetX 0 and scale 0.27 gives image x 2000. scale is 0 until a pending layout has run.
     */
    public float[] getCurrentApex() {
        float[] clipApex = { 0, 0, 0, 0, 0, 0, 0, 0 };
        clipApex[0] = (ltApex[0] - offsetX) / scale;
        clipApex[1] = (ltApex[1] - offsetY) / scale;
        clipApex[2] = (rtApex[0] - offsetX) / scale;
        clipApex[3] = (rtApex[1] - offsetY) / scale;
        clipApex[4] = (rbApex[0] - offsetX) / scale;
        clipApex[5] = (rbApex[1] - offsetY) / scale;
        clipApex[6] = (lbApex[0] - offsetX) / scale;
        clipApex[7] = (lbApex[1] - offsetY) / scale;

        return clipApex;
    }

    public float[] getDefaultApex() {
        return defaultApex;
    }

    public boolean getIsApexEdited() { return apexEdited; }

    /**
     * Midpoints are recomputed every frame so their handles follow dragged corners, and these are
     * the positions the next ACTION_DOWN tests against.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Calculate the middle points of each edge
        leftMid[0] = (ltApex[0] + lbApex[0]) / 2;
        leftMid[1] = (ltApex[1] + lbApex[1]) / 2;
        rightMid[0] = (rtApex[0] + rbApex[0]) / 2;
        rightMid[1] = (rtApex[1] + rbApex[1]) / 2;
        topMid[0] = (ltApex[0] + rtApex[0]) / 2;
        topMid[1] = (ltApex[1] + rtApex[1]) / 2;
        bottomMid[0] = (lbApex[0] + rbApex[0]) / 2;
        bottomMid[1] = (lbApex[1] + rbApex[1]) / 2;

        // 線の描画
        Paint linePaint = new Paint();
        // setAlpha is called after setColor because setColor replaces the alpha with the opaque
        // alpha of Color.RED or Color.GREEN.
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(5);
        linePaint.setAlpha(drawAlpha);
        Paint lineActivePaint = new Paint();
        lineActivePaint.setColor(Color.GREEN);
        lineActivePaint.setStrokeWidth(5);
        lineActivePaint.setAlpha(drawAlpha);
        // A line or circle turns green when the grabbed handle moves it. A corner drag highlights
        // its two edges and their midpoints, and an edge drag highlights that edge and both its
        // corners.
        if ((dragMode == EdgeHandle.lt) || (dragMode == EdgeHandle.rt) || (dragMode == EdgeHandle.top)) // 上
            canvas.drawLine(ltApex[0], ltApex[1], rtApex[0], rtApex[1], lineActivePaint);
        else
            canvas.drawLine(ltApex[0], ltApex[1], rtApex[0], rtApex[1], linePaint);
        if ((dragMode == EdgeHandle.lt) || (dragMode == EdgeHandle.lb) || (dragMode == EdgeHandle.left)) // 左
            canvas.drawLine(ltApex[0], ltApex[1], lbApex[0], lbApex[1], lineActivePaint);
        else
            canvas.drawLine(ltApex[0], ltApex[1], lbApex[0], lbApex[1], linePaint);
        if ((dragMode == EdgeHandle.rt) || (dragMode == EdgeHandle.rb) || (dragMode == EdgeHandle.right)) // 右
            canvas.drawLine(rbApex[0], rbApex[1], rtApex[0], rtApex[1], lineActivePaint);
        else
            canvas.drawLine(rbApex[0], rbApex[1], rtApex[0], rtApex[1], linePaint);
        if ((dragMode == EdgeHandle.lb) || (dragMode == EdgeHandle.rb) || (dragMode == EdgeHandle.bottom)) // 下
            canvas.drawLine(rbApex[0], rbApex[1], lbApex[0], lbApex[1], lineActivePaint);
        else
            canvas.drawLine(rbApex[0], rbApex[1], lbApex[0], lbApex[1], linePaint);

        // 円の描画
        if ((dragMode == EdgeHandle.lt) || (dragMode == EdgeHandle.left) || (dragMode == EdgeHandle.top)) {
            canvas.drawCircle(ltApex[0], ltApex[1], handleRadius, lineActivePaint);
        } else {
            canvas.drawCircle(ltApex[0], ltApex[1], handleRadius, linePaint);
        }
        if ((dragMode == EdgeHandle.rt) || (dragMode == EdgeHandle.right) || (dragMode == EdgeHandle.top)) {
            canvas.drawCircle(rtApex[0], rtApex[1], handleRadius, lineActivePaint);
        } else {
            canvas.drawCircle(rtApex[0], rtApex[1], handleRadius, linePaint);
        }
        if ((dragMode == EdgeHandle.lb) || (dragMode == EdgeHandle.left) || (dragMode == EdgeHandle.bottom)) {
            canvas.drawCircle(lbApex[0], lbApex[1], handleRadius, lineActivePaint);
        } else {
            canvas.drawCircle(lbApex[0], lbApex[1], handleRadius, linePaint);
        }
        if ((dragMode == EdgeHandle.rb) || (dragMode == EdgeHandle.right) || (dragMode == EdgeHandle.bottom)) {
            canvas.drawCircle(rbApex[0], rbApex[1], handleRadius, lineActivePaint);
        } else {
            canvas.drawCircle(rbApex[0], rbApex[1], handleRadius, linePaint);
        }
        if ((dragMode == EdgeHandle.lt) || (dragMode == EdgeHandle.rt) || (dragMode == EdgeHandle.top)) {
            canvas.drawCircle(topMid[0], topMid[1], handleRadius, lineActivePaint);
        } else {
            canvas.drawCircle(topMid[0], topMid[1], handleRadius, linePaint);
        }
        if ((dragMode == EdgeHandle.lt) || (dragMode == EdgeHandle.lb) || (dragMode == EdgeHandle.left)) {
            canvas.drawCircle(leftMid[0], leftMid[1], handleRadius, lineActivePaint);
        } else {
            canvas.drawCircle(leftMid[0], leftMid[1], handleRadius, linePaint);
        }
        if ((dragMode == EdgeHandle.rt) || (dragMode == EdgeHandle.rb) || (dragMode == EdgeHandle.right)) {
            canvas.drawCircle(rightMid[0], rightMid[1], handleRadius, lineActivePaint);
        } else {
            canvas.drawCircle(rightMid[0], rightMid[1], handleRadius, linePaint);
        }
        if ((dragMode == EdgeHandle.lb) || (dragMode == EdgeHandle.rb) || (dragMode == EdgeHandle.bottom)) {
            canvas.drawCircle(bottomMid[0], bottomMid[1], handleRadius, lineActivePaint);
        } else {
            canvas.drawCircle(bottomMid[0], bottomMid[1], handleRadius, linePaint);
        }
    }

    /**
     * Does the setup work only when pendingLayout is set, since getWidth and getHeight are known
     * only after layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (pendingLayout) {
            // 画面サイズ取得
            float screenWidth = getWidth();
            float screenHeight = getHeight();

            // サイズ計算
            float scaleH = imageHeight / imageWidth;
            float scaleV = screenHeight / screenWidth;
            if (scaleV > scaleH) {
                // 横いっぱい
                scale = screenWidth / imageWidth;
                offsetY = (screenHeight - (screenWidth * scaleH)) / 2;
            } else {
                // 縦いっぱい
                scale = screenHeight / imageHeight;
                // Height fills instead, and the horizontal margin is split evenly; screenHeight /
                // scaleH is the displayed width.
                offsetX = (screenWidth - (screenHeight / scaleH)) / 2;
            }
            // Any initialApex given in image pixels maps to view pixels as offset + value × scale,
            // the inverse of getCurrentApex.
            scaledHeight = imageHeight * scale;
            scaledWidth = imageWidth * scale;

            // 角・辺のテンポラリパラメータの設定
            if (initialApex == null) {
                // The default frame sits one handle radius inside each image edge, so in the
                // example above lt is at (40, 595) and its circle stays within the image.
                ltApex[0] = offsetX + handleRadius;
                ltApex[1] = offsetY + handleRadius;
                rtApex[0] = offsetX + scaledWidth - handleRadius;
                rtApex[1] = offsetY + handleRadius;
                rbApex[0] = offsetX + scaledWidth - handleRadius;
                rbApex[1] = offsetY + scaledHeight - handleRadius;
                lbApex[0] = offsetX + handleRadius;
                lbApex[1] = offsetY + scaledHeight - handleRadius;
            } else {
                // カスタムApexを適用する
                ltApex[0] = offsetX + initialApex[0] * scale;
                ltApex[1] = offsetY + initialApex[1] * scale;
                rtApex[0] = offsetX + initialApex[2] * scale;
                rtApex[1] = offsetY + initialApex[3] * scale;
                rbApex[0] = offsetX + initialApex[4] * scale;
                rbApex[1] = offsetY + initialApex[5] * scale;
                lbApex[0] = offsetX + initialApex[6] * scale;
                lbApex[1] = offsetY + initialApex[7] * scale;
            }

            // Computed here as well as in onDraw so that midpoint hit tests are correct even
            // before the first redraw.
            leftMid[0] = (ltApex[0] + lbApex[0]) / 2;
            leftMid[1] = (ltApex[1] + lbApex[1]) / 2;
            rightMid[0] = (rtApex[0] + rbApex[0]) / 2;
            rightMid[1] = (rtApex[1] + rbApex[1]) / 2;
            topMid[0] = (ltApex[0] + rtApex[0]) / 2;
            topMid[1] = (ltApex[1] + rtApex[1]) / 2;
            bottomMid[0] = (lbApex[0] + rbApex[0]) / 2;
            bottomMid[1] = (lbApex[1] + rbApex[1]) / 2;

            // 初期化フラグ無効
            pendingLayout = false;

            // 再描画
            invalidate();
        }
    }

    public void setDefaultApex(float[] defApex) {
        defaultApex = defApex;
    }

    /**
     * Decodes the file to read its pixel size, and updates the size only when decoding succeeds.
     * The path is stored and the (possibly null) bitmap displayed either way.
     */
    public void setImageBitmapPath(String path) {
        imagePath = path;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageHeight = bitmap.getHeight();
            imageWidth = bitmap.getWidth();
        }
        setImageBitmap(bitmap);
    }

    public void setIsApexEdited(boolean isEdited) { apexEdited = isEdited; }
}
