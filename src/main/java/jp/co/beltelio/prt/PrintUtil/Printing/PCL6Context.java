/*
 * Builds a PCL XL print stream in which each page is first written to its own temporary file and
 * then queued as a page object that later copies that file to the printer output stream. beginJob
 * uses the document type to choose between two paths: composing pages in a PictureContext and
 * rasterizing them at endPage, or drawing directly through PCL6GraphicsContext. Rasterized bitmaps
 * become image commands in bands of up to READ_IMAGE_HEIGHT rows, with each band's converted rows
 * buffered in a temporary cache file before being copied after a ReadImage header. FXPJLWriter
 * commands wrap the session, and beginPage must run before drawing or endPage because it opens the
 * page stream and sets endian and graphicsContext.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.util.Arrays;

/**
 * PCL6 形式で印刷できる PrinterContext です。
 */
public class PCL6Context extends PrintContextWithSpooling implements PCL6 {
	private static final String TAG = "PrintUtil.PCL6Context";

	/**
	 * True when pages are drawn into a PictureContext and rasterized at endPage. It is set in
	 * beginJob and read by beginPage, putBlankPage and the progress ratio.
	 */
	private boolean withPageComposition;
	private GraphicsContext graphicsContext;
	/**
	 * Temporary file and stream for the current page, opened in beginPage. endPage closes the
	 * stream and hands the file to PageData_PCL, whose destroy deletes it.
	 */
	private File pageDataFile_;
	private OutputStream pageDataStream_;
	/**
	 * Suffix for page temp file names, incremented on every beginPage even when creating the file
	 * fails.
	 */
	private int _pageFileIndex;
	/**
	 * Compression value sent with each ReadImage. Only the value 3 makes outputPixels delta-row
	 * compress the rows; any other value writes the converted bytes as they are.
	 */
	private int compression = 3;
	/**
	 * Cache file holding one band's pixel data until outputCompressedData copies it into the page
	 * stream; startImage creates it and clearCasheFile removes it.
	 */
	private File compressCasheFile = null;
	private OutputStream compressCasheStream = null;
	/**
	 * Compressed byte count of the current band, summed only when compression is 3 and reset by
	 * stopImage; a value of 0 makes readImage compute the uncompressed length.
	 */
	private int dataLength = 0;
	static final int READ_IMAGE_HEIGHT = 400;
	private static final float outputDPI = 300;
	/**
	 * One-row work buffers: ARGB ints read from the bitmap, the converted gray or RGB bytes, and a
	 * copy of the previous row used as the delta-row seed.
	 */
	private int[] srcPixels;
	private byte[] dstPixels;
	private byte[] dstCopy;
	/**
	 * Byte order reported by PCL6Writer, captured in beginPage and passed to compressDeltaRow.
	 */
	private int endian;

	/**
	 * コンストラクタ。
	 * @param printerSocketAddress
	 * @param printController
	 * @param context アプリケーションコンテキスト
	 */
	public PCL6Context(SocketAddress printerSocketAddress, PrintController printController, Context context) {
		super(printerSocketAddress, printController, context);
	}

	@Override
	public boolean beginJob(PrintJob printJob) {
        if (!super.beginJob(printJob)) return false;

		// Photo and Camera documents draw straight to PCL; every other type is composed first and
		// rasterized at endPage.
		switch (printJob.getDocumentType()) {
		case Photo:
		case Camera:
			withPageComposition = false;
			break;
		default:
			withPageComposition = true;
			break;
		}

		return true;
	}

	@Override
	public boolean beginPage(PrintJob printJob) {
		if (!super.beginPage(printJob)) return false;

		boolean ok = true;
		File pageDataFile = null;
		OutputStream pageDataStream = null;
		try {
			if (ok) {
				// Creates the page file, then its stream; either returning null stops the page and
				// makes beginPage return false.
				pageDataFile = createTempFile("PCL6Context.PageData" + (_pageFileIndex++), getContext());
				ok = pageDataFile != null;
			}

			if (ok) {
				pageDataStream = Util.createFileOutputStream(pageDataFile);
				ok = pageDataStream != null;
			}

			if (ok) {
				// Ownership moves to the fields and the locals are nulled, so the finally block
				// closes and deletes only what a failed attempt left behind.
				pageDataFile_ = pageDataFile;
				pageDataFile = null;
				pageDataStream_ = pageDataStream;
				pageDataStream = null;
			}
		} finally {
			Util.close(pageDataStream);
			if (pageDataFile != null) {
				pageDataFile.delete();
			}
		}
		if (!ok) return false;

		int orientation = getOrientation(printJob.getPageOrientation());
		int simplexPageMode = -1;
		int duplexPageMode = -1;
		int duplexPageSide = -1;
		// Duplex variants take their mode from the binding type; any other value gives simplex
		// mode 0, and the unused mode keeps -1.
		switch (printJob.getDuplexSimplex()) {
		case Duplex:
		case Duplex_LongEdge:
		case Duplex_ShortEdge:
			duplexPageMode = getDuplexPageMode(printJob.getDuplexPageModeType());
			break;
		default:
			simplexPageMode = 0;
			break;
		}

		// Composed pages are always sent with orientation 0 because landscape is handled by
		// rotating the canvas below. For a landscape page under plain Duplex only, the mode is
		// flipped: HolizontalBinding gives 0, which becomes 1.
		if (withPageComposition) {
			if (orientation == 1) {
				if (printJob.getDuplexSimplex() == eDuplexSimplex.Duplex) {
					if (duplexPageMode == 0) {
						duplexPageMode = 1;
					} else {
						duplexPageMode = 0;
					}
				}
			}
			orientation = 0;
		}

		float customMediaSize[] = new float[2];
		// Returns -1 for media types that have no listed code; the array still receives the width
		// and height.
		int mediaSozeCode = getMediaSize(printJob.getMediaType(), customMediaSize);
		int mediaSourceType = getTrayType(printJob.getPrintTrayType());

		// All PCL6Writer instances use 600 units per measure, and this page writer targets the
		// page temp file, not the printer stream.
		PCL6Writer writer = new PCL6Writer(getPageDataStream(), getUnitsPerMeasure());
		endian = writer.getEndian();
		writer.putBeginPage(orientation, mediaSourceType, mediaSozeCode, customMediaSize[0], customMediaSize[1], null, -1, simplexPageMode, duplexPageMode, duplexPageSide);
		writer.putSetPageDefaultCTM();
		writer.putSetPageOrigin(0, 0);
		writer.putSetPageScale(1, 1);
		writer.putSetPageRotation(0);
		writer.putSetROP(204);
        writer.putSetPaintTxMode(0);
		writer.putSetSourceTxMode(0);
		writer.putSetClipToPage();

		// ページ合成する場合は PictureContext に描画し、ページ終了時にラスタライズします。
		if (withPageComposition) {
			Log.i(TAG, "=== beginPageComposition: ===");
			graphicsContext = new PictureContext(outputDPI, false, printJob, getContext());
			CGSize mediaSize = printJob.getMediaSizeFromType();
			// For landscape, the canvas width and height are swapped, and the CTM is then rotated
			// by -90 and shifted by the swapped height so drawing maps onto the rotated canvas.
			boolean rotate = printJob.getPageOrientation() == ePageOrientation.Landscape;
			if (rotate) {
				float size = mediaSize.width;
				mediaSize.width  = mediaSize.height;
				mediaSize.height = size;
			}
			// If the composition canvas cannot start, the job is marked failed and beginPage
			// returns false.
			if (!graphicsContext.beginPageComposition(mediaSize.width, mediaSize.height)) {
				setFail();
				return false;
			}
			if (rotate) {
				graphicsContext.rotateCTM(-90);
				graphicsContext.translateCTM(-mediaSize.height, 0);
			}
		} else {
			// Direct drawing: the graphics context gets this object so it can emit commands
			// through it.
			graphicsContext = new PCL6GraphicsContext(printJob.getColorSpaceType(), outputDPI, this);
		}

		return true;
	}

	@Override
	public void endPage(PrintJob printJob) {
		// Removes any band cache file still left over before the page is finished.
		clearCasheFile();

		do {
			if (isAborted()) break;

			// Only composed pages need rasterizing; with direct drawing the image data is already
			// in the page stream.
			if (graphicsContext instanceof PictureContext) {
				graphicsContext.endPageComposition();

				Log.i(TAG, "=== endPageComposition: ===");
				if (!pictureToPrintData(graphicsContext.getPicture(), printJob)) {
					setFail();
					break;
				}
			}
		} while (false);
		// Cleared so no drawing can reach this page after it ends, even when the page was aborted
		// or failed.
		graphicsContext = null;

		if (!isAborted()) {
			PCL6Writer writer = new PCL6Writer(getPageDataStream(), getUnitsPerMeasure());
			// EndPage gets a copy count of 1 when collation is on, and the page copy count
			// otherwise.
			writer.putEndPage(printJob.isCollateOn() ? 1 : printJob.getPageCopies());
		}

		// A failure to close the stream marks the job failed, but the page file is still queued
		// below.
		if (!Util.close(pageDataStream_)) {
			setFail();
		}
		pageDataStream_ = null;

		addPage(new PageData_PCL(pageDataFile_));

		super.endPage(printJob);
	}

	@Override
	public GraphicsContext getGraphicsContext() {return graphicsContext;}

	@Override
	protected void putJobHeader(PrintJob printJob) {
		// フッタとヘッダは出力しない
	}

	@Override
	protected void putJobTrailer(PrintJob printJob) {
		// フッタとヘッダは出力しない
	}

	@Override
	protected void putBeginSession(PrintJob printJob) {
		// PJL-style preamble; ENTER PCLXL switches the printer language, after which the PCL XL
		// header, BeginSession and OpenDataSource follow on the same stream.
		FXPJLWriter writer = new FXPJLWriter(getOutputStream());
		writer.putUEL();
		writer.putJOB("MODE", "PRINTER");
		writer.putSET("STRINGCODESET", "CP932");
		writer.putACNA();
		if (printJob.enableAuthInfo()) {
			// If the auth info cannot be written, the job is marked failed and the method returns
			// before ENTER, so no PCL XL session is opened.
			if (!writer.putAuthInfo(printJob.getUserID(), printJob.getPassword(), printJob.getDomain(), printJob.getAccountID(), printJob.getAuthID(), printJob.getAuthPassword())) {
				setFail();
				return;
			}
		} else {
			writer.putUnknownUser();
		}
		writer.putComputerName();
		writer.putNUpInfo(printJob.getNUpType());
		writer.putPaperInfo(printJob.getPrintPaperType(), printJob.getPrintTrayType() == ePrintTrayType.SSI);
		writer.putRenderMode(printJob.getColorSpaceType());
		writer.putColorAdjustmentInfo(printJob.getColorAdjustment(), false);
		writer.putENTER("PCLXL");

		PCL6Writer pcl6Writer = new PCL6Writer(getOutputStream(), getUnitsPerMeasure());
		pcl6Writer.putHeader();
		pcl6Writer.putBeginSession();
		pcl6Writer.putOpenDataSource();
	}

	@Override
	protected void putEndSession(PrintJob printJob) {
		// Mirrors putBeginSession in reverse: the PCL XL data source and session close first, then
		// a UEL returns to PJL for output info and EOJ.
		PCL6Writer pcl6Writer = new PCL6Writer(getOutputStream(), getUnitsPerMeasure());
		pcl6Writer.putCloseDataSource();
		pcl6Writer.putEndSession();

		FXPJLWriter writer = new FXPJLWriter(getOutputStream());
		writer.putUEL();
		writer.putOutputInfo(printJob);
		writer.putDATE();
		writer.putTIME();
		writer.putDNAME(null);
		writer.putEOJ(null);
	}

	@Override
	protected void putBlankPage(PrintJob printJob) {
		// Computes the same page parameters as beginPage, but writes an empty page straight to the
		// output stream instead of to a page file.
		int orientation = getOrientation(printJob.getPageOrientation());
		int simplexPageMode = -1;
		int duplexPageMode = -1;
		int duplexPageSide = -1;
		switch (printJob.getDuplexSimplex()) {
		case Duplex:
		case Duplex_LongEdge:
		case Duplex_ShortEdge:
			duplexPageMode = getDuplexPageMode(printJob.getDuplexPageModeType());
			break;
		default:
			simplexPageMode = 0;
			break;
		}

		if (withPageComposition) {
			if (orientation == 1) {
				if (printJob.getDuplexSimplex() == eDuplexSimplex.Duplex) {
					if (duplexPageMode == 0) {
						duplexPageMode = 1;
					} else {
						duplexPageMode = 0;
					}
				}
			}
			orientation = 0;
		}

		float mediaSize[] = new float[2];
		int mediaSozeCode = getMediaSize(printJob.getMediaType(), mediaSize);
		int mediaSourceType = getTrayType(printJob.getPrintTrayType());

		PCL6Writer writer = new PCL6Writer(getOutputStream(), getUnitsPerMeasure());
		writer.putBeginPage(orientation, mediaSourceType, mediaSozeCode, mediaSize[0], mediaSize[1], null, -1, simplexPageMode, duplexPageMode, duplexPageSide);
		writer.putSetPageDefaultCTM();
		writer.putSetPageOrigin(0, 0);
		writer.putSetPageScale(1, 1);
		writer.putSetPageRotation(0);
		// The page gets a non-accounting mark and an EndPage with no copy count.
		writer.putNonAccounting();
		writer.putEndPage();
	}

    @Override
    protected float getPagePostProcessProgressRatio() {
        // Direct drawing has no rasterization step after the page, so it reports no post-process
        // progress.
        return withPageComposition ? super.getPagePostProcessProgressRatio() : 0;
    }

    private boolean pictureToPrintData(SuperPicture picture, PrintJob printJob) {
    	boolean ok = false;
    	boolean result = true;
    	boolean toGray = printJob.getColorSpaceType() == eColorSpaceType.Gray;
		Log.i(TAG, "=== pictureToPrintData: enter. ===");
		// Both pixel-level output overrides return true without writing, so data comes only from
		// output(Bitmap), which sends each rasterized bitmap and its source rect to this context's
		// output.
		PictureUtil.Rasterizer2 rasterizer = new PictureUtil.Rasterizer2(picture,
			0, 0, Bitmap.Config.ARGB_8888, outputDPI, 0,
			0, Boolean.valueOf(toGray)) {
			private byte[] dstPixels;
            @Override
            protected void allocateBuffer(int width, int height, Bitmap.Config config) {
                super.allocateBuffer(width, height, config);

                // One or three bytes per pixel, for a single row when lineByLine and for the whole
                // bitmap otherwise.
                dstPixels = new byte[(this.toGray ? 1 : 3/*R, G, B*/) * width * (lineByLine ? 1 : height)];
                PCL6Context.this.allocateBuffer(width, height, this.toGray);
            }
            @Override
            protected void releaseBuffer() {
                dstPixels = null;
                PCL6Context.this.releaseBuffer();

                super.releaseBuffer();
            }
            @Override
            protected boolean output(int[] srcPixels, int srcRowBytes, int rows) {
				return true;
			}
            @Override
            protected boolean output(byte[] prevPixels, byte[] dstPixels, int[] srcPixels, int srcColumns, int srcRows, boolean toGray, Bitmap.Config srcConfig) {
            	return true;
            }
			@Override
			protected boolean output(Bitmap bitmap) {
				boolean ok = super.output(bitmap);
				Progress progress = new PrintJob.PagePostProcessProgress(PCL6Context.this.getProgress(), 1.0f);
				PCL6Context.this.output(bitmap, getSrcRect(), this.toGray, progress);
				return ok;
			}
		};

		do {
			// If the band cache file cannot be opened, the method returns false without
			// rasterizing.
			if (!startImage()) break;
			if (!rasterizer.rasterize(new PrintJob.PagePostProcessProgress(getProgress(), 1.0f))) {
				result = false;
			}
			Log.i(TAG, "=== pictureToPrintData: exit. ===");
			ok = result;
		} while(false);
    	return ok;
    }

    //GetterSetter
	OutputStream getPageDataStream() {return pageDataStream_;}
	int getUnitsPerMeasure() {return 600;}

	/**　バッファを確保して画像ｺﾏﾝﾄﾞを発行し、バッファを解放する。　*/
	public void output(Bitmap bitmap, CGRect dstRect, boolean toGray, Progress progress)
	{
		// Allocates one-row buffers for the bitmap's width, emits the image, then releases the
		// buffers, so they exist only during imageCommand.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		allocateBuffer(width, height, toGray);
		imageCommand(bitmap, dstRect, toGray, progress);
		releaseBuffer();
	}

	/**
	 * 画像ｺﾏﾝﾄﾞの発行を行う。
	 * @param bitmap 画像
	 * @param dstRect 出力先矩形
	 * @param toGray グレースケールに変換するか否か
	 * @param progress 進捗の通知先
	 */
	public void imageCommand(Bitmap bitmap, CGRect dstRect, boolean toGray, Progress progress) {
        int srcColumns = bitmap.getWidth();
        int srcRows = bitmap.getHeight();
        Bitmap.Config srcConfig = bitmap.getConfig();

        final int samplesPerPixel = toGray ? 1 : 3/*R, G, B*/;
        // The color space argument is 1 for gray and 2 for RGB.
        beginImage(srcColumns, srcRows, dstRect, toGray ? 1 : 2);

        int rows;

        // Zeroes the seed row so that the first row is delta-encoded against all zeros.
        Arrays.fill(dstPixels, (byte)0);

        // READ_IMAGE_HEIGHT 行ずつ圧縮して出力する
        for (int offsetRows = 0; offsetRows < srcRows; offsetRows += rows) {
            if (!startImage()) return;

            for (rows = 0; rows < READ_IMAGE_HEIGHT; rows += 1) {
                if (offsetRows + rows >= srcRows) break;

                if (progress != null) {
                    // Cancellation closes the image with EndImage and leaves the rest of the band
                    // and image unwritten. Progress is rows done over total rows, so row 500 of
                    // 1000 reports 0.5.
                    if (progress.isCancelled()) {
                        endImage();
                        return;
                    }
                    progress.setProgress((float)(offsetRows + rows) / srcRows);
                }

                // Saves the previous row before the new row overwrites dstPixels, because
                // delta-row needs both.
                System.arraycopy(dstPixels, 0, dstCopy, 0, dstPixels.length);
                bitmap.getPixels(srcPixels, 0, srcColumns, 0, offsetRows + rows, srcColumns, 1);
                // A conversion or write failure marks the job failed and stops the image at once.
                if (!outputPixels(dstCopy, dstPixels, srcPixels, srcColumns, 1, toGray, srcConfig)) {
                    setFail();
                    return;
                }
            }
            // y is the band's first row. When compression is not 3, dataLength is 0, so for 2000
            // RGB columns and 400 rows the length becomes 2000*400*3 = 2,400,000.
            readImage(srcColumns, rows, samplesPerPixel, getDataLength(), offsetRows);
            outputCompressedData();
            stopImage();
        }
        endImage();
        // srcPixelsは後始末で解放で十分です。
    }

    public void allocateBuffer(int columns, int rows, boolean gray)
    {
    	// Holds one row only; the rows argument does not affect the sizes.
    	srcPixels = new int[columns * 1];
        dstPixels = new byte[(gray ? 1 : 3/*R, G, B*/) * columns * 1];
        dstCopy = new byte[(gray ? 1 : 3) * columns];
        Log.d("DeltaRow", "Length:" + dstPixels.length * 2);
    }

    public void releaseBuffer()
    {
    	srcPixels = null;
        dstPixels = null;
        dstCopy = null;
        Log.d("DeltaRow", "Buffer released.");
    }

    /* PCL6コマンド */
    /**　画像ｺﾏﾝﾄﾞの発行の開始処理を行う。　*/
    void beginImage(int imageWidth, int imageHeight, CGRect dstRect, int colorSpace) {
    	Log.i(TAG, "beginImage=(" + imageWidth + "," + imageHeight + ")");
		PCL6Writer writer = new PCL6Writer(getPageDataStream(), getUnitsPerMeasure());
    	writer.putSetROP(204);
    	// Places the image at the destination origin; the destination size sets how the source
    	// columns and rows are scaled on the page.
    	writer.putSetCursor(dstRect.origin.x, dstRect.origin.y);
        writer.putSetColorSpace(colorSpace);
        writer.putBeginImage(imageWidth, imageHeight, dstRect.size.width, dstRect.size.height);
    }

    /**　画像ｺﾏﾝﾄﾞの発行を行う。　*/
    void readImage(int width, int height, int colorDepth/*1 or 3*/, int dataLength, int y) {
    	Log.i(TAG, "readImage=(" + width + "," + height + ")");
    	Log.d("test", "readImage only command");
    	//dataLengthが0の場合、データ長を自ら計算して出力する
    	int readLength = (dataLength == 0) ? (width * height * colorDepth) : dataLength;
		PCL6Writer writer = new PCL6Writer(getPageDataStream(), getUnitsPerMeasure());
    	writer.putReadImage(y, height, compression, readLength);
    }

    /**　画像データ圧縮ファイルの発行を開始する。　*/
    public boolean startImage() {

		boolean ok = true;

		if(ok){
			// Each call creates a new cache file and overwrites the fields; stopImage or
			// clearCasheFile removes the current one.
			compressCasheFile = createTempFile("PCL6Context.CompressData", getContext());
    		ok = compressCasheFile != null;
		}

		if(ok){
			compressCasheStream = Util.createFileOutputStream(compressCasheFile);
    		ok = compressCasheStream != null;
		}
		return ok;
	}

    void stopImage() {
		// Resets the band byte count so the next band's ReadImage length starts from zero.
		dataLength = 0;
		clearCasheFile();
    }

    /**　画像ｺﾏﾝﾄﾞの終了処理を行う。　*/
    void endImage() {
		PCL6Writer writer = new PCL6Writer(getPageDataStream(), getUnitsPerMeasure());
        writer.putEndImage();
    }

    public boolean outputPixels(byte[] prevPixels, byte[] dstPixels, int[] srcPixels, int width, int height, boolean toGray, Bitmap.Config srcConfig) {
    	boolean ok = false;
        int length = width * height;
        if (toGray)
        {
            BitmapUtil.ARGB8888toGray8(dstPixels, srcPixels, length, 255);
        }
        else
        {
            BitmapUtil.ARGB8888toRGB_Chunky8(dstPixels, srcPixels, length, 255);
        }

        if(compression == 3) {
            // The output buffer is twice the row length, and only the returned byte count is
            // written and added to dataLength.
            byte[] tempData = new byte[dstPixels.length * 2];
            int delompLength = BitmapUtil.compressDeltaRow(prevPixels, dstPixels, dstPixels.length, tempData, endian);
            if (!Util.write(compressCasheStream, tempData, 0, delompLength)) {
                Log.e(TAG, "stream.write(pixels) failed.");
                return ok;
            } else {
                dataLength += delompLength;
            }
        } else {
    		// Uncompressed rows are written whole and do not change dataLength, so readImage
    		// computes the length itself.
    		if (!Util.write(compressCasheStream, dstPixels)) {
				Log.e(TAG, "stream.write(pixels) failed.");
				return ok;
			}
        }
		return true;
	  }

	public int getDataLength() {return dataLength;}

    public boolean outputCompressedData() {
    	boolean ok = false;
    	// Copies the band cache file into the page stream in 4 KB chunks. It returns false when no
    	// cache file exists or an IOException occurs.
    	if (compressCasheFile != null) {
        	FileInputStream fis = Util.createFileInputStream(compressCasheFile);
    		OutputStream out = getPageDataStream();
    		final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    		int size;
    		try{
    			while (-1 != (size = fis.read(buffer))) {
    				out.write(buffer, 0, size);
    			}
    			fis.close();
    			ok = true;
    		} catch (IOException e) {
    			Log.e(TAG, "cannot output compress data.");
    		}
    	}
    	return ok;
    }

    //PrintParameter
    private static int getOrientation(ePageOrientation inOrientation) {
    	int ret;
    	switch (inOrientation) {
    	// Landscape maps to 1 and every other orientation to 0.
    	case Landscape: ret = 1;break;
		default:		ret = 0;break;
    	}
    	return ret;
    }

    private static int getMediaSize(ePrintMediaType mediaType, float outputMediaSize[]) {
    	int mediaSizeCode;
		CGSize mediaSize = MediaSize.getSize(mediaType);
		outputMediaSize[0] = mediaSize.width;
		outputMediaSize[1] = mediaSize.height;

    	// Maps media types to the PCL XL media size codes, for example _A4 to 2 and _Letter to 0;
    	// unlisted types get -1.
    	switch (mediaType) {
    	case _A4:
    		mediaSizeCode = 2;
    		break;
    	case _B5:
    		mediaSizeCode = 11;
    		break;
    	case _A5:
    		mediaSizeCode = 16;
    		break;
    	case _B4:
    		mediaSizeCode = 10;
    		break;
    	case _A3:
    		mediaSizeCode = 5;
    		break;
    	case _Letter:
    		mediaSizeCode = 0;
    		break;
    	case _Legal:
    		mediaSizeCode = 1;
    		break;
    	case _Tabloid:
    		mediaSizeCode = 4;
    		break;
    	case _Hagaki:
    		mediaSizeCode = 14;
    		break;
    	case _Oufuku_Hagaki:
    		mediaSizeCode = 15;
    		break;

		case _Com10:
			mediaSizeCode = 6;
			break;
		case _Monarch:
			mediaSizeCode = 7;
			break;
		case _DL:
			mediaSizeCode = 9;
			break;
		case _C5:
			mediaSizeCode = 8;
			break;
		default:
			mediaSizeCode = -1;
			break;
    	}
		return mediaSizeCode;
    }

    private static int getTrayType(ePrintTrayType trayType) {
    	int sourceTrayType;
    	// Tray1 gives 3, SSI gives 2, and every other tray gives 1.
    	switch (trayType) {
    	case Tray1:
    		sourceTrayType = 3;
    		break;
    	case SSI:
    		sourceTrayType = 2;
    		break;
		default:
    		sourceTrayType = 1;
    		break;
		}
    	return sourceTrayType;
    }

    private static int getDuplexPageMode(eDuplexPageModeType duplexPageModeType) {
    	int pagePageMode;
    	// HolizontalBinding gives 0, and every other binding type gives 1.
    	switch (duplexPageModeType) {
    	case HolizontalBinding:
    		pagePageMode = 0;
    		break;
		default:
    		pagePageMode = 1;
    		break;
		}
    	return pagePageMode;
    }

	public void setCompression(int comp) {
		// The value is sent unchanged in each ReadImage, and only 3 turns on delta-row
		// compression.
		compression = comp;
	}

	private void clearCasheFile() {
		try {
				// Closes the stream before deleting the file; if close throws, the delete and the
				// field reset are skipped and only an error is logged.
				if (compressCasheStream != null) {
		    		compressCasheStream.close();
				}
	    		compressCasheStream = null;

	    		if (compressCasheFile != null) {
	    			compressCasheFile.delete();
	    		}
	    		compressCasheFile = null;
	    	} catch (IOException e) {
	    		Log.e(TAG,"clear cashe file failed.");
	    	}
	}

	/**
	 * Queued page holding a finished page temp file. put streams the file to the printer output in
	 * 64 KB chunks with progress, and destroy deletes it.
	 */
	private class PageData_PCL extends PrintContext.PageData {
    	private File _file;

        public PageData_PCL(File file) {
        	_file = file;
        }

        @Override
        public boolean put(PrintJob printJob, Progress progress) {
            boolean ok = true;
            long fileLength = _file.length();
            InputStream ist = Util.createFileInputStream(_file);
            try {
            	ok = Util.transfer(PCL6Context.this.getOutputStream(), ist, fileLength, 64 * 1024, progress);
            } finally {
                Util.close(ist);
            }
            if (ok) {
            	// Progress is forced to complete only after a successful transfer.
            	progress.setProgress(1.0f);
            }
            return ok;
        }

        @Override
        public void destroy() {
            // Nulling the field makes a second destroy call do nothing.
            if (_file != null) {
            	_file.delete();
            	_file = null;
            }
        }
    }
}
