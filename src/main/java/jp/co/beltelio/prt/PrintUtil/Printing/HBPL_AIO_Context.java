/*
 * Turns rendered page planes into an HBPL print job for one printer connection. It writes the PJL
 * job settings and the HBPL job header, and converts each page's colour planes (one byte per
 * pixel) into 2-bit screened, JBIG-compressed temporary files. Those files are streamed to the
 * printer page by page later. bitmapToPrintData runs screeningAndCompress on each plane and
 * registers a PageData_AIO that takes over the files; its put calls putPage, which writes an HBPL
 * page header and copies the planes in Y, M, C, K order. putPage uses the writer that putBeginJob
 * creates, so putBeginJob has to run before any page is put.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Rasters are rendered at 300 DPI with an upsample factor of 2 and described to the printer at 600
 * DPI, two bits per pixel.
 */
public class HBPL_AIO_Context extends HBPLContext implements HBPL_AIO
{
    /** Context name for logging */
    private static final String TAG = "PrintUtil.HBPL_AIO_Context";

    /** Plane name */
    private static final String[] planeNames = { "C", "M", "Y", "K" };

    /** RasterDPI 解像度(DPI) */
    private static final float rasterDPI = 300.0f;
    /** OutputDPI 解像度(DPI) */
    private static final float outputDPI = 600.0f;

    /** ra以外の処理に対する圧縮率(推測値) */
    private float _ratioCompress = 0.5f;

    /** HBPLライタ */
    private HBPL_AIO_Writer writer;

    /**
     * このクラスのインスタンスを初期化します。<br>
     * @param printerSocketAddress
     * 印刷先のプリンターのSocketAddress
     * @param callback ジョブから通知を受けるコールバック
     * @param context Contextクラスのオブジェクト
     */
    public HBPL_AIO_Context(SocketAddress printerSocketAddress, PrintController callback, Context context)
    {
        // The two ratios split the page's progress between rasterising and post-processing;
        // _ratioCompress becomes the weight of the post-processing progress in
        // screeningAndCompress.
        super(printerSocketAddress, callback, context);
        _ratioRasterize = 0.5f;
        _ratioCompress = 0.5f;
    }

    /**
     * PJLを送ります。<br>
     * @param out PJL送信先のPJLwriter
     * @param job ジョブの内容を含む PrintJob
     */
    @Override
    protected void putPJL(FXPJLWriter out, PrintJob job)
    {
        // Document types not listed below leave the name empty, so the JOBATTR value is sent as a
        // bare "DOCU:".
        String documentName = "";
        switch (job.getDocumentType())
        {
        case Photo:
            documentName = "Print from Photo Album";
            break;
        case Camera:
            documentName = "Print from Camera";
            break;
        case Web:
            documentName = job.getURL();
            break;
        case Address:
            documentName = "Print from Contact List";
            break;
        default:
            break;
        }

        // JOB
        out.putJOB("NAME", "PRINTER");
        // JOBATTR
        out.putSET("JOBATTR", "DOCU:" + documentName);
        out.putSET("JOBATTR", "OWNR:SYSTEM");
        String userID = FXPJLWriter.getUserID();
        out.putSET("JOBATTR", "USER:" + userID);
        String deviceName = "";
        if (deviceName == null || deviceName.equals(""))
        {
            deviceName = "Unknown";
        }
        out.putSET("JOBATTR", "HOST:" + deviceName);

        // Set QTY.
        out.putSET("QTY", 1);
        // With collation on, the copy count is forced to 1; for example, 3 uncollated copies send
        // COPIES 3, while 3 collated copies send 1. putBeginJob applies the same rule to the HBPL
        // header.
        out.putSET("COPIES", job.isCollateOn() ? 1 : job.getPageCopies());

        // Set DUPLEX.
        boolean isDuplexOn = (job.getDuplexSimplex() != eDuplexSimplex.Simplex);
        // Every duplex mode other than Simplex switches both DUPLEX and IWAMANUALDUP on.
        out.putSET("DUPLEX", isDuplexOn ? "ON" : "OFF");
        out.putSET("IWAMANUALDUP", isDuplexOn ? "ON" : "OFF");
        out.putSET("IWASIDE2START", 2);
        // Set MEDIASOURCE.
        out.putSET("MEDIASOURCE", 0);
        // Set RENDERMODE.
        out.putRenderMode(job.getColorSpaceType());

        // 600 matches outputDPI, and 2 bits per pixel matches the row packing done by getRowBytes
        // and screening.
        out.putSET("RESOLUTION", 600);
        out.putSET("BITSPERPIXEL", 2);
    }

    /**
     * 印刷ジョブ開始をプリンター宛に送信します。<br>
     * @param job ジョブの内容を含む PrintJob
     */
    @Override
    protected void putBeginJob(PrintJob job)
    {
        // The writer wraps the same output stream that putPage later writes the plane bytes to
        // directly, so HBPL headers and plane data interleave on one stream in call order.
        writer = new HBPL_AIO_Writer(getOutputStream());

        // HBPL
        int numberCopies = job.isCollateOn() ? 1 : job.getPageCopies();
        // Only the copy count varies by job; the other parameters are constants passed straight to
        // the writer.
        writer.putSetJobParameters(numberCopies, 0, 1, false, true);
    }

    /**
     * プリンター宛に印刷ジョブ終了を告げます。<br>
     * このコンテキストでは何もしません。<br>
     * @param job ジョブの内容を含む PrintJob
     */
    @Override
    protected void putEndJob(PrintJob job)
    {
    }    

    /**
     * 印刷ジョブで白紙面を一枚作成し、プリンター宛に送信します。<br>
     * このコンテキストでは何もしません。<br>
     * @param job ジョブの内容を含む PrintJob
     */
    @Override
    protected void putBlankPage(PrintJob job)
    {
        // Do nothing.
    }

    /** ラスターの色空間を取得します。カラー印刷ならCMYK、それ以外はグレー。 */
    @Override
    protected HBPLContext.ColorSpace getRasterColorSpace(PrintJob job)
    {
        // A grayscale job produces a single plane, which screeningAndCompress screens as the K
        // plane.
        return job.getColorSpaceType() == eColorSpaceType.Color ? HBPLContext.ColorSpace.CMYK
                : HBPLContext.ColorSpace.Gray;
    }

    /** ラスターの解像度(DPI)を取得します。 */
    @Override
    protected float getRasterDPI()
    {
        return rasterDPI;
    }

    /** ラスターのアップサンプル倍率を取得します。 */
    @Override
    protected int getRasterUpsample()
    {
        return 2;
    }

    /** 出力サイズをラスター解像度に換算したサイズを取得します。 */
    @Override
    protected void getRasterSize(int[] outRasterSize, PrintJob job)
    {
        // The output size is computed in 600 DPI dots and scaled by 300/600. For A4, the fixed
        // width of 5088 becomes 2544; the int cast truncates, so an odd width such as 5089 also
        // gives 2544.
        getOutputSizeInPixels(outRasterSize, job.getMediaType());
        float scale = getRasterDPI() / outputDPI;
        outRasterSize[0] = (int)(outRasterSize[0] * scale);
        outRasterSize[1] = (int)(outRasterSize[1] * scale);
    }

    /** 用紙サイズごとの印字位置の補正値を取得します。 */
    @Override
    protected void adjustPrintPosition(float[] outPos, CGSize mediaSize, PrintJob job)
    {
        // Media types not listed keep a zero offset on both axes.
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        switch (job.getMediaType())
        {
        case _A4:
            offsetX = -10.0f;
            offsetY = -10.0f;
            break;
        case _Letter:
        case _4_6inch:
        case _2L:
        case _Hagaki:
        case _L:
            offsetX = -12.0f;
            offsetY = -10.0f;
            break;
        default:
            break;
        }
        outPos[0] = offsetX;
        outPos[1] = offsetY;
    }

    /**
     * ビットマップからデバイス依存のラスターへ変換し、ページデータとして登録します。<br>
     * @param srcDatas 各色版のデータ
     * @param dataWidth データの幅
     * @param dataHeight データの高さ
     * @param job ジョブの内容を含む PrintJob
     * @returns true:成功 false:失敗
     */
    @Override
    protected boolean bitmapToPrintData(Object[] srcDatas, int dataWidth, int dataHeight, PrintJob job)
    {
        // Each step runs only if the previous one succeeded; result carries the first failure
        // through to the return value.
        boolean result = true;
        
        File[] compDatas = null;
        try
        {
            if (result)
            {
                // _pageFileIndex is incremented on every call, so each page gets its own temp-file
                // prefix.
                String prefix = "HBPL_AIO_Context.PageData" + _pageFileIndex++;
                // One temp file is created per source plane: four for CMYK, one for gray.
                compDatas = createTempFiles(prefix, srcDatas.length, planeNamesCMYK);
                result = (compDatas != null);
            }
            if (result)
            {
                result = screeningAndCompress(compDatas, srcDatas, dataWidth, dataHeight);
            }
            if (result)
            {
                PrintContext.PageData pageData = new PageData_AIO(compDatas, dataWidth, dataHeight);
                addPage(pageData);
                // After addPage, the page object owns the files; nulling the local keeps the
                // finally block from deleting them. On any earlier failure, the finally block
                // removes the partly written files.
                compDatas = null;
            }
        }
        finally
        {
            deleteTempFiles(compDatas);
        }
        
        return result;
    }

    /**
     * 各色版をスクリーニングし、圧縮して出力ファイルへ書き込みます。<br>
     */
    private boolean screeningAndCompress(File[] dstDatas, Object[] srcDatas, int dataWidth, int dataHeight)
    {
        boolean result = true;

        Log.i(TAG, "=== screening & compress: Start. ===");
        
        // The post-processing progress is split evenly across planes, and each plane's share is
        // split again into halves for screening and compression.
        Progress pageProgress = new PrintJob.PagePostProcessProgress(getProgress(), _ratioCompress);
        int dataOfs = 0;
        int totalHeight = dataHeight * srcDatas.length;
        int dataLength = dataWidth * dataHeight;

        ByteBuffer dataBuffer = null;
        // A direct buffer of width*height bytes is only allocated when the planes are files. It is
        // reused for every plane, so each plane overwrites the previous one in memory.
        if (srcDatas[0] instanceof File)
        {
            dataBuffer = Util.allocateDirect(dataLength);
            if (dataBuffer != null)
            {
                Log.i(TAG, "+++ Use Direct Buffer for " + "screeningAndCompress buffer.");
            }
        }
        
        // Each plane gets an equal share of progress; with 4 planes, plane i covers the range
        // i*0.25 to (i+1)*0.25.
        float pRatio = 1.0f / srcDatas.length;
        
        color:
        for (int i = 0; i < srcDatas.length; i++)
        {
            Progress colorProgress = new PartialProgress(pageProgress, i * pRatio, pRatio);
            
            Log.i(TAG, "--- color=" + i);
            
            // Cancellation is checked before each plane and again between screening and
            // compression.
            if (pageProgress.isCancelled())
            {
                result = false;
                break color;
            }
            
            Object dataBuffer_ = null;
            if (dataBuffer != null)
            {
                // The plane file is read whole into the reused buffer. If the file cannot be
                // opened or the read is short, the File itself is passed on instead, and screening
                // then maps and rewrites the file in place.
                RandomAccessFile iost = Util.createRandomAccessFile((File)srcDatas[i], "r");
                if (iost != null)
                {
                    int readLen = 0;
                    try
                    {
                        dataBuffer.rewind();
                        readLen = Util.read(iost.getChannel(), dataBuffer);
                    }
                    finally
                    {
                        Util.close(iost);
                    }
                    if (readLen == dataLength)
                    {
                        dataBuffer_ = dataBuffer;
                    }
                }
            }
            if (dataBuffer_ == null)
            {
                dataBuffer_ = srcDatas[i]; 
            }

            Progress screeningProgress = new PartialProgress(colorProgress, 0.0f, 0.5f);
            // A single gray plane is screened with level plane 3, the K level; CMYK planes use
            // their own index 0 to 3.
            if (srcDatas.length == 1)
            {
                result = screening(dataBuffer_, dataWidth, dataHeight, 3/*K*/, screeningProgress);
            }
            else
            {
                result = screening(dataBuffer_, dataWidth, dataHeight, i, screeningProgress);
            }
            if (result)
            {
                if (pageProgress.isCancelled())
                {
                    result = false;
                    break color;
                }
            
                Progress compressProgress = new PartialProgress(colorProgress, 0.5f, 0.5f);
                // Plane i of the source is compressed into temp file i, so the output file order
                // matches the input plane order.
                result = compress(dstDatas[i], dataBuffer_, dataWidth, dataHeight, compressProgress);
            }
                        
            if (result)
            {
                dataOfs += dataHeight;
            }
            else
            {
                // The first failing plane stops the loop, and the remaining planes are left
                // unprocessed.
                break color;
            }
        }
        
        if (result)
        {
            // Progress is completed only on success; a failure or cancellation leaves it at its
            // partial value.
            pageProgress.setProgress(1.0f);
        }

        Log.i(TAG, "=== screening & compress: End. ===");

        return result;
    }
    
    /**
     * Screens one plane and packs it in place from one byte per pixel to 2 bits per pixel. On a
     * File source, the file is also truncated to the packed size so that compress can map exactly
     * that length.
     */
    private boolean screening(Object srcData, int width, int height, int levelPlane, Progress progress)
    {
        boolean result = true;
        
        Log.i(TAG, "=== screening: Start. ===");
        
        RandomAccessFile iost = null;
        try
        {
            // Row bytes at 2 bits per pixel; for example, width 2544 gives (5088+7)/8 = 636 bytes
            // per packed row.
            int packWidth/**/ = getRowBytes(width);
            
            ByteBuffer src = null;
            ByteBuffer dst = null;
                        
            if (result)
            {
                if (srcData instanceof File)
                {
                    // 入力・出力が同じなので、入力ファイルを間接的に更新する。
                    iost = Util.createRandomAccessFile((File)srcData, "rw");
                    result = (iost != null);
                    if (result)
                    {
                        // The plane file is mapped read-write over its unpacked size, one byte per
                        // pixel, so screening and packing change the file itself.
                        MappedByteBuffer map = Util.map(iost.getChannel(), FileChannel.MapMode.READ_WRITE, 0, width * height);
                        result = (map != null);
                        src = map;
                    }
                }
                else if (srcData instanceof ByteBuffer)
                {
                    src = (ByteBuffer)srcData;
                    src.rewind();
                }
                else
                {
                    // Any source type other than File or ByteBuffer fails the plane.
                    result = false;
                }
            }

            if (result)
            {
                // The duplicate shares the same bytes but has its own position. Packed rows are
                // written through dst while rows are read through src, and packWidth never exceeds
                // width, so the write position never passes bytes not yet read.
                dst = (ByteBuffer)src.duplicate();
            }

            if (result)
            {
                Progress screenProgress = new PartialProgress(progress, 0.0f, 0.5f);
                // The screening pass covers the whole plane first; both positions are rewound
                // afterwards so packing starts again at row 0.
                Util.screening(dst, src, width, height, levelPlane, screenProgress);
                src.rewind();
                dst.rewind();
                
                Progress packProgress = new PartialProgress(progress, 0.5f, 0.5f);
                // The flag is true whenever the width is not a multiple of 8; for example, 2544
                // gives false and 2545 gives true. It is passed on to Util.packing.
                boolean colorPacking = (width % 8 != 0);
                // Each row is read at its full width, but only the first packWidth bytes of the
                // packed result are written back.
                byte[] data8bit = new byte[width];
                rowloop:
                for (int row = 0; row < height; row++)
                {
                    if (packProgress.isCancelled())
                    {
                        result = false;
                        break rowloop;
                    }
                    packProgress.setProgress((float)row / (float)height);
                    Util.byteBufferGet(src, data8bit);
                    Util.packing(data8bit, width, colorPacking);
                    dst.put(data8bit, 0, packWidth);
                }
            }
            
            if (result)
            {
                // Only the file case needs flushing and truncation. For example, width 2544 and
                // height 3508 leave 636*3508 bytes. A ByteBuffer source simply holds the packed
                // plane in its first packWidth*height bytes.
                if (iost != null)
                {
                    MappedByteBuffer map = (MappedByteBuffer)dst;
                    map.force();
                
                    if (!Util.setLength(iost, packWidth * height))
                    {
                        Log.e(TAG, "screening: Util.setLength(iost) failed.");
                        result = false;
                    }
                }
            }
        }
        finally
        {
            Util.close(iost);
        }

        Log.i(TAG, "=== screening: End. ===");
        
        return result;
    }
    
    /**
     * JBIG-encodes one packed plane into dstData and truncates that file to the encoded length.
     * putPage relies on File.length() of each result being the exact number of bytes to send.
     */
    private boolean compress(File dstData, Object srcData, int width, int height, Progress progress)
    {
        boolean result = true;
        
        Log.i(TAG, "=== compress: Start. ===");
        
        PartialProgress p = new PartialProgress(progress, 0, 1f);

        RandomAccessFile ost = null;
        FileInputStream ist = null;
        try
        {
            int packWidth/**/ = getRowBytes(width);
            // The input length is the packed size that screening left behind, not width*height.
            int dataLength = packWidth * height;
            
            ByteBuffer src = null;
            MappedByteBuffer dst = null;
            int encodedLength = 0;
                        
            if (result)
            {
                if (srcData instanceof File)
                {
                    ist = Util.createFileInputStream((File)srcData);
                    result = (ist != null);
                    if (result)
                    {
                        FileChannel ch = ist.getChannel();
                        // The source is mapped read-only over just the packed length.
                        MappedByteBuffer map = Util.map(ch, FileChannel.MapMode.READ_ONLY, 0, dataLength);
                        result = (map != null);
                        src = map;
                    }
                }
                else if (srcData instanceof ByteBuffer)
                {
                    src = (ByteBuffer)srcData;
                    src.rewind();
                }
                else
                {
                    result = false;
                }
            }

            if (result)
            {
                ost = Util.createRandomAccessFile(dstData, "rw");
                result = (ost != null);
                if (result)
                {
                    // The output mapping is sized to the packed length, so the encoder is given as
                    // much room as the uncompressed packed plane.
                    MappedByteBuffer map = Util.map(ost.getChannel(), FileChannel.MapMode.READ_WRITE, 0, dataLength);
                    result = (map != null);
                    dst = map;
                }
            }

            if (result)
            {
                encodedLength = Util.JBIGEncode(dst, src, width, height, p);
                Log.i(TAG, "encodedLength=" + encodedLength);
                // An encoded length of zero counts as failure.
                result = (encodedLength != 0);
            }
            
            if (result)
            {
                dst.force();
                // The file was mapped at the packed size; cutting it to encodedLength removes the
                // unused tail.
                if (!Util.setLength(ost, encodedLength))
                {
                    Log.e(TAG, "compress: Util.setLength(ost) failed.");
                    result = false;
                }
            }
        }
        finally
        {
            Util.close(ist);
            // A failed close of the output file also fails the plane, because the written data may
            // not be complete.
            if (!Util.close(ost))
            {
                Log.e(TAG, "compress: Util.close(ost) failed.");
                result = false;
            }
        }

        Log.i(TAG, "=== compress: End. ===");

        return result;
    }
    
    /**
     * Writes one page: the HBPL page header, the compressed plane files, then the page end. The
     * progress given by PageData_AIO.put is split evenly across the files.
     */
    private boolean putPage(File[] dataFiles, int dataWidth, int dataHeight, PrintJob job, Progress progress)
    {
        boolean result = true;

        Log.i(TAG, "=== putPage: Start. ===");
        
        ePrintMediaType mediaType = job.getMediaType();
        int mediaSize = getMediaSize(mediaType);
        CGSize paperSize = MediaSize.getSize(mediaType);
        int mediaType2 = getMediaType(job.getPrintPaperType(), mediaType);

        boolean colorPrint = (job.getColorSpaceType() == eColorSpaceType.Color);

        // The map is the identity, so a plane index equals its file index.
        int[] planeIdMap = new int[]{
                0, // C
                1, // M
                2, // Y 
                3, // K
            };
        
        long cDataSize = 0;
        long mDataSize = 0;
        long yDataSize = 0;
        long kDataSize = 0;
        // A gray page has one file, and its size is reported as the K size while the other three
        // sizes stay 0.
        if (colorPrint)
        {
            cDataSize = dataFiles[planeIdMap[0]].length();
            mDataSize = dataFiles[planeIdMap[1]].length();
            yDataSize = dataFiles[planeIdMap[2]].length();
            kDataSize = dataFiles[planeIdMap[3]].length();
        }
        else
        {
            int ix = 0;
            kDataSize = dataFiles[ix].length();
        }

        // The third argument is the uncompressed size: width*height for colour, packed rows times
        // height for gray. The fourth is the sum of the compressed plane sizes. Paper size is sent
        // in tenths of a millimetre of a rounded millimetre value; for example, 210.4 mm is sent
        // as 2100.
        writer.putStartPage(
                dataWidth,
                dataHeight, 
                colorPrint ? ((long)dataWidth * (long)dataHeight) : ((long)getRowBytes(dataWidth) * (long)dataHeight), 
                yDataSize + mDataSize + cDataSize + kDataSize,
                mediaSize, 
                mediaType2,
                colorPrint ? 1 : 0,
                (int)outputDPI,
                yDataSize,
                mDataSize,
                cDataSize, 
                kDataSize,
                Math.round(Units.point_to_mm(paperSize.width)) * 10,
                Math.round(Units.point_to_mm(paperSize.height)) * 10);

        // 送信順は Y, M, C, K
        int[] file2plane = new int[]{
                colorPrint ? 2/*Y*/ : 0/*K*/,
                1/*M*/,
                0/*C*/,
                3/*K*/,
        };

        // With a single gray file, the loop runs once and file2plane[0] is 0, so the only file is
        // sent.
        float pRatio = 1.0f / dataFiles.length;
        
        InputStream ist = null;
        copyloop:
        for (int i = 0; i < dataFiles.length; i++)
        {
            Progress copyProgress = new PartialProgress(progress, i * pRatio, pRatio);
            if (copyProgress.isCancelled())
            {
                result = false;
                break copyloop;
            }
                
            File inFile = dataFiles[planeIdMap[file2plane[i]]];
            long fullLen = inFile.length();
            try
            {
                ist = Util.createFileInputStream(inFile);
                if (ist != null)
                {
                    OutputStream ost = getOutputStream();
                    byte[] buffer = new byte[65536];
                    // Data is copied in 64 KiB chunks; a 150000-byte file goes out as 65536, 65536
                    // and 18928 bytes.
                    for (int remain = (int)fullLen; remain > 0;)
                    {
                        if (copyProgress.isCancelled())
                        {
                            result = false;
                            break copyloop;
                        }

                        // Progress is set before each chunk, so it reports the share already sent.
                        float ratio = (float)(fullLen - remain) / (float)fullLen;
                        copyProgress.setProgress(ratio);
                        
                        int writeLen = remain < buffer.length ? remain : buffer.length;
                        int readLen = Util.read(ist, buffer, 0, writeLen);
                        // A short read aborts the page instead of sending a truncated plane.
                        if (readLen != writeLen)
                        {
                            result = false;
                            break copyloop;
                        }
                        result = Util.write(ost, buffer, 0, writeLen);
                        if (!result)
                        {
                            break copyloop;
                        }
    
                        remain -= writeLen;
                    }
                }
                else
                {
                    Log.e(TAG, "open srcFile failed.");
                    result = false;
                    break copyloop;
                }
            }
            finally
            {
                // The stream is closed after every file, but a failed close is only logged and
                // does not fail the page.
                if (!Util.close(ist))
                {
                    Log.e(TAG, "putPage: Util.close(ist) failed.");
                }
            }
        }

        if (result)
        {
            // The page end is written only after every plane has been sent in full.
            writer.putEndPage(false);
        }
        
        if (result)
        {
            progress.setProgress(1.0f);
        }

        Log.i(TAG, "=== putPage: End. ===");

        return result;
    }
    
    /**
     * Returns the HBPL paper size code. Types not listed, including _L, _2L and _4_6inch, give 0.
     */
    private static int getMediaSize(ePrintMediaType mediaType)
    {
        int mediaSize = 0;
        switch (mediaType)
        {
        case _Letter:
            mediaSize = 4;
            break;
        case _A4:
            mediaSize = 1;
            break;
        case _B5:
            mediaSize = 2;
            break;
        case _A5:
            mediaSize = 3;
            break;
        case _Folio:
            mediaSize = 6;
            break;
        case _Legal:
            mediaSize = 7;
            break;
        case _Com10:
            mediaSize = 9;
            break;
        case _Monarch:
            mediaSize = 10;
            break;
        case _C5:
            mediaSize = 11;
            break;
        case _DL:
            mediaSize = 12;
            break;
        case _Hagaki:
            mediaSize = 13;
            break;
        default:
            break;
        }
        return mediaSize;
    }

    /** 画像データの幅(pixel)と高さ(pixel)を取得 */
    private void getOutputSizeInPixels(int[] szInPixels, ePrintMediaType mediaType)
    {
        CGSize paperSize = MediaSize.getSize(mediaType);

        int width_dots = 0;
        switch (mediaType)
        {
        case _Letter:
            width_dots = 5152;
            break;
        case _A4:
            width_dots = 5088;
            break;
        case _Hagaki:
            width_dots = 2560;
            break;
        case _2L:
            width_dots = 3040;
            break;
        case _4_6inch:
            width_dots = 2400;
            break;
        default:
            width_dots = (int)Math.round(paperSize.width * (outputDPI / 72.0f));
            if ((int)width_dots %32 != 0)
            {
                width_dots += 32 - ((int)width_dots % 32);
            }
            if (width_dots < 2400)
            {
                width_dots = 2400;
            }
            break;
        }
 
        
        szInPixels[0] = width_dots;
        // The height is converted the same way, with no alignment and no minimum.
        szInPixels[1] = (int)Math.round(paperSize.height * (outputDPI / 72.0f));
    }
    
    /**
     * Converts the paper type to the HBPL media type code. Paper types not listed fall back to 1,
     * the same as plain paper.
     */
    private static int getMediaType(ePrintPaperType paperType, ePrintMediaType mediaType)
    {
        int mediaType_ = 1;
        switch (paperType)
        {
            case Plain:
                mediaType_ = 1;
                if (mediaType == ePrintMediaType._Hagaki)
                {
                    mediaType_ = 14; //官製はがきの時のみ用紙種類を14にする
                }
                break;
            case Covers:
                mediaType_ = 3;
                break;
            case Plain_Rev:
                mediaType_ = 8;
                break;
            case Covers_Side2:
                mediaType_ = 10;
                break;
            default:
                break;
        }
        return mediaType_;
    }
    
    /**
     * 幅に必要なバイトサイズを取得します。<br>
     */
    private int getRowBytes(int width)
    {
        // Each pixel takes 2 bits, and a partial byte is rounded up; width 2545 gives (5090+7)/8 =
        // 637.
        int rowBytes = (width * 2 + 7) / 8;
        return rowBytes;
    }

    /**
     * このコンテキスト用のページデータ。<br>
     * 圧縮済みの各色版ファイルを保持し、putで出力します。<br>
     */
    private class PageData_AIO extends PrintContext.PageData
    {
        /**
         * After bitmapToPrintData hands them over, these files belong to this page and are removed
         * only by destroy.
         */
        private File[] _dataFiles;
        private int _width;
        private int _height;

        public PageData_AIO(File[] dataFiles, int dataWidth, int dataHeight)
        {
            super();
            _dataFiles = dataFiles;
            _width = dataWidth;
            _height = dataHeight;
        }

        /**
         * このページのデータをPrintContextが指定した先へ出力します。<br>
         * @param job ジョブの内容を含む PrintJob
         * @param progress 外部への進捗
         * @returns true:成功(put先に反映)/false:失敗
         */
        @Override
        public boolean put(PrintJob job, Progress progress)
        {
            // Sends the files kept from bitmapToPrintData through the outer putPage, which uses
            // the writer of the enclosing context.
            return putPage(this._dataFiles, this._width, this._height, job, progress);
        }

        /**
         * このページのデータを破棄します。<br>
         */
        @Override
        public void destroy()
        {
            // Setting the array to null after deletion makes a second destroy call do nothing.
            if (this._dataFiles != null)
            {
                Log.i(TAG, "_dataFiles[0]=" + _dataFiles[0]);
                deleteTempFiles(_dataFiles);
                this._dataFiles = null;
            }
        }
    }
}
