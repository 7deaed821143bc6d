/*
 * Turns each rendered page into an HBPL SFP print stream: a PJL header, then job, page and image
 * commands carrying ALLA5-compressed raster data. Pages are rasterised at 300 dpi with an upsample
 * factor of 2. bitmapToPrintData takes the page file in bitmaps[0] and compresses it into a new
 * temp file through Util.alla5Proc. It then queues a PageData_SFP that holds that file and its
 * sizes. When the page is sent, its put calls putPage, which streams the file through the shared
 * writer. putBeginJob must run first, because it creates that writer and resets pageIndex, and
 * both putPage and putEndJob use them.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketAddress;



public class HBPL_SFP_Context extends HBPLContext implements HBPL_SFP {
  private static final String TAG = "PrintUtil.HBPL_SFP_Context";

  private static final float  outputDPI           = 600;
  private static final float  rasterDPI           = 300;

  private float               _ratioCompress;
  private HBPL_SFP_Writer     writer;
  private int                 pageIndex;

  public HBPL_SFP_Context(SocketAddress deviceSocketAddress, PrintController printController, Context context) {
    super(deviceSocketAddress, printController, context);

    // Each compress call builds a PagePostProcessProgress from the overall progress and
    // _ratioCompress, and reports that step's progress through it.
    _ratioRasterize = 0.5f;
    _ratioCompress  = 0.5f;
  }



  @Override
  protected void putPJL(FXPJLWriter writer, PrintJob printJob) {
    // Any mode other than Simplex counts as duplex, and that turns on both DUPLEX and IWAMANUALDUP
    // below.
    boolean duplex = (printJob.getDuplexSimplex()!=eDuplexSimplex.Simplex);
    boolean tumble = (printJob.getDuplexSimplex()==eDuplexSimplex.Duplex_LongEdge);

    writer.putJOB("MODE", "PRINTER");
    writer.putSET("STRINGCODESET", "UTF8");
    writer.putACNA();
    writer.putDATE();
    writer.putTIME();
    writer.putDNAME(null);
    writer.putUserID();
    writer.putComputerName();
    writer.putSET("QTY"    , 1);
    // With collation on, COPIES is fixed at 1. Otherwise the per-page copy count is sent.
    writer.putSET("COPIES" , printJob.isCollateOn() ? 1 : printJob.getPageCopies());
    writer.putSET("DUPLEX" , duplex ? "ON" : "OFF");
    writer.putSET("BINDING", tumble ? "SHORTEDGE" : "LONGEDGE");
    writer.putSET("IWAMANUALDUP", duplex ? "ON" : "OFF");
    writer.putRenderMode(printJob.getColorSpaceType());
    writer.putSET_JOBATTR("@TRCH", "OFF");
    writer.putPaperInfo(printJob.getPrintPaperType(), true);
    writer.putSET("RESOLUTION", 600);
    writer.putSET("BITSPERPIXEL", "8");
    writer.putSET_JOBATTR("@DRDM", "RASTER");
    writer.putColorAdjustmentInfo(printJob.getColorAdjustment(), true);
    writer.putNUpInfo(printJob.getNUpType());
    writer.putSET("ECONOMODE", "OFF");
    writer.putSET_JOBATTR("@IREC", "OFF");
    writer.putSET("RET", "OFF");
    writer.putSET_JOBATTR("@TRAP", "OFF");
    writer.putSET_JOBATTR("@AOTB", "OFF");
    writer.putSET("OUTBIN", "FACEDOWN");
    writer.putSET("SLIPSHEET", "OFF");
    writer.putSET("PAPERDIRECTION", "SEF");
  }

  @Override
  protected void putBeginJob(PrintJob printJob) {
    // The writer wraps the current output stream and must exist before any putPage or putEndJob
    // call. Resetting pageIndex gives the first page id 1 and duplex side 1.
    writer   = new HBPL_SFP_Writer(getOutputStream());
    writer.putBeginJob(0, 7, 1);

    pageIndex = 0;
  }

  @Override
  protected void putEndJob(PrintJob printJob) {
    writer.putEndJob();
  }

  @Override
  protected void putBlankPage(PrintJob printJob) {

  }

  @Override
  protected ColorSpace getRasterColorSpace(PrintJob printJob) {
    return ColorSpace.ARGB;
  }

  @Override
  protected float getRasterDPI() {
    return rasterDPI;
  }

  @Override
  protected int getRasterUpsample() {
    return 2;
  }

  @Override
  protected void getRasterSize(int[] rasterSize, PrintJob printJob) {
    // The media size is treated as 1/72-inch units and scaled to 300 dpi. For example, 612 x 792
    // becomes 2550 x 3300 after rounding.
    float scale  = getRasterDPI() * (1.0f/72.0f);
    CGSize size = printJob.getMediaSizeFromType();
    int   width  = Math.round(size.width *scale);
    int   height = Math.round(size.height*scale);

    // Landscape swaps the two dimensions, so the raster is 3300 wide and 2550 high for the example
    // above.
    if( printJob.getPageOrientation()==ePageOrientation.Landscape ) {
      rasterSize[0] = height;
      rasterSize[1] = width;
    } else {
      rasterSize[0] = width;
      rasterSize[1] = height;
    }
  }

  
  @Override
  protected boolean bitmapToPrintData(Object[] bitmaps, int width, int height, PrintJob printJob) {
    boolean     result   = true;
    File        tempFile = null;
    Object      storage  = (Object)bitmaps[0];
    int[]       raSize   = new int[3];
    
	try {
	  if( result ) {
	    // _pageFileIndex is incremented on every call, so each page gets a distinct temp file
	    // name. A null result ends the page as a failure.
	    tempFile = createTempFile("HBPL_SFP_Context.PageData" + _pageFileIndex++);
	    result   = tempFile!=null;
	  }
	
	  if( result ) {
	    // compress fills raSize, which is then read as the page's width, height and compressed
	    // data length.
	    result     = compress(tempFile, storage, width, height, raSize, printJob);
	  }
	
	  if( result ) {
	    addPage(new PageData_SFP(
	      	      tempFile, raSize[0], raSize[1], raSize[2]
	      	    ));
	    // After addPage the queued PageData_SFP owns the file and deletes it in destroy. Nulling
	    // tempFile stops the finally block from deleting it. On any failure or exception, the file
	    // is removed there instead.
	    tempFile = null;
	  }
	} finally {
	  if( tempFile!=null ) {
	    tempFile.delete();
	  }
	}
	
	return result;

  }


  private boolean compress(File sourceFileName, Object data, int width, int height, int[] raSize, PrintJob printJob) {
    boolean   result   = true;
    boolean   isColor  = (printJob.getColorSpaceType() == eColorSpaceType.Color);
    PrintJob.PagePostProcessProgress _progress = new PrintJob.PagePostProcessProgress(getProgress(), _ratioCompress);

    Log.i(TAG, "=== compress: Start. ===");

    if( result ) {
      File temp = FileManager.getTempDir("temp", null, getContext());

      // The page file taken from bitmaps[0] (cast to File), the new temp file's path and a scratch
      // temp directory are handed to Util.alla5Proc together with the colour flag and the progress
      // object.
      if( !Util.alla5Proc(((File)data).getPath(), sourceFileName.getPath(), temp.getPath(), width, height, isColor, raSize, _progress) ) {
        Log.e(TAG, "alla5Proc failed.");
        result = false;
      } else {
        // A cancellation seen after alla5Proc returns still makes the page fail, even when the
        // call itself succeeded.
        if( _progress.isCancelled() ) {
          result = false;
        }
      }
    }

    if( result ) {
      _progress.setProgress(1.0f);
    }

    Log.v(TAG, "=== compress: End. ===");
    return result;
  }

  /**
   * Writes one queued page: the begin-page attributes, begin-image, draw-image with the data size,
   * the ALLA5 header, then exactly dataLen bytes copied from the file. It ends with end-image and
   * end-page. On cancellation, a short read or a failed write it returns false, and end-image and
   * end-page are never written.
   */
  private boolean putPage(File sourceFileName, 
                          int  width,
                          int height,
                          int  dataLen,
                          PrintJob printJob, Progress _progress) {
    boolean         result         = true;
    InputStream     ist            = null;

    Log.v(TAG, "=== putPage: Start. ===");

    try {
      ePrintMediaType mediaType     = printJob.getMediaType();
      CGSize          size          = MediaSize.getSize(mediaType);
      boolean         isColor       = (printJob.getColorSpaceType() == eColorSpaceType.Color);
      // Every duplex mode gets side numbers: even pageIndex is side 1 and odd is side 2. Simplex
      // sends 0.
      int             duplexSide    = (printJob.getDuplexSimplex()==eDuplexSimplex.Simplex)
                                    ?	0
                                    : (pageIndex&1)==0
                                    	? 1 : 2;

      // pageIndex is read for the duplex side before it is incremented, so the ids are 1-based.
      // The first page gets side 1 and id 1, and the second gets side 2 and id 2.
      int             id            = ++pageIndex;

      // The compressed width and height are sent both as the print area and as the data area. The
      // raw media dimensions are sent too, but the writer only encodes them when getMediaSize
      // returns 0xff.
      writer.putBeginPage(0, 1, 1, getMediaSize(mediaType), size.width, size.height, 
    		                       0, 0, duplexSide, 
                                   id,
                                   width,
                                   height,
                                   0,
                                   1, isColor ? 139 :   9, 2, 5, 8, 0,
                                   width, height);
      writer.putBeginImage();
      // the data size includes the 32-byte ALLA5 header
      writer.putDrawImage(0, dataLen+32);
      writer.putAlla5Header(isColor ? 0x10100 : 0x108);

      ist = Util.createFileInputStream(sourceFileName);

      if( ist!=null ) {
        OutputStream ost       = getOutputStream();
        int         remainSize = dataLen;
        // Data is copied in 64 KiB blocks, and the last block shrinks to what remains. For
        // example, a dataLen of 150000 is sent as 65536, 65536 and 18928 bytes.
        int         blockSize  = 1024*64;
        byte[]      block      = new byte[blockSize];
        int         rd         = 0;

        while( remainSize>0 ) {
          if( _progress.isCancelled() ) {
            result = false;
            break;
          }

          _progress.setProgress((float)(dataLen-remainSize)/dataLen);

          if( remainSize<blockSize ) {
            blockSize = remainSize;
          }

          rd = Util.read(ist, block, 0, blockSize);

          // Any count other than the requested block size ends the copy as a failure.
          if( rd!=blockSize ) {
            result = false;
            break;
          } else {
            if( !Util.write(ost, block, 0, blockSize) ) {
              result = false;
              break;
            }
          }

          remainSize -= blockSize;
        }

        if( result ) {
          writer.putEndImage();
          writer.putEndPage(0);
        }
      } else {
        Log.e(TAG, "open srcFile failed.");
        result = false;
      }
    } finally {
      // The stream is closed on every path. A close failure is only logged and leaves result
      // unchanged.
      if( !Util.close(ist) ) {
        Log.e(TAG, "putPage: Util.close(ist) failed.");
      }
    }

    if( result ) {
      _progress.setProgress(1.0f);
    }

    Log.v(TAG, "=== putPage: End. ===");
    return result;
  }

  // 0xff selects a custom media size
  private static int getMediaSize(ePrintMediaType mediaType) {
    // Media types not listed in the switch keep 0xff, and then putBeginPage encodes their width
    // and height.
    int  result = 0xff;

    switch( mediaType ) {
    case _A4:
      result = 0x02;
      break;
    case _Letter:
      result = 0x00;
      break;
    case _DL:
      result = 0x09;
      break;
    case _C5:
      result = 0x08;
      break;
    case _B5:
      result = 0x0b;
      break;
    case _Com10:
      result = 0x06;
      break;
    case _Folio:
      result = 0xcd;
      break;
    case _Legal:
      result = 1;
      break;
    case _Monarch:
      result = 7;
      break;
    case _A5:
      result = 0x0f;
      break;
    case _YouKei2:
      result = 0xE0;
      break;
    case _YouKei4:
      result = 0xE2;
      break;
    case _YouKei3:
      result = 0xE1;
      break;
    case _YouChou3:
      result = 0xE3;
      break;
    case _ChouKei3:
      result = 0xE4;
      break;
    default:
      break;
    }

    return result;
  }


  /**
   * An inner class, so its put uses the enclosing context's writer and pageIndex. It holds one
   * compressed page file from bitmapToPrintData until the page is sent, and destroy deletes that
   * file.
   */
  private class PageData_SFP extends PageData {
    protected File   _dataFile;
    public    int _width;
    public    int  _height;
    public    int _dataLength;

    public PageData_SFP(File file, int width, int height, int dataLength) {
      super();
      _dataFile  = file;
      _width     = width;
      _height    = height;
      _dataLength= dataLength;
    }

    @Override
    public boolean put(PrintJob printJob, Progress _progress) {
      return putPage(_dataFile, _width, _height, _dataLength, printJob, _progress);
    }

    @Override
    public void destroy() {
      if( _dataFile!=null ) {
        _dataFile.delete();
      }
      _dataFile = null;
    }
  }
}
