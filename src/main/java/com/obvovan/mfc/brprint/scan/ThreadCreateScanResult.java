/*
 * Converts scanned image files into display-sized PNG result files, plus byte-identical preview
 * copies, on a worker thread. run walks the input array in order. For each file whose name
 * contains either extension string, it measures the source size and loads a bitmap scaled to the
 * display, retrying once. It records the rects and the width ratio in a PreviewImageValue, writes
 * the bitmap to a numbered file in the result folder, then copies that file into the preview
 * folder. The lists and the fail flag are final once the listener, posted at the end, runs on the
 * handler's thread.
 */
package com.obvovan.mfc.brprint.scan;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.ImageUtilityEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ThreadCreateScanResult extends Thread implements BrEnvironment
{
	/**
	 * A file is added to either list only after its write reached close without an IOException, so
	 * these lists can be shorter than the input array.
	 */
	List mfScanResultImageList = new ArrayList();
	List mfPreviewImageList = new ArrayList();

	private final Handler handler;
	private final Runnable listener;

	public static final int INT_1024 = 1024;
	public static final int INT_12 = 12;
	private static final int mnJPEG_COMPRESS_RATE = 100;
	private static final String MSPREFIX_SCANRESULT_IMAGE = "/ScanResult";
	private static final String MSPREFIX_SCANPREVIEW_IMAGE = "/ScanPreview";
	private static final String MSEXTENTION_SCANMAGE = ".jpq";

	private static final String MSEXTENTION_SCANMAGE_PNQ = ".pnq";
	private static final int mnCOPYBUFFSIZE = 1024 * 1024;

	private static final String MNARGUMENT_INT_3 = "%03d";

	/**
	 * Set only when a bitmap still fails to load after the retry; the loop then stops, so that
	 * file and all later ones get no entries.
	 */
	private boolean mbIsScanFail = false;
	/**
	 * Public and mutable; milliseconds to pause before each file and before the load retry.
	 */
	public static int M_N_TIME_SLEEP = 15;

	/**
	 * Final and initialised to null, so getException always returns null.
	 */
	private final Exception exception = null;
	File mfScanImageList[];

	List _mpreviewImageValue = new ArrayList();
	Display mdDisplay = null;
	ContentResolver mcr = null;

	public ThreadCreateScanResult(Handler handler, Runnable listener, File mfScanImageList[], Display mdDisplay, ContentResolver mcr)
	{
		this.handler = handler;
		this.listener = listener;
		this.mfScanImageList = mfScanImageList;
		this.mdDisplay = mdDisplay;
		this.mcr = mcr;
	}

	public Exception getException()
	{
		return exception;
	}

	public boolean getIsScanFail()
	{
		return mbIsScanFail;
	}

	public List getScanResultImageList()
	{
		return mfScanResultImageList;
	}

	public List getfPreviewImageList()
	{
		return mfPreviewImageList;
	}

	public List getpreviewImageValue()
	{
		return _mpreviewImageValue;
	}

	@Override
	public void run()
	{
		Rect baseImageRect = new Rect();
		Rect PreviewimageRect = new Rect();

		// The loop index is also the number in the output names, so skipped files leave gaps: only
		// index 2 being an image gives ScanResult002 alone.
		for (int nScnImgNum = 0; nScnImgNum < mfScanImageList.length; nScnImgNum++)
		{
			System.gc();
			try
			{
				Thread.sleep(M_N_TIME_SLEEP);
			}
			catch (final InterruptedException e)
			{
				e.printStackTrace();
			}
			Logger.d("brPrintAndScan", "Print and Scan: ImagePath is" + mfScanImageList[nScnImgNum].getPath());
			String filename = mfScanImageList[nScnImgNum].getName();
			// Uses contains, not a suffix check, so the extension may appear anywhere in the name;
			// non-matching files are skipped without any entry.
			if (filename.contains(MSEXTENTION_SCANMAGE) || filename.contains(MSEXTENTION_SCANMAGE_PNQ))
			{
				PreviewImageValue _previewImageValue = new PreviewImageValue();
				String ImagePath = mfScanImageList[nScnImgNum].getPath();
				Uri uri = Uri.fromFile(new File(ImagePath));
				Point point = ImageUtilityEx.getBitmapSize(new File(ImagePath));
				if (point != null)
				{
					// The same Rect object is reused for every file and passed to both setters.
					baseImageRect.set(0, 0, point.x, point.y);
				}
				else
				{
					// An unreadable size falls back to a 1x1 rect, so the base rect is never
					// empty.
					baseImageRect.set(0, 0, 1, 1);
				}
				_previewImageValue.SetRealImageRect(baseImageRect);
				_previewImageValue.SetBaseImageRect(baseImageRect);

				Bitmap previewImage = null;
				try
				{
					previewImage = ImageUtilityEx.getStrechBitmap(mcr, uri, mdDisplay.getWidth(), mdDisplay.getHeight());
				}
				catch (Exception e)
				{
					// Free memory and retry once
					System.gc();
					try
					{
						Thread.sleep(M_N_TIME_SLEEP);
					}
					catch (final InterruptedException e2)
					{
						e2.printStackTrace();
					}
					try
					{
						previewImage = ImageUtilityEx.getStrechBitmap(mcr, uri, mdDisplay.getWidth(), mdDisplay.getHeight());
					}
					catch (Exception e3)
					{

					}

				}

				// No result or preview files are written for this file or later ones, but the
				// listener is still posted after the loop.
				if (previewImage == null)
				{
					mbIsScanFail = true;
					break;
				}

				PreviewimageRect.set(0, 0, previewImage.getWidth(), previewImage.getHeight());

				_previewImageValue.SetPreviewImageRect(PreviewimageRect, true);

				if (point != null && previewImage != null)
				{
					if (point.x != 0)
					{
						// The ratio is preview width over source width: a 2400-pixel-wide scan
						// shown 800 wide gives 0.333. With a zero source width, no rate is set.
						_previewImageValue.SetImageRate((double) previewImage.getWidth() / point.x);
					}
				}
				else
				{
					_previewImageValue.SetImageRate(1.0);
				}

				// Added before the files are written, so this list can hold entries whose result
				// or preview write failed.
				_mpreviewImageValue.add(_previewImageValue);

				// *** Result Image ********************************************
				String strFileNmae = createScanResultName(nScnImgNum);
				File fImage = new File(strFileNmae);

				try
				{
					if (!fImage.exists())
					{
						fImage.createNewFile();
					}

					OutputStream outFromFile = new FileOutputStream(fImage);

					if (previewImage != null)
					{
						previewImage.compress(Bitmap.CompressFormat.PNG, 100, outFromFile);
						// The bitmap is recycled straight after compressing, so it cannot be drawn
						// or reused afterwards.
						previewImage.recycle();
					}

					outFromFile.flush();
					outFromFile.close();
					mfScanResultImageList.add(fImage);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// *** Preview Image ********************************************
				String strFileNmae_Preview = createScanPreviewName(nScnImgNum);
				int n_copy_size;
				byte[] b_buff = new byte[mnCOPYBUFFSIZE];
				File fPreView = new File(strFileNmae_Preview);

				try
				{
					if (!fPreView.exists())
					{
						fPreView.createNewFile();
					}

					OutputStream outFromFile = new FileOutputStream(fPreView);
					// The preview is a byte copy of the result file just written, not a separately
					// encoded image.
					InputStream inFromFile = new FileInputStream(fImage);

					try
					{
						// An IOException during the copy stops it, and the preview file is still
						// added to the list below.
						while ((n_copy_size = inFromFile.read(b_buff, 0, b_buff.length)) > 0)
						{
							outFromFile.write(b_buff, 0, n_copy_size);
						}
					}
					catch (IOException e)
					{

					}

					try
					{
						inFromFile.close();
						outFromFile.flush();
						outFromFile.close();
					}
					catch (IOException e)
					{

					}

					mfPreviewImageList.add(fPreView);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		handler.post(listener);
	}

	/**
	 * On Android Thread.stop throws UnsupportedOperationException, which is swallowed here, so the
	 * thread keeps running.
	 */
	public void stopMyself()
	{
		try
		{
			stop();
		}
		catch (UnsupportedOperationException e)
		{
		}
	}

	private String createScanPreviewName(int nImageNum)
	{
		// %03d pads the index to three digits: index 7 gives folder + "/ScanPreview007" +
		// extension. Index 1000 and above gives four or more digits.
		return BrFolder.mExternalScanPreviewFolder.getPath() + MSPREFIX_SCANPREVIEW_IMAGE + String.format(MNARGUMENT_INT_3, nImageNum) + MSEXTENTION_SCANMAGE;
	}

	private String createScanResultName(int nImageNum)
	{
		return BrFolder.mExternalScanResultFolder.getPath() + MSPREFIX_SCANRESULT_IMAGE + String.format(MNARGUMENT_INT_3, nImageNum) + MSEXTENTION_SCANMAGE;
	}
}
