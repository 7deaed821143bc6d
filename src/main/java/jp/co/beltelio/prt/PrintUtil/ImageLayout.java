/*
 * Plain holder for a bitmap together with its offset and scale.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.graphics.Bitmap;

class ImageLayout {
    public Bitmap bitmap;
    public float offsetX;
    public float offsetY;
    public float scale;
}
