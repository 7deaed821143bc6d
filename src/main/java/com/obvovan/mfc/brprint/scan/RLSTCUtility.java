/*
 * Converts an input image file into a JPEG by sending each decoded row through the native RLSTC
 * line processing and saving the rows it returns. EnterImage must store the input and output files
 * before run() executes. run() decodes the bitmap and packs each row into m_kInImage as ARGB
 * bytes. It calls InitLineProcess to allocate the native parameter block at mlParamAddr, then
 * feeds rows through prcssScanLine and appends each returned row to a temp file. FinishLineProcess
 * releases the block, and the temp file is read back into a new bitmap that is compressed to the
 * output file. imageProcess and lineProcess are separate whole-image paths that use the same
 * wrapper.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvovan.mfc.brprint.BrFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

// 画像処理のクラス
public class RLSTCUtility implements Runnable {
    
    /**
     * Wrapper for the native routines. Every image, area, setting and status object is created as
     * an inner-class instance of it, and every RLSTC call goes through it.
     */
    private RLSTCAPI m_kRLSTCObj = new RLSTCAPI();
    /**
     * In run() this holds a single ARGB row of width*4 bytes that is refilled for each line. Its
     * width and color type also drive RLSTC_Init, imageProcess and lineProcess.
     */
    private RLSTCAPI.RLSTCImg m_kInImage = null;
    /**
     * Passed to RLSTC_DetectST by InitLineProcess and lineProcess, so run() builds it before
     * calling InitLineProcess.
     */
    private RLSTCAPI.RLSTCImg m_kDetImage = null;

    /**
     * Controls whether run() calls prcssScanLine. When it is false, pixelbyte stays null and the
     * loop writes no rows.
     */
    private boolean m_bLineProcess = true;

    /**
     * Set by prcssScanLine when the native line call fails, so run() can stop its write loop.
     */
    private boolean m_bLineFailed = false;

    /**
     * Source image decoded by run(); set by EnterImage.
     */
    private File fImageFile = null;
    /**
     * Destination of the final JPEG written at the end of run().
     */
    private File fOutImageFile = null;
    /**
     * Holds the processed rows in output order, each width*4 bytes, between the two halves of
     * run().
     */
    private File fOutTmpFile = null;
    /**
     * Native parameter block allocated by InitLineProcess and used by prcssScanLine. 0 means it
     * was not allocated. FinishLineProcess frees it.
     */
    private long mlParamAddr = 0;

    /**
     * Appended to the external temp folder path to form fOutTmpFile.
     */
    public static final String mSZTMPSAVEBUFFNAME = "/CropdataSave.brrgb";

    /**
     * Passed to the native detection as its auto flag. Because it is 1, the threshold ternaries in
     * InitLineProcess pick 200.
     */
    private static final long m_bAutoT = 1;

    // スキャンラインの任意ライン画像切り出し
    private byte[] prcssScanLine(RLSTCAPI.RLSTCImg lpSrcImg, RLSTCAPI.RLSTCImg lpDstImg, long lTopLine) {
        // 画像処理結果出力
        RLSTCAPI.RLSTCImg kResImg = m_kRLSTCObj.new RLSTCImg();

        // 処理結果出力画像
        RLSTCAPI.RLSTCImg kDstImg = m_kRLSTCObj.new RLSTCImg();

        // 入力画像の処理領域設定
        RLSTCAPI.RLSTCProcessArea kProcArea = m_kRLSTCObj.new RLSTCProcessArea();

        // 結果領域
        RLSTCAPI.RLSTCProcessArea kResArea = m_kRLSTCObj.new RLSTCProcessArea();

        // 処理種類
        RLSTCAPI.RLSTCProcessStatus kProcStatus = m_kRLSTCObj.new RLSTCProcessStatus();

        // 処理領域の設定
        kProcArea.m_lLeft = 0;
        // The area covers exactly one row, from lTopLine to lTopLine+1, across the full width. For
        // example, width 1000 gives left 0 and right 999.
        kProcArea.m_lTop = lTopLine;
        kProcArea.m_lRight = lpSrcImg.m_lWidth - 1;
        kProcArea.m_lBottom = lTopLine + 1;
        kProcArea.m_lWidth = lpSrcImg.m_lWidth;
        kProcArea.m_lHeight = 1;

        // 処理画像設定
        kResImg.m_lWidth = lpSrcImg.m_lWidth;
        kResImg.m_lHeight = 1;
        kResImg.m_lColorType = lpSrcImg.m_lColorType;
        kResImg.m_lColorOrder = lpSrcImg.m_lColorOrder;
        kResImg.m_lDelta = lpSrcImg.m_lDelta;
        // kResImg gets a private copy of the row, so the native call still sees this row after
        // lpSrcImg is filled with white below. If run() supplies no new row, the next call
        // therefore processes a white line.
        kResImg.m_pucData = new byte[lpSrcImg.m_pucData.length];

        // ライン画像を入力画像へ設定
        System.arraycopy(lpSrcImg.m_pucData, 0, kResImg.m_pucData, 0,
                lpSrcImg.m_pucData.length);

        // 入力画像を白で初期化
        Arrays.fill(lpSrcImg.m_pucData, (byte) 0xFF);

        // 出力画像へ設定
        kDstImg.m_lWidth = lpDstImg.m_lWidth;
        kDstImg.m_lHeight = 1;
        kDstImg.m_lColorType = lpDstImg.m_lColorType;
        kDstImg.m_lColorOrder = lpDstImg.m_lColorOrder;
        kDstImg.m_lDelta = lpDstImg.m_lDelta;
        // kDstImg shares lpDstImg's buffer, so the array returned is lpDstImg.m_pucData itself.
        // The next call overwrites it, so the caller must use it first, as run() does by writing
        // it immediately.
        kDstImg.m_pucData = lpDstImg.m_pucData;

        // 処理領域エリアを白で埋める
        Arrays.fill(kDstImg.m_pucData, (byte) 0xFF);

        // 処理領域切り出し
        if (m_kRLSTCObj.RLSTC_GetSTCLines(mlParamAddr, kResImg, kDstImg, lpSrcImg, kProcArea, kResArea, kProcStatus) != 1) {
            // Any status other than 1 from the native call gives null and marks the line process
            // as failed.
            m_bLineFailed = true;
            return null;
        }

        // 原稿無しの場合
        if (kProcStatus.m_lStatus == 1) {
            // Status 1 returns null without setting m_bLineFailed. run() then writes nothing for
            // this call and keeps looping until enough rows have come out.
            return null;
        }

        // The row the native call wrote into the shared destination buffer.
        return kDstImg.m_pucData;
    }

    // スキャンライン処理
    private int processScanline(long mlParamAddr, RLSTCAPI.RLSTCImg lpSrcImg, RLSTCAPI.RLSTCImg lpDstImg) {

        // 画像処理結果出力
        RLSTCAPI.RLSTCImg kResImg = m_kRLSTCObj.new RLSTCImg();

        // 処理結果出力画像
        RLSTCAPI.RLSTCImg kDstImg = m_kRLSTCObj.new RLSTCImg();

        // 入力画像の処理領域設定
        RLSTCAPI.RLSTCProcessArea kProcArea = m_kRLSTCObj.new RLSTCProcessArea();

        // 結果領域
        RLSTCAPI.RLSTCProcessArea kResArea = m_kRLSTCObj.new RLSTCProcessArea();

        // 処理種類
        RLSTCAPI.RLSTCProcessStatus kProcStatus = m_kRLSTCObj.new RLSTCProcessStatus();

        // Row strides in bytes. Source row r starts at r*iSrcRowDelta, so lpSrcImg.m_pucData must
        // hold height*delta bytes.
        int iSrcRowDelta = (int) lpSrcImg.m_lDelta;
        int iDstRowDelta = (int) lpDstImg.m_lDelta;

        // 処理画像設定
        kResImg.m_lWidth = lpSrcImg.m_lWidth;
        kResImg.m_lHeight = 1;
        kResImg.m_lColorType = lpSrcImg.m_lColorType;
        kResImg.m_lColorOrder = lpSrcImg.m_lColorOrder;
        kResImg.m_lDelta = lpSrcImg.m_lDelta;
        // One-row scratch buffers, reused on every pass of the loop.
        kResImg.m_pucData = new byte[iSrcRowDelta];

        // 出力画像へ設定
        kDstImg.m_lWidth = lpDstImg.m_lWidth;
        kDstImg.m_lHeight = 1;
        kDstImg.m_lColorType = lpDstImg.m_lColorType;
        kDstImg.m_lColorOrder = lpDstImg.m_lColorOrder;
        kDstImg.m_lDelta = lpDstImg.m_lDelta;
        kDstImg.m_pucData = new byte[iDstRowDelta];

        // 処理領域切り出し（最終行は処理完了まで繰り返す）
        int nCurrentRow = 0;
        // Leaves only on a native result other than 1 or on status 4.
        while (true) {
            // 処理領域の設定
            kProcArea.m_lLeft = 0;
            kProcArea.m_lTop = nCurrentRow;
            kProcArea.m_lRight = kProcArea.m_lLeft + lpSrcImg.m_lWidth - 1;
            int nNextRow = nCurrentRow + 1;
            kProcArea.m_lBottom = nNextRow;
            kProcArea.m_lWidth = lpSrcImg.m_lWidth;
            kProcArea.m_lHeight = 1;

            // ライン画像を入力画像へ設定
            for (int col = 0; col < iSrcRowDelta; col++) {
                // Copies source row nCurrentRow into the one-row input image.
                kResImg.m_pucData[col] = lpSrcImg.m_pucData[nCurrentRow * iSrcRowDelta + col];
            }

            // 処理領域エリアを白で埋める
            for (int col = 0; col < iDstRowDelta; col++) {
                // Clears the output row to white before each native call.
                kDstImg.m_pucData[col] = (byte) 0xFF;
            }

            // スキャンライン割り出し
            int iRet = m_kRLSTCObj.RLSTC_GetSTCLines(mlParamAddr, kResImg,
                    kDstImg, lpSrcImg, kProcArea, kResArea, kProcStatus);
            // A failing native code is returned unchanged; lineProcess then ends and frees its
            // parameter block.
            if (iRet != 1) {
                return iRet;
            }

            // 原稿あり
            if (kProcStatus.m_lStatus == 2) {
                // 出力画像へ設定
                for (int col = 0; col < iDstRowDelta; col++) {
                    // A status 2 row is stored at the row index the native call reports in
                    // kResArea.m_lTop, not at nCurrentRow.
                    lpDstImg.m_pucData[(int) kResArea.m_lTop * iDstRowDelta
                            + col] = kDstImg.m_pucData[col];
                }
            }

            // Clamps to the last row so that it is fed again until status 4 arrives. For example,
            // with height 3 the rows fed are 0, 1, 2, 2, 2 and so on.
            if (nNextRow == (int) lpSrcImg.m_lHeight) {
                nNextRow = (int) lpSrcImg.m_lHeight - 1;
            }
            if (kProcStatus.m_lStatus == 4) {
                // 処理完了
                return 1;
            }
            nCurrentRow = nNextRow;
        }
    }

    // 入出力画像の設定
    public void EnterImage(File _InImagePath, File _OutImagePath) {
        // Only the references are stored. Nothing is read until run().
        fImageFile = _InImagePath;
        fOutImageFile = _OutImagePath;
    }

    // ライン処理完了
    public int FinishLineProcess() {
        // 処理終了処理
        int nStatus = m_kRLSTCObj.RLSTC_End(mlParamAddr);

        // パラメータ領域の解放
        m_kRLSTCObj.freeMemory(mlParamAddr);

        // Returns the RLSTC_End status. The parameter block is freed whatever that status is.
        return nStatus;
    }

    // ライン処理用初期化処理
    public int InitLineProcess() {
        // 初期化パラメータ
        RLSTCAPI.RLSTCInitSetting kInitSetting = m_kRLSTCObj.new RLSTCInitSetting();
        RLSTCAPI.RLSTCDetectThreshold kDetThreshold = m_kRLSTCObj.new RLSTCDetectThreshold();

        // 設定
        kInitSetting.m_lDetectHaltTime = 1000;
        kInitSetting.m_lCallbackTime = 5000;

        // パラメータ領域の確保
        mlParamAddr = m_kRLSTCObj.allocMemory(m_kRLSTCObj.RLSTC_GetParamSize());
        // The block size comes from RLSTC_GetParamSize. A 0 address means the allocation failed,
        // and 0 is returned without any native init.
        if (mlParamAddr == 0) {
            return 0;
        }

        // 処理パラメータの設定
        int iStatus = m_kRLSTCObj.RLSTC_Init(mlParamAddr, m_kInImage.m_lWidth, m_kInImage.m_lColorType, kInitSetting);
        // Init failed, so only the memory is freed. RLSTC_End is not called.
        if (iStatus != 1) {
            // パラメータ領域の解放
            m_kRLSTCObj.freeMemory(mlParamAddr);

            return iStatus;
        }

        // With m_bAutoT equal to 1, each of the three first-pass thresholds becomes 200.
        kDetThreshold.m_l1stTB = m_bAutoT == 1 ? 200 : 100;
        kDetThreshold.m_l1stTG = m_bAutoT == 1 ? 200 : 100;
        kDetThreshold.m_l1stTR = m_bAutoT == 1 ? 200 : 100;
        // On a detection failure, the block is ended and freed here and the failing status is
        // returned. run() then skips the line loop and FinishLineProcess because the result is not
        // 1.
        iStatus = m_kRLSTCObj.RLSTC_DetectST(mlParamAddr, m_kDetImage, m_bAutoT, kDetThreshold);
        if (iStatus != 1) {
            // 処理終了処理
            m_kRLSTCObj.RLSTC_End(mlParamAddr);

            // パラメータ領域の解放
            m_kRLSTCObj.freeMemory(mlParamAddr);
        }

        kDetThreshold.m_l1stTB = m_bAutoT == 1 ? 200 : 100;
        kDetThreshold.m_l1stTG = m_bAutoT == 1 ? 200 : 100;
        kDetThreshold.m_l1stTR = m_bAutoT == 1 ? 200 : 100;

        return iStatus;
    }

    // 画像全体でのマージン除去処理
    public int imageProcess() {
        RLSTCAPI.RLSTCImg kDstImg = m_kRLSTCObj.new RLSTCImg();
        RLSTCAPI.RLSTCInitSetting kInitSetting = m_kRLSTCObj.new RLSTCInitSetting();
        RLSTCAPI.RLSTCDetectThreshold kDetThreshold = m_kRLSTCObj.new RLSTCDetectThreshold();

        // 設定
        kInitSetting.m_lDetectHaltTime = 1000;
        kInitSetting.m_lCallbackTime = 5000;

        // The destination copies the input geometry and stride.
        kDstImg.m_lWidth = m_kInImage.m_lWidth;
        kDstImg.m_lHeight = m_kInImage.m_lHeight;
        kDstImg.m_lColorType = m_kInImage.m_lColorType;
        kDstImg.m_lColorOrder = m_kInImage.m_lColorOrder;
        kDstImg.m_lDelta = m_kInImage.m_lDelta;

        try {
            // The buffer holds the whole image. For example, delta 4000 times height 1400 gives
            // 5,600,000 bytes.
            kDstImg.m_pucData = new byte[(int) (kDstImg.m_lDelta * kDstImg.m_lHeight)];
        } catch (OutOfMemoryError | Exception e) {
            // 0 signals that the destination could not be allocated.
            return 0;
        }

        // Processes the whole image in one native call that takes the init settings, auto flag and
        // thresholds directly. No parameter block is allocated on this path.
        return m_kRLSTCObj.RLSTC_GetSTCImage(m_kInImage, kDstImg, kInitSetting, m_bAutoT, kDetThreshold);

    }

    // ライン割り出し処理
    public int lineProcess() {
        RLSTCAPI.RLSTCInitSetting kInitSetting = m_kRLSTCObj.new RLSTCInitSetting();
        RLSTCAPI.RLSTCDetectThreshold kDetThreshold = m_kRLSTCObj.new RLSTCDetectThreshold();

        // 設定
        kInitSetting.m_lDetectHaltTime = 1000;
        kInitSetting.m_lCallbackTime = 5000;

        // This local shadows the field, so lineProcess owns its own block and leaves the one set
        // by InitLineProcess untouched.
        long mlParamAddr = m_kRLSTCObj.allocMemory(m_kRLSTCObj.RLSTC_GetParamSize());
        if (mlParamAddr == 0) {
            return 0;
        }

        int iRet = m_kRLSTCObj.RLSTC_Init(mlParamAddr, m_kInImage.m_lWidth, m_kInImage.m_lColorType, kInitSetting);
        if (iRet != 1) {
            // パラメータ領域の解放
            m_kRLSTCObj.freeMemory(mlParamAddr);

            // Init failed, so the block is freed without RLSTC_End, as in InitLineProcess.
            return iRet;
        }
        // Both branches give 100, so here the thresholds are 100 whatever m_bAutoT is.
        kDetThreshold.m_l1stTB = m_bAutoT == 1 ? 100 : 100;
        kDetThreshold.m_l1stTG = m_bAutoT == 1 ? 100 : 100;
        kDetThreshold.m_l1stTR = m_bAutoT == 1 ? 100 : 100;

        // Every failure exit after a successful init calls RLSTC_End and then freeMemory, in that
        // order.
        iRet = m_kRLSTCObj.RLSTC_DetectST(mlParamAddr, m_kDetImage, m_bAutoT, kDetThreshold);
        if (iRet != 1) {
            // 処理終了処理
            m_kRLSTCObj.RLSTC_End(mlParamAddr);

            // パラメータ領域の解放
            m_kRLSTCObj.freeMemory(mlParamAddr);

            return iRet;
        }

        // 処理結果出力画像
        RLSTCAPI.RLSTCImg kDstImg = m_kRLSTCObj.new RLSTCImg();
        kDstImg.m_lWidth = m_kInImage.m_lWidth;
        kDstImg.m_lHeight = m_kInImage.m_lHeight;
        kDstImg.m_lColorType = m_kInImage.m_lColorType;
        kDstImg.m_lColorOrder = m_kInImage.m_lColorOrder;
        kDstImg.m_lDelta = m_kInImage.m_lDelta;

        try {
            // The full-image output buffer that processScanline fills row by row. Allocation
            // failure ends and frees the block and returns 0.
            kDstImg.m_pucData = new byte[(int) (kDstImg.m_lDelta * kDstImg.m_lHeight)];
        } catch (OutOfMemoryError | Exception e) {
            // 処理終了処理
            m_kRLSTCObj.RLSTC_End(mlParamAddr);

            // パラメータ領域の解放
            m_kRLSTCObj.freeMemory(mlParamAddr);

            return 0;
        }

        // 出力画像を用意
        RLSTCAPI.RLSTCImg lpDstImg = kDstImg;
        // processScanline reads m_kInImage as a full image of height*delta bytes.
        iRet = processScanline(mlParamAddr, m_kInImage, lpDstImg);
        if (iRet != 1) {
            // 処理終了処理
            m_kRLSTCObj.RLSTC_End(mlParamAddr);

            // パラメータ領域の解放
            m_kRLSTCObj.freeMemory(mlParamAddr);

            return iRet;
        }

        // On success, the RLSTC_End status becomes the result.
        iRet = m_kRLSTCObj.RLSTC_End(mlParamAddr);

        // パラメータ領域の解放
        m_kRLSTCObj.freeMemory(mlParamAddr);
        return iRet;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;
        int width = 0;
        int height = 0;
        FileOutputStream fos = null;
        int[] pixels = null;
        int iret = 1;
        // A fresh input image descriptor is created for every run.
        m_kInImage = m_kRLSTCObj.new RLSTCImg();
        File mDir = new File(BrFolder.mExternalTempFolder.getPath());
        // Creates the temp folder if it is absent, so that the temp file can be created in it.
        mDir.mkdirs(); // Make directory

        fOutTmpFile = new File( BrFolder.mExternalTempFolder.getPath() + mSZTMPSAVEBUFFNAME);

        if (fOutTmpFile != null) {
            if (!fOutTmpFile.exists()) {
                try {
                    fOutTmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // An existing temp file is deleted and recreated, so it holds only this run's
                // rows.
                fOutTmpFile.delete();
                try {
                    fOutTmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // If opening fails, fos stays null and the whole processing block below is
                // skipped.
                fos = new FileOutputStream(((File) fOutTmpFile).getPath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fos = null;
            }
        }

        // Requires both an input file from EnterImage and an open temp stream.
        if (fImageFile != null && fos != null) {
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            // A null result means the file could not be decoded; width and height then stay 0 and
            // the second phase is skipped.
            bitmap = BitmapFactory.decodeFile(fImageFile.getPath());
            if (bitmap != null) {
                height = bitmap.getHeight();
                width = bitmap.getWidth();
                // One row of ARGB ints, reused for every line in both phases.
                pixels = new int[width];

                m_kInImage.m_lWidth = width;
                m_kInImage.m_lHeight = height;
                // Four bytes per pixel, so width 1000 gives a 4000-byte row.
                m_kInImage.m_lDelta = width * 4L;
                m_kInImage.m_lColorType = 2;
                m_kInImage.m_lColorOrder = 0;
                m_kInImage.m_pucData = new byte[(int) m_kInImage.m_lDelta];

                // 出力画像を用意
                RLSTCAPI.RLSTCImg lpDstImg = m_kRLSTCObj.new RLSTCImg();
                lpDstImg.m_lWidth = m_kInImage.m_lWidth;
                lpDstImg.m_lHeight = m_kInImage.m_lHeight;
                lpDstImg.m_lDelta = m_kInImage.m_lDelta;
                lpDstImg.m_lColorType = m_kInImage.m_lColorType;
                lpDstImg.m_lColorOrder = m_kInImage.m_lColorOrder;
                // This one-row output buffer is what prcssScanLine fills and returns.
                lpDstImg.m_pucData = new byte[(int) m_kInImage.m_lDelta];

                m_kDetImage = m_kRLSTCObj.new RLSTCImg();
                // Geometry of the detection image handed to RLSTC_DetectST in InitLineProcess.
                m_kDetImage.m_lWidth = 100;
                m_kDetImage.m_lHeight = 100;
                m_kDetImage.m_lDelta = 400;
                m_kDetImage.m_lColorType = m_kInImage.m_lColorType;
                m_kDetImage.m_lColorOrder = 0;
                m_kDetImage.m_pucData = new byte[(int) m_kDetImage.m_lDelta];

                // Any result other than 1 skips the line loop and FinishLineProcess. It also
                // leaves iret not 1, so no JPEG is written.
                iret = InitLineProcess();
                if (iret == 1) {
                    int ntip = 0;
                    byte[] pixelbyte = null;
                    int nWritten = 0;
                    // Cleared before the loop so that only a failure in this run stops it.
                    m_bLineFailed = false;
                    // Repeat until all lines have been written
                    do {
                        //Check ntip < height
                        if (ntip < height) {
                            // get pixel for a line
                            bitmap.getPixels(pixels, 0, width, 0, ntip, width, 1);
                            // Unpacks each int into A, R, G, B bytes. For example, pixel
                            // 0xFF102030 becomes FF 10 20 30.
                            for (int i = 0; i < m_kInImage.m_pucData.length; i++) {
                                int pi = i / 4;
                                if (pi >= pixels.length) {
                                    break;
                                }
                                int pci = i % 4;
                                // Set ARGB bytes
                                if (pci == 0)
                                    m_kInImage.m_pucData[i] = (byte) ((pixels[pi] >> 24) & 0xFF);
                                else if (pci == 1)
                                    m_kInImage.m_pucData[i] = (byte) ((pixels[pi] >> 16) & 0xFF);
                                else if (pci == 2)
                                    m_kInImage.m_pucData[i] = (byte) ((pixels[pi] >> 8) & 0xFF);
                                else
                                    m_kInImage.m_pucData[i] = (byte) (pixels[pi] & 0xFF);
                            }
                        }

                        // 切り出しライン処理
                        if (m_bLineProcess) {
                            // ntip advances on every call. Once it reaches height, no new row is
                            // copied, so the input stays the white fill prcssScanLine left and
                            // white lines are fed until the written count catches up.
                            pixelbyte = prcssScanLine(m_kInImage, lpDstImg, ntip++);
                            if (m_bLineFailed) {
                                // A native failure marks the run as failed. The loop still falls
                                // through to FinishLineProcess.
                                iret = 0;
                                break;
                            }
                        }

                        // ライン順で切り出し
                        if (pixelbyte != null) {
                            // Save it to temp file
                            try {
                                // Only non-null rows are counted, so the loop ends after exactly
                                // height written rows; a write failure ends the loop.
                                fos.write(pixelbyte);
                                nWritten++;
                            } catch (IOException e) {
                                e.printStackTrace();
                                iret = 0;
                                break;
                            }
                        }
                    } while (nWritten < height);
                    // Runs after a normal end or a break, releasing the parameter block. Its
                    // status is not checked.
                    FinishLineProcess();

                }

                bitmap.recycle();
            }
            try {
                // Closing the stream puts every written row in the temp file before it is read
                // back below.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The second phase runs only when line processing succeeded and the image had a size.
        if (iret == 1 && width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

            if (bitmap != null) {
                FileInputStream fin = null;
                try {
                    // Reopens the temp file to rebuild the image one row at a time.
                    fin = new FileInputStream(((File) fOutTmpFile).getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fin = null;
                }

                // Convert to bitmap and save
                if (fin != null) {
                    int ntip = 0;
                    // Each read takes one row of width*4 bytes, matching what the first phase
                    // wrote.
                    byte[] pixelbyte = new byte[(int) (width * 4)];
                    do {
                        // Zeroing is needed because the bytes are OR-ed into the ints below.
                        Arrays.fill(pixels, 0);
                        try {
                            fin.read(pixelbyte);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < pixelbyte.length; i++) {
                            int pi = i / 4;
                            if (pi >= pixels.length) {
                                break;
                            }
                            // The masks undo sign extension of Java bytes. For example, byte 0x80
                            // << 8 is 0xFFFF8000, and & 0x0000FF00 leaves 0x00008000. Bytes FF 10
                            // 20 30 rebuild 0xFF102030.
                            int pci = i % 4;
                            // Set ARGB value
                            if (pci == 0)
                                pixels[pi] |= (pixelbyte[i] << 24) & 0xFF000000;
                            else if (pci == 1)
                                pixels[pi] |= (pixelbyte[i] << 16) & 0x00FF0000;
                            else if (pci == 2)
                                pixels[pi] |= (pixelbyte[i] << 8) & 0x0000FF00;
                            else
                                pixels[pi] |= (pixelbyte[i]) & 0x000000FF;
                        }

                        // Stores the rebuilt row at row ntip, for height rows in total.
                        bitmap.setPixels(pixels, 0, width, 0, ntip++, width, 1);
                    } while (ntip < height);

                    // Do compress for the bitmap
                    try {
                        // Opens the destination given to EnterImage.
                        fos = new FileOutputStream(fOutImageFile.getPath());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Compresses the rebuilt bitmap as a JPEG at quality 100, then flushes and
                    // closes both streams.
                    if (fos != null) {
                        // Save and close the stream

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        try {
                            fos.flush();
                            fos.close();
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Frees the rebuilt bitmap's pixel memory whether or not the JPEG was written.
                bitmap.recycle();
            }
        }
    }
}
