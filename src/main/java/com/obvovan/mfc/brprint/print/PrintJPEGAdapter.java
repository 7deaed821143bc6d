/*
 * Prepares image files as spooled JPEG pages, each paired with a printer control block, and then
 * streams them as packets to a caller. A start method (startPrinting, or startPrintingDirect for
 * task 4) validates and converts each input. It fills two parallel lists with page files and
 * control-block byte arrays. For duplex jobs with an odd page count it appends a blank back page,
 * and it repeats both lists once per extra copy. getPacket is then called repeatedly and walks a
 * phase state machine over those lists: leading block, then per page its control block and
 * 4-byte-headed file chunks, then ESC @ and a trailing block. getTotalSize predicts the byte count
 * from the same lists, and onCancel diverts getPacket to a short closing sequence.
 */
package com.obvovan.mfc.brprint.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.BrFolder;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.generic.ImageUtility;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Instances carry per-job state, so a start method must run before getTotalSize or getPacket,
 * because both read the lists it fills.
 */
public class PrintJPEGAdapter implements BrEnvironment, PrintSettingItems,
        PrintableAdapter {
    /**
     * JPEG quality passed to every Bitmap.compress call here; 100 is the top of Android's 0–100
     * scale.
     */
    private static final int quality = 100;
    private static final String JPG = ".jpg";
    /**
     * Used both as the offset where the duplex markers are inserted (50) and as the byte written
     * there, the ASCII code of '2'; BHS13_CMD_R below is ASCII 'R'.
     */
    private static final int BHS13_CMD_2 = 50;
    private static final int BHS13_CMD_R = 82;
    private static final int ARG = 2;
    private static final int JPEG_CMD_RES_DEFAULT = 240;
    /**
     * Resolution codes are small indices stored as single bytes: makePrintControlBlock writes one
     * at offsets 16 and 17 for the print dpi, and makeMediaTypeControlBlock writes them at offsets
     * 13 and 14 for the output resolution.
     */
    private static final int JPEG_CMD_RES_150 = 0;
    private static final int JPEG_CMD_RES_300 = 1;
    private static final int JPEG_CMD_RES_600 = 2;
    private static final int JPEG_CMD_RES_1200 = 3;
    private static final int JPEG_CMD_RES_2400 = 4;
    /**
     * Media codes written as one byte at offset JPEG_CMD_BLOCK_MEDIA_TYPE (32) by
     * makeMediaTypeControlBlock.
     */
    private static final int JPEG_CMD_MEDIA_PLAIN = 0;
    private static final int JPEG_CMD_MEDIA_INKJET = 1;
    private static final int JPEG_CMD_MEDIA_OTHER_PHOTO_PAPER = 5;
    private static final int JPEG_CMD_MEDIA_PDL_OTHER_PHOTO_PAPER = 6;
    private static final int JPEG_CMD_MEDIA_BP71 = 7;
    /**
     * Byte offsets into the 56-byte control block built by makePrintControlBlock, valid before any
     * bytes are inserted or deleted.
     */
    private static final int JPEG_CMD_BLOCK_MEDIA_TYPE = 32;
    private static final int JPEG_CMD_BLOCK_OUTPUT_RES_X = 13;
    private static final int JPEG_CMD_BLOCK_OUTPUT_RES_Y = 14;
    /**
     * Current state of getPacket: 0–4 is the normal sequence and 10–12 the cancel sequence; any
     * other value makes getPacket return 0.
     */
    private int mPhase = 0;
    /**
     * Index of the page being sent, shared by both lists; it advances only when a page's end
     * marker is produced.
     */
    private int mSendFileIndex = 0;
    /**
     * Largest file chunk per data packet and size of the zero-filled lead and trail blocks, so a
     * getPacket buffer needs room for at least 4096 + 4 bytes.
     */
    private final int mMaxBlockSize = 1024 * 4;

    // 各データブロックに付けるヘッダ(4バイト)
    private final byte[] mBufferG = new byte[4];

    /**
     * Holds File objects, not names, and stays index-aligned with mPrintControlBlockList; a null
     * entry is a page with a control block but no image data.
     */
    protected List mOutFileNameList = new ArrayList();
    /**
     * One byte[] per page, matching mOutFileNameList entry for entry; getPacket and getTotalSize
     * cast the entries back to byte[].
     */
    protected List mPrintControlBlockList = new ArrayList();
    /**
     * Open stream on the page being sent: opened in phase 1, and closed either at end of file in
     * phase 2 or in cancel phase 10.
     */
    private FileInputStream mFileInStream = null;
    /**
     * Set by onCancel and consumed by the next getPacket call, which clears it after switching to
     * the cancel phases.
     */
    private boolean mCancelFlag = false;
    /**
     * Used only to query available memory when an in-memory rotation fails.
     */
    private Context mContext = null;

    /**
     * Keeps the context for the memory checks made by the file-based rotation fallback.
     */
    public PrintJPEGAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    @SneakyThrows
    public void startPrinting(final int printTask, final String[] fileName,
            PrintSettingInfo setting) {
        // Task 4 goes to startPrintingDirect, which skips the scaling conversion and only rotates
        // where needed.
        if (printTask == 4) {
            startPrintingDirect(printTask, fileName, setting);
            return;
        }
        // Resets cancel and phase so the next getPacket call starts from the leading block.
        mCancelFlag = false;
        mPhase = 0;
        // These keep the dimensions of the last page after the loop; the blank back page and its
        // control block are sized from them.
        int outPrintControlBlockW = 0;
        int outPrintControlBlockL = 0;
        // Overwritten by every file; the 300 default is used only for the trailing control block
        // when fileName is empty.
        int printDpi = 300;
        int copies = setting.getCopies();
        for (int fileCnt = 0; fileCnt < fileName.length; fileCnt++) {
            String decodeFileName = new String(fileName[fileCnt]);
            File file = new File(decodeFileName);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                throw new IOException("jLpr Error opening print file");
            }
            int paperSize = setting.getPaperSize();
            printDpi = setting.getPrintDpiValue();
            // Each page gets its own temp file in the spool folder; the file stays listed in
            // mOutFileNameList for getPacket to read.
            File outputFile = File.createTempFile("temp",
                    ".jpq", BrFolder.mExternalSpoolFolder);
            Bitmap resultBitmap;
            try {
                // Requests a collection before decoding, when a large bitmap is about to be
                // allocated.
                System.gc();
                Bitmap bitmap = ConvertImage.decodeFile(decodeFileName,
                        printTask, setting);
                // A failed decode becomes an IOException with no message.
                if (bitmap == null) {
                    throw new IOException();
                }
                boolean borderless = setting.getBorderless();
                ConvertImage convertImage = new ConvertImage();
                // The cast truncates: an 8.27 inch draw width at 300 dpi gives 2481.0, so the
                // target is 2481 pixels.
                int printContentsWDpi = (int) (setting
                        .getDrawWidthInch() * printDpi);
                int printContentsLDpi = (int) (setting
                        .getDrawHeightInch() * printDpi);
                resultBitmap = convertImage.convert(bitmap,
                        printContentsWDpi, printContentsLDpi,
                        borderless, printTask);
                // The decoded source is released as soon as the converted bitmap exists, before
                // rotation needs more memory.
                if (!bitmap.isRecycled())
                    bitmap.recycle();
            } catch (OutOfMemoryError e1) {
                // Converts the Error into the checked OutOfMemoryException so callers can handle
                // it as a normal failure.
                throw new OutOfMemoryException();
            }
            try {
                try {
                    // Only the output JPEG type 3 model with paper sizes 3, 2 or 9 is rotated: 90
                    // degrees, or 270 for odd-indexed pages (fileCnt 1, 3, …) when duplex binding
                    // is short edge.
                    if (isBHS13Model(setting)) {
                        if (paperSize == 3 || paperSize == 2 || paperSize == 9) {
                            if (isDuplexShortEdgeModel(setting)
                                    && fileCnt % 2 == 1) {
                                resultBitmap = ConvertImage.rotate(resultBitmap,
                                        270);
                            } else {
                                resultBitmap = ConvertImage.rotate(resultBitmap,
                                        90);
                            }
                        }
                    }
                    // Type 4 models without rotate or laser turn only short-edge duplex back
                    // pages, by 180 degrees, which keeps width and height.
                    if (isDuplexRotateDisablePDLModel(setting)) {
                        if (paperSize == 3 || paperSize == 2 || paperSize == 9) {
                            if (isDuplexShortEdgeModel(setting)
                                    && fileCnt % 2 == 1) {
                                resultBitmap = ConvertImage.rotate(resultBitmap,
                                        180);
                            }
                        }
                    }
                    // Read after rotation so the control block describes the image exactly as
                    // written to the file.
                    outPrintControlBlockW = resultBitmap.getWidth();
                    outPrintControlBlockL = resultBitmap.getHeight();
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                    fos.close();
                    // Confirms the JPEG was written before the page is queued.
                    if (!outputFile.exists() || !outputFile.isFile()
                            || !outputFile.canRead()) {
                        throw new IOException("jLpr Error opening print file");
                    }
                } catch (OutOfMemoryException e) {
                    // バッファ領域が無い場合、ファイルで回転させる
                    File file2 = File.createTempFile("temp", ".jpq", BrFolder.mExternalSpoolFolder);
                    // The unrotated bitmap is saved so ConvertImage.rotateImage can rotate from
                    // file instead of from memory.
                    FileOutputStream fos = new FileOutputStream(file2);
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    fos.flush();
                    fos.close();
                    // The fallback runs only if isFullOfMemory reports a positive value for the
                    // draw area at this dpi; otherwise the original exception is rethrown and the
                    // job fails.
                    if (isBHS13Model(setting)
                            && (paperSize == 3 || paperSize == 2 || paperSize == 9)) {
                        if (ConvertImage.isFullOfMemory(ConvertImage.getAvailMemory(mContext),
                                setting.getDrawWidthInch() * printDpi,
                                setting.getDrawHeightInch() * printDpi, 0) <= 0) {
                            throw e;
                        }
                        // The rotated result goes to a new .jpg temp file, which replaces
                        // outputFile for this page.
                        outputFile = File.createTempFile("temp", ".jpg",
                                BrFolder.mExternalSpoolFolder);
                        // Same angle choice as the in-memory path: 270 for short-edge duplex back
                        // pages, 90 otherwise.
                        if (isDuplexShortEdgeModel(setting)
                                && fileCnt % 2 == 1) {
                            ConvertImage.rotateImage(file2.getPath(),
                                    resultBitmap.getWidth(),
                                    resultBitmap.getHeight(),
                                    outputFile.getPath(), 270);
                        } else {
                            ConvertImage.rotateImage(file2.getPath(),
                                    resultBitmap.getWidth(),
                                    resultBitmap.getHeight(),
                                    outputFile.getPath(), 90);
                        }
                        // 90度回転後のため幅と高さを入れ替える
                        outPrintControlBlockL = resultBitmap.getWidth();
                        // Example: a 2400 x 3300 bitmap rotated by 90 is recorded as width 3300
                        // and length 2400.
                        outPrintControlBlockW = resultBitmap.getHeight();
                    }
                    // Only short-edge back pages get a new file rotated by 180; other pages keep
                    // the outputFile created before the try.
                    if (isDuplexRotateDisablePDLModel(setting)
                            && (paperSize == 3 || paperSize == 2 || paperSize == 9)) {
                        if (ConvertImage.isFullOfMemory(ConvertImage.getAvailMemory(mContext),
                                setting.getDrawWidthInch() * printDpi,
                                setting.getDrawHeightInch() * printDpi, 0) <= 0) {
                            throw e;
                        }
                        if (isDuplexShortEdgeModel(setting)
                                && fileCnt % 2 == 1) {
                            outputFile = File.createTempFile("temp", ".jpg",
                                    BrFolder.mExternalSpoolFolder);
                            ConvertImage.rotateImage(file2.getPath(),
                                    resultBitmap.getWidth(),
                                    resultBitmap.getHeight(),
                                    outputFile.getPath(), 180);
                        }
                        // A 180-degree turn leaves the dimensions unchanged, so the bitmap's own
                        // width and height are used.
                        outPrintControlBlockW = resultBitmap.getWidth();
                        outPrintControlBlockL = resultBitmap.getHeight();
                    }
                }
            } finally {
                // Runs on every path, including a rethrow from the catch, so the converted bitmap
                // is always recycled once the file is written.
                if (resultBitmap != null) {
                    resultBitmap.recycle();
                }
            }
            // Builds the base 56-byte block from the recorded page size and dpi.
            byte[] printControlBlock = makePrintControlBlock(setting,
                    outPrintControlBlockW, outPrintControlBlockL, printDpi);
            // Duplex pages for type 3 on paper 3, 2 or 9 get the side marker inserted at offset
            // 50, making the block 59 bytes.
            if (isBHS13Model(setting)
                    && (setting.getPaperSize() == 3
                    || setting.getPaperSize() == 2 || setting
                    .getPaperSize() == 9)) {
                if (isDuplexModel(setting)) {
                    printControlBlock = makeTypeControlBlockByBHS13(
                            printControlBlock, fileCnt);
                }
            }
            // Rotate-disabled type 4 models get the same 3-byte side marker insert.
            if (isDuplexRotateDisablePDLModel(setting)) {
                if (setting.getPaperSize() == 3
                        || setting.getPaperSize() == 2
                        || setting.getPaperSize() == 9) {
                    if (isDuplexModel(setting)) {
                        printControlBlock = makeTypeControlBlockByBHS13(
                                printControlBlock, fileCnt);
                    }
                }
            }
            // Rotate or laser type 4 models get a 6-byte insert holding both side marker and
            // binding direction, making the block 62 bytes.
            if (isPDLRotateModel(setting)) {
                if (setting.getPaperSize() == 3
                        || setting.getPaperSize() == 2
                        || setting.getPaperSize() == 9) {
                    if (isDuplexModel(setting)) {
                        printControlBlock = makeTypeControlBlockByPDLRotateModel(
                                printControlBlock, fileCnt, setting);
                    }
                }
            }
            // The 3-byte deletion at offset 27 must come after the inserts, whose offset 50
            // assumes the full layout: 59 becomes 56 and 62 becomes 59.
            if (setting.hasPDL()) {
                printControlBlock = deletePaperThicknessInTypeControlBlock(printControlBlock);
            }
            // Both lists grow together so index i always pairs page i's file with its control
            // block.
            mOutFileNameList.add(outputFile);
            mPrintControlBlockList.add(printControlBlock);
        }
        // Template for the padding page, using the last page's dimensions and dpi.
        byte[] printControlBlock = makePrintControlBlock(setting,
                outPrintControlBlockW, outPrintControlBlockL, printDpi);
        // An odd page count in duplex leaves the last sheet with a front only, so a blank page is
        // added; count 1 makes its side marker 0x02.
        if (isBHS13Model(setting) && isDuplexModel(setting)) {
            if (fileName.length % 2 == 1) {
                mPrintControlBlockList.add(makeTypeControlBlockByBHS13(
                        printControlBlock, 1));
                // createEmptyFile writes a white JPEG the same size as the last page.
                mOutFileNameList.add(createEmptyFile(outPrintControlBlockW,
                        outPrintControlBlockL));
            }
        }
        // For rotate-disabled type 4 models the padding block is also shortened by the 3-byte
        // deletion.
        if (isDuplexRotateDisablePDLModel(setting)) {
            if (isDuplexModel(setting)) {
                if (fileName.length % 2 == 1) {
                    printControlBlock = makeTypeControlBlockByBHS13(
                            printControlBlock, 1);
                    mPrintControlBlockList
                            .add(deletePaperThicknessInTypeControlBlock(printControlBlock));
                    mOutFileNameList.add(createEmptyFile(
                            outPrintControlBlockW, outPrintControlBlockL));
                }
            }
        }
        // Rotate or laser type 4 models pad with a control block only; the null file makes
        // getPacket send just the end marker for that page.
        if (isPDLRotateModel(setting)) {
            if (isDuplexModel(setting)) {
                if (fileName.length % 2 == 1) {
                    printControlBlock = makeTypeControlBlockByPDLRotateModel(
                            printControlBlock, 1, setting);
                    mPrintControlBlockList
                            .add(deletePaperThicknessInTypeControlBlock(printControlBlock));
                    // A null entry is skipped by getTotalSize and handled in getPacket phase 2.
                    mOutFileNameList.add(null);
                }
            }
        }
        // The size is captured first so appended entries are not copied again: 2 pages with 3
        // copies give 6 entries, and copies of 0 or 1 add nothing. The same File objects are
        // reused, so each temp file is read once per copy.
        int size = mPrintControlBlockList.size();
        for (int i = 1; i < copies; i++) {
            for (int j = 0; j < size; j++) {
                mOutFileNameList.add(mOutFileNameList.get(j));
                mPrintControlBlockList.add(mPrintControlBlockList.get(j));
            }
        }
        // Switches getPacket to PJL framing and stores the header it sends in phase 0.
        if (isPDLLaserModel(setting)) {
            isPDLLaserModel = true;
            preDocumentPDLcode = setPDLPJLCommand(setting);
        }
    }

    /**
     * Used for task 4: rotation models on paper 3, 2 or 9 decode and rotate the image; every other
     * case copies the file unchanged and takes its pixel size.
     */
    @SneakyThrows
    public void startPrintingDirect(final int printTask, final String[] fileName,
                              PrintSettingInfo setting) throws OutOfMemoryException, IOException {
        mCancelFlag = false;
        mPhase = 0;
        int outPrintControlBlockW = 0;
        int outPrintControlBlockL = 0;
        // Read once for the whole job, unlike startPrinting, which rereads it per file.
        int printDpi = setting.getPrintDpiValue();
        int copies = setting.getCopies();
        for (int fileCnt = 0; fileCnt < fileName.length; fileCnt++) {
            String decodeFileName = new String(fileName[fileCnt]);
            File file = new File(decodeFileName);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                throw new IOException("jLpr Error opening print file");
            }
            File outputFile = File.createTempFile("temp",
                    ".jpq", BrFolder.mExternalSpoolFolder);
            byte[] printControlBlock;
            // Same model-and-paper test that startPrinting applies branch by branch, combined into
            // one condition.
            if ((isDuplexRotateDisablePDLModel(setting)
                    || isBHS13Model(setting)
                    || isPDLRotateModel(setting))
                    && (setting.getPaperSize() == 3
                    || setting.getPaperSize() == 2
                    || setting.getPaperSize() == 9)) {
                Bitmap bitmap = ConvertImage.decodeFile(fileName[fileCnt], printTask, setting);
                if (bitmap == null) {
                    throw new IOException();
                }
                try {
                    try {
                        // The type 3 model takes precedence; only if it does not match is the
                        // rotate-disabled type 4 case tried. Rotate or laser type 4 models are not
                        // rotated here.
                        if (isBHS13Model(setting)) {
                            if (isDuplexShortEdgeModel(setting)
                                    && fileCnt % 2 == 1) {
                                bitmap = ConvertImage.rotate(bitmap, 270);
                            } else {
                                bitmap = ConvertImage.rotate(bitmap, 90);
                            }
                        } else if (isDuplexRotateDisablePDLModel(setting)) {
                            if (isDuplexShortEdgeModel(setting)
                                    && fileCnt % 2 == 1) {
                                bitmap = ConvertImage.rotate(bitmap, 180);
                            }
                        }
                        // Recorded after rotation so the control block matches the written file.
                        outPrintControlBlockW = bitmap.getWidth();
                        outPrintControlBlockL = bitmap.getHeight();
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                        fos.flush();
                        fos.close();
                    } catch (OutOfMemoryException e) {
                        // バッファ領域が無い場合、ファイルで回転させる
                        File file2 = File.createTempFile("temp", ".jpq", BrFolder.mExternalSpoolFolder);
                        // The bitmap is written unrotated so it can be rotated file to file.
                        FileOutputStream fos = new FileOutputStream(file2);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                        fos.flush();
                        fos.close();
                        // Here the memory check guards every model in the branch; a non-positive
                        // result rethrows the original exception.
                        if (ConvertImage.isFullOfMemory(ConvertImage.getAvailMemory(mContext),
                                setting.getDrawWidthInch() * printDpi,
                                setting.getDrawHeightInch() * printDpi, 0) <= 0) {
                            throw e;
                        }
                        if (isBHS13Model(setting)) {
                            outputFile = File.createTempFile("temp", ".jpg",
                                    BrFolder.mExternalSpoolFolder);
                            if (isDuplexShortEdgeModel(setting)
                                    && fileCnt % 2 == 1) {
                                ConvertImage.rotateImage(file2.getPath(), bitmap.getWidth(),
                                        bitmap.getHeight(), outputFile.getPath(), 270);
                            } else {
                                // Default 90-degree turn for type 3 fronts and for all
                                // non-short-edge pages.
                                ConvertImage.rotateImage(file2.getPath(), bitmap.getWidth(),
                                        bitmap.getHeight(), outputFile.getPath(), 90);
                            }
                            // 90度回転後のため幅と高さを入れ替える
                            outPrintControlBlockL = bitmap.getWidth();
                            outPrintControlBlockW = bitmap.getHeight();
                        } else if (isDuplexRotateDisablePDLModel(setting)) {
                            if (isDuplexShortEdgeModel(setting)
                                    && fileCnt % 2 == 1) {
                                outputFile = File.createTempFile("temp", ".jpg",
                                        BrFolder.mExternalSpoolFolder);
                                ConvertImage.rotateImage(file2.getPath(), bitmap.getWidth(),
                                        bitmap.getHeight(), outputFile.getPath(), 180);
                            }
                            // A 180-degree turn keeps the original dimensions.
                            outPrintControlBlockW = bitmap.getWidth();
                            outPrintControlBlockL = bitmap.getHeight();
                        }
                    }
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                // Rotate or laser type 4 models get the 6-byte duplex insert; the others in this
                // branch get the 3-byte one.
                printControlBlock = makePrintControlBlock(setting,
                        outPrintControlBlockW, outPrintControlBlockL, printDpi);
                if (isDuplexModel(setting)) {
                    if (isPDLRotateModel(setting)) {
                        printControlBlock = makeTypeControlBlockByPDLRotateModel(
                                printControlBlock, fileCnt, setting);
                    } else {
                        printControlBlock = makeTypeControlBlockByBHS13(
                                printControlBlock, fileCnt);
                    }
                }
            } else {
                // No decoding on this path: only the image size is read, to fill the width and
                // length fields of the control block.
                Point size = ImageUtility.getBitmapSize(file);
                if (size == null) {
                    throw new IOException("jLpr Error opening print file");
                }
                outPrintControlBlockW = size.x;
                outPrintControlBlockL = size.y;
                FileUtility.copyFile(outputFile, file);
                if (!file.exists()) {
                    throw new IOException("jLpr Error opening print file");
                }
                printControlBlock = makePrintControlBlock(setting,
                        outPrintControlBlockW, outPrintControlBlockL, printDpi);
            }
            // As in startPrinting, the deletion runs after any insert so the insert offsets stay
            // valid.
            if (setting.hasPDL()) {
                printControlBlock = deletePaperThicknessInTypeControlBlock(printControlBlock);
            }
            mOutFileNameList.add(outputFile);
            mPrintControlBlockList.add(printControlBlock);
        }
        // From here the padding, copies and PJL steps match startPrinting, using the last page's
        // dimensions.
        byte[] printControlBlock = makePrintControlBlock(setting,
                outPrintControlBlockW, outPrintControlBlockL, printDpi);
        if (isBHS13Model(setting) && isDuplexModel(setting)) {
            if (fileName.length % 2 == 1) {
                mPrintControlBlockList.add(makeTypeControlBlockByBHS13(
                        printControlBlock, 1));
                mOutFileNameList.add(createEmptyFile(outPrintControlBlockW,
                        outPrintControlBlockL));
            }
        }
        if (isDuplexRotateDisablePDLModel(setting)) {
            if (isDuplexModel(setting)) {
                if (fileName.length % 2 == 1) {
                    printControlBlock = makeTypeControlBlockByBHS13(
                            printControlBlock, 1);
                    mPrintControlBlockList
                            .add(deletePaperThicknessInTypeControlBlock(printControlBlock));
                    mOutFileNameList.add(createEmptyFile(
                            outPrintControlBlockW, outPrintControlBlockL));
                }
            }
        }
        if (isPDLRotateModel(setting)) {
            if (isDuplexModel(setting)) {
                if (fileName.length % 2 == 1) {
                    printControlBlock = makeTypeControlBlockByPDLRotateModel(
                            printControlBlock, 1, setting);
                    mPrintControlBlockList
                            .add(deletePaperThicknessInTypeControlBlock(printControlBlock));
                    mOutFileNameList.add(null);
                }
            }
        }
        // Same copy expansion as startPrinting: entries 0..size-1 are appended once per extra
        // copy.
        int size = mPrintControlBlockList.size();
        for (int i = 1; i < copies; i++) {
            for (int j = 0; j < size; j++) {
                mOutFileNameList.add(mOutFileNameList.get(j));
                mPrintControlBlockList.add(mPrintControlBlockList.get(j));
            }
        }
        if (isPDLLaserModel(setting)) {
            isPDLLaserModel = true;
            preDocumentPDLcode = setPDLPJLCommand(setting);
        }
    }

    /**
     * Duplex value 2 is short-edge binding, matching the SHORTEDGE setting in setPDLPJLCommand.
     */
    public static boolean isDuplexShortEdgeModel(PrintSettingInfo setting) {
        if (setting.getDuplex() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Duplex value 1 is long-edge binding.
     */
    public static boolean isDuplexLongEdgeModel(PrintSettingInfo setting) {
        if (setting.getDuplex() == 1) {
            return true;
        }
        return false;
    }

    /**
     * True for either binding; any other duplex value counts as single-sided everywhere in this
     * file.
     */
    public static boolean isDuplexModel(PrintSettingInfo print) {
        if (print.getDuplex() == 2
                || print.getDuplex() == 1) {
            return true;
        }
        return false;
    }

    /**
     * For output type 4 this and isPDLRotateModel are complements, so exactly one of them is true.
     */
    public static boolean isDuplexRotateDisablePDLModel(
            PrintSettingInfo setting) {
        if (setting.getPrinterSpec().getOutputJpegType() == 4
                && setting.isRotate() == false && setting.hasLaser() == false) {
            return true;
        }
        return false;
    }

    /**
     * Output type 3 alone selects the 90/270-degree rotation and the 3-byte side marker.
     */
    public static boolean isBHS13Model(PrintSettingInfo setting) {
        if (setting.getPrinterSpec().getOutputJpegType() == 3) {
            return true;
        }
        return false;
    }

    /**
     * Independent of the rotate checks; it decides only PJL framing, not the block layout.
     */
    public static boolean isPDLLaserModel(PrintSettingInfo setting) {
        if (setting.getPrinterSpec().getOutputJpegType() == 4
                && setting.hasPDLLaser()) {
            return true;
        }
        return false;
    }

    /**
     * True for type 4 when either rotate or laser is set; such models use the 6-byte insert and
     * null padding pages.
     */
    public static boolean isPDLRotateModel(PrintSettingInfo setting) {
        if (setting.getPrinterSpec().getOutputJpegType() == 4
                && (setting.isRotate() == true || setting.hasLaser() == true)) {
            return true;
        }
        return false;
    }

    // コントロールブロックを作成する
    protected byte[] makePrintControlBlock(PrintSettingInfo setting, int width,
                                           int length, int printDpi) {
        // 56-byte template. The first 7 bytes are sent only with the first page, because getPacket
        // skips them for later pages. Bytes 19–22 are always replaced with width and length below.
        byte[] printControlBlock = new byte[] { 0x1B, 0x7C, 0x02, 0x00, 0x0B,
                0x1B, 0x40, 0x1B, 0x7C, 0x02, 0x00, 0x0B, 0x52, 0x02, 0x02, 0x71,
                0x01, 0x01, 0x70, 0x12, 0x34, 0x56, 0x78, 0x49, 0x31, 0x44,
                0x00, 0x4E, 0x04, 0x00, 0x4E, 0x05, 0x00, 0x54, 0x03, 0x73,
                0x01, 0x53, 0x46, 0x00, 0x46, 0x00, 0x46, 0x00, 0x46, 0x00,
                0x68, 0x00, 0x79, 0x00, 0x59, 0x00, 0x00, 0x58, 0x00, 0x00 };
        // Bytes 4 and 11 are kept equal; type 4 also sets byte 26. Unlisted types keep the
        // template value.
        switch (setting.getPrinterSpec().getOutputJpegType()) {
        case 0:
            printControlBlock[4] = (byte) 0x0B;
            printControlBlock[11] = (byte) 0x0B;
            break;
        case 1:
        case 2:
            printControlBlock[4] = (byte) 0x0C;
            printControlBlock[11] = (byte) 0x0C;
            break;
        case 3:
            printControlBlock[4] = (byte) 0x0D;
            printControlBlock[11] = (byte) 0x0D;
            break;
        case 4:
            printControlBlock[4] = (byte) 0xF0;
            printControlBlock[11] = (byte) 0xF0;
            printControlBlock[26] = (byte) 0xF0;
            break;
        }
        // Fills offsets 13, 14 and 32 before the paper, colour and size fields are set.
        makeMediaTypeControlBlock(printControlBlock, setting);
        // Paper code goes to offset 36; sizes 2, 3 and 9 have separate codes for type 3, so paper
        // 3 on type 3 gives 42. Unlisted sizes keep the template value 1.
        switch (setting.getPaperSize()) {
        case 0:
            printControlBlock[36] = (byte) 20;
            break;
        case 1:
            printControlBlock[36] = (byte) 24;
            break;
        case 2:
            printControlBlock[36] = (byte) 0;
            if (setting.getPrinterSpec().getOutputJpegType() == 3) {
                printControlBlock[36] = (byte) 43;
            }
            break;
        case 3:
            printControlBlock[36] = (byte) 1;
            if (setting.getPrinterSpec().getOutputJpegType() == 3) {
                printControlBlock[36] = (byte) 42;
            }
            break;
        case 4:
            printControlBlock[36] = (byte) 2;
            break;
        case 5:
            printControlBlock[36] = (byte) 30;
            break;
        case 6:
            printControlBlock[36] = (byte) 29;
            break;
        case 7:
            printControlBlock[36] = (byte) 31;
            break;
        case 8:
            printControlBlock[36] = (byte) 17;
            break;
        case 9:
            printControlBlock[36] = (byte) 4;
            if (setting.getPrinterSpec().getOutputJpegType() == 3) {
                printControlBlock[36] = (byte) 45;
            }
            break;
        case 10:
            printControlBlock[36] = (byte) 7;
            break;
        case 11:
            printControlBlock[36] = (byte) 8;
            break;
        case 12:
            printControlBlock[36] = (byte) 25;
            break;
        }
        // カラーモード
        if (setting.getColor() == 1) {
            // Colour setting 1 replaces byte 24; otherwise the template value stays.
            printControlBlock[24] = 0x30;
        }
        // PDL models override byte 24 again: 1 gives 0xF0, 0 gives 0xF1, and other values keep
        // what was set above.
        if (setting.hasPDL()) {
            if (setting.getColor() == 1) {
                printControlBlock[24] = (byte) 0xF0;
            } else if (setting.getColor() == 0) {
                printControlBlock[24] = (byte) 0xF1;
            }
        }
        // Offsets 38–45 hold four 2-byte values; the bordered values equal the template, so this
        // branch rewrites the same bytes.
        if (!setting.getBorderless()) {
            printControlBlock[38] = (byte) 0x46;
            printControlBlock[39] = (byte) 0x00;
            printControlBlock[40] = (byte) 0x46;
            printControlBlock[41] = (byte) 0x00;
            printControlBlock[42] = (byte) 0x46;
            printControlBlock[43] = (byte) 0x00;
            printControlBlock[44] = (byte) 0x46;
            printControlBlock[45] = (byte) 0x00;
        } else {
            printControlBlock[38] = (byte) 0xC4;
            printControlBlock[39] = (byte) 0xFF;
            printControlBlock[40] = (byte) 0xC4;
            printControlBlock[41] = (byte) 0xFF;
            printControlBlock[42] = (byte) 0xC4;
            printControlBlock[43] = (byte) 0xFF;
            printControlBlock[44] = (byte) 0xC4;
            printControlBlock[45] = (byte) 0xFF;
        }
        // Little-endian 16-bit fields: width 2481 gives 177 (2481 % 256) at 19 and 9 (2481 / 256)
        // at 20. Values of 65536 or more lose high bits in the byte cast.
        printControlBlock[19] = (byte) (width % 256);
        printControlBlock[20] = (byte) (width / 256);
        printControlBlock[21] = (byte) (length % 256);
        printControlBlock[22] = (byte) (length / 256);
        // Any dpi not listed, such as 2400, falls to 0x00, the same code as 150.
        switch (printDpi) {
        case 150:
            printControlBlock[16] = (byte) JPEG_CMD_RES_150;
            printControlBlock[17] = (byte) JPEG_CMD_RES_150;
            break;
        case 300:
            printControlBlock[16] = (byte) JPEG_CMD_RES_300;
            printControlBlock[17] = (byte) JPEG_CMD_RES_300;
            break;
        case 600:
            printControlBlock[16] = (byte) JPEG_CMD_RES_600;
            printControlBlock[17] = (byte) JPEG_CMD_RES_600;
            break;
        case 1200:
            printControlBlock[16] = (byte) JPEG_CMD_RES_1200;
            printControlBlock[17] = (byte) JPEG_CMD_RES_1200;
            break;
        default:
            printControlBlock[16] = (byte) 0x00;
            printControlBlock[17] = (byte) 0x00;
            break;
        }
        // Byte 47 is a one-byte flag: 1 for slow-dry printing, otherwise 0.
        if (setting.isSlowDryPrint()) {
            printControlBlock[47] = (byte) 0x01;
        } else {
            printControlBlock[47] = (byte) 0x00;
        }
        return printControlBlock;
    }

    /**
     * Builds a white JPEG of the given size for duplex padding. On IOException it prints the trace
     * and returns whatever file was assigned, which is null if createTempFile failed.
     */
    protected File createEmptyFile(int width, int length) throws OutOfMemoryException {
        Bitmap bitmap = null;
        File file = null;
        try {
            // ARGB_8888 uses 4 bytes per pixel, so a 2481 x 3508 page needs about 35 MB, which is
            // why this allocation can throw OutOfMemoryError.
            bitmap = Bitmap.createBitmap(width, length,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        }
        try {
            file = File.createTempFile("temp", ".jpq",
                    BrFolder.mExternalSpoolFolder);
            Canvas canvas = new Canvas(bitmap);
            // A new bitmap starts transparent and JPEG keeps no alpha, so the page is painted
            // white before compressing.
            canvas.drawColor(Color.WHITE);
            FileOutputStream fos = new FileOutputStream(file);
            // A false return from compress is turned into an IOException and handled by the catch
            // below.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                    fos)) {
                throw new IOException();
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Expects the 56-byte block from makePrintControlBlock; the fixed 59-byte result leaves no
     * room for longer input. Example: count 0 gives '2','R',0x01 at 50–52, and input byte 50 moves
     * to 53.
     */
    protected byte[] makeTypeControlBlockByBHS13(byte[] typeControlBlock, int count) {
        // オフセット50に「2 R」と面の番号を挿入し、以降を3バイト後ろにずらす
        byte[] bhs13TypeControlBlock = new byte[59];
        for (int i = 0; i < typeControlBlock.length; i++) {
            // The marker bytes are written in the same iteration before the copy below, which
            // targets i+3, so neither overwrites the other.
            if (i == BHS13_CMD_2) {
                bhs13TypeControlBlock[i] = (byte)BHS13_CMD_2;
            }
            if (i == BHS13_CMD_2 + 1) {
                bhs13TypeControlBlock[i] = (byte)BHS13_CMD_R;
            }
            if (i == BHS13_CMD_2 + 2) {
                // Even page indexes are fronts (0x01) and odd ones backs (0x02), so with multiple
                // files the marker alternates.
                if (count % 2 == 0) {
                    bhs13TypeControlBlock[i] = (byte)0x01;
                } else {
                    bhs13TypeControlBlock[i] = (byte)0x02;
                }
            }
            // From offset 50 on, input bytes shift three places; earlier bytes copy straight
            // across.
            if (i >= BHS13_CMD_2) {
                bhs13TypeControlBlock[i + 3] = typeControlBlock[i];
            } else {
                bhs13TypeControlBlock[i] = typeControlBlock[i];
            }
        }
        return bhs13TypeControlBlock;
    }

    /**
     * Input must be at least 30 bytes long; the result is 3 shorter, so 56 becomes 53, and input
     * byte 30 lands at 27.
     */
    protected byte[] deletePaperThicknessInTypeControlBlock(byte[] typeControlBlock) {
        // オフセット27から3バイトを削除する
        byte[] bhsTypeControlBlock = new byte[typeControlBlock.length - 3];
        for (int i = 0; i < bhsTypeControlBlock.length; i++) {
            if (i >= 27) {
                bhsTypeControlBlock[i] = typeControlBlock[i + 3];
            } else {
                bhsTypeControlBlock[i] = typeControlBlock[i];
            }
        }
        return bhsTypeControlBlock;
    }

    // メディアタイプと出力解像度をコントロールブロックに設定する
    private void makeMediaTypeControlBlock(byte[] printControlBlock,
            PrintSettingInfo setting) {
        // Media 0, 1 and 2 set output resolution codes and media type; other values leave the
        // template bytes. Example: media 1 on type 4 gives 600/600 codes and plain media.
        switch (setting.getMedia()) {
        case 0:
            printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = (byte) JPEG_CMD_RES_1200;
            printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = (byte) JPEG_CMD_RES_2400;
            if (setting.getPrinterSpec().getOutputJpegType() == 0) {
                printControlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = (byte) JPEG_CMD_MEDIA_BP71;
            } else if (setting.getPrinterSpec().getOutputJpegType() == 4) {
                printControlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = (byte) JPEG_CMD_MEDIA_PDL_OTHER_PHOTO_PAPER;
            } else {
                printControlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = (byte) JPEG_CMD_MEDIA_OTHER_PHOTO_PAPER;
            }
            break;
        case 1:
            // Plain paper resolution depends on output type: 1200x1200 for types 1 and 2,
            // 1200x2400 for type 3, and 600x600 for the rest.
            if (setting.getPrinterSpec().getOutputJpegType() == 2
                    || setting.getPrinterSpec().getOutputJpegType() == 1) {
                printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = (byte) JPEG_CMD_RES_1200;
                printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = (byte) JPEG_CMD_RES_1200;
            } else if (setting.getPrinterSpec().getOutputJpegType() == 3) {
                printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = (byte) JPEG_CMD_RES_1200;
                printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = (byte) JPEG_CMD_RES_2400;
            } else {
                printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = (byte) JPEG_CMD_RES_600;
                printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = (byte) JPEG_CMD_RES_600;
            }
            printControlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = (byte) JPEG_CMD_MEDIA_PLAIN;
            break;
        case 2:
            printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = (byte) JPEG_CMD_RES_1200;
            printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = (byte) JPEG_CMD_RES_2400;
            printControlBlock[JPEG_CMD_BLOCK_MEDIA_TYPE] = (byte) JPEG_CMD_MEDIA_INKJET;
            break;
        default:
            break;
        }
        // Runs after the switch, so on PDL models these two bytes are 0xF0 whatever the media.
        if (setting.hasPDL()) {
            printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_X] = (byte) 0xF0;
            printControlBlock[JPEG_CMD_BLOCK_OUTPUT_RES_Y] = (byte) 0xF0;
        }
    }

    /**
     * Only raises the flag; the next getPacket call acts on it and switches to the cancel phases.
     */
    @Override
    public void onCancel() {
        mCancelFlag = true;
    }

    protected String setPDLPJLCommand(PrintSettingInfo setting) {
        String colorMode = "COLOR";
        String duplexPrint = "OFF";
        String mediaType = "REGULAR";
        String paperSize = "A4";
        try {
            // Colour 0 gives COLOR with COLORADAPT=ON; every other value gives GRAYSCALE with
            // COLORADAPT=OFF.
            if (setting.getColor() == 0) {
                colorMode = "COLOR\n@PJL SET COLORADAPT=ON";
            } else {
                colorMode = "GRAYSCALE\n@PJL SET COLORADAPT=OFF";
            }
            if (setting.getDuplex() == 1) {
                duplexPrint = "ON\n@PJL SET BINDING=LONGEDGE";
            } else if (setting.getDuplex() == 2) {
                duplexPrint = "ON\n@PJL SET BINDING=SHORTEDGE";
            } else {
                duplexPrint = "OFF";
            }
            if (setting.getMedia() == 0) {
                mediaType = "GLOSSY";
            } else if (setting.getMedia() == 2) {
                mediaType = "THICK2";
            } else {
                mediaType = "REGULAR";
            }
            // Only paper sizes 3, 2 and 4 are mapped; all others keep the A4 default.
            switch (setting.getPaperSize()) {
            case 3:
                paperSize = "A4";
                break;
            case 2:
                paperSize = "LETTER";
                break;
            case 4:
                paperSize = "LEGAL";
                break;
            }
        } catch (Exception err) {
            Logger.w("brPrintAndScan", err.toString());
        }
        // Starts with the PJL Universal Exit Language sequence, ESC %-12345X, before the first
        // @PJL line.
        String value = "\033%-12345X@PJL\n@PJL JOB\n";
        String value2Format = "@PJL SET RENDERMODE=%s\n@PJL SET MEDIATYPE=%s\n@PJL SET SOURCETRAY=AUTO\n@PJL SET PAPER=%s\n@PJL SET COPIES=1\n@PJL SET ORIENTATION=PORTRAIT\n@PJL SET DUPLEX=%s\n@PJL SET PRINTQUALITY=NORMAL\n@PJL SET FUNCTYPE=IPRINT\n@PJL ENTER LANGUAGE=BRJPC\n";
        // Placeholders are filled in order: render mode, media, paper, duplex.
        value += String.format(value2Format, colorMode, mediaType, paperSize,
                duplexPrint);
        return value;
    }

    /** ドキュメントに追加するPDLのスタートコマンド */
    private final String preDocumentPDLcode1 = "\033%-12345X@PJL\n@PJL JOB\n";

    /**
     * Filled by the start methods for PDL laser models and sent by getPacket phase 0.
     */
    protected String preDocumentPDLcode;

    private final String preDocumentPDLcode2Format = "@PJL SET RENDERMODE=%s\n"
            + "@PJL SET MEDIATYPE=%s\n" + "@PJL SET SOURCETRAY=AUTO\n"
            + "@PJL SET PAPER=%s\n" + "@PJL SET COPIES=1\n"
            + "@PJL SET ORIENTATION=PORTRAIT\n" + "@PJL SET DUPLEX=%s\n"
            + "@PJL SET PRINTQUALITY=NORMAL\n" + "@PJL SET FUNCTYPE=IPRINT\n"
            + "@PJL ENTER LANGUAGE=BRJPC\n";

    /** ドキュメントに追加するPDLのエンドコマンド */
    protected final String postDocumentPDLcode = "\033%-12345X@PJL EOJ\n\033%-12345X";

    /**
     * Set to true only by the start methods; it makes phases 0, 4 and 12 send PJL strings instead
     * of zero blocks.
     */
    protected boolean isPDLLaserModel = false;

    /**
     * Same front/back rule as makeTypeControlBlockByBHS13: even count 0x01, odd count 0x02.
     */
    void setPrintControlBlockNew1(byte[] control, int count, int index) {
        if (count % 2 == 0) {
            control[index] = (byte)0x01;
        } else {
            control[index] = (byte)0x02;
        }
    }

    /**
     * Long edge writes 0x00 and short edge 0x01; for simplex the byte keeps its default 0.
     */
    void setPrintControlBlockNew2(byte[] control, int index,
                                         PrintSettingInfo setting) {
        if (isDuplexLongEdgeModel(setting)) {
            control[index] = 0x00;
        } else if (isDuplexShortEdgeModel(setting)) {
            control[index] = 0x01;
        }
    }

    /**
     * Copies one input byte, shifted six places at or after offset 50, to leave room for the two
     * inserted commands.
     */
    void setPrintControlBlockNew3(byte[] control, byte[] typeControlBlock, int index) {
        if (index >= BHS13_CMD_2) {
            control[index + 6] = typeControlBlock[index];
        } else {
            control[index] = typeControlBlock[index];
        }
    }

    /**
     * Expects the 56-byte block, giving 62 bytes. Offsets 50–55 receive
     * '2','R',side,'2','T',binding. Each marker is written before New3 copies input byte i to i+6,
     * so they never collide.
     */
    protected byte[] makeTypeControlBlockByPDLRotateModel(byte[] typeControlBlock, int count,
                                                                PrintSettingInfo setting) {
        // オフセット50に「2 R」+面の番号と「2 T」+綴じ方向を挿入し、以降を6バイト後ろにずらす
        byte[] pdlTypeControlBlock = new byte[62];
        for (int i = 0; i < typeControlBlock.length; i++) {
            switch (i) {
            case BHS13_CMD_2:
                pdlTypeControlBlock[i] = (byte)BHS13_CMD_2;
                break;
            case BHS13_CMD_2 + 1:
                pdlTypeControlBlock[i] = (byte)BHS13_CMD_R;
                break;
            case BHS13_CMD_2 + 2:
                setPrintControlBlockNew1(pdlTypeControlBlock, count, i);
                break;
            case BHS13_CMD_2 + 3:
                pdlTypeControlBlock[i] = (byte)BHS13_CMD_2;
                break;
            case BHS13_CMD_2 + 4:
                pdlTypeControlBlock[i] = (byte)84;
                break;
            case BHS13_CMD_2 + 5:
                setPrintControlBlockNew2(pdlTypeControlBlock, i, setting);
                break;
            default:
                break;
            }
            setPrintControlBlockNew3(pdlTypeControlBlock, typeControlBlock, i);
        }
        return pdlTypeControlBlock;
    }

    /**
     * Per file it adds the size plus one 4-byte header per 4096-byte chunk and one for the end
     * marker. Example: 10000 bytes gives 2 full chunks, 1 partial and 1 end, so 10000 + 16 =
     * 10016. Each control block adds its full length.
     */
    @Override
    public long getTotalSize() {
        long totalSize = 0;
        for (int i = 0; i < mOutFileNameList.size(); i++) {
            File file = (File) mOutFileNameList.get(i);
            // Null padding pages add only their control block.
            if (file != null) {
                long fileSize = file.length();
                totalSize = totalSize
                        + fileSize
                        + (((fileSize / (mMaxBlockSize))
                        + (fileSize % mMaxBlockSize > 0 ? 1 : 0) + 1) * mBufferG.length);
            }
            totalSize += ((byte[]) mPrintControlBlockList.get(i)).length;
        }
        // 先頭・末尾の0埋めブロック(各4096バイト)とESC @(2バイト)の分
        return totalSize + 8194;
    }

    /**
     * Fills the buffer with the next packet and returns its length; 0 means the sequence is over.
     * The buffer must fit 4100 bytes, the largest control block and the PJL header.
     */
    @Override
    public int getPacket(byte[] buffer) throws IOException {
        int bufferSize = 0;
        // Cancel jumps to phase 10 at any point, even mid-file, and clears the flag so it acts
        // once.
        if (mCancelFlag) {
            mPhase = 10;
            mCancelFlag = false;
        }
        switch (mPhase) {
        case 0:
            // Leading block: the PJL header on PDL laser models, otherwise 4096 zero bytes.
            if (isPDLLaserModel) {
                byte[] preDocumentCode = preDocumentPDLcode.getBytes();
                for (int i = 0; i < preDocumentCode.length; i++) {
                    buffer[i] = preDocumentCode[i];
                }
                bufferSize = preDocumentCode.length;
            } else {
                for (int i = 0; i < mMaxBlockSize; i++) {
                    buffer[i] = 0x00;
                }
                bufferSize = mMaxBlockSize;
            }
            mPhase++;
            break;
        case 1:
            if (mSendFileIndex >= mOutFileNameList.size()) {
                mPhase = 10;
            }
            int count = 0;
            // Pages after the first omit the first 7 control-block bytes, already sent with page
            // 1; a 53-byte block goes out as 46 bytes.
            if (mSendFileIndex > 0) {
                count = 7;
            }
            for (int i = count; i < ((byte[]) mPrintControlBlockList
                    .get(mSendFileIndex)).length; i++) {
                buffer[i - count] = ((byte[]) mPrintControlBlockList
                        .get(mSendFileIndex))[i];
            }
            bufferSize = ((byte[]) mPrintControlBlockList
                    .get(mSendFileIndex)).length
                    - count;
            mPhase++;
            // The stream opened here is read in phase 2; a null entry leaves it null, so the page
            // sends only its end marker.
            File outputFile = (File) mOutFileNameList
                    .get(mSendFileIndex);
            if (outputFile != null) {
                mFileInStream = new FileInputStream(outputFile);
            } else {
                mFileInStream = null;
            }
            break;
        case 10:
            // Header layout is [71, length low, length high, flag]; zero length with flag -1
            // (0xFF) ends a file. Here it closes any page cut off by cancel.
            buffer[0] = 71;
            buffer[2] = 0;
            buffer[1] = 0;
            buffer[3] = -1;
            if (mFileInStream != null) {
                mFileInStream.close();
                mFileInStream = null;
            }
            // After this come ESC @ (11), the trailing block (12), then 0 from phase 13.
            mPhase++;
            bufferSize = 4;
            break;
        // Reads up to 4096 bytes behind a 4-byte header. A 5000-byte file gives 4096 bytes as
        // header 71,0,16,0, then 904 as 71,136,3,0, then the end marker.
        case 2:
            if (mFileInStream != null) {
                int fileSize = mFileInStream.read(buffer, 4,
                        mMaxBlockSize);
                if (fileSize > 0) {
                    buffer[0] = 71;
                    buffer[1] = (byte) (fileSize % 256);
                    buffer[2] = (byte) (fileSize / 256);
                    buffer[3] = 0;
                    bufferSize = fileSize + 4;
                } else {
                    buffer[0] = 71;
                    buffer[2] = 0;
                    buffer[1] = 0;
                    buffer[3] = -1;
                    mFileInStream.close();
                    mFileInStream = null;
                    mSendFileIndex++;
                    // After the last page, ESC @ follows in phase 3; otherwise phase 1 sends the
                    // next page's control block.
                    if (mSendFileIndex == mOutFileNameList.size()) {
                        bufferSize = 4;
                        mPhase++;
                        break;
                    }
                    bufferSize = 4;
                    mPhase = 1;
                }
            } else {
                // A page without a file sends only the end marker, then moves on exactly as at end
                // of file.
                buffer[0] = 71;
                buffer[2] = 0;
                buffer[1] = 0;
                buffer[3] = -1;
                mSendFileIndex++;
                if (mSendFileIndex == mOutFileNameList.size()) {
                    bufferSize = 4;
                    mPhase++;
                    break;
                }
                bufferSize = 4;
                mPhase = 1;
            }
            break;
        // Normal path: ESC @ after the last page, then the trailing block in phase 4.
        case 3:
            buffer[0] = 27;
            buffer[1] = 64;
            bufferSize = 2;
            mPhase++;
            break;
        case 11:
            buffer[0] = 27;
            buffer[1] = 64;
            bufferSize = 2;
            mPhase++;
            break;
        // Trailing block mirrors phase 0: 4096 zero bytes, or the PJL end-of-job string on PDL
        // laser models.
        case 4:
            if (!isPDLLaserModel) {
                for (int i = 0; i < mMaxBlockSize; i++) {
                    buffer[i] = 0x00;
                }
                bufferSize = mMaxBlockSize;
            } else {
                String preDocumentPostPDLcode = postDocumentPDLcode;
                byte[] code = preDocumentPostPDLcode.getBytes();
                for (int i = 0; i < code.length; i++) {
                    buffer[i] = code[i];
                }
                bufferSize = code.length;
            }
            mPhase++;
            break;
        case 12:
            // Cancel path trailer, identical to phase 4, so a cancelled PJL job is still closed
            // with EOJ.
            if (!isPDLLaserModel) {
                for (int i = 0; i < mMaxBlockSize; i++) {
                    buffer[i] = 0x00;
                }
                bufferSize = mMaxBlockSize;
            } else {
                String preDocumentPostPDLcode = postDocumentPDLcode;
                byte[] code = preDocumentPostPDLcode.getBytes();
                for (int i = 0; i < code.length; i++) {
                    buffer[i] = code[i];
                }
                bufferSize = code.length;
            }
            mPhase++;
            break;
        }
        // Phases 5 and 13 match no case, so 0 is returned from then on.
        return bufferSize;
    }

    @Override
    public String getDocumentName() {
        // Always empty; no document name is reported for these jobs.
        return "";
    }
}
