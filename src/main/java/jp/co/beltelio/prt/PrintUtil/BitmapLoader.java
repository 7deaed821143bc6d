/*
 * Background thread that loads the image for ImageViewActivity. It reads the "uri" extra from the
 * activity's intent, builds a PrintImage from it, and tries getScaledBitmap up to three times. It
 * then passes the result to ImageViewActivity.setBitmap.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;

class BitmapLoader extends Thread {
   final ImageViewActivity activity;

   BitmapLoader(ImageViewActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      Intent intent = this.activity.getIntent();
      PrintImage image = new PrintImage((Uri)intent.getParcelableExtra("uri"), this.activity.getApplication());

      Bitmap b = null;
      for(int i = 0; i < 3; ++i) {
         b = image.getScaledBitmap(0, 0, Bitmap.Config.ARGB_8888, false, false);
         if(b != null) {
            break;
         }

         Log.i("PrintUtil.ImageViewActivity", "image.getBitmap() failed. retry=" + i);
      }

      // b is still null here when all three attempts failed, and it is passed on unchanged, so
      // setBitmap has to handle a null bitmap.
      ImageViewActivity.setBitmap(this.activity, b);
   }
}
