/*
 * An abstract print context that draws each page into a picture, rasterizes it into temporary
 * per-plane bitmap files and hands those files to a subclass to encode as HBPL print data inside a
 * PJL job header and trailer. beginPage creates a PictureContext sized to the medium, swapping
 * width and height and rotating the CTM for landscape, and callers draw through getGraphicsContext
 * until endPage. endPage finishes the composition and, unless aborted, calls pictureToPrintData,
 * which creates the temp files, runs rasterize and then bitmapToPrintData, and deletes the files
 * in a finally block. Subclasses supply DPI, raster size, upsample factor, color space and the job
 * and PJL commands.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * HBP ( Host Based Printing ) プリントコンテキスト。
 */
abstract public class HBPLContext extends PrintContextWithSpooling implements HBPL {

	/**
	 * コンストラクタ
	 * @param printerSocketAddress	プリンタのソケットアドレス
	 * @param printController	出力データをプリンタへ送信する PrintController
	 * @param context	アプリケーションコンテキスト
	 */
	public HBPLContext(SocketAddress printerSocketAddress, PrintController printController, Context context) {
		super(printerSocketAddress, printController, context);
	}
	
	
	//======================================================================
	// type definition
	//======================================================================
	
	/**
	 * ラスタのピクセルフォーマットを示す列挙値です。
	 */
	protected enum ColorSpace {
		/** グレースケール */
		Gray,
		/** ARGB 8 bit */
		ARGB,
		/** CMYK 8 bit */
		CMYK
	};
	
	
	//======================================================================
	// member
	//======================================================================
	
	private static final String TAG = "PrintUtil.HBPLContext";	//!< ログ用ＴＡＧ文字列

	protected final static boolean _useMappedBuffer = false; //!< ビットマップバッファに MappedByteBufferを使用する。
	protected final static boolean _useDirectBuffer = false; //!< ビットマップバッファに 直接バッファ（ナティブ互換バッファ）を使用する。
	
	/**
	 * Set by beginPage once the base class accepts the page and set back to null by endPage, so
	 * getGraphicsContext returns null outside that window.
	 */
	private GraphicsContext graphicsContext; //!< ページ単位のグラフィックスコンテキスト
	/**
	 * Passed with getProgress() to PagePostProcessProgress when rasterizing; it is not assigned in
	 * this class, so subclasses set it.
	 */
	protected float _ratioRasterize; //!< ラスタライズ時の進捗状況を管理する際に使用する比率
	protected int _pageFileIndex; //!< ページファイルのインデックス

	
	//======================================================================
	// public method
	//======================================================================

    /*************************************************************************
     * ページを開始します。
     * @param printJob	印刷ジョブ
     * @return	true: 成功、ページを開始できる
     *			false: エラー、印刷を中止しなければならない
     */
	@Override
	public boolean beginPage(PrintJob printJob) {
		// Stays false when the base class refuses the page or page composition cannot start.
		boolean ret = false;
		// 基底
		if (super.beginPage(printJob)) {
			Log.i(TAG, "=== page composition: Start. ===");
		
			// A new PictureContext is created for every page and destroyed again in endPage.
			graphicsContext = new PictureContext(getRasterDPI(), false, printJob, getContext());
		
			// 紙サイズを取得する
			CGSize mediaSize = printJob.getMediaSizeFromType();
			
			// 横向きなら縦横を入れ替える
			boolean isLandscape = (printJob.getPageOrientation() == ePageOrientation.Landscape);
			// For example, a 595 × 842 pt medium is composed as 842 × 595 pt in landscape.
			if (isLandscape) {
				float tmp = mediaSize.width;
				mediaSize.width = mediaSize.height;
				mediaSize.height = tmp;
			}
			// ページ構築開始
			if (!graphicsContext.beginPageComposition(mediaSize.width, mediaSize.height)) {
				// The failure is recorded and false is returned, so the caller aborts printing.
				setFail();
			}
			else {
				// 画像回転
				if (isLandscape) {
					// The rotation plus a shift by the composed height keeps callers drawing in
					// the page's portrait coordinates inside the landscape composition.
					graphicsContext.rotateCTM(-90);
					graphicsContext.translateCTM(-mediaSize.height, 0);
				}
				ret = true;
			}
			
		}
		return ret;
	}

    /*************************************************************************
     * ページを終了します。
     * @param printJob	印刷ジョブ
     */
	@Override
	public void endPage(PrintJob printJob) {
		// Requires a prior beginPage that set graphicsContext; on null this throws
		// NullPointerException.
		graphicsContext.endPageComposition();
		Log.i(TAG, "=== page composition: End. ===");
		if (!isAborted()) {
			// Conversion is skipped for aborted jobs, but the context is still destroyed and the
			// base endPage still runs.
			if (! pictureToPrintData(graphicsContext.getPicture(), printJob))
				setFail();
		}
		// Only a PictureContext holds resources that need an explicit destroy.
		if (graphicsContext instanceof PictureContext) {
			((PictureContext)graphicsContext).destroy();
		}
		graphicsContext = null;
		// The base endPage runs last, after this page's print data has been written.
		super.endPage(printJob);
	}

    /*************************************************************************
     * 印刷データの左上原点座標系のグラフィックスコンテキストを返します。
     * @return グラフィックスコンテキスト。本コンテキストの有効期間中のみ有効
     */
	@Override
	public GraphicsContext getGraphicsContext() {
		return graphicsContext;
	}
	
    
	//======================================================================
	// protected method: virtual PrintContext
	//======================================================================
	
    /*************************************************************************
     * ジョブヘッダを出力します。
     * デフォルトでは PJL ヘッダと BEGIN JOB コマンドを出力します。
     * @param printJob	印刷ジョブ
     * @see #putPJL(FXPJLWriter, PrintJob)
     * @see #putBeginJob(PrintJob)
     */
	@Override
	protected void putJobHeader(PrintJob printJob) {
		// ＨＢＰＬ物理出力
		FXPJLWriter pjlw = new FXPJLWriter(getOutputStream());
		// UEL の出力
		pjlw.putUEL();
		// PJL 出力
		putPJL(pjlw, printJob);
		// ENTER
		pjlw.putENTER("HBPL");
		// BEGIN JOB 出力
		putBeginJob(printJob);
	}

    /*************************************************************************
     * ジョブトレーラを出力します。
     * デフォルトでは END JOB コマンドと UEL、EOJ を出力します。
     * @param printJob	印刷ジョブ
     * @see #putEndJob(PrintJob)
     */
	@Override
	protected void putJobTrailer(PrintJob printJob) {
    	// END JOB 出力
    	putEndJob(printJob);
		// EOJ 出力
		FXPJLWriter pjlw = new FXPJLWriter(getOutputStream());
		// UEL and then EOJ follow END JOB, closing the UEL and ENTER HBPL sequence that
		// putJobHeader opened.
		pjlw.putUEL();
		pjlw.putEOJ(null);
	}
	
    /*************************************************************************
     * システムヘッダを出力します。
     * システムヘッダ用の固有コマンドを出力できます。
     * デフォルトでは何もしません。
     * @param printJob	印刷ジョブ
     * @see #putJobHeader(PrintJob)
     */
	@Override
	protected void putBeginSession(PrintJob printJob) {
		// デフォルトは何もしない
	}

    /*************************************************************************
     * システムトレーラを出力します。
     * システムトレーラ用の固有コマンドを出力できます。
     * デフォルトでは何もしません。
     * @param printJob	印刷ジョブ
     * @see #putJobTrailer(PrintJob)
     */
	@Override
	protected void putEndSession(PrintJob printJob) {
		// デフォルトは何もしない
	}

	
	//======================================================================
	// protected method: util
	//======================================================================
	
    /*************************************************************************
     * プリントレイアウトを考慮して印刷位置を調整します。
     * デフォルト動作では一切の調整を行いません。
     * @param pos	[i/o] 印刷位置
     * @param mediaSize	[in] プリント用紙のサイズ
     * @param printJob [in] 印刷ジョブ
     */
	protected void adjustPrintPosition(float[] pos, CGSize mediaSize, PrintJob printJob) {
		// The default zeroes the offset; rasterize converts the returned point values to pixels,
		// so overrides return points.
		pos[0] = pos[1] = 0;
	}

    /*************************************************************************
     * ピクチャを印刷データに戻します。
     * プリントデータに変換する際にはラスタライズを伴います。
	 * 使用する ColorSpace 数の出力ファイルを作成します。
     * @param pict 印刷するピクチャ。
     * @param printJob	印刷ジョブ
     * @return true=成功。false=失敗
     */
    protected boolean pictureToPrintData(SuperPicture pict, PrintJob printJob) {
		boolean ret = true;
		Object[] bitmaps = null;
		File bitmapFiles[] = null;
		// ncolorSpace is the number of bytes per pixel in each plane and nbitmaps the number of
		// plane files.
		int ncolorSpace = 0, nbitmaps = 0;
		String planeNames[] = null;
		// Gray gives one file at 1 byte per pixel, ARGB one file at 4 bytes per pixel, CMYK four
		// files (C, M, Y, K) at 1 byte per pixel each.
		switch (getRasterColorSpace(printJob)) {
		case Gray:
			ncolorSpace = nbitmaps =  1;
			planeNames = planeNamesGray;
			break;
		case ARGB:
			nbitmaps = 1;
			ncolorSpace = 4;
			planeNames = planeNamesARGB;
			break;
		case CMYK:
			nbitmaps = 4;
			ncolorSpace = 1;
			planeNames = planeNamesCMYK;
			break;
		}
		// Gray and CMYK need this extra file for the intermediate raster; it is deleted in the
		// finally block.
		File srcFile = null;
		
		RandomAccessFile[] accs = null;
		try {
			// ==========================================
			// ビットマップファイルパスの作成
			// ==========================================
			{
				// ビットマップ形式を取得する
				// int[] { 画像幅（ピクセル）, 画像高さ（ピクセル） }
				int rsize[] = new int[2];
				// The subclass fills rsize with the raster width and height in pixels before
				// upsampling.
				getRasterSize(rsize, printJob);
				int upsample = getRasterUpsample();
				// For example, a 1000 × 1400 raster with upsample 2 produces 2000 × 2800 output
				// pixels.
				int outw = rsize[0] * upsample, outh = rsize[1] * upsample;
				
				if (true) {
					// The factor is 1/72, so points become pixels at DPI × upsample: 595 pt at 600
					// dpi and upsample 1 gives about 4958 px.
					float rate = getRasterDPI() * upsample * 0.01388888889f; // pt[pt=1/72inch] ==> px
					float ezpictw = pict.getWidth(); // pt
					float ezpicth = pict.getHeight(); // pt
					
					Log.i(TAG, "+++ picture size(pt)=" + Util.vecStr(ezpictw, ezpicth));
					Log.i(TAG, "+++ picture size(px)=" + Util.vecStr(ezpictw * rate, ezpicth * rate));
					Log.i(TAG, "+++ rasterize size=" + Util.vecStr(rsize[0], rsize[1]));
					Log.i(TAG, "+++ output size=" + Util.vecStr(outw, outh));
				}
				// ビットマップファイルを作成する
				bitmaps = new Object[nbitmaps];
				if (ret) {
					// 出力ビットマップバッファ作成
					int szBitmapEach = ncolorSpace * outw * outh;
					if (bitmaps[0] == null) {
						// 一時ビットマップファイル作成
						for (int j = 0; j < bitmaps.length; j++) {
							bitmaps[j] = null;
						}
						// Each file name is the prefix plus a plane name; a null result sets ret
						// to false, which skips rasterizing and conversion.
						bitmapFiles = createTempFiles("HBPLContext.TmpBitmap", bitmaps.length, planeNames);
						if (bitmapFiles == null) {
							ret = false;
						}
						else {
							for (int j = 0; j < bitmaps.length; j++) {
								// The storages are File objects, and rasterize chooses the stream
								// path by checking the first element with instanceof.
								bitmaps[j] = bitmapFiles[j];
							}
						}
					}
					// グレー、ＣＭＹＫではラスタライズ結果を格納するソースファイルが必要
					ColorSpace colorSpace = getRasterColorSpace(printJob);
					if (colorSpace == ColorSpace.CMYK || colorSpace == ColorSpace.Gray) {
						srcFile = createTempFile("HBPLContext.srcFile");
					}
				}				
				// ビットマップにラスタライズする
				if (ret)
					ret = rasterize(bitmaps, srcFile, pict, rsize[0], rsize[1], upsample, printJob);

				// ビットマップをプリントデータに変換する
				if (ret)
					ret = bitmapToPrintData(bitmaps, outw, outh, printJob);
			}
		}
		finally {
			if (accs != null) {
				for (int i = 0; i < accs.length; i++) {
					Util.close(accs[i]);
				}
			}
			// The plane files are deleted after bitmapToPrintData has consumed them, and also on
			// failure; deleteTempFiles accepts a null array.
			deleteTempFiles(bitmapFiles);
			if (srcFile != null)
				srcFile.delete();
		}
		return ret;
	}
	
	
    /*************************************************************************
	 * メモリビットマップをプリントデータへ変換します。
	 * @param bitmaps ByteBuffer or File の配列。
	 * @param printJob	印刷ジョブ
	 * @param width ビットマップ幅
	 * @param height ビットマップバッファ高さ
	 * @return true=成功。false=失敗
	 */
	abstract protected boolean bitmapToPrintData(Object[] bitmaps, int width, int height, PrintJob printJob);
	
	/**
	 * ビットマップへの出力画像ピクセルフォーマットを返します。
	 * @param printJob	印刷ジョブ
	 * @return ビットマップへの出力画像ピクセルフォーマット
	 */
	abstract protected ColorSpace getRasterColorSpace(PrintJob printJob);

	/**
	 * ビットマップ画像の解像度（ＤＰＩ）を返します。
	 * @return ビットマップ画像の解像度
	 */
	abstract protected float getRasterDPI();

	/**
	 * ビットマップ画像のサイズを取得します。
	 * @param arg0[out] 画像サイズ（ピクセル）
	 * @param printJob	印刷ジョブ
	 */
	abstract protected void getRasterSize(int[] arg0, PrintJob printJob);

	/**
	 * 倍率を返します。
	 * @return 生成されるビットマップ幅、高さに対する倍率
	 */
	abstract protected int getRasterUpsample();
	
	/**
	 * ＢＥＧＩＮ＿ＪＯＢ を出力します。
	 * @param printJob	印刷ジョブ
	 */
	abstract protected void putBeginJob(PrintJob printJob);
	/**
	 * ＥＮＤ＿ＪＯＢ を出力します。
	 * @param printJob	印刷ジョブ
	 */
	abstract protected void putEndJob(PrintJob printJob);
	
    /*************************************************************************
	 * PJLヘッダを出力します。
	 * @param pjlw PJLライター
	 * @param printJob	印刷ジョブ
	 */
	abstract protected void putPJL(FXPJLWriter pjlw, PrintJob printJob);
	
	//======================================================================
	// protected method: rasterize
	//======================================================================

	protected boolean rasterize(Object[] bitmapStorages, File srcFile, SuperPicture picture, int w, int h, final int rasterUpsample, PrintJob printJob) {
		boolean ret = true;
		
		Log.i(TAG, "=== rasterize: Start. ===");
		// Rasterizing progress is reported through the job progress, weighted by _ratioRasterize.
		final PrintJob.PagePostProcessProgress _progress = new PrintJob.PagePostProcessProgress(getProgress(), _ratioRasterize);
		
		OutputStream[] osts = null;
		
		// ラスタライズ開始

		boolean _photo = (printJob.getColorAdjustment() == eColorAdjustment.Photo);
		
		try {
			// The kind of the first element decides the path: File opens one output stream per
			// plane, a ByteBuffer is written in place, and any other type fails.
			if (bitmapStorages[0] instanceof File) {
				osts = new OutputStream[bitmapStorages.length];
				
				for (int i = 0; i < bitmapStorages.length; i++) {
					osts[i] = Util.createFileOutputStream((File)bitmapStorages[i]);
					// On the first stream that cannot be opened, the loop stops; the streams
					// already opened are closed in the finally block below.
					if (osts[i] == null) {
						ret = false;
						break;
					}
				}
			}
			else if (bitmapStorages[0] instanceof ByteBuffer) {
				// ByteBuffer へは直接出力する
			}
			else {
				ret = false;
			}
			
			if (ret) {
				// 印刷位置を調整する
				float[] dstPos = new float[2];
				
				CGSize mediaSize = printJob.getMediaSizeFromType();
				adjustPrintPosition(dstPos, mediaSize, printJob);
				
				// pt ==> px
				dstPos[0] *= getRasterDPI() * 0.01388888889f;
				dstPos[1] *= getRasterDPI() * 0.01388888889f;

				// Width of one output line in pixels after horizontal upsampling.
				final int outw = w * rasterUpsample;
				final ColorSpace colorSpace = getRasterColorSpace(printJob);
				// ビットマップバッファ数と１ピクセルあたりの成分数
				final int nbitmap = (colorSpace == ColorSpace.CMYK) ? 4 : 1;
				final int nlineSplit = (colorSpace == ColorSpace.ARGB) ? 4 : 1;
				boolean useColorData = (printJob.getColorSpaceType() == eColorSpaceType.Color);
				if (useColorData) {
				}
				
				// Final copies let the anonymous and local rasterizer classes below read these
				// values.
				final OutputStream[] _osts = osts;
				final int upsample = rasterUpsample;
				final boolean isPhoto = _photo; 
				
				// ARGB uses the anonymous rasterizer that streams lines; Gray and CMYK use
				// CMYKRasterizer, which overrides the band loop.
				if ((colorSpace != ColorSpace.CMYK) && (colorSpace != ColorSpace.Gray)) {
					// コンバータ作成と変換実行
					PictureUtil.Rasterizer conv = new PictureUtil.Rasterizer(picture, w, h, Bitmap.Config.ARGB_8888, getRasterDPI(), dstPos[0], dstPos[1]) {
						private int[] _pixels;
						private byte[][] _dstPixels;
						private MappedByteBuffer[] _mappedBufs;
						private File[] _dstFiles;
						
						@Override
						protected void allocateBuffer(int width, int height, Bitmap.Config bitmapConfig) {
							super.allocateBuffer(width, height, bitmapConfig);
							_pixels = new int[width*1];
							int szDiv = (colorSpace == ColorSpace.CMYK) ? 2 : 1;
							// Each plane line buffer holds one upsampled line, for example 4 ×
							// 2000 = 8000 bytes for ARGB at an output width of 2000.
							_dstPixels = new byte[nbitmap][nlineSplit*outw*szDiv];
						}
						@Override
						protected void releaseBuffer() {
							_pixels = null;
							_dstPixels = null;
							_mappedBufs = null;
							if (_dstFiles != null)
								deleteTempFiles(_dstFiles);
							super.releaseBuffer();
						}
						@Override
						protected boolean output(Bitmap bitmap) {
							// ARGB 以外で倍率が１、単一の ByteBuffer へ出力する時はビットマップを直接コピーする
							if ((colorSpace != ColorSpace.ARGB) && (upsample == 1 && bitmapStorages.length == 1 && bitmapStorages[0] instanceof ByteBuffer)) {
								bitmap.copyPixelsToBuffer((Buffer)bitmapStorages[0]);
								return true;
							}
							int w = bitmap.getWidth();
							int h = bitmap.getHeight();
							// Each bitmap row is read into _pixels and converted and written one
							// line at a time.
							for (int y = 0; y < h; y++) {
								bitmap.getPixels(_pixels, 0, w, 0, y, w, 1);
								// １ラインずつ出力する
								if (! output(_pixels, w))
									return false;
							}
							return true;
						}
						protected boolean output(int[] pixels, int width) {
							switch (colorSpace) {
							case Gray: {
								// GG....
								IntBuffer pixelsBuf = IntBuffer.wrap(pixels);
								ByteBuffer gBuf = ByteBuffer.wrap(_dstPixels[0]);
								for (int x = 0; x < width; x++) {
									int rgb = pixelsBuf.get();
									// Each pixel becomes 255 minus GraphicsUtil.getGray of its R,
									// G and B channels, repeated upsample times across the line.
									int b = 255 - GraphicsUtil.getGray((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 0) & 0xFF);
									for (int i = 0; i < upsample; i++)
										gBuf.put((byte)b);
								}
								if (! output(upsample))
									return false;
								break;
							}
							case ARGB: {
								// RGB....
								IntBuffer pixelsBuf = IntBuffer.wrap(pixels); 
								// A wrapped ByteBuffer is big-endian by default, so the packed
								// color 0xFF102030 is stored as the bytes FF 10 20 30.
								IntBuffer rgbBuf = ByteBuffer.wrap(_dstPixels[0]).asIntBuffer();
								for (int x = 0; x < width; x++) {
									int a = pixelsBuf.get();
									for (int i = 0; i < upsample; i++)
										rgbBuf.put(a);
								}
								// output(upsample) repeats the finished line upsample times, which
								// gives the vertical upsampling.
								if (! output(upsample))
									return false;
								break;
							}
							case CMYK: {
								Util.rgbToCmyk(pixels, _dstPixels[0], _dstPixels[1], _dstPixels[2], _dstPixels[3], width, upsample, isPhoto);
								// CCCC, MMMM, YYYY, KKKK
								if (! output(1))
									return false;
								break;
							}
							}
							return true;
						}
						protected boolean output(int upsample) {
							// Each plane's line is written upsample times, either to that plane's
							// stream or appended to its ByteBuffer when no streams were opened.
							for (int k = 0; k < bitmapStorages.length; k++) {
								for (int i = 0; i < upsample; i++) {
									if (_osts != null) {
										if (_dstPixels != null) {
											if (! Util.write(_osts[k], _dstPixels[k])) {
												Log.e(TAG, "Util.write(st, line) failed.");
												return false;
											}
										}
										else {
											if (! Util.write(_osts[k], _mappedBufs[k].array())) {
												Log.e(TAG, "Util.write(st, line) failed.");
												return false;
											}
										}
									}
									else {
										((ByteBuffer)bitmapStorages[k]).put(_dstPixels[k]);
									}
								}
							}
							return true;
						}
					};
					// Runs the conversion with the scaled progress; the result becomes rasterize's
					// return value unless closing a stream fails later.
					ret = conv.rasterize(_progress);
				}
				else { // Gray, CMYK
					// Gray writes each converted line straight to the single plane stream; CMYK
					// appends raw band pixels to srcFile and splits the whole file into four
					// planes after the last band.
					class CMYKRasterizer extends PictureUtil.Rasterizer {
						CMYKRasterizer(SuperPicture pict, int w, int h, Bitmap.Config bitmapFormat, float rate, float dstpixelsPerPopOffX, float dstpixelsPerPopOffY) {
							super(pict, w, h, bitmapFormat, rate, dstpixelsPerPopOffX, dstpixelsPerPopOffY);
							_pixels = null;
							_dstPixels = null;
						}

						private File[] _dstFiles;
						private int _pixels[];
						private long _offset;
						private byte _dstPixels[][];
						@Override
						protected void allocateBuffer(int bitmapWidth, int bitmapHeight, Bitmap.Config bitmapConfig) {
							super.allocateBuffer(bitmapWidth, bitmapHeight, bitmapConfig);
							_pixels = new int[bitmapWidth];
							// One byte per output pixel, because Gray and CMYK lines hold a single
							// component.
							_dstPixels = new byte[nbitmap][nlineSplit*outw];
						}
						@Override
						protected void releaseBuffer() {
							_pixels = null;
							_dstPixels = null;
							if (_dstFiles != null)
								deleteTempFiles(_dstFiles);
							super.releaseBuffer();
						}
						@Override
						protected boolean output(Bitmap bitmap) {
							int w = bitmap.getWidth();
							int h = bitmap.getHeight();
							if (colorSpace == ColorSpace.Gray) {
								for (int y = 0; y < h; y++) {
									bitmap.getPixels(_pixels, 0, w, 0, y, w, 1);
									// １ラインずつ出力する
									if (! output(_pixels, w))
										return false;
									// Writes the gray line rasterUpsample times to upsample
									// vertically; output(int[], int) has already repeated the
									// pixels horizontally.
									for (int i = 0; i < rasterUpsample; i++) {
										if (! Util.write(_osts[0], _dstPixels[0])) {
											Log.e(TAG, "Util.write(st, line) failed.");
											return false;
										}
									}
								}
							}
							else {
								// ソースファイルへビットマップを追記する
								RandomAccessFile sraf = Util.createRandomAccessFile(srcFile, "rw");
								// Each band is appended at _offset, so a 100-row band with 8000
								// row bytes occupies 800000 bytes and moves the next band to
								// offset 800000.
								long sz = bitmap.getRowBytes() * h;
								ByteBuffer srcFileBuf = Util.map(sraf.getChannel(), FileChannel.MapMode.READ_WRITE, _offset, sz);
								bitmap.copyPixelsToBuffer(srcFileBuf);
								Util.close(sraf);
								_offset += sz;
							}
							return true;
						}
						protected boolean output(int[] pixels, int width) {
							IntBuffer pixelsBuf = IntBuffer.wrap(pixels);
							ByteBuffer bBuf = ByteBuffer.wrap(_dstPixels[0]);
							for (int x = 0; x < width; x++) {
								int rgb = pixelsBuf.get();
								int b = 255 - GraphicsUtil.getGray((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 0) & 0xFF);
								for (int i = 0; i < upsample; i++)
									bBuf.put((byte)b);
							}
							return true;
						}
						@Override
						public boolean rasterize(Progress progress) {
							boolean ret = true;
							// Resetting the offset makes each pass write srcFile from its start.
							_offset = 0;
							// ラスタライズ
							float m2p_x = _dstRect.size.width / _srcRect.size.width;
							float m2p_y = _dstRect.size.height / _srcRect.size.height;
							// 出力デバイス座標系での原点（ピクセル単位）をみつける。
							CGRect devR = CGRect.Make(-_srcRect.origin.x * m2p_x, -_srcRect.origin.y * m2p_y, _picture.getWidth() * m2p_x, _picture.getHeight() * m2p_y);
							Bitmap bitmap = null;
							try {
								int y = 0;
								// bandh starts above _outputHeight so the first pass always
								// allocates a bitmap; for 3000 rows and a 1024-row bitmap, bands
								// start at 0, 1024 and 2048, and the last one gets a new 952-row
								// bitmap.
								for (int bandh = _outputHeight + 1; y < _outputHeight; y += bandh) {
									if (progress != null) {
										// Cancellation stops the loop and returns false; the
										// finally block still releases the bitmap and buffers.
										if (progress.isCancelled()) {
											ret = false;
											break;
										}
										Log.i("PrintUtil.HBPLContext", "progress=" + (float)y/(float)_outputHeight);
										progress.setProgress((float)y/(float)(_outputHeight));
									}
									// 下のほうは小さいビットマップが必要な場合にはトリミング
									int bandh2 = (_outputHeight - y);
									if (bandh > bandh2) {
										bitmap = releaseBitmap(bitmap);
										bitmap = allocateBitmap(_outputWidth, bandh2, _bitmapConfig);
										if (bitmap == null) {
											ret = false;
											break;
										}
										bandh = bitmap.getHeight();
										bitmapChanged(bitmap);
										Log.i(TAG, "PictureToBitmap.convert: bitmap allocated. " + Util.vecStr(bitmap.getWidth(), bitmap.getHeight()));
									}
									Canvas canvas = new Canvas(bitmap);
									// Every band is cleared to opaque white before drawing, so
									// undrawn areas stay white.
									canvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
									canvas.translate(_dstRect.origin.x, _dstRect.origin.y);
									canvas.translate(devR.origin.x, devR.origin.y);
									canvas.scale(m2p_x, m2p_y);
									_picture.draw(canvas);
									if (! output(bitmap)) {
										ret = false;
										break;
									}
									devR.origin.y -= bandh;
								}

								// ＣＭＹＫ４プレーンへ変換する
								if (bitmapStorages.length == 4) {
									// ＣＭＹＫ化
									long sz = _outputWidth * _outputHeight * 4;
									// The source is mapped over width × height × 4 bytes, the
									// packed ARGB data that the bands appended.
									RandomAccessFile sraf = Util.createRandomAccessFile(srcFile, "rw");
									ByteBuffer srcBuf = Util.map(sraf.getChannel(), FileChannel.MapMode.READ_WRITE, 0, sz);
									RandomAccessFile draf = Util.createRandomAccessFile((File)bitmapStorages[0], "rw");
									ByteBuffer dstBufC = Util.map(draf.getChannel(), FileChannel.MapMode.READ_WRITE, 0, sz);
									// Closing a file after mapping is possible because a Java
									// mapped buffer stays valid after its channel is closed.
									Util.close(draf);
									draf = Util.createRandomAccessFile((File)bitmapStorages[1], "rw");
									ByteBuffer dstBufM = Util.map(draf.getChannel(), FileChannel.MapMode.READ_WRITE, 0, sz);
									Util.close(draf);
									draf = Util.createRandomAccessFile((File)bitmapStorages[2], "rw");
									ByteBuffer dstBufY = Util.map(draf.getChannel(), FileChannel.MapMode.READ_WRITE, 0, sz);
									Util.close(draf);
									draf = Util.createRandomAccessFile((File)bitmapStorages[3], "rw");
									ByteBuffer dstBufK = Util.map(draf.getChannel(), FileChannel.MapMode.READ_WRITE, 0, sz);

									// Util.dlutDoubler reads the ARGB source and fills the C, M, Y
									// and K plane buffers, with the photo flag passed through.
									Util.dlutDoubler(srcBuf, dstBufC, dstBufM, dstBufY, dstBufK, _outputWidth, _outputHeight, isPhoto);
									Util.close(draf);
									Util.close(sraf);
								}
							}
							finally {
								// Runs on success, failure and cancellation alike.
								releaseBitmap(bitmap);
								releaseBuffer();
							}
							if (ret && progress != null) {
								progress.setProgress(1f);
							}
							return ret;
						}
					}
					
					CMYKRasterizer conv = new CMYKRasterizer(picture, w, h, Bitmap.Config.ARGB_8888, getRasterDPI(), dstPos[0], dstPos[1]);
					ret = conv.rasterize(_progress);
				}
			}
		}
		finally {
			// A failed close also sets ret to false, so a plane file that may be incomplete is not
			// passed on for conversion.
			if (osts != null) {
				for (int j = 0; j < osts.length; j++) {
					if (! Util.close(osts[j])) {
						Log.e(TAG, "convert: Util.close(osts[" + j + "] failed.");
						ret = false;
					}
				}
			}
		}

		// Progress is set to complete only on success.
		if (ret) {
			_progress.setProgress(1f);
		}

		Log.i(TAG, "=== rasterize: End. ===");
		return ret;
	}

	//======================================================================
	// protected method: tempFile
	//======================================================================
	
    /*************************************************************************
     * 一時ファイルを作成します。
     * @param prefix	ファイル名の接頭辞
     * @return 作成した一時ファイル。失敗時は null
     */
	protected File createTempFile(String prefix) {
		// Delegates to the two-argument createTempFile with the application context.
		return createTempFile(prefix, getContext());
	}
	
	protected File[] createTempFiles(String prefix, int count, String[] name) {
		File[] tmpFile = new File[count];
		for (int i = 0; i < count; i++) {
			// For example, the prefix "HBPLContext.TmpBitmap" and the plane name "C" give
			// "HBPLContext.TmpBitmapC"; the method returns null as soon as one file cannot be
			// created.
			tmpFile[i] = createTempFile(prefix + name[i], getContext());
			if (tmpFile[i] == null) {
				tmpFile = null;
				break;
			}
		}
		return tmpFile;
	}
	
	protected void deleteTempFiles(File[] tmpFile) {
		if (tmpFile != null) {
			for (int i = 0; i < tmpFile.length; i++) {
				// Null entries are skipped, so partly filled arrays are accepted.
				if (tmpFile[i] != null) tmpFile[i].delete();
			}
		}
	}

	/**
	 * The number of names sets the number of plane files: one for Gray, one for ARGB and four for
	 * CMYK.
	 */
	protected static final String[] planeNamesGray = { "Gray" };
	protected static final String[] planeNamesARGB = { "ARGB" };
	protected static final String[] planeNamesCMYK = { "C", "M", "Y", "K" };
	
}
