/*
 * Loads one thumbnail bitmap off the UI thread and shows it in an image view if that view still
 * wants it. doInBackground looks the first URI up in ImageCache. On a miss it decodes a drawable
 * resource, decodes a local file with downsampling, or downloads through CSBManager with a
 * fallback to the second URI, then caches the outcome under the first URI. onPostExecute draws the
 * result, or a warning icon on null, with a fade-in. It does so only when the view's tag still
 * equals the tag captured at construction, and then removes the task from its adapter.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.co.beltelio.prt.PrintUtil.CSBManager;

public class ThumbnailGetTask extends AsyncTask<String, Void, Bitmap> {
	private final String TAG = "ThumbnailGetTask";
	/**
	 * Weak so that a pending task does not keep a discarded view alive; get() may return null by
	 * the time the result arrives.
	 */
	private final WeakReference<ThumbnailImageView> mImageViewReference;
	private CloudServiceHubAdapter mAdapter;
	/**
	 * Tag of the image view when the task was built; onPostExecute compares it to tell whether the
	 * view now shows another row.
	 */
	private String mTag;
	private ProgressBar mProgress;
	protected Context mContext;

	public ThumbnailGetTask(CloudServiceHubAdapter _adapter, ThumbnailImageView _image,
	        ProgressBar _progress, Context _context) {
		mImageViewReference = new WeakReference<ThumbnailImageView>(_image);
		mProgress = _progress;
		if (mImageViewReference.get() != null) {
			ThumbnailImageView thumbImageView = mImageViewReference.get();
			if (thumbImageView.getTag() != null) {
				mTag = thumbImageView.getTag().toString();
			}
		}
		mContext = _context;
		mAdapter = _adapter;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap image = null;
		// Locking on the context makes tasks that share it run their loads one at a time.
		synchronized (mContext) {
			try {
				// ImageCache
				image = ImageCache.getImage(params[0]);
				if (image == null) {
					URL imageUrl = new URL(params[0]);
					if (imageUrl.getProtocol().equalsIgnoreCase("file")) { 
						if (imageUrl.getPath().startsWith("/@drawable/")) {
							String ResID = imageUrl.getPath().substring("/@drawable/".length());
							image = BitmapFactory.decodeResource(mContext.getResources(), Integer.valueOf(ResID));
						} else {
							BitmapFactory.Options imageOptions  = new BitmapFactory.Options();
							BitmapFactory.Options imageOptions2 = new BitmapFactory.Options();
							
							imageOptions.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imageUrl.getPath(), imageOptions);
							// inSampleSize grows with the larger side. For a 3000x2000 file, 3000
							// exceeds 2048, so every 32nd pixel is kept and the bitmap is roughly
							// 94x63. Files no larger than 128 on both sides are decoded at full
							// size.
							if (imageOptions.outWidth > 4096 || imageOptions.outHeight > 4096) {
								imageOptions2.inSampleSize = 64;
							} else if (imageOptions.outWidth > 2048 || imageOptions.outHeight > 2048) {
								imageOptions2.inSampleSize = 32;
							} else if (imageOptions.outWidth > 1024 || imageOptions.outHeight > 1024) {
								imageOptions2.inSampleSize = 16;
							} else if (imageOptions.outWidth > 512 || imageOptions.outHeight > 512) {
								imageOptions2.inSampleSize = 8;
							} else if (imageOptions.outWidth > 256 || imageOptions.outHeight > 256) {
								imageOptions2.inSampleSize = 4;
							} else if (imageOptions.outWidth > 128 || imageOptions.outHeight > 128) {
								imageOptions2.inSampleSize = 2;
							}
							try
							{
								// An OutOfMemoryError leaves image null, which onPostExecute shows
								// as the warning icon.
								image = BitmapFactory.decodeFile(imageUrl.getPath(), imageOptions2);
							}
							catch(OutOfMemoryError e)
							{
								e.printStackTrace();
							}
						}
					} else {
						// get thumbnail from url
						CSBManager csbman = new CSBManager(mContext);
						image = csbman.getBitmapFromUrl(params[0]);
						// A null from the first URL falls back to the second, checking the cache
						// before the network.
						if (image == null) {
							image = ImageCache.getImage(params[1]);
							if (image == null) {
								image = csbman.getBitmapFromUrl(params[1]);
							}
						}
					}
					// save the image 
					ImageCache.setImage(params[0], image);
				}

			} catch (MalformedURLException e) {
				Log.e(TAG, e.getMessage());
				image = null;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				image = null;
			}
		}
		
		return image;
	}

	/**
	 * Builds an SSL context with default managers and installs its socket factory as the
	 * process-wide default for HttpsURLConnection, so it affects every later HTTPS connection
	 * opened that way.
	 */
	public static SSLContext initSSLContext() throws NoSuchAlgorithmException,
	        KeyManagementException {
		final SSLContext ssl = SSLContext.getInstance("SSL");

		// default trust managers verify the server certificate chain
		ssl.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		return ssl;
	}

	@Override
	// once doInBackground() is complete...
	protected void onPostExecute(Bitmap result) {
		if (mImageViewReference != null) {
			final ThumbnailImageView targetImageView = mImageViewReference.get();
			// A cleared reference or a changed tag means the view was collected or reused for
			// another row, so the bitmap is not drawn.
			if (targetImageView != null && mTag.equals(targetImageView.getTag())) {
				if (result != null) {
					targetImageView.setImageBitmap(result);
				} else {
					targetImageView.setImageResource(android.R.drawable.ic_dialog_alert);
				}
				if (mProgress != null) {
					mProgress.setVisibility(View.GONE);
				}
				targetImageView.setVisibility(View.VISIBLE);
				// fade ImageView
				AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
				alpha.setDuration(500);
				targetImageView.startAnimation(alpha);
				// release ThumbnailGetTask
				targetImageView.setThumbnailGetTask(null);
			}
		}
		
		// release myself
		mAdapter.removeTask(this);
	}

	public class BasicAuthenticator extends Authenticator {
		private String user;
		private String password;
		private int retries = 0;
		private int maxRetries = 1;
		public BasicAuthenticator (String _uesr, String _password) {
			password = _password;
			user = _uesr;
		}
		/**
		 * Credentials are offered at most maxRetries times per instance; after that null is
		 * returned, so a rejected password is not retried.
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			PasswordAuthentication retval = null;
			if (retries < maxRetries) {
				retries++;
				retval = new PasswordAuthentication(user, this.password.toCharArray());
			}
			return retval;
		}
	}

}
