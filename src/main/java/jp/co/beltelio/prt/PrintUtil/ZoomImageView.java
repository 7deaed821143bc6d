/*
 * An image view that fits its bitmap into the view, centred, and lets the user drag it and zoom by
 * fixed steps. The image size comes from setImageBitmap or, for a URI, from a decode of the bounds
 * only. onLayout uses that size to compute the fitting scale, which is also the smallest scale
 * zoomOut allows. Drags and zoom calls all change the one matrix mMatrix and apply it to the view.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

import jp.co.beltelio.prt.PrintUtil.Printing.Util;

public class ZoomImageView extends ImageView implements View.OnTouchListener {

    private static final String TAG = ZoomImageView.class.getCanonicalName();
    private int mBmpWidth;
    private int mBmpHeight;
    private Matrix mMatrix = new Matrix();
    /**
     * Copy of mMatrix taken at ACTION_DOWN; each move starts from it, so the offset is measured
     * from the touch start and does not add up move by move.
     */
    private Matrix mMoveMatrix = new Matrix();
    /**
     * Fit scale from the last layout; zoomOut never goes below it.
     */
    private float mInitScale;
    private boolean mDrag = false;
    private PointF mDragStart = new PointF();

    static final float SCALE_RATE = 1.25F;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mMatrix.setScale(1, 1);
        setScaleType(ScaleType.MATRIX);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(getWidth() == 0 || getHeight() == 0) return;

        // Each layout resets the matrix to the fit, so zoom and drag are lost on relayout.
        // Example: a 1000x500 view and a 2000x2000 bitmap give scale min(0.5, 0.25) = 0.25, a
        // 500x500 image, and offsets of 250 and 0 to centre it.
        int vWidth = right - left;
        int vHeight = bottom - top;
        float scale = Math.min(vWidth / (float)mBmpWidth, vHeight / (float)mBmpHeight);
        mMatrix.setScale(scale, scale);
        mInitScale = scale; //最低ズーム率の設定

        //中心にベースマップを持ってくる
        float ltx = (vWidth - mBmpWidth * scale) / 2;
        float lty = (vHeight - mBmpHeight * scale) / 2;
        mMatrix.postTranslate(ltx, lty);
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if(bitmap != null){
            mBmpWidth = bitmap.getWidth();
            mBmpHeight = bitmap.getHeight();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Only the bounds are decoded, so the size is known without loading pixels; if the stream
        // cannot be opened, the size fields are not filled from the image.
        option.inJustDecodeBounds = true;
        InputStream ist = Util.openUriStream(getContext().getContentResolver() , uri);
        if (ist != null) {
            try {
                BitmapFactory.decodeStream(ist, null, option);
            } finally {
                Util.closeQuietly(ist);
            }
        }
        mBmpWidth = option.outWidth;
        mBmpHeight = option.outHeight;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView imageView = (ImageView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDrag = true;
                mDragStart.set(event.getX(), event.getY());
                mMoveMatrix.set(mMatrix);
                break;

            case MotionEvent.ACTION_UP:
                mDrag = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mDrag) {
                    mMatrix.set(mMoveMatrix);

                    //マウスがドラッグされた位置の分移動
                    float x = event.getX() - mDragStart.x;
                    float y = event.getY() - mDragStart.y;
                    mMatrix.postTranslate(x, y);
                    imageView.setImageMatrix(mMatrix);
                }
                break;
        }
        // Returning false leaves the event to the view's own touch handling, so clicks and focus
        // still work.
        return false;
    }

    /**
     * ズーム： 指定率だけ拡大
     */
    protected void zoomIn(){
        zoomIn(SCALE_RATE);
    }
    /**
     * ズーム： 指定率だけ縮小
     */
    protected void zoomOut(){
        zoomOut(SCALE_RATE);
    }

    /**
     * ズームイン： 指定率だけ拡大
     * @param rate
     */
    protected void zoomIn(float rate){

        float cx = this.getWidth() / 2.0F;
        float cy = this.getHeight() / 2.0F;

        // Scales around the view centre, with no upper limit.
        mMatrix.postScale(rate, rate, cx, cy);
        this.setImageMatrix(mMatrix);
    }

    /**
     * ズームアウト： 指定率だけ縮小
     * @param rate
     */
    protected void zoomOut(float rate){

        float cx = this.getWidth() / 2.0F;
        float cy = this.getHeight() / 2.0F;
        float[] pts = new float[9];
        // The scale is tried on a copy first. Example: with mInitScale 0.25 and a current scale of
        // 0.3, dividing by 1.25 gives 0.24, which is below the fit, so mMatrix is left as it is;
        // from 0.5 the scale would go to 0.4.
        Matrix nowMatrix = new Matrix(mMatrix);
        nowMatrix.postScale(1.0F / rate, 1.0F / rate, cx, cy);
        nowMatrix.getValues(pts);
        //縮小率が初期状態を下回る場合は縮小しない
        if(pts[Matrix.MSCALE_X] >= mInitScale){
            //ビューの中心を基準に縮小
            mMatrix.postScale(1.0F / rate, 1.0F / rate, cx, cy);
        }
        this.setImageMatrix(mMatrix);
    }

}
