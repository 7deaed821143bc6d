/*
 * Prints a job by drawing each page into an off-screen picture, rasterizing it into full-sheet
 * JPEG files in the external cache directory, and handing the whole list of files to PCLPrintLib,
 * which writes the print data to the printer output stream. beginJob removes the unprintable
 * margins so the images cover the whole sheet, and endJob puts them back. beginPage and endPage
 * create and destroy one PictureContext per page, and they rotate it for landscape. putJobHeader
 * runs the library over the collected page images and then deletes them along with its working
 * directory. The nested progress class passes library progress and cancellation back to the job.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.generic.ProgressCallback;
import com.obvovan.mfc.brprint.lib.PCLPrintLib;
import com.obvovan.mfc.brprint.print.PrintSettingInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BPDLContext extends PrintContextWithSpooling {
  /**
   * Used for the PictureContext and the Rasterizer; getRasterSize hard-codes 300 on its own, so a
   * change here must also be made there.
   */
  static private final int RASTER_DPI = 300;
	private static final String TAG = "BPDLContext";
  /**
   * Created in putJobHeader; BPDLProgress also uses it to cancel the running print.
   */
  private PCLPrintLib lib;
  private GraphicsContext graphicsContext = null;
  private Context context;
  /**
   * Holds the paths of the page JPEGs in the order output writes them; lib.print reads the list
   * and deleteTmpFiles removes the files.
   */
  private ArrayList<String> tmpFiles;

  // construct
  public BPDLContext(SocketAddress printerSocketAddress, PrintController printController, Context _context) {
    super(printerSocketAddress, printController, _context);
    context = _context;
    tmpFiles = new ArrayList<String>();
  }

  // beginJob
  @Override
  public boolean beginJob(PrintJob job) {
    // 用紙サイズを生成した画像用に調整
    job.setUnprintableArea(0, 0, 0, 0);
    // 用紙サイズの変更をデバイスに通知
    job.layoutUpdate();

    // The margins are zeroed before the base class starts the job, so every page is laid out on
    // the full sheet that the rasterized images cover.
    return super.beginJob(job);
  }
  
  // endJob
  @Override
  public void endJob(PrintJob job) {
    // 用紙サイズを本来のサイズに戻す
    job.setUnprintableArea(12, 12, 12, 12);
    // 用紙サイズの変更をデバイスに通知
    job.layoutUpdate();

    // Restores a margin of 12 on each side and notifies the device before the base class finishes
    // the job.
    super.endJob(job);
  }

  // overrides PrintContext
  @Override
  public boolean beginPage(PrintJob job) {
    // If the base class refuses the page, no graphics context is created for it.
    if (!super.beginPage(job))
	    return false;
    Log.i(TAG, "=== page composition: Start. ===");

    // 画像でページ構成
    graphicsContext = new PictureContext(RASTER_DPI, false, job, getContext());

    boolean ret = false;
    // 用紙サイズ
    CGSize mediaSize = job.getMediaSizeFromType();

    // 横なら幅と高さを入れ替え
    boolean isLandscape = (job.getPageOrientation() == ePageOrientation.Landscape);
    // The composition uses landscape dimensions; for example, a 612 × 792 pt sheet becomes 792 ×
    // 612.
    if (isLandscape) {
    	float tmp = mediaSize.width;
    	mediaSize.width = mediaSize.height;
    	mediaSize.height = tmp;
    }

    // PictureContextは要求された用紙サイズに従った画像クリップではなく、印刷可能領域（オフセット分を切り取り）
    // での画像クリップを要求している。これにより、印刷可能領域の座標系でUI描画すればうまく印刷される。
    // 
    // PictureUtil.Rasterizer.rasterize時に指定する描画範囲は画像のpt単位サイズ、あるいは用紙サイズを指定すること。
    if (graphicsContext.beginPageComposition(mediaSize.width, mediaSize.height)) {
      // 横なら回転
      if (isLandscape) {
        // 右回りに90度
        graphicsContext.rotateCTM(-90.0f);
        // After the swap, mediaSize.height is the short side of the sheet; the translation moves
        // the rotated drawing back into the visible area.
        graphicsContext.translateCTM(-mediaSize.height, 0);
      }

      ret = true;
    } else {
      // A failed composition marks the job failed and beginPage returns false.
      setFail();
    }
    return ret;
  }

  // overrides PrintContext
  @Override
  public void endPage(PrintJob adapter) {
    graphicsContext.endPageComposition();
    Log.i(TAG, "=== page composition: End. ===");

    // When the job is aborted, the composed picture is thrown away without being rasterized, but
    // it is still destroyed and the field is cleared.
    if (!isAborted()){
      if (!pictureToPrintData(graphicsContext.getPicture(), adapter)) {
        setFail();
      }
    }
    // PictureContextだけdestroyは必要
    if (graphicsContext instanceof PictureContext){
      ((PictureContext) graphicsContext).destroy();
    }
    graphicsContext = null;
    super.endPage(adapter);
  }

  // getRasterSize
  protected void getRasterSize(int[] result, PrintJob adapter) {
    CGSize mediaSize = adapter.getMediaSizeFromType();
    // pt単位の用紙サイズを300dpi相当のピクセル数に変換。ここで指定した値はPictureUtil.RasterizerのbuildAreaRect()の
    // rasterWidth, rasterHeight引数に渡される
    int rasterWidth = Math.round(mediaSize.width * (300.0f / 72.0f));
    // Example: 612 pt × 300/72 = 2550 px and 792 pt × 300/72 = 3300 px.
    int rasterHeight = Math.round(mediaSize.height * (300.0f / 72.0f));

    // Swapped to match the landscape composition built in beginPage.
    if (adapter.getPageOrientation() == ePageOrientation.Landscape){
      result[0] = rasterHeight;
      result[1] = rasterWidth;
    } else {
      result[0] = rasterWidth;
      result[1] = rasterHeight;
    }
  }

  // pictureToPrintData
  private boolean pictureToPrintData(SuperPicture picture, PrintJob adapter) {

    Progress progress = new PrintJob.PagePostProcessProgress(getProgress(), 0.5f);

    // 画像のサイズ
    int[] outSize = new int[2];
    getRasterSize(outSize, adapter);

    // 出力するJPEGの画質。ここでは100%
    final int JPEG_QUALITY = 100;

    // Renders the picture at the full raster size from getRasterSize with an origin of 0,0; the
    // subclass replaces buffer handling, output and the band loop.
    PictureUtil.Rasterizer rasterizer = new PictureUtil.Rasterizer(
        picture,
        outSize[0], outSize[1],
        Bitmap.Config.ARGB_8888,
        RASTER_DPI,
        0, 0
    ) {

      // Empty, so no separate buffer is allocated; rasterize allocates its own bitmaps.
      protected void allocateBuffer(int outoutWidth, int outputHeight, Bitmap.Config bitmapConfig) {
      }

      protected void releaseBuffer() {
        super.releaseBuffer();
      }

      protected boolean output(Bitmap bitmap) {
        if (!BPDLContext.this.isCancelled()) {
          Date date = new Date();
          SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
          // The timestamp plus the current list size keeps names unique for pages written within
          // the same second.
          String tmpfilename = "tmp_pageimage" + sdf.format(date) + "_" + tmpFiles.size() + ".jpg";
          File f = new File(context.getExternalCacheDir(), tmpfilename);
          try {
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.close();
            tmpFiles.add(f.getPath());
            Log.i(TAG, "Physical page image saved in " + f.getPath());
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        // Returns true even when the job is cancelled or the write failed, so the loop never stops
        // here; a page that failed to write is simply missing from tmpFiles.
        return true;
      }

      public boolean rasterize(Progress progress) {
        boolean ret = true;
        // 描画範囲に対し、Bitmapの実サイズとの拡大率
        float ratioSrcToBitmapX = _dstRect.size.width / _srcRect.size.width;
        float ratioSrcToBitmapY = _dstRect.size.height / _srcRect.size.height;

        // 描画範囲にマッチする_picture
        CGRect pictureDstRect = CGRect.Make(-_srcRect.origin.x * ratioSrcToBitmapX, -_srcRect.origin.y * ratioSrcToBitmapY,
            _picture.getWidth() * ratioSrcToBitmapX, _picture.getHeight() * ratioSrcToBitmapY);

        Bitmap bitmap = null;
        try {
          // Starting one row above the output height forces the first pass to allocate a bitmap.
          int outputY = _outputHeight + 1;

          // Each pass renders one horizontal band whose height is that of the bitmap.
          for (int i = 0; i < _outputHeight; i += outputY) {
            if (progress != null) {
              if (progress.isCancelled()) {
                ret = false;
                break;
              }
              Log.i(TAG, "progress=" + (float) i / _outputHeight);
              progress.setProgress((float) i / _outputHeight);
            }

            int rest = _outputHeight - i;

            // 必要ならBitmap再確保
            if (outputY > rest) {
              // The bitmap is reallocated to the remaining rows; with 3300 rows and a bitmap that
              // comes back 3300 high, the page is one band.
              bitmap = releaseBitmap(bitmap);

              bitmap = allocateBitmap(_outputWidth, rest, _bitmapConfig);
              if (bitmap == null) {
                ret = false;
                break;
              }
              outputY = bitmap.getHeight();
              bitmapChanged(bitmap);
              Log.i(TAG, "PictureToBitmap.convert: bitmap allocated. " + Util.vecStr(bitmap.getWidth(), bitmap.getHeight()));
            }

            Canvas canvas = new Canvas(bitmap);
            // Each band is filled with opaque white first, because JPEG stores no alpha and
            // undrawn areas must print blank.
            canvas.drawARGB(0xff, 0xff, 0xff, 0xff);

            // 位置合わせ
            canvas.translate(_dstRect.origin.x, _dstRect.origin.y);
            // 描画を移動
            canvas.translate(pictureDstRect.origin.x, pictureDstRect.origin.y);
            // 縮小
            canvas.scale(ratioSrcToBitmapX, ratioSrcToBitmapY);

            // After a band is written, the picture's y origin is moved up by the band height so
            // that the next pass draws the next strip.
            _picture.draw(canvas);

            if (!output(bitmap)) {
              ret = false;
              break;
            }

            // 次の描画位置へ移動
            pictureDstRect.origin.y -= outputY;
          }
        } finally {
          // The bitmap is released even when the band loop breaks or throws.
          releaseBitmap(bitmap);
          releaseBuffer();
        }
        // Progress reaches 1 only when every band succeeded.
        if (ret)
          if (progress != null) progress.setProgress(1);
        return ret;
      }

    };
    boolean ret = rasterizer.rasterize(progress);
    return ret;
  }
  
	@Override
  public GraphicsContext getGraphicsContext() { return graphicsContext; }
	
	@Override
	protected void putJobHeader(PrintJob job) {
		Log.i(TAG, "putJobHeader");

		// This working directory is registered with BrFolder and removed in the finally block.
		String tempPath = context.getExternalCacheDir().toString() + "/BPDL";
		File tempDir = new File(tempPath);
        if ( !tempDir.exists()){
            tempDir.mkdir();
        }

		boolean spoolLocal = false;
		File spoolfile = null;
		FileOutputStream fos = null;
		if (spoolLocal){
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
            String tmpfilename = "spool_" + sdf.format(date) + ".prn";
            spoolfile = new File(context.getExternalCacheDir(), tmpfilename);
		}
		
		try {
			BrFolder.update(tempPath);
			BrFolder.mkdirs();

			// PCL
			Looper.prepare();
			// Handler needs a Looper on the current thread, which is why Looper.prepare is called
			// first.
			BPDLProgress bProgress = new BPDLProgress(new Handler());
			lib = new PCLPrintLib();
			lib.initialize(bProgress);

			// SetPrintSetting
			PrintSettingInfo info = lib.getPrintSettingInfo(context);
			if (spoolLocal){
                fos = new FileOutputStream(spoolfile);
                info.setDeviceOutput(fos);
			} else {
                // Print data goes straight to the printer connection that the base class holds.
                info.setDeviceOutput(outputStream);
			}
			// An unsupported paper type throws here, lands in the catch blocks as a failure, and
			// the temporary files are still cleaned up.
			info.setPaperSize(getOutputSize(job));
			info.setMedia(1);
			info.setDuplex(0);
			int copies = job.getPageCopies();
			info.setCopies(copies);
			info.setDpi(0);

			// Prints the page images collected so far in tmpFiles; a nonzero result marks the job
			// failed.
			if (lib.print(info, tmpFiles) != 0) {
				setFail();
			}
			if (fos != null)
				fos.close();
			Log.i(TAG, "spool file completed.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setFail();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			setFail();
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			setFail();
		}
		finally {
			// Runs on success and on failure, so the page images and the working directory never
			// outlive the job.
			deleteTmpFiles();
			deleteTmpDirs(tempPath);
		}
	}

	/**
	 * Only A4, Letter and Legal are mapped to library codes; anything else throws.
	 */
	private int getOutputSize(PrintJob job) throws Exception {
		int ret;
		ePrintMediaType type = job.getMediaType();

		switch (type) {
		case _A4:
			ret = 3;
			break;
		case _Letter:
			ret = 2;
			break;
		case _Legal:
			ret = 4;
			break;
		default:
			Log.d("test", type.toString());
			throw new Exception("Unsuported paper size.");
		}
		return ret;
	}

	private int getDuplex(PrintJob job) {
		int ret = 0;

		eDuplexSimplex duplex = job.getDuplexSimplex();
		switch (duplex) {
		case Duplex_LongEdge: 
		case Duplex:
			ret = 1;
			break;
		case Simplex:
			ret = 0;
			break;
		case Duplex_ShortEdge:
			ret = 2;
			break;
		}
		return ret;
	}

	/**
	 * These hooks emit nothing, because all output happens in putJobHeader.
	 */
	@Override
	protected void putJobTrailer(PrintJob adapter) {
	}

	@Override
	protected void putBeginSession(PrintJob adapter) {
		Log.i(TAG, "putBeginSession");		
	}

	@Override
	protected void putEndSession(PrintJob adapter) {
	}

	@Override
	protected void putBlankPage(PrintJob adapter) {
	}

  // 画像削除
  private void deleteTmpFiles(){
    for (String filePath : tmpFiles){
      File f = new File(filePath);
      if (f.exists()){
        f.delete();
      }
    }
  }

  // BPDLプロトコルで使用した一時ディレクトリを再帰的に削除
  private void deleteTmpDirs(String path) {
    File dir = new File(path);
    if (dir.isDirectory()){
      // Subdirectories are emptied recursively before their own delete.
      for (File file : dir.listFiles()){
        if (file.isDirectory()){
          deleteTmpDirs(file.getPath());
        } else {
          file.delete();
        }
      }
    }

    // The directory is deleted last, because File.delete fails on a directory that still has
    // entries.
    dir.delete();
  }

  /**
   * Callback that the library drives during lib.print; it forwards progress into the job's page
   * progress.
   */
  public class BPDLProgress implements ProgressCallback
  {
    private Handler mHandler;
    private PrintJob.PutPageProgress _bprogress;

	  public BPDLProgress(Handler handler)
      {
        mHandler = handler;
        _bprogress = new PrintJob.PutPageProgress(getProgress());

	    }

    public void onBrProgressChanged(int val)
    {
      // Cancellation is checked on every progress report and passed to the library.
      if (isCancelled()){
        lib.cancel();
      }

      ProgressUpdater updater = new ProgressUpdater(val);
        mHandler.post(updater);

      // The library reports percentages; for example, 40 becomes 0.4.
      float fProgress = val / 100.0f;
      _bprogress.setProgress(fProgress);
    }

    public void onBrCompleted() {
      _bprogress.setProgress(1.0f);
    }

    /**
     * Posted to the handler so the value is logged on the thread that owns the Looper.
     */
    public class ProgressUpdater implements Runnable {
      private int mVal;
      public ProgressUpdater(int val)
      {
        mVal = val;
	    }
      @Override
	    public void run() {
        Log.i(TAG, "Progress:" + mVal);
      }
    }
  }
}
