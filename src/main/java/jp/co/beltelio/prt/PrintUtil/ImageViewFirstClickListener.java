/*
 * Click listener that forwards a click to the ImageViewActivity's zoomIn method, holding the
 * activity for as long as the listener lives.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

class ImageViewFirstClickListener implements View.OnClickListener
{
    final ImageViewActivity activity;

    ImageViewFirstClickListener(ImageViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        this.activity.zoomIn();
    }
}
