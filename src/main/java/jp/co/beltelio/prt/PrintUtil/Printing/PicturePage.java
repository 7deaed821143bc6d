/*
 * Adapts a recorded Picture to PrintablePage: size comes from the picture's integer dimensions,
 * and drawing replays its commands.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;
import android.graphics.Picture;

public class PicturePage
        implements PrintablePage {
    private Picture picture;

    public PicturePage(Picture picture) {
        this.picture = picture;
    }

    @Override
    public float getHeight() {
        return this.picture.getHeight();
    }

    @Override
    public float getWidth() {
        return this.picture.getWidth();
    }

    /**
     * Replays the picture onto the target canvas without changing the canvas's transform.
     */
    @Override
    public void draw(Canvas canvas) {
        this.picture.draw(canvas);
    }
}
