/*
 * Draws a toner level gauge scaled into the largest centered square of the view. setToner picks a
 * base image, a mask image and a fill color for the color type and stores the level; onDraw
 * composes them in an offscreen bitmap the size of the mask and copies it into the square. Nothing
 * is drawn until setToner, with one of the four listed types, and onSizeChanged have both run.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import jp.co.beltelio.printlib.Toner$ColorType;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class TonerView extends View {
    private Bitmap baseBitmap = null;
    private Canvas bitmapCanvas = null;
    /**
     * Transfer modes are created once and reused on every draw.
     */
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(Mode.CLEAR);
    private int color = 0;
    private Rect dstRect = null;
    private PorterDuffXfermode dstInMode = new PorterDuffXfermode(Mode.DST_IN);
    private PorterDuffXfermode dstOverMode = new PorterDuffXfermode(Mode.DST_OVER);
    /**
     * Fraction of the mask height by which the erasing image is shifted up; used as given.
     */
    private float fillLevel = 0.0f;
    private Bitmap maskBitmap = null;
    private Bitmap maskOnMaskBitmap = null;
    private Point offset = null;
    private Paint paint = null;
    private Bitmap resultBitmap = null;
    private Rect srcRect = null;

    public TonerView(Context context) {
        super(context);
    }

    public TonerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TonerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    private int getBaseDrawable(Toner$ColorType colorType) {
        switch (colorType) {
            case CYAN:
                return R.drawable.toner_cyan_base;
            case MAGENTA:
                return R.drawable.toner_magenta_base;
            case YELLOW:
                return R.drawable.toner_yellow_base;
            case BLACK:
                return R.drawable.toner_black_base;
            default:
                return 0;
        }
    }

    /**
     * Fixed ARGB fill value for each listed type, 0 for any other.
     */
    private int getColor(Toner$ColorType colorType) {
        switch (colorType) {
            case CYAN:
                return -16711681;
            case MAGENTA:
                return -65281;
            case YELLOW:
                return -256;
            case BLACK:
                return -16777216;
            default:
                return 0;
        }
    }

    private int getMaskDrawable(Toner$ColorType colorType) {
        switch (colorType) {
            case CYAN:
                return R.drawable.toner_cyan_mask;
            case MAGENTA:
                return R.drawable.toner_magenta_mask;
            case YELLOW:
                return R.drawable.toner_yellow_mask;
            case BLACK:
                return R.drawable.toner_black_mask;
            default:
                return 0;
        }
    }

    public void setToner(Toner$ColorType colorType, float f) {
        this.paint = new Paint();
        int baseDrawable = getBaseDrawable(colorType);
        int maskDrawable = getMaskDrawable(colorType);
        // A zero id marks a type with no images, and then no bitmaps are decoded.
        if (!(baseDrawable == 0 || maskDrawable == 0)) {
            this.baseBitmap = BitmapFactory.decodeResource(getResources(), baseDrawable);
            this.maskBitmap = BitmapFactory.decodeResource(getResources(), maskDrawable);
            this.srcRect = new Rect(0, 0, this.maskBitmap.getWidth(), this.maskBitmap.getHeight());
            // The work bitmap matches the mask's size, and srcRect covers all of it.
            this.resultBitmap = Bitmap.createBitmap(this.srcRect.width(), this.srcRect.height(), Config.ARGB_8888);
            this.bitmapCanvas = new Canvas(this.resultBitmap);
        }
        this.maskOnMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toner_maskonmask);
        this.fillLevel = f;
        this.color = getColor(colorType);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip this view.
        setImportantForAccessibility(2);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These are set by setToner or onSizeChanged; any still null means one of them has not
        // run.
        if (!(this.baseBitmap == null || this.maskBitmap == null || this.resultBitmap == null || this.bitmapCanvas == null || this.srcRect == null || this.dstRect == null)) {
            this.paint.reset();
            // The work bitmap is reused, so it is cleared before each frame.
            this.bitmapCanvas.drawColor(getResources().getColor(android.R.color.transparent), Mode.CLEAR);
            this.paint.setColor(this.color);
            this.paint.setStrokeWidth(5.0f);
            this.bitmapCanvas.drawRect(0.0f, 0.0f, (float) this.srcRect.width(), (float) this.srcRect.height(), this.paint);
            this.paint.reset();
            this.paint.setXfermode(this.dstInMode);
            // DST_IN keeps the color only where the mask is opaque.
            this.bitmapCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.paint);
            this.paint.reset();
            // Negative, so the erasing image moves up. Example: a 100 px tall mask at fillLevel
            // 0.25 gives -25, a 25 px shift up.
            float height = (((float) this.srcRect.height()) * -1.0f) * this.fillLevel;
            // CLEAR erases the work bitmap where the shifted image is drawn.
            this.paint.setXfermode(this.clearMode);
            // save and restore keep the shift from applying to the base image drawn next.
            this.bitmapCanvas.save();
            this.bitmapCanvas.translate(0.0f, height);
            this.bitmapCanvas.drawBitmap(this.maskOnMaskBitmap, 0.0f, 0.0f, this.paint);
            this.bitmapCanvas.restore();
            this.paint.reset();
            // DST_OVER puts the base image behind what is left, so it shows through the erased and
            // masked-out parts.
            this.paint.setXfermode(this.dstOverMode);
            this.bitmapCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, this.paint);
            this.paint.reset();
            // offset centers the square in the view, and drawBitmap scales the whole work bitmap
            // into dstRect.
            canvas.translate((float) this.offset.x, (float) this.offset.y);
            canvas.drawBitmap(this.resultBitmap, this.srcRect, this.dstRect, this.paint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // dstRect is a square with side min(width, height), centered by offset. Example: 300 by
        // 200 gives a 200 square at offset (50, 0).
        if (width > height) {
            this.dstRect = new Rect(0, 0, height, height);
            this.offset = new Point((width - height) / 2, 0);
        } else {
            this.dstRect = new Rect(0, 0, width, width);
            this.offset = new Point(0, (height - width) / 2);
        }
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }
}
