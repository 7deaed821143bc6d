/*
 * An AppCompatImageView that scales itself uniformly when turned by 90 or 270 degrees, so the
 * rotated bitmap fits. setImageBitmap records the bitmap size. onLayout records the view extent
 * when the layout changes and calls applyFit, which picks a scale from the two aspect ratios. Any
 * other rotation resets the scale to 1.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class fitImageView extends AppCompatImageView {
    /**
     * Bitmap and view sizes start at 0 and are filled in by setImageBitmap and onLayout.
     */
    float bitmapHeight;
    float bitmapWidth;
    float viewWidth;
    float viewHeight;

    public fitImageView(Context context) {
        super(context);
        this.bitmapHeight = 0.0f;
        this.bitmapWidth = 0.0f;
        this.viewWidth = 0.0f;
        this.viewHeight = 0.0f;
    }

    public fitImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.bitmapHeight = 0.0f;
        this.bitmapWidth = 0.0f;
        this.viewWidth = 0.0f;
        this.viewHeight = 0.0f;
    }

    public fitImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.bitmapHeight = 0.0f;
        this.bitmapWidth = 0.0f;
        this.viewWidth = 0.0f;
        this.viewHeight = 0.0f;
    }

    @Override // android.view.View
    protected void onLayout(boolean z, int left, int top, int right, int bottom) {
        // Sizes and fit are updated only when the layout changed, so a rotation or bitmap set
        // later takes effect at the next changed layout.
        if (z) {
            // viewWidth holds the distance from top to bottom and viewHeight the distance from
            // left to right.
            this.viewWidth = Math.abs(top - bottom);
            this.viewHeight = Math.abs(left - right);
            applyFit();
        }
        super.onLayout(z, left, top, right, bottom);
    }

    @Override // androidx.appcompat.widget.AppCompatImageView, android.widget.ImageView
    public void setImageBitmap(Bitmap bitmap) {
        // The size is stored before super so it is ready for the next applyFit. A null bitmap
        // throws here.
        this.bitmapHeight = (float) bitmap.getHeight();
        this.bitmapWidth = (float) bitmap.getWidth();
        super.setImageBitmap(bitmap);
    }

    // When rotated by 90 or 270 degrees, scale the view so the rotated image still fits.
    private void applyFit() {
        // Exact float comparison, so a rotation such as 90.5 or -90 takes the reset branch.
        if (Float.compare(getRotation(), 90.0f) == 0 || Float.compare(getRotation(), 270.0f) == 0) {
            float scaleWidth;
            float scaleHeight;
            // Example: viewWidth 1000, viewHeight 500 and a bitmap 400 wide and 300 high give
            // displayScale 2 and imageScale 0.75. Since 2 > 0.75, scaleWidth is 375 and
            // scaleHeight is 500. Then 0.5 is not above 0.75, so scale = 500 / 375 ≈ 1.33.
            float displayScale = this.viewWidth / this.viewHeight;
            float imageScale = this.bitmapHeight / this.bitmapWidth;
            if (displayScale > imageScale) {
                scaleWidth = (this.bitmapHeight * this.viewHeight) / this.bitmapWidth;
                scaleHeight = this.viewHeight;
            } else {
                scaleHeight = (this.bitmapWidth * this.viewWidth) / this.bitmapHeight;
                scaleWidth = this.viewWidth;
            }
            float scale;
            // This compares the inverse view ratio with imageScale to choose which view side to
            // divide by the matching fitted size.
            if (1.0f / displayScale > imageScale) {
                scale = this.viewWidth / scaleHeight;
            } else {
                scale = this.viewHeight / scaleWidth;
            }
            setScaleX(scale);
            setScaleY(scale);
            return;
        }
        setScaleX(1.0f);
        setScaleY(1.0f);
    }
}
