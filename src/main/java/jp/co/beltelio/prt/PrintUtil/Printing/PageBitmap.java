/*
 * Public page-image type that gives callers a bitmap getter and a recycle method for the page
 * image.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Bitmap;

/**
 * ページを表すビットマップです。
 */
public class PageBitmap
{
    /**
     * ページイメージとなるビットマップを取得します。
     *
     * @return ビットマップ。
     */
    public Bitmap getBitmap()
    {
        throw null;
    }

    /**
     * ページイメージとなるビットマップを解放します。
     */
    public void recycle()
    {
        throw null;
    }
}
