/*
 * Shows one page image in a retained fragment. It reads the caption, file path, page position and
 * rotation from its arguments and decodes the file off the main thread with BitmapLoadTask. If the
 * file is not there yet, a FileWaitTask thread gets the file, the progress bar and a main-thread
 * Handler, and onDestroyView interrupts that thread. setImageUri reloads the preview from a new
 * path.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class ScanPreviewFragment extends Fragment
{
	public static String PAGE_CAPTION_KEY = "ARGUMENT_KEY_PAGE_CAPTION";
	public static String PAGE_POSITION_KEY = "ARGUMENT_KEY_PAGE_POSITION";
	public static String IMAGE_URI_KEY = "ARGUMENT_KEY_IMAGE_URI";
	public static String ROTATE_ANGLE_KEY = "ARGUMENT_KEY_ROTATE_ANGLE";

	fitImageView previewImage = null;
	TextView captionView = null;
	String imagePath;
	private int pagePosition = -1;
	Thread loadThread = null;

	/**
	 * A null uri keeps the previous imagePath and reloads it. This load passes no progress bar,
	 * rotation 0 and quality 1, and it writes into previewImage, so onCreateView must have run
	 * first.
	 */
	public void setImageUri(Uri uri)
	{
		if (uri != null)
		{
			imagePath = uri.getPath();
		}
		BitmapLoadTask task = new BitmapLoadTask(previewImage, null, 0, 1);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
	}

	public int getPagePosition()
	{
		return pagePosition;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_scan_preview, container, false);
		// A retained instance keeps fields such as pagePosition across configuration changes
		// instead of being recreated.
		setRetainInstance(true);
		Bundle args = getArguments();
		String caption = (String) args.get(PAGE_CAPTION_KEY);
		imagePath = (String) args.get(IMAGE_URI_KEY);
		// This is an unboxing cast, so the arguments must hold PAGE_POSITION_KEY as an Integer; a
		// missing key throws NullPointerException.
		pagePosition = (int) args.get(PAGE_POSITION_KEY);
		int rotateAngle = (int) args.getInt(ROTATE_ANGLE_KEY);

		// 指定位置の画像ファイルを読み込む。
		previewImage = (fitImageView) view.findViewById(R.id.frg_preview_img_preview);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.frg_preview_prg_preview);
		previewImage.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		int quality = 1;
		File downsampleFile = new File(imagePath);
		if (downsampleFile.exists())
		{
			BitmapLoadTask task = new BitmapLoadTask(previewImage, progress, rotateAngle, quality);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downsampleFile.getAbsolutePath());
			previewImage.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}
		else
		{
			// 変換したファイルが見つからない場合スレッドで終了を待つ。
			Handler handler = new Handler();
			// The Handler binds to the looper of the UI thread running onCreateView, which gives
			// the worker thread a way back to that thread.
			loadThread = new Thread(new FileWaitTask(this, downsampleFile, handler, rotateAngle, progress));
			loadThread.start();
		}

		// ページキャプションを設定する。
		captionView = (TextView) view.findViewById(R.id.frg_preview_txt_page);
		if (caption != null && captionView != null)
		{
			captionView.setText(caption);
		}

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// loadThread stays null when the file already existed at creation, so only the waiting
		// path has a thread to interrupt.
		if (loadThread != null)
		{
			loadThread.interrupt();
		}
	}
}
