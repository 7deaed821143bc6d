/*
 * Reacts to each new WebView picture. Once the activity's loading flag is false it enables the
 * print button, and it saves the last URL only when unusedCount is still zero, meaning
 * onReceivedError recorded no error code since the page started.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.graphics.Picture;
import android.webkit.WebView;

class PictureUpdateListener implements WebView.PictureListener
{
	final WebActivity activity;

	PictureUpdateListener(WebActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onNewPicture(WebView view, Picture picture)
	{
		if ( ! activity.loading) {
			activity.printButton.setEnabled(true);
			if (activity.unusedCount == 0) {
				// エラーなく読み込めた場合のみ保存する
				activity.saveLastUrl();
			}
		}
	}
}
