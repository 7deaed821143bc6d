/*
 * Click listener that forwards a click to the ImageViewActivity's zoomOut method, holding the
 * activity for as long as the listener lives.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class ImageViewSecondClickListener implements View.OnClickListener
{
    final ImageViewActivity activity;

    ImageViewSecondClickListener(ImageViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.zoomOut();
    }
}
