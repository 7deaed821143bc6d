/*
 * Decodes a scaled bitmap for one page off the UI thread, then shows it in the given image view
 * with the stored rotation and hides the progress bar. doInBackground passes its parameters to
 * loadBitmap, and onPostExecute hands the result to showBitmap on the UI thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

  private fitImageView imageView;
  private ProgressBar progressBar;
  private int rotation;
  private int page;
  
  public BitmapLoadTask (fitImageView imageView, ProgressBar progressBar, int rotation, int page) {
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.rotation = rotation;
    this.page = page;
  }
  
  /**
   * Only the first string parameter is read, and it is decoded together with the page fixed at
   * construction.
   */
  protected Bitmap loadBitmap(String... params) {
    return PrintingHelper.decodeBitmapScaled(params[0], page);
  }
  
  protected void showBitmap(Bitmap result) {
    // A null bitmap leaves the view untouched, but the progress bar is still hidden below, so the
    // spinner does not stay up when nothing was decoded.
    if (imageView != null && result != null) {
      imageView.setImageBitmap(result);
      imageView.setRotation(rotation);
      imageView.setVisibility(View.VISIBLE);
    }
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }
  
  @Override
  protected Bitmap doInBackground(String... params) {
    return loadBitmap(params);
  }

  @Override
  protected void onPostExecute(Bitmap result) {
    showBitmap(result);
  }
}
