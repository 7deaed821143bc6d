/*
 * Loads one thumbnail in the background and puts it into a list row's image view when it is done.
 * The constructor records the view's tag at the start. The bitmap is shown only if the same view
 * still exists and still carries that tag, so a row that was reused never gets another item's
 * image. Loading goes through the shared bitmap cache first, then a drawable resource, a
 * downsampled local file, or the cloud client with a fallback link. Loads are serialized on the
 * context, and after showing, the task removes itself from the adapter.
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

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.beltelio.prt.PrintUtil.CloudServiceClient;

public class ThumbnailLoadTask extends AsyncTask
{
	final private String logTag = "ThumbnailGetTask";

	/**
	 * Held weakly so that a pending task does not keep a discarded view in memory.
	 */
	final private WeakReference viewRef;
	private ProgressBar progressBar;
	private String expectedTag;
	private FileListAdapter adapter;
	protected Context context;

	public ThumbnailLoadTask(FileListAdapter listAdapter, ThumbnailImageView imageView, ProgressBar progressBar, Context context)
	{
		this.viewRef = new WeakReference(imageView);
		this.progressBar = progressBar;
		if (this.viewRef.get() != null)
		{
			ThumbnailImageView view = (ThumbnailImageView)this.viewRef.get();

			// すり替わっていないかどうかの確認用
			if (view.getTag() != null) this.expectedTag = view.getTag().toString();
		}

		this.context = context;
		this.adapter = listAdapter;
	}

	protected Bitmap loadBitmap(String... link)
	{
		// Locking on the shared context lets only one load run at a time among tasks that share
		// it.
		synchronized (context)
		{
			Bitmap bitmap;
			try
			{
				// link[0] is the cache key; link[1] is a fallback that is used only for remote
				// thumbnails.
				bitmap = BitmapCache.getBitmap(link[0]);
				if (bitmap == null)
				{
					URL url = new URL(link[0]);

					if (url.getProtocol().equalsIgnoreCase("file"))
					{
						// The rest of the path after /@drawable/ must be a numeric resource id, or
						// Integer.valueOf throws.
						if (url.getPath().startsWith("/@drawable/"))
						{
							String resId = url.getPath().substring("/@drawable/".length());

							bitmap = BitmapFactory.decodeResource(context.getResources(), Integer.valueOf(resId));
						}
						else
						{
							// 大きい画像もロード可能とするが、リサイズしている。
							BitmapFactory.Options opt = new BitmapFactory.Options();
							BitmapFactory.Options opt2 = new BitmapFactory.Options();
							// A bounds-only decode reads the image size without allocating pixels,
							// and that size picks a power-of-two sample factor.
							opt.inJustDecodeBounds = true;

							BitmapFactory.decodeFile(url.getPath(), opt);

							// The larger side picks the factor. A 3000 by 2000 image is over 2048,
							// so it decodes at 1/32, roughly 94 by 63; at 128 or below no sampling
							// is applied.
							if (opt.outWidth > 4096 || opt.outHeight > 4096)
							{
								opt2.inSampleSize = 64;
							}
							else if (opt.outWidth > 2048 || opt.outHeight > 2048)
							{
								opt2.inSampleSize = 32;
							}
							else if (opt.outWidth > 1024 || opt.outHeight > 1024)
							{
								opt2.inSampleSize = 16;
							}
							else if (opt.outWidth > 512 || opt.outHeight > 512)
							{
								opt2.inSampleSize = 8;
							}
							else if (opt.outWidth > 256 || opt.outHeight > 256)
							{
								opt2.inSampleSize = 4;
							}
							else if (opt.outWidth > 128 || opt.outHeight > 128)
							{
								opt2.inSampleSize = 2;
							}
							try
							{
								bitmap = BitmapFactory.decodeFile(url.getPath(), opt2);
							}
							catch(OutOfMemoryError e)
							{
								// Running out of memory leaves bitmap null, which is then cached
								// and shown as the alert icon.
								e.printStackTrace();
							}
						}
					}
					else
					{
						CloudServiceClient client = new CloudServiceClient(context);
						bitmap = client.loadThumbnail(link[0]);
						// If the primary thumbnail fails, the second link is tried, first from the
						// cache and then from the service; whatever results is cached under the
						// first link.
						if (bitmap == null)
						{
							bitmap = BitmapCache.getBitmap(link[1]);
							if (bitmap == null)
							{
								bitmap = client.loadThumbnail(link[1]);
							}
						}
					}

					// A null result is stored too, but getBitmap treats it as a miss, so the next
					// call loads again.
					BitmapCache.putBitmap(link[0], bitmap);
				}
				return bitmap;
			}
			catch(MalformedURLException e)
			{
				Log.e(logTag, e.getMessage());
				return null;
			}
		}
	}

	protected void showBitmap(Bitmap bitmap)
	{
		if (viewRef != null)
		{
			ThumbnailImageView view = (ThumbnailImageView)viewRef.get();
			if ((view != null) && expectedTag.equals(view.getTag()))
			{
				// A failed load shows the platform alert icon instead of leaving the view blank.
				if (bitmap != null) view.setImageBitmap(bitmap);
				else view.setImageResource(android.R.drawable.ic_dialog_alert);

				if (progressBar != null)
				{
					progressBar.setVisibility(View.GONE);
				}

				view.setVisibility(View.VISIBLE);

				// Fades the view in from fully transparent to opaque over 500 ms.
				AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);

				anim.setDuration(500);

				view.startAnimation(anim);
				view.setThumbnailGetTask(null);
			}
		}
		// Removal from the adapter happens even when the view is gone or now holds another tag.
		adapter.removeThumbnailTask(this);
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		// The raw execute call passes its links in an Object[], so they are copied into a String[].
		return loadBitmap(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// Runs on the UI thread, which is why the view can be changed here.
		showBitmap((Bitmap)result);
	}
}
