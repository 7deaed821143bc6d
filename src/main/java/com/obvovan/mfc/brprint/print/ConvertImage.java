package com.obvovan.mfc.brprint.print;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.ImageUtility;
import com.obvovan.mfc.brprint.generic.OutOfMemoryException;
import com.obvovan.mfc.brprint.generic.ProgressCallback;
import com.obvovan.mfc.brprint.webprint.CustomWebView;
import com.obvovan.mfc.brprint.webprint.WebPrintSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class ConvertImage {
    
    /**
     * Handshake flag between a web-view render loop and the Handler's thread: the loop sends
     * DRAW_BITMAP_MESSAGE, sleeps in 500 ms steps until setIsDrawBitmap(true) is called, then
     * clears the flag before the next strip.
     */
    private boolean isDrawBitmap = false;
    /**
     * Zero-based page chosen for a partial render; -1 means every page. The email and web builders
     * read it through getPrintPage and set it back to -1 on their normal return path, so each
     * partial request must be set again.
     */
    private static int printpage = -1;
    /**
     * Zero-based page indexes for a partial web render; each entry is read as an Integer and
     * becomes one group of input files and one output page. setPrintPageList swaps in the caller's
     * list or, for null, clears the current one.
     */
    private static List pageList = new ArrayList();
    
    /**
     * Inputs to isFullOfMemory (bytes per pixel, a fixed extra allowance in MB, the bytes-to-MB
     * divisor) and the divisor that turns the web strip count into tempCount.
     */
    private static final int CHANNEL = 3;
    private static final int LEFT_MEMORY = 32;
    private static final int INT_1024 = 1024;
    private static final int AVERAGE = 2;
    
    /**
     * Header, margin and gap lengths for the web layouts, multiplied by PageWidth and divided by
     * paper width in inches times 300; e.g. on 8 inch paper drawn 1200 px wide, MARGINSIZE becomes
     * 27 / 2400 * 1200 = 13.5 px.
     */
    private static final float SUBJECT = 71.0F;
    private static final float BLANKHEIGHT1IN1 = 107.0F;
    private static final float SIZE = 55.0F;
    private static final float MIDDLE = 18.0F;
    private static final float MARGINSIZE = 27.0F;
    private static final float BLANKHEIGHT2IN1 = 160.0F;
    
    /**
     * The same lengths for the email layout, taken as a share of 720 of the page width; on a page
     * 1440 px wide MARGINSIZE_MAIL becomes 30 / 720 * 1440 = 60 px.
     */
    private static final float SUBJECT_MAIL = 26.0F;
    private static final float BLANKHEIGHT1IN1_MAIL = 10.0F;
    private static final float SIZE_MAIL = 12.0F;
    private static final float MIDDLE_MAIL = 3.0F;
    private static final float MARGINSIZE_MAIL = 30.0F;
    private static final float BLANKHEIGHT2IN1_MAIL = 10.0F;
    
    /**
     * Value sent to progress listeners once a conversion has finished.
     */
    public static final int progress_all = 100;
    /**
     * Angles handed to rotate; the page builders pair LFET_ROTATE with RIGHT_ROTATE to turn a page
     * before saving and turn it back afterwards.
     */
    public static final int LFET_ROTATE = 90;
    public static final int HALF_ROTATE = 180;
    public static final int RIGHT_ROTATE = 270;
    public static final int ROTATE = 360;
    /**
     * Header text: the email builder draws tittle on its first page, the web builders draw tittle
     * or, when it is empty, url, and getStartHeight drops the title band when both are empty
     * strings.
     */
    public static String url = "";
    public static String tittle = "";

    /**
     * Page count of the last full web render (printpage == -1); partial renders leave it
     * unchanged. Read through getTotalPageCount_1in1.
     */
    private static int totalPageCount_1in1;
    /**
     * One entry per saved page of a full email or Java web render: the index of the input file the
     * page ended in, stored as a string and parsed with Integer.valueOf when a single page is
     * later re-rendered. setSliceList also appends here.
     */
    private static List printPathList = new ArrayList();
    /**
     * Filled by setPreviewFilePath while nativeMakePreviewFile runs; ImageFileToPageImageFileByWeb
     * clears it before the call and reads the page files from it afterwards.
     */
    private static List mPathList = new ArrayList();
    /**
     * Filled by set2in1PreviewFilePath while create2in1Image runs and cleared just before that
     * call in create2in1ImageFile.
     */
    private static List m2in1PathList = new ArrayList();
    /**
     * Row of that input file at which the next page starts, kept index for index in step with
     * printPathList.
     */
    private static List pathStartHList = new ArrayList();
    private static List mPageImagePathList = new ArrayList();
    /**
     * Canvas prepared by a web-view PictureToImageFile loop for the current strip, with its matrix
     * already set; getCanvas hands it to the Handler's thread, which draws the web view into it.
     */
    private Canvas mCanvas;
    private static int baseBitmapId;
    
    /**
     * Pause in milliseconds after System.gc() before an allocation that ran out of memory is tried
     * again.
     */
    public static final int mn_SLEEP_TIME_UNDER_OOM = 2000;
    /**
     * Message.what sent to the caller's Handler to ask for a web-view draw into getCanvas().
     */
    public static final int DRAW_BITMAP_MESSAGE = 101;
    
    private static String _PREVIEW_ = "_preview_";
    private static String JPQ = ".jpq";
    private static int tempCount = 0;
    
    /**
     * Layout read by every page builder: 0 draws a single column across the page, 1 places inputs
     * at half width in the left half and then the right half of each sheet.
     */
    public static int printSetting_Layout;
    public static final int INT_10 = 10;
    public static final int INT_7 = 7;
    
    /**
     * Set through setContext and read only by debugOut for its memory report; while null the
     * report is skipped.
     */
    private static Context sContext = null;
    
    static {
        // Runs at class initialisation; every native method below needs this library, and if it
        // cannot be loaded the class fails to initialise.
        System.loadLibrary("image_dealwith_jni");
    }

    @SneakyThrows
    public static String[] ImageFileToPageImageFile(String[] InputFilenames, Bitmap.CompressFormat Format, int Quality,
            int PageWidth, double PageHeight, boolean CropLastPage, File OutDir, ProgressChange progress) {
        // A null listener is replaced by a fresh ProgressChange so the progress calls below need
        // no null checks.
        if (progress == null) {
            progress = new ProgressChange();
        }
        // Prepare variables.
        ArrayList<String> OutList = new ArrayList<>();
        // Height of the current page still left, measured in input pixels.
        float InPageRemainH = 0;
        // First unread row of the current input; starts above 0 when the previous page ended
        // inside this input or skipped residue rows into it.
        int InCurrentH = 0;
        // First free row on the page being filled.
        float OutCurrentH = 0;
        // Index into InputFilenames of the input being drawn.
        int NowLoad = 0;

        Bitmap InBitmap = null;
        // A single page bitmap is reused for every full page: a new Canvas paints it white before
        // drawing, and it is written out before being drawn over again.
        Bitmap outbitmap = createBitmap(PageWidth, (int) Math.floor(PageHeight));
        Canvas mCanvas = null;

        // Rendering InputFiles into PageImageFiles.
        while (true) {

            // Create Paint
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            if (InBitmap == null) {
                try {
                    // Decoding is lazy: a new input is read only after the previous one is used up
                    // and its reference set to null.
                    InBitmap = BitmapFactory.decodeFile(InputFilenames[NowLoad]);
                } catch (OutOfMemoryError e) {
                    throw new OutOfMemoryException();
                }
            }

            // Create Page Canvas
            if (mCanvas == null) {
                mCanvas = new Canvas(outbitmap);
                mCanvas.drawColor(Color.WHITE);
                // Adds one page height measured in input rows, PageHeight * inputWidth /
                // pageWidth; e.g. a 1000 px wide input on a 500 px wide, 700 px high page owes
                // 1400 rows. It is added only when a page starts, so any fraction left from
                // earlier pages carries over.
                InPageRemainH = (float) (InPageRemainH + PageHeight * InBitmap.getWidth() / outbitmap.getWidth());
            }

            // Bitmap Manipulation
            int InBitmapHeight = InBitmap.getHeight() - InCurrentH;
            // Rows left in the input, scaled to the page width; if they overflow the free space
            // they are cut to it and converted back to input rows, rounding down. E.g. 3000 rows
            // left of a 1000 px input on an empty 500 x 700 page: 1500 > 700, so the 700 output
            // rows take floor(1000 * 700 / 500) = 1400 input rows.
            float ResizeHeight = (float) InBitmapHeight * outbitmap.getWidth() / InBitmap.getWidth();
            if (OutCurrentH + ResizeHeight > outbitmap.getHeight()) {
                ResizeHeight = outbitmap.getHeight() - OutCurrentH;
                InBitmapHeight = (int) Math.floor(InBitmap.getWidth() * ResizeHeight / outbitmap.getWidth());
            }
            Rect srcrect = new Rect();
            RectF dstrectf = new RectF();
            int InNextH = InCurrentH + InBitmapHeight;
            srcrect.set(0, InCurrentH, InBitmap.getWidth(), InNextH);
            float OutNextH = ResizeHeight + OutCurrentH;
            dstrectf.set(0, OutCurrentH, outbitmap.getWidth(), OutNextH);
            // The source band is stretched into the destination band with bitmap filtering enabled
            // on the Paint.
            mCanvas.drawBitmap(InBitmap, srcrect, dstrectf, paint);
            // After the page fills, what remains here is the rounding residue between the rows
            // owed and the rows drawn.
            InPageRemainH -= (float) InBitmapHeight;

            // Page full: write it out and start the next page at the top.
            if (OutNextH >= outbitmap.getHeight()) {
                // Save PageImage to device.
                File tmpOut = File.createTempFile("tempPage", ".ti", OutDir);
                FileOutputStream out = new FileOutputStream(tmpOut);
                // A failed compress aborts the conversion with IOException; pages already written
                // stay in OutDir.
                if (!outbitmap.compress(Format, Quality, out)) {
                    throw new IOException();
                }
                out.flush();
                out.close();
                OutList.add(tmpOut.getPath());
                // Skip the input rows left over from rounding.
                int skipH = (int) Math.floor(InPageRemainH);
                // Whole residue rows are skipped in the input so page starts follow the
                // accumulated page height rather than drifting with each rounded cut; the
                // fractional part stays in InPageRemainH.
                InNextH += skipH;
                InPageRemainH -= (float) skipH;
                OutCurrentH = 0;
                // Setting Canvas to null, for reNew Page Canvas
                mCanvas = null;
            } else {
                OutCurrentH = OutNextH;
            }

            // Input used up: any rows past its end, which come from the skipped residue, become
            // the start row of the next input.
            if (InNextH >= InBitmap.getHeight()) {
                InCurrentH = InNextH - InBitmap.getHeight();
                // Reclaim and Next setup
                InBitmap.recycle();
                NowLoad++;          //load next InputFile
                if (NowLoad >= InputFilenames.length) {
                    // mCanvas is non-null only for a page that was started but not saved, so a
                    // page that ended exactly with the last input is not written twice.
                    if (mCanvas != null) {
                        Bitmap LastBitmap;
                        // With CropLastPage false the partly filled last page is copied down to
                        // the OutCurrentH rows actually drawn; with true the full-height page is
                        // written with its white remainder.
                        if (!CropLastPage) {
                            LastBitmap = Bitmap.createBitmap(outbitmap, 0, 0, outbitmap.getWidth(), (int) OutCurrentH);
                            outbitmap.recycle();
                        } else {
                            LastBitmap = outbitmap;
                        }
                        File tmpOut = File.createTempFile("tempPage", ".ti", OutDir);
                        FileOutputStream out = new FileOutputStream(tmpOut);
                        if (!LastBitmap.compress(Format, Quality, out)) {
                            throw new IOException();
                        }
                        out.flush();
                        out.close();
                        OutList.add(tmpOut.getPath());
                    }
                    String[] OutFilenames = new String[OutList.size()];
                    for (int i = 0; i < OutList.size(); i++) {
                        OutFilenames[i] = OutList.get(i);
                    }
                    progress.onProgressChanged(progress_all);
                    return OutFilenames;
                }
                // Forces the next pass to decode the following input.
                InBitmap = null;
            } else {
                InCurrentH = InNextH;
            }
            // Reported after every draw step, so the value repeats while one input spans several
            // pages; with 4 inputs and NowLoad at 2 it is (2 + 1) * 100 / 4 = 75.
            progress.onProgressChanged((int) ((NowLoad + 1) * 100.0 / InputFilenames.length));
        }
    }

    /**
     * Same slicing as ImageFileToPageImageFile, but inside side margins and between a header band
     * and a footer band sized from the *_MAIL constants, with the title and its rule on the first
     * page, a page number near the bottom and two-per-sheet placement when printSetting_Layout is
     * not 0. When getPrintPage() is not -1 it re-renders only that page from the slice positions
     * recorded by an earlier full run and returns a one-element array; it sets printpage back to
     * -1 before its normal return.
     */
    @SneakyThrows
    public static String[] ImageFileToPageImageFileByEmail(String[] InputFilenames, Bitmap.CompressFormat Format,
            int Quality, int PageWidth, double PageHeight, boolean CropLastPage, File OutDir, ProgressChange progress,
            PrintSettingInfo printSetting) {
        // Narrowed to the files of the chosen page in partial mode.
        String[] LoadFilenames = InputFilenames;
        if (progress == null) {
            progress = new ProgressChange();
        }
        // Prepare variables.
        ArrayList<String> OutList = new ArrayList<>();
        Bitmap outbitmap = createBitmap(PageWidth, (int) Math.floor(PageHeight));

        float pageWidthF = PageWidth;
        // Mail lengths are shares of 720 of the page width; on a 1440 px page the title band is 26
        // / 720 * 1440 = 52 px and each margin 60 px.
        float marginLeft = MARGINSIZE_MAIL / 720.0F * pageWidthF;
        float titleSize = SUBJECT_MAIL / 720.0F * pageWidthF;
        float middle = MIDDLE_MAIL / 720.0F * pageWidthF;
        float blanceHeight = BLANKHEIGHT1IN1_MAIL / 720.0F * pageWidthF;
        float textSize = SIZE_MAIL / 720.0F * pageWidthF;

        float OutCurrentH;
        float OutBottomH;
        // Both layouts start below the title band plus one blank gap and stop above a footer band
        // of title height plus the middle gap.
        if (ConvertImage.printSetting_Layout == 0) {
            OutCurrentH = titleSize + blanceHeight;
            OutBottomH = (float) (PageHeight - titleSize - middle);
        } else {
            OutBottomH = (float) (PageHeight - titleSize - middle);
            OutCurrentH = titleSize + blanceHeight;
        }
        // Width an input is scaled to in the single-column layout; the two-per-sheet layout halves
        // the scaled height, so each input fills half this width.
        float drawWidth = outbitmap.getWidth() - marginLeft * 2.0F;
        int printPage = getPrintPage();
        int InCurrentH;
        int pageNumber;
        boolean titleB = true;
        int NowLoad = 0;
        Bitmap InBitmap = null;
        Canvas mCanvas = null;
        // Partial mode: page k starts in the file recorded at entry k - 1, at row pathStartHList[k
        // - 1], and only files up to the one page k ended in are loaded. E.g. printPathList [0, 2,
        // 3] and page 1 load files 0 to 2 (2 - 0 + 1 = 3), and drawing starts below the blank gap
        // only, with no title band.
        if (printPage != -1) {
            int fileStartN;
            if (printPage > 0) {
                InCurrentH = Integer.valueOf((String) pathStartHList.get(printPage - 1));
                fileStartN = Integer.valueOf((String) printPathList.get(printPage - 1));
                OutCurrentH = blanceHeight;
            } else {
                fileStartN = 0;
                InCurrentH = 0;
            }
            int filePageCount;
            if (printPage < printPathList.size()) {
                filePageCount = Integer.valueOf((String) printPathList.get(printPage)) - fileStartN + 1;
            } else {
                filePageCount = InputFilenames.length - fileStartN;
            }
            LoadFilenames = new String[filePageCount];
            for (int i = 0; i < filePageCount; i++) {
                LoadFilenames[i] = InputFilenames[fileStartN + i];
            }
            // Printed page numbers are one-based.
            pageNumber = printPage + 1;
        } else {
            // A full run starts a fresh record of page boundaries for later partial renders.
            printPathList.clear();
            pathStartHList.clear();
            pageNumber = 1;
            InCurrentH = 0;
        }
        // In 2in1 layout: false while drawing the left half, true for the right half.
        boolean secondPageB = false;
        // Rendering InputFiles into PageImageFiles.
        while (true) {

            // Create Paint
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            if (InBitmap == null) {
                try {
                    InBitmap = BitmapFactory.decodeFile(LoadFilenames[NowLoad]);
                } catch (OutOfMemoryError e) {
                    throw new OutOfMemoryException();
                }
            }

            // Create Page Canvas
            if (mCanvas == null) {
                mCanvas = new Canvas(outbitmap);
                mCanvas.drawColor(Color.WHITE);
            }
            int InBitmapHeight = InBitmap.getHeight() - InCurrentH;

            // Bitmap Manipulation
            float ResizeHeight;
            // In two-per-sheet layout each input is drawn at half width, so its scaled height is
            // halved too.
            if (ConvertImage.printSetting_Layout == 0) {
                ResizeHeight = InBitmapHeight * drawWidth / InBitmap.getWidth();
            } else {
                ResizeHeight = InBitmapHeight * drawWidth / InBitmap.getWidth() / 2.0F;
            }
            // Cut to the space above the footer band; the matching input rows are rounded down, as
            // in the plain slicer.
            if (OutCurrentH + ResizeHeight > OutBottomH) {
                ResizeHeight = OutBottomH - OutCurrentH;
                float srcHeight;
                if (ConvertImage.printSetting_Layout == 0) {
                    srcHeight = InBitmap.getWidth() * ResizeHeight / drawWidth;
                } else {
                    srcHeight = InBitmap.getWidth() * ResizeHeight / drawWidth * 2.0F;
                }
                InBitmapHeight = (int) Math.floor(srcHeight);
            }
            Rect srcrect = new Rect();
            RectF dstrectf = new RectF();
            if (ConvertImage.printSetting_Layout == 0) {
                srcrect.set(0, InCurrentH, InBitmap.getWidth(), InCurrentH + InBitmapHeight);
                dstrectf.set(marginLeft, OutCurrentH, outbitmap.getWidth() - marginLeft, OutCurrentH + ResizeHeight);
            } else {
                // The right half spans x = (W + margin) / 2 to W - margin / 2 and the left half
                // margin to W / 2 - margin, where W is the page width.
                if (secondPageB) {
                    srcrect.set(0, InCurrentH, InBitmap.getWidth(), InCurrentH + InBitmapHeight);
                    dstrectf.set((outbitmap.getWidth() + marginLeft) / 2.0F, OutCurrentH,
                            outbitmap.getWidth() - marginLeft / 2.0F, OutCurrentH + ResizeHeight);
                } else {
                    srcrect.set(0, InCurrentH, InBitmap.getWidth(), InCurrentH + InBitmapHeight);
                    dstrectf.set(marginLeft, OutCurrentH, outbitmap.getWidth() / 2 - marginLeft,
                            OutCurrentH + ResizeHeight);
                }
            }
            //Draw Input bitmap to SinglePageCanvas output(pageimage)
            mCanvas.drawBitmap(InBitmap, srcrect, dstrectf, paint);
            // Draw title, line and page number
            Paint paintline = new Paint();
            paintline.setTextSize(textSize);
            paintline.setStrokeWidth(1);
            Paint paintsub = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
            paintsub.setTextSize(textSize);
            // Y of the rule under the title: title band, middle gap and half the blank gap.
            float p = titleSize + middle + blanceHeight / 2.0F;
            // The title and its rule go on page 1 only, and titleB stops a second draw when page 1
            // takes several passes.
            if ((pageNumber == 1) && titleB) {
                float titleLeft = marginLeft / 2.0F;
                mCanvas.drawText(ConvertImage.tittle, titleLeft, titleSize, paintsub);
                if (ConvertImage.printSetting_Layout == 0) {
                    mCanvas.drawLine(titleLeft, p, pageWidthF - titleLeft, p, paintline);
                } else {
                    mCanvas.drawLine(titleLeft, p, (pageWidthF - marginLeft) / 2.0F, p, paintline);
                }
                titleB = false;
            }
            // The number is drawn on every pass over a page at the same spot, so repeats overdraw
            // it; in two-per-sheet layout it is drawn only while the left half is filled.
            if (ConvertImage.printSetting_Layout == 0 || !secondPageB) {
                mCanvas.drawText("" + pageNumber, outbitmap.getWidth() / 2, (float) PageHeight - middle, paintline);
            }
            InCurrentH += InBitmapHeight;
            OutCurrentH += ResizeHeight;

            // Page full: in two-per-sheet layout the first fill moves drawing to the top of the
            // right half of the same sheet, and only the second fill saves the sheet.
            if (OutCurrentH >= OutBottomH) {
                if (!secondPageB && ConvertImage.printSetting_Layout == 1) {
                    // Continue on the right half of the same sheet.
                    if (pageNumber == 1) {
                        OutCurrentH = textSize + blanceHeight;
                    } else {
                        OutCurrentH = blanceHeight;
                    }
                    secondPageB = true;
                } else {
                    // For models accepted by PrintJPEGAdapter.isBHS13Model with paper size 3, 2 or
                    // 9, the page is turned before saving: RIGHT_ROTATE on even pages of a duplex
                    // short-edge model, LFET_ROTATE otherwise.
                    if (printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                            && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                            || printSetting.getPaperSize() == 9)) {
                        if (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && (pageNumber % 2 == 0)) {
                            outbitmap = rotate(outbitmap, RIGHT_ROTATE);
                        } else {
                            outbitmap = rotate(outbitmap, LFET_ROTATE);
                        }
                    }
                    File tmpOut = File.createTempFile("tempPage", ".ti", OutDir);
                    FileOutputStream out = new FileOutputStream(tmpOut);
                    if (!outbitmap.compress(Format, Quality, out)) {
                        throw new IOException();
                    }
                    out.flush();
                    out.close();
                    OutList.add(tmpOut.getPath());
                    // Only a full run records where each page ended: the current input index and
                    // the next row to read in it.
                    if (printPage == -1) {
                        printPathList.add(Integer.toString(NowLoad));
                        pathStartHList.add(Integer.toString(InCurrentH));
                    }
                    // Rotate back for the next page.
                    if (printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                            && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                            || printSetting.getPaperSize() == 9)) {
                        if (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && (pageNumber % 2 == 0)) {
                            outbitmap = rotate(outbitmap, LFET_ROTATE);
                        } else {
                            outbitmap = rotate(outbitmap, RIGHT_ROTATE);
                        }
                    }
                    // mCanvas is cleared so the next pass wraps the current outbitmap in a new
                    // Canvas and paints it white; rotate may have recycled the bitmap the old
                    // canvas drew on.
                    pageNumber++;
                    OutCurrentH = blanceHeight;
                    mCanvas = null;// output full
                    secondPageB = false;
                }
            }

            // Input used up: rows past its end become the next input's start row.
            if (InCurrentH >= InBitmap.getHeight()) {
                InCurrentH -= InBitmap.getHeight();
                // Reclaim and Next setup
                InBitmap.recycle();
                NowLoad++;          //load next InputFile
                if (NowLoad >= LoadFilenames.length) {
                    // A started but unsaved last page is cropped when CropLastPage is false,
                    // turned like the full pages, then saved.
                    if (mCanvas != null) {
                        if (!CropLastPage) {
                            Bitmap LastBitmap = Bitmap.createBitmap(outbitmap, 0, 0, outbitmap.getWidth(),
                                    (int) OutCurrentH);
                            outbitmap.recycle();
                            outbitmap = LastBitmap;
                        }
                        if (printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                                || printSetting.getPaperSize() == 9)) {
                            if (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && (pageNumber % 2 == 0)) {
                                outbitmap = rotate(outbitmap, RIGHT_ROTATE);
                            } else {
                                outbitmap = rotate(outbitmap, LFET_ROTATE);
                            }
                        }
                        File tmpOut = File.createTempFile("tempPage", ".ti", OutDir);
                        FileOutputStream out = new FileOutputStream(tmpOut);
                        if (!outbitmap.compress(Format, Quality, out)) {
                            throw new IOException();
                        }
                        out.flush();
                        out.close();
                        OutList.add(tmpOut.getPath());
                    }
                    String[] OutFilenames = new String[OutList.size()];
                    for (int i = 0; i < OutList.size(); i++) {
                        OutFilenames[i] = OutList.get(i);
                    }
                    // Partial mode returns only the first page written, which is the chosen one.
                    if (printPage != -1) {
                        OutFilenames = new String[]{OutFilenames[0]};
                    }
                    progress.onProgressChanged(progress_all);

                    ConvertImage.setPrintPage(-1);
                    return OutFilenames;
                }
                InBitmap = null;
            }
            // Reported after every draw step, based on the share of LoadFilenames reached.
            progress.onProgressChanged((int) ((NowLoad + 1) * 100.0 / LoadFilenames.length));
        }
    }
    
    /**
     * Java page builder for web content, used when WebPrintSetting.DPI is 150: slices the inputs
     * into pages inside margins with header and footer rules, page numbers and extra lines when
     * isEnableES and printSetting.hasES() are both true, writes each page as a temp file (.jpg
     * when hasES(), .ti otherwise), then passes the list through create2in1ImageFile. In partial
     * mode each pageList entry becomes its own group of files starting at its recorded slice, and
     * one output per group is kept. printSetting is dereferenced at once, so it must not be null.
     */
    @SneakyThrows
    public static String[] ImageFileToPageImageFileByWeb_150(String[] InputFilenames, Bitmap.CompressFormat Format,
            int Quality, int PageWidth, double PageHeight, boolean CropLastPage, File OutDir, boolean isEnableES,
            PrintSettingInfo printSetting, boolean mNoPrintFlg) {
        String[] LoadFilenames = InputFilenames;
        // Prepare variables.
        ArrayList<String> OutList = new ArrayList<>();
        Bitmap outbitmap = createBitmap(PageWidth, (int) Math.floor(PageHeight));
        // Paper width at 300 px per inch; the layout constants are scaled by PageWidth over this
        // value.
        float w_width = (float) (printSetting.getPaperWidthInch() * 300.0);
        float pageWidthF = PageWidth;
        float marginLeft = MARGINSIZE / w_width * pageWidthF;
        float titleSize = SUBJECT / w_width * pageWidthF;
        float middle = MIDDLE / w_width * pageWidthF;
        float blanceHeight2 = BLANKHEIGHT2IN1 / w_width * pageWidthF;
        float blanceHeight = BLANKHEIGHT1IN1 / w_width * pageWidthF;
        float textSize = SIZE / w_width * pageWidthF;
        // Top of the body on the first page: title band plus the layout's blank gap, minus the
        // title band when tittle and url are both empty (see getStartHeight).
        float headerHeight = ConvertImage.printSetting_Layout == 0 ? titleSize + blanceHeight
                : titleSize + blanceHeight2;
        float OutBottomH = (float) (PageHeight - titleSize - middle);
        float OutCurrentH = getStartHeight(headerHeight, titleSize);
        float drawWidth = outbitmap.getWidth() - marginLeft * 2.0F;
        int printPage = getPrintPage();
        int size = pageList.size();
        List<String[]> fileGroups = new ArrayList<>();
        int[] startHList;
        int[] pageNumbers;
        float[] startHeightList;
        // Builds one file group per requested page: group i starts at the file and row recorded
        // for page pageNumbers[i] and runs through the file that page ended in, or to the last
        // input for the final page; groups after page 0 start below the blank gap only.
        if (printPage != -1) {
            pageNumbers = new int[pageList.size()];
            startHList = new int[size];
            startHeightList = new float[size];
            startHeightList[0] = OutCurrentH;
            startHList[0] = 0;
            for (int i = 0; i < size; i++) {
                pageNumbers[i] = (Integer) pageList.get(i);
                int page = pageNumbers[i];
                int fileStartN;
                if (page > 0) {
                    startHList[i] = Integer.valueOf((String) pathStartHList.get(page - 1));
                    fileStartN = Integer.valueOf((String) printPathList.get(page - 1));
                    if (ConvertImage.printSetting_Layout == 0) {
                        startHeightList[i] = blanceHeight;
                    } else {
                        startHeightList[i] = blanceHeight2;
                    }
                } else {
                    fileStartN = 0;
                }
                String[] groupFilenames = new String[page >= printPathList.size()
                        ? InputFilenames.length - fileStartN
                        : Integer.valueOf((String) printPathList.get(page)) - fileStartN + 1];
                for (int j = 0; j < groupFilenames.length; j++) {
                    groupFilenames[j] = InputFilenames[fileStartN + j];
                }
                fileGroups.add(groupFilenames);
            }
        } else {
            // A full run renders all inputs as one group and clears the slice record it is about
            // to refill.
            fileGroups.add(InputFilenames);
            printPathList.clear();
            pathStartHList.clear();
            startHeightList = null;
            pageNumbers = null;
            startHList = null;
        }
        Canvas mCanvas = null;
        int groupIndex = 0;
        // Page number drawn on the page.
        int pageNumber = 1;
        // true while drawing the left half in 2in1 layout.
        boolean AllocateB_2in1 = true;
        int InCurrentH = 0;
        // printPageNumber carries the printed page number between passes in partial mode;
        // titleDrawn keeps the header from being drawn twice.
        int printPageNumber = 0;
        boolean titleDrawn = false;
        // Rendering InputFiles into PageImageFiles.
        while (groupIndex < fileGroups.size()) {
            int NowLoad;
            Bitmap InBitmap;
            // Each group restarts at its own recorded row and height on a fresh canvas, so every
            // requested page becomes a separate output.
            if (printPage != -1) {
                printPageNumber = pageNumbers[groupIndex] + 1;
                LoadFilenames = fileGroups.get(groupIndex);
                OutCurrentH = startHeightList[groupIndex];
                InCurrentH = startHList[groupIndex];
                InBitmap = null;
                mCanvas = null;
                NowLoad = 0;
            } else {
                InBitmap = null;
                NowLoad = 0;
            }
            while (true) {
                // Sequential number of the output sheet.
                int sheetNumber;
                // sheetNumber counts saved sheets for the duplex even/odd choice; in partial mode
                // pageNumber is switched to the requested page's printed number for drawing and
                // set back from sheetNumber at the end of the pass.
                if (printPage == -1) {
                    sheetNumber = pageNumber;
                } else {
                    sheetNumber = pageNumber;
                    pageNumber = printPageNumber;
                }

                // Create Paint
                Paint paint = new Paint();
                paint.setFilterBitmap(true);

                if (InBitmap == null) {
                    try {
                        InBitmap = BitmapFactory.decodeFile(LoadFilenames[NowLoad]);
                    } catch (OutOfMemoryError e) {
                        throw new OutOfMemoryException();
                    }
                }
                // In partial mode the header, rules and number are drawn only while the page being
                // filled is the requested one; the pageNumbers lookup is skipped in full mode.
                boolean isTargetPage = printPage == -1 || pageNumber == pageNumbers[groupIndex] + 1;

                // Create Page Canvas
                if (mCanvas == null) {
                    mCanvas = new Canvas(outbitmap);
                    mCanvas.drawColor(Color.WHITE);
                }
                int InBitmapHeight = InBitmap.getHeight() - InCurrentH;
                // Bitmap Manipulation
                float ResizeHeight;
                if (ConvertImage.printSetting_Layout == 0) {
                    ResizeHeight = InBitmapHeight * drawWidth / InBitmap.getWidth();
                } else {
                    ResizeHeight = InBitmapHeight * drawWidth / InBitmap.getWidth() / 2.0F;
                }
                // create new page when outbitmap is full.
                if (OutCurrentH + ResizeHeight > OutBottomH) {
                    // Cut to the space above the footer band and round the matching input rows
                    // down.
                    ResizeHeight = OutBottomH - OutCurrentH;
                    double srcHeight;
                    if (ConvertImage.printSetting_Layout == 0) {
                        srcHeight = InBitmap.getWidth() * ResizeHeight / drawWidth;
                    } else {
                        srcHeight = InBitmap.getWidth() * ResizeHeight / drawWidth * 2.0F;
                    }
                    InBitmapHeight = (int) Math.floor(srcHeight);
                }
                Rect srcrect = new Rect();
                RectF dstrectf = new RectF();
                if (ConvertImage.printSetting_Layout == 0) {
                    srcrect.set(0, InCurrentH, InBitmap.getWidth(), InCurrentH + InBitmapHeight);
                    dstrectf.set(marginLeft, OutCurrentH, outbitmap.getWidth() - marginLeft,
                            OutCurrentH + ResizeHeight);
                } else {
                    // Left half spans x = 0 to W / 2 - margin, right half (W + margin) / 2 to W -
                    // margin / 2.
                    if (AllocateB_2in1) {
                        srcrect.set(0, InCurrentH, InBitmap.getWidth(), InCurrentH + InBitmapHeight);
                        dstrectf.set(0f, OutCurrentH, outbitmap.getWidth() / 2 - marginLeft,
                                OutCurrentH + ResizeHeight);
                    } else {
                        srcrect.set(0, InCurrentH, InBitmap.getWidth(), InCurrentH + InBitmapHeight);
                        dstrectf.set((outbitmap.getWidth() + marginLeft) / 2.0F, OutCurrentH,
                                outbitmap.getWidth() - marginLeft / 2.0F, OutCurrentH + ResizeHeight);
                    }
                }
                //Draw Input bitmap to SinglePageCanvas output(pageimage)
                mCanvas.drawBitmap(InBitmap, srcrect, dstrectf, paint);

                // Draw line
                Paint paintline = new Paint();
                paintline.setTextSize(textSize);
                paintline.setStrokeWidth(1);
                Paint paintsub = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
                paintsub.setTextSize(textSize);
                // Header, footer rule and page number are drawn only for the left half in
                // two-per-sheet layout, and only on the requested page in partial mode.
                if ((ConvertImage.printSetting_Layout == 0 || AllocateB_2in1) && isTargetPage) {
                    // The title, or the url when the title is empty, is drawn once, on page 1,
                    // when either is non-empty.
                    if (pageNumber == 1 && (!"".equals(ConvertImage.tittle) || !"".equals(url)) && !titleDrawn) {
                        String titleText;
                        if (ConvertImage.tittle != null && !"".equals(ConvertImage.tittle)) {
                            titleText = ConvertImage.tittle;
                            float canvasWidth = mCanvas.getWidth();
                            float measureText = paintsub.measureText(ConvertImage.tittle);
                            if (measureText > canvasWidth) {
                                // Find the longest prefix that fits, then end it with "..."
                                float guessCount = ConvertImage.tittle.length() / (measureText / canvasWidth);
                                boolean found = false;
                                int fitCount = 0;
                                do {
                                    int count = (int) guessCount;
                                    float measured = paintsub.measureText(ConvertImage.tittle, 0, count);
                                    if (paintsub.measureText(ConvertImage.tittle, 0, count + 1) <= canvasWidth) {
                                        guessCount += 1.0F;
                                    } else if (measured <= canvasWidth) {
                                        fitCount = count;
                                        found = true;
                                    } else {
                                        guessCount -= 1.0F;
                                    }
                                } while (!found);
                                // Keeps fitCount - 3 characters and puts three dots in place of
                                // the rest.
                                titleText = ConvertImage.tittle.substring(0, fitCount - 3) + "...";
                            }
                        } else {
                            titleText = url;
                        }
                        mCanvas.drawText(titleText, 0.0F, titleSize, paintsub);
                        // Draw line between header and body
                        float pline = titleSize + middle;
                        mCanvas.drawLine(0, pline, pageWidthF, pline, paintline);
                        // A second rule one pixel lower doubles the header line when ES is enabled
                        // and supported.
                        if (isEnableES && printSetting.hasES()) {
                            float pline2 = (int) (pline + 1.0F);
                            mCanvas.drawLine(0, pline2, pageWidthF, pline2, paintline);
                        }
                        titleDrawn = true;
                    }
                    //STAMP line
                    if (isEnableES && printSetting.hasES()) {
                        // Rule one pixel above the footer rule at PageHeight - titleSize,
                        // truncated to a whole pixel.
                        float stampLine = (int) (PageHeight - titleSize - 1.0);
                        mCanvas.drawLine(0, stampLine, pageWidthF, stampLine, paintline);
                    }
                    mCanvas.drawText("" + pageNumber, outbitmap.getWidth() / 2, (float) PageHeight - middle,
                            paintline);
                    float footerLine = (float) (PageHeight - titleSize);
                    mCanvas.drawLine(0, footerLine, pageWidthF, footerLine, paintline);
                }
                InCurrentH += InBitmapHeight;
                OutCurrentH += ResizeHeight;
                //is full
                if (OutCurrentH >= OutBottomH) {
                    // First fill of the left half moves to the right half; on sheet 1 the right
                    // half also leaves room for the title band unless tittle and url are both
                    // empty.
                    if (AllocateB_2in1 && ConvertImage.printSetting_Layout == 1) {
                        // Continue on the right half of the same sheet.
                        if (sheetNumber == 1) {
                            OutCurrentH = getStartHeight(titleSize + blanceHeight2, titleSize);
                        } else {
                            OutCurrentH = blanceHeight2;
                        }
                        printPageNumber = pageNumber;
                        AllocateB_2in1 = false;
                    } else {
                        File tmpOut;
                        // ES-capable settings get a .jpg name, others .ti; the bytes come from
                        // Format either way.
                        if (printSetting.hasES()) {
                            tmpOut = File.createTempFile("tempPage", ".jpg", OutDir);
                        } else {
                            tmpOut = File.createTempFile("tempPage", ".ti", OutDir);
                        }
                        // Only a full run records the slice where this page ended.
                        if (printPage == -1) {
                            printPathList.add(Integer.toString(NowLoad));
                            pathStartHList.add(Integer.toString(InCurrentH));
                        }

                        // Quarter turn before saving for isBHS13Model models on paper 3, 2 or 9 in
                        // layout 0 when mNoPrintFlg is false: RIGHT_ROTATE on even sheets of a
                        // duplex short-edge model, LFET_ROTATE otherwise.
                        if (!mNoPrintFlg && printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                                || printSetting.getPaperSize() == 9) && printSetting.getLayout() == 0) {
                            if (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && (sheetNumber % 2 == 0)) {
                                outbitmap = rotate(outbitmap, RIGHT_ROTATE);
                            } else {
                                outbitmap = rotate(outbitmap, LFET_ROTATE);
                            }
                        }
                        // Models accepted by isDuplexRotateDisablePDLModel on the same papers and
                        // layout, with short-edge duplex, get a half turn on even sheets, after
                        // any quarter turn above.
                        if (!mNoPrintFlg && printSetting != null
                                && PrintJPEGAdapter.isDuplexRotateDisablePDLModel(printSetting)
                                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                                || printSetting.getPaperSize() == 9) && printSetting.getLayout() == 0
                                && PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && sheetNumber % 2 == 0) {
                            outbitmap = rotate(outbitmap, HALF_ROTATE);
                        }

                        FileOutputStream out = new FileOutputStream(tmpOut);
                        if (!outbitmap.compress(Format, Quality, out)) {
                            throw new IOException();
                        }
                        out.flush();
                        out.close();
                        OutList.add(tmpOut.getPath());

                        // Rotate back for the next page.
                        if (!mNoPrintFlg && printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                                || printSetting.getPaperSize() == 9) && printSetting.getLayout() == 0) {
                            // Each turn is undone in reverse so the next sheet is drawn upright;
                            // every rotate call may swap outbitmap for a new bitmap.
                            if (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && (sheetNumber % 2 == 0)) {
                                outbitmap = rotate(outbitmap, LFET_ROTATE);
                            } else {
                                outbitmap = rotate(outbitmap, RIGHT_ROTATE);
                            }
                        }
                        if (!mNoPrintFlg && printSetting != null
                                && PrintJPEGAdapter.isDuplexRotateDisablePDLModel(printSetting)
                                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                                || printSetting.getPaperSize() == 9) && printSetting.getLayout() == 0
                                && PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && sheetNumber % 2 == 0) {
                            outbitmap = rotate(outbitmap, HALF_ROTATE);
                        }

                        // output full Increase count
                        sheetNumber++;
                        // In partial mode the printed number moves on to the next requested page.
                        if (printPage != -1) {
                            int nextGroup = groupIndex + 1;
                            if (nextGroup < size) {
                                pageNumber = pageNumbers[nextGroup] + 1;
                            }
                        }
                        // Following sheets start below the blank gap only, with no title band.
                        OutCurrentH = ConvertImage.printSetting_Layout == 0 ? blanceHeight : blanceHeight2;
                        mCanvas = null;
                        printPageNumber = pageNumber;
                        AllocateB_2in1 = true;
                    }
                } else {
                    printPageNumber = pageNumber;
                }
                if (InCurrentH >= InBitmap.getHeight()) {
                    InCurrentH -= InBitmap.getHeight();
                    // Reclaim and Next setup
                    InBitmap.recycle();
                    NowLoad++;          //load next InputFile
                    // The end of a group's files ends the group; a full run has a single group, so
                    // its partly filled page is saved after the loop.
                    if (NowLoad >= LoadFilenames.length) {
                        groupIndex++;
                        pageNumber = sheetNumber;
                        break;
                    }
                    InBitmap = null;
                }
                pageNumber = sheetNumber;
            }
        }

        // A started but unsaved page is cropped when CropLastPage is false, turned like the full
        // sheets using pageNumber for the even/odd test, and saved.
        if (mCanvas != null) {
            if (!CropLastPage) {
                Bitmap LastBitmap = Bitmap.createBitmap(outbitmap, 0, 0, outbitmap.getWidth(), (int) OutCurrentH);
                outbitmap.recycle();
                outbitmap = LastBitmap;
            }
            if (!mNoPrintFlg && printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                    && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                    || printSetting.getPaperSize() == 9) && printSetting.getLayout() == 0) {
                if (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && (pageNumber % 2 == 0)) {
                    outbitmap = rotate(outbitmap, RIGHT_ROTATE);
                } else {
                    outbitmap = rotate(outbitmap, LFET_ROTATE);
                }
            }

            if (!mNoPrintFlg && printSetting != null && PrintJPEGAdapter.isDuplexRotateDisablePDLModel(printSetting)
                    && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                    || printSetting.getPaperSize() == 9) && printSetting.getLayout() == 0
                    && PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) && pageNumber % 2 == 0) {
                outbitmap = rotate(outbitmap, HALF_ROTATE);
            }

            File tmpOut = File.createTempFile("tempPage", printSetting.hasES() ? ".jpg" : ".ti", OutDir);
            FileOutputStream out = new FileOutputStream(tmpOut);
            if (!outbitmap.compress(Format, Quality, out)) {
                throw new IOException();
            }

            out.flush();
            out.close();
            OutList.add(tmpOut.getPath());
        }

        String[] OutFilenames;
        // Partial mode keeps the first fileGroups.size() pages, one per requested page; a full run
        // keeps them all and records the count.
        if (printPage != -1) {
            OutFilenames = new String[fileGroups.size()];
            for (int i = 0; i < fileGroups.size(); i++) {
                OutFilenames[i] = OutList.get(i);
            }
        } else {
            OutFilenames = new String[OutList.size()];
            for (int i = 0; i < OutList.size(); i++) {
                OutFilenames[i] = OutList.get(i);
            }
            totalPageCount_1in1 = OutFilenames.length;
        }
        // Mode for create2in1ImageFile: 0 for no turn, 2 for duplex short-edge isBHS13Model models
        // on paper 3, 2 or 9, 3 for other models in that set; 4 replaces it for matching
        // duplex-rotate-disable short-edge models.
        int rotateMode = !mNoPrintFlg && printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                || printSetting.getPaperSize() == 9)
                ? (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) ? 2 : 3) : 0;
        String[] result = create2in1ImageFile(OutFilenames, Quality, PageWidth, PageHeight, OutDir, mNoPrintFlg,
                !mNoPrintFlg && printSetting != null && PrintJPEGAdapter.isDuplexRotateDisablePDLModel(printSetting)
                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                || printSetting.getPaperSize() == 9)
                && PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) ? 4 : rotateMode, printSetting);
        // Clears the partial-page request before returning.
        setPrintPage(-1);
        return result;
    }
    
    /**
     * Picks the page builder by WebPrintSetting.DPI: 150 goes to the Java version, any other value
     * to nativeMakePreviewFile, which gets the same layout sizes, file groups and slice start rows
     * and reports each page file through setPreviewFilePath. The title is rendered here into a
     * separate JPEG strip whose path goes to the native call, and the resulting pages then pass
     * through create2in1ImageFile.
     */
    public static String[] ImageFileToPageImageFileByWeb(String[] InputFilenames, Bitmap.CompressFormat Format,
            int Quality, int PageWidth, double PageHeight, boolean CropLastPage, File OutDir, boolean isEnableES,
            PrintSettingInfo printSetting, Boolean mNoPrintFlg) throws OutOfMemoryException, IOException {

        if (WebPrintSetting.DPI == 150) {
            return ImageFileToPageImageFileByWeb_150(InputFilenames, Format, Quality, PageWidth, PageHeight,
                    CropLastPage, OutDir, isEnableES, printSetting, mNoPrintFlg);
        }
        // init layout sizes.
        float w_width = (float) (printSetting.getPaperWidthInch() * 300.0);
        float pageWidthF = PageWidth;
        float marginLeft = MARGINSIZE / w_width * pageWidthF;
        float titleSize = SUBJECT / w_width * pageWidthF;
        float middle = MIDDLE / w_width * pageWidthF;
        float blanceHeight2 = BLANKHEIGHT2IN1 / w_width * pageWidthF;
        float blanceHeight = BLANKHEIGHT1IN1 / w_width * pageWidthF;
        float textSize = SIZE / w_width * pageWidthF;
        float headerHeight = ConvertImage.printSetting_Layout == 0 ? titleSize + blanceHeight
                : titleSize + blanceHeight2;
        float OutBottomH = (float) (PageHeight - titleSize - middle);
        float startHeight = getStartHeight(headerHeight, titleSize);
        float drawWidth = pageWidthF - 2.0F * marginLeft;
        int printPage = getPrintPage();
        int size = pageList.size();
        float[] startHeightList;
        String[][] fileGroups;
        int[] pageNumbers;
        int pageNumberStart;
        int[] startHList;
        if (printPage != -1) {
            // First requested page, one-based; the title strip is made only when it is page 1.
            pageNumberStart = ((Integer) pageList.get(0)) + 1;
            fileGroups = new String[size][];
            pageNumbers = new int[size];
            startHeightList = new float[size];
            startHList = new int[size];
            startHeightList[0] = startHeight;
            startHList[0] = 0;
            // Same grouping as the Java version, copied into a two-dimensional array for the
            // native call.
            for (int i = 0; i < size; i++) {
                pageNumbers[i] = (Integer) pageList.get(i);
                int page = pageNumbers[i];
                int fileStartN;
                if (page > 0) {
                    startHList[i] = Integer.valueOf((String) pathStartHList.get(page - 1));
                    fileStartN = Integer.valueOf((String) printPathList.get(page - 1));
                    if (ConvertImage.printSetting_Layout == 0) {
                        startHeightList[i] = blanceHeight;
                    } else {
                        startHeightList[i] = blanceHeight2;
                    }
                } else {
                    fileStartN = 0;
                }
                String[] groupFilenames = new String[page >= printPathList.size()
                        ? InputFilenames.length - fileStartN
                        : Integer.valueOf((String) printPathList.get(page)) - fileStartN + 1];
                for (int j = 0; j < groupFilenames.length; j++) {
                    groupFilenames[j] = InputFilenames[fileStartN + j];
                }
                fileGroups[i] = new String[groupFilenames.length];
                for (int j = 0; j < groupFilenames.length; j++) {
                    fileGroups[i][j] = groupFilenames[j];
                }
            }
        } else {
            // A full run is one group holding every input, numbered from page 1, starting at row 0
            // and at the first-page body top.
            pageNumbers = new int[1];
            startHList = new int[1];
            startHeightList = new float[1];
            pageNumbers[0] = 1;
            startHList[0] = 0;
            startHeightList[0] = startHeight;
            fileGroups = new String[1][InputFilenames.length];
            for (int i = 0; i < InputFilenames.length; i++) {
                fileGroups[0][i] = InputFilenames[i];
            }
            printPathList.clear();
            pathStartHList.clear();
            pageNumberStart = 1;
        }
        // Mode for the native page step: 0 for no turn, 2 or 3 for isBHS13Model models on paper 3,
        // 2 or 9 in layout 0 (2 with short-edge duplex), and 4 when output type 3 also matches the
        // duplex-rotate-disable short-edge case.
        int rotateMode = !mNoPrintFlg && printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                || printSetting.getPaperSize() == 9) && printSetting.getLayout() == 0
                ? (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) ? 2 : 3) : 0;
        if (!mNoPrintFlg && printSetting != null && printSetting.getOutputType() == 3
                && PrintJPEGAdapter.isDuplexRotateDisablePDLModel(printSetting)
                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                || printSetting.getPaperSize() == 9) && printSetting.getLayout() == 0
                && PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting)) {
            rotateMode = 4;
        }
        // Cleared so only files reported by this native call are read back.
        mPathList.clear();
        String previewPath = OutDir.getAbsolutePath() + "/preview";
        // Render the title (or url) into its own image for the first page.
        String titlePath;
        if (pageNumberStart == 1 && (!"".equals(ConvertImage.tittle) || !"".equals(url))) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(Typeface.create("", Typeface.BOLD));
            paint.setTextSize(textSize);
            // Strip as high as the title band plus the middle gap, with the text baseline at
            // titleSize.
            Bitmap titleBitmap = createBitmap(PageWidth, (int) (titleSize + middle));
            Canvas canvas = new Canvas(titleBitmap);
            canvas.drawColor(Color.WHITE);
            String titleText;
            if (ConvertImage.tittle != null && !"".equals(ConvertImage.tittle)) {
                titleText = ConvertImage.tittle;
                float canvasWidth = canvas.getWidth();
                float measureText = paint.measureText(ConvertImage.tittle);
                if (measureText > canvasWidth) {
                    // Find the longest prefix that fits, then end it with "..."
                    float guessCount = ConvertImage.tittle.length() / (measureText / canvasWidth);
                    boolean found = false;
                    int fitCount = 0;
                    do {
                        int count = (int) guessCount;
                        float measured = paint.measureText(ConvertImage.tittle, 0, count);
                        if (paint.measureText(ConvertImage.tittle, 0, count + 1) <= canvasWidth) {
                            guessCount += 1.0F;
                        } else if (measured <= canvasWidth) {
                            fitCount = count;
                            found = true;
                        } else {
                            guessCount -= 1.0F;
                        }
                    } while (!found);
                    titleText = ConvertImage.tittle.substring(0, fitCount - 3) + "...";
                }
            } else {
                titleText = url;
            }
            canvas.drawText(titleText, 0.0F, titleSize, paint);
            File titleFile = File.createTempFile("tempTitle", ".jpg", OutDir);
            FileOutputStream out = new FileOutputStream(titleFile);
            // The strip is JPEG at quality 100 whatever Format the caller passed.
            if (!titleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException();
            }
            out.flush();
            out.close();
            titlePath = titleFile.getPath();
        } else {
            titlePath = "";
        }
        // A negative return is the only failure signal the native call gives and becomes
        // IOException.
        if (nativeMakePreviewFile(fileGroups, previewPath, PageWidth, PageHeight, drawWidth, startHList,
                ConvertImage.printSetting_Layout, startHeightList, OutBottomH, marginLeft, ConvertImage.tittle, url,
                titleSize, middle, blanceHeight2, blanceHeight, printPage, textSize, rotateMode, pageNumbers,
                titlePath, isEnableES) < 0) {
            throw new IOException("JNI Processing Error : nativeMakePreviewFile");
        }
        String[] OutFilenames;
        // Partial mode takes the first size entries of mPathList, one per requested page.
        if (printPage != -1) {
            OutFilenames = new String[size];
            for (int i = 0; i < size; i++) {
                OutFilenames[i] = (String) mPathList.get(i);
            }
        } else {
            OutFilenames = new String[mPathList.size()];
            for (int i = 0; i < mPathList.size(); i++) {
                OutFilenames[i] = (String) mPathList.get(i);
            }
            totalPageCount_1in1 = OutFilenames.length;
        }
        // The mode is worked out again for the 2in1 step without the layout 0 test used for the
        // native step.
        if (!mNoPrintFlg && printSetting != null && PrintJPEGAdapter.isBHS13Model(printSetting)
                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                || printSetting.getPaperSize() == 9)) {
            if (PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting)) {
                rotateMode = 2;
            } else {
                rotateMode = 3;
            }
        }
        int mode2in1 = !mNoPrintFlg && printSetting != null
                && PrintJPEGAdapter.isDuplexRotateDisablePDLModel(printSetting)
                && (printSetting.getPaperSize() == 3 || printSetting.getPaperSize() == 2
                || printSetting.getPaperSize() == 9)
                && PrintJPEGAdapter.isDuplexShortEdgeModel(printSetting) ? 4 : rotateMode;
        String[] result = create2in1ImageFile(OutFilenames, Quality, PageWidth, PageHeight, OutDir, mNoPrintFlg,
                mode2in1, printSetting);
        setPrintPage(-1);
        return result;
    }
    
    /**
     * Appends one slice record; both lists must grow together so one index describes one page.
     */
    public void setSliceList(int num, int startH){
        printPathList.add(Integer.toString(num));
        pathStartHList.add(Integer.toString(startH));
    }
    
    public static List getPrintPageList(){
        
        return pageList;
    }
    
    /**
     * A non-null list is kept by reference, so later changes made by the caller show up here.
     */
    public static void setPrintPageList(List list){
        
        if(list == null){
            pageList.clear();
        }else{
            pageList = list;
        }
    }

    /**
     * Renders the web view's content into strips of half a page: for each page-high band the left
     * half, then the right half, each scaled into a halfAreaW x areaH bitmap. Pixels of each strip
     * go to a native buffer, and every 30 strips, plus the remainder, are saved as one JPEG by
     * SavePreviewFile. The caller's thread sleeps until setIsDrawBitmap(true) arrives, so mHandler
     * must run on another thread or the draw request is never handled.
     */
    @SneakyThrows
    public String[] PictureToImageFile(CustomWebView web, int PageWidth, int PageHeight, File OutDir,
            ProgressCallback callback, Handler mHandler) {

        int w = web.getWidth();
        int h = web.getHeight();
        float scale = web.getScale();
        int viewW = web.getContentWidth();
        // Content height in view pixels: content height times the zoom, while the content width is
        // used as is.
        int viewH = (int) (web.getContentHeight() * scale);
        int areaW = PageWidth;
        int areaH = PageHeight;
        int halfAreaW = areaW / 2;
        int pieceNum = 30;
        // get pixs array
        Bitmap output = createBitmap(halfAreaW, areaH);
        int[] pixs = new int[halfAreaW * areaH];
        // Pages needed to fit the content's height-to-width ratio into the area's ratio, then
        // doubled for two halves. E.g. content 1000 wide and 5000 high on a 2000 x 2800 area: 5 /
        // 1.4 = 3.57, so 4 pages and 8 strips.
        int pageCount1 = (int) Math.ceil(viewH * 1.0 / viewW / (areaH * 1.0 / areaW));
        int pageCount = pageCount1 * 2;
        
        // Half the strip count, which equals the page count.
        tempCount = pageCount / AVERAGE;
        // One file per 30 strips, rounded up: 8 strips give 1 file, 64 give 3.
        String[] fileArray = new String[((pageCount % pieceNum) == 0) ? (pageCount / pieceNum) : ((pageCount / pieceNum) + 1)];
        int ii = 0;
        // Resets the native buffer for a new group of strips of halfAreaW x areaH; called again
        // after each save.
        SetWebPieceLength(pieceNum, halfAreaW, areaH);
        double sy = 0, sh = 0;
        int srcTop = 0;
        boolean isLeft = true;
        for(int i=0; i<pageCount; ++i){
            // Height of one page measured in web content units.
            double pageViewH = viewW * 1.0 * areaH / areaW;
            // The last band may be shorter than a page; the strip bitmap and its pixel array are
            // then replaced by shorter ones, and a band that scales to no rows ends the loop
            // early.
            sh = Math.min(pageViewH, viewH * 1.0 - sy);
            if ((int) pageViewH > viewH * 1.0 - sy) {
                output.recycle();
                int outH = (int) (sh * areaW / viewW);
                if (halfAreaW <= 0 || outH <= 0) {
                    break;
                }
                output = createBitmap(halfAreaW, outH);
                pixs = new int[outH * halfAreaW];
            }
            
            Canvas canvas = new Canvas(output);
            canvas.drawColor(Color.WHITE);
            Matrix matrix = new Matrix();
            RectF src = new RectF();
            RectF dst = new RectF();
            // Both halves read the same vertical band; sy moves down only after the right half.
            if(isLeft){
                src.set(0, (float) sy, viewW / 2, (float) (sy + sh));
                dst.set(0, srcTop*1.0f, output.getWidth(), srcTop + output.getHeight());
            }else{
                src.set(viewW / 2, (float) sy, viewW, (float) (sy + sh));
                dst.set(0, srcTop*1.0f, output.getWidth(), srcTop + output.getHeight());
            }
            // CENTER keeps the aspect ratio, so the half band is scaled to fit the strip and
            // centred in it.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            canvas.setMatrix(matrix);
            // Published for the Handler's thread, which draws the web view through this matrix
            // when it handles the message.
            mCanvas = canvas;
            // Ask the UI thread to draw the web view into mCanvas and wait until it is done.
            Message message = new Message();
            message.what = DRAW_BITMAP_MESSAGE;
            mHandler.sendMessage(message);
            while (!isDrawBitmap) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isDrawBitmap = false;
            // Copies the strip row by row at its own width and appends the pixels to the native
            // buffer.
            output.getPixels(pixs,  0, output.getWidth(), 0, 0,  output.getWidth(), output.getHeight());
            AddWebPreviewFilePiece(pixs);
            // Saves after every 30th strip and after the last one, then resets the buffer for the
            // next group.
            if(((i+1)%pieceNum == 0) || (i == pageCount - 1)){
                // SavePreviewFile to file.
                File outFile = File.createTempFile("temp", ".jpg", OutDir);
                boolean isSuccess = SavePreviewFile(outFile.getPath());
                if (isSuccess) {
                    fileArray[ii++] = outFile.getPath();
                } else {
                    throw new IOException();
                }
                SetWebPieceLength(pieceNum, halfAreaW, areaH);
            }
            if(!isLeft){
                sy += sh;
                isLeft = true;
            }else{
                isLeft = false;
            }
            // Progress counts strips, not pages.
            callback.onBrProgressChanged((int) ((i + 1) * 100.0 / pageCount));
        }
        callback.onBrProgressChanged(progress_all);
        return fileArray;
    
    }
    
    /**
     * Returns a new ARGB_8888 grey copy: every colour channel gets 0.3 R + 0.59 G + 0.11 B and
     * alpha is kept, so pure red becomes a grey of about 76. The input bitmap is recycled
     * afterwards, so callers must use only the returned one.
     */
    public static Bitmap RGBtoGray(Bitmap paramBitmap) throws OutOfMemoryException {
        Bitmap localBitmap = null;
        try {
            localBitmap = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        }
        
        Canvas localCanvas = new Canvas(localBitmap);
        Paint localPaint = new Paint();
        ColorMatrix localColorMatrix = new ColorMatrix();
        // Luminance weights for R, G and B.
        localColorMatrix.set(new float[] { 0.3F, 0.59F, 0.11F, 0.0F, 0.0F,
                0.3F, 0.59F, 0.11F, 0.0F, 0.0F, 0.3F, 0.59F, 0.11F, 0.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F, 0.0F });
        ColorMatrixColorFilter localColorMatrixColorFilter = new ColorMatrixColorFilter(
                localColorMatrix);
        localPaint.setColorFilter(localColorMatrixColorFilter);
        // draw dest
        localCanvas.drawBitmap(paramBitmap, 0, 0, localPaint);
        if (paramBitmap != localBitmap)
            paramBitmap.recycle();
        return localBitmap;
    }

    /**
     * Cuts a Picture into pages of PageWidth x PageHeight, each compressed to its own temp file in
     * OutDir. pageCount = ceil((H / W) / (PageHeight / PageWidth)); e.g. a 1000 x 3500 picture on
     * 1000 x 1400 pages gives ceil(2.5) = 3, the last page 700 px high.
     */
    @SneakyThrows
    public static String[] PictureToImageFile(Picture Page, Bitmap.CompressFormat Format, int Quality, int PageWidth,
            int PageHeight, File OutDir, ProgressChange progress) {

        if(progress == null){
            progress = new ProgressChange();
        }

        // Prepare variables.
        Bitmap outbitmap = createBitmap(PageWidth, PageHeight);
        double PictureHeight = Page.getHeight();
        double PictureWidth = Page.getWidth();
        double InBitmapHeight = 0;
        double InCurrentHeight = 0;
        int pageCount;
        pageCount = (int) Math.ceil(PictureHeight / PictureWidth
                / (PageHeight / (double) PageWidth));

        // create the Output files
        String[] OutFilenames = new String[pageCount];

        // run while it is not over.
        int NowLoad = 0;
        while (NowLoad < pageCount) {
            // Height of one page measured in picture units.
            double pagePicHeight = Page.getWidth() * (double) PageHeight / PageWidth;
            if (pagePicHeight < Page.getHeight() - InCurrentHeight) {
                InBitmapHeight = pagePicHeight;
            } else {
                InBitmapHeight = Page.getHeight() - InCurrentHeight;
            }
            // The last page is shorter, so use a smaller bitmap.
            if ((int) pagePicHeight > Page.getHeight() - InCurrentHeight) {
                outbitmap.recycle();
                outbitmap = createBitmap(PageWidth, (int) (InBitmapHeight * PageWidth / Page.getWidth()));
            }
            Canvas mCanvas = new Canvas(outbitmap);
            mCanvas.drawColor(Color.WHITE);
            // Bitmap Manipulation
            Matrix matrix = new Matrix();
            RectF src = new RectF();
            RectF dst = new RectF();
            float srcTop = (float) InCurrentHeight;
            // The next page's band starts where this one ended.
            InCurrentHeight += InBitmapHeight;
            src.set(0, srcTop, Page.getWidth(), (float) InCurrentHeight);
            dst.set(0, 0, outbitmap.getWidth(), outbitmap.getHeight());

            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            mCanvas.setMatrix(matrix);
            // The whole picture is drawn through the matrix; the bitmap bounds keep only the
            // current band.
            Page.draw(mCanvas);

            // Save PageImage to device.
            File tmpOut = File.createTempFile("temp", ".jpg", OutDir);
            FileOutputStream out = new FileOutputStream(tmpOut);

            if (!outbitmap.compress(Format, Quality, out)) {
                throw new IOException();
            }
            out.flush();
            out.close();
            OutFilenames[NowLoad] = tmpOut.getPath();

            NowLoad++;

            progress.onProgressChanged((int) (NowLoad * 100.0 / pageCount));
        }
        progress.onProgressChanged(progress_all);
        return OutFilenames;
    }
    
    /**
     * Lets ConvertImage$ConvertSetting choose a source area, a scale and whether a quarter turn is
     * needed, then cuts and transforms that area in one filtered Bitmap.createBitmap call. The
     * origin bitmap is recycled whenever a new bitmap results; an OutOfMemoryError becomes
     * OutOfMemoryException with no retry.
     */
    public Bitmap imageConvert(Bitmap origin, int width, int height, boolean aspect) throws OutOfMemoryException {

        ConvertImage$ConvertSetting mSetting = new ConvertImage$ConvertSetting(this,
                origin.getWidth(), origin.getHeight(), width, height, aspect);
        Matrix matrix = new Matrix();
        matrix.setScale(mSetting.mScale, mSetting.mScale);
        if (mSetting.mRotateFlag) {
            matrix.preRotate(90);
        }
        Bitmap newbitmap;
        try {
            newbitmap = Bitmap.createBitmap(origin, mSetting.InputArea.left,
                    mSetting.InputArea.top, mSetting.InputArea.width(),
                    mSetting.InputArea.height(), matrix, true);
            if (newbitmap != origin) {
                origin.recycle();
            }
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException();
        }
        return newbitmap;
    }

    /**
     * Decodes a file at reduced resolution when it is large: a bounds-only pass reads the size,
     * then the sample size is 2 from 3,200,000 pixels and 3 from 12,800,000 pixels unless getDpi()
     * is 1. E.g. 4000 x 3000 = 12,000,000 pixels decodes with sample size 2.
     */
    public static Bitmap decodeFile(String path, int mColor, PrintSettingInfo mPrintSetting) throws OutOfMemoryException{

        Bitmap mBitmap = null;
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inJustDecodeBounds = true;
        mBitmap = BitmapFactory.decodeFile(path, mOptions);
        int mHeight = mOptions.outHeight;
        int mWidth = mOptions.outWidth;
        int mPx = mHeight * mWidth;
        int mDpi = mPrintSetting.getDpi();
        if (mDpi != 1 && mPx >= 3200000) {
            if (mPx >= 12800000) {
                mOptions.inSampleSize = 3;
            } else {
                mOptions.inSampleSize = 2;
            }
        } else {
            mOptions.inSampleSize = 1;
        }
        mOptions.inJustDecodeBounds = false;
        // Dpi 1 decodes as ARGB_8888; otherwise colour mode 0 decodes as RGB_565 at half the
        // memory, and other modes keep the decoder's default.
        if (mDpi == 1) {
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else if (mColor == 0) {
            mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // One retry after System.gc() and a 2 s pause; a second OutOfMemoryError becomes
        // OutOfMemoryException. A file that cannot be decoded gives null rather than an exception.
        try {
            mBitmap = BitmapFactory.decodeFile(path, mOptions);

        } catch (OutOfMemoryError e) {

            System.gc();

            try {
                Thread.sleep(mn_SLEEP_TIME_UNDER_OOM);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            try {
                mBitmap = BitmapFactory.decodeFile(path, mOptions);
            } catch (OutOfMemoryError e3) {
                throw new OutOfMemoryException();
            }

        }
        return mBitmap;
    }

    /**
     * Native counterpart of convert for JPEG files: reads the size with nativeGetJPEGSize, lets
     * ConvertImage$ConvertSetting choose the area, and passes it to nativeForJPEGPrint. When
     * rotation is needed x/y and width/height are swapped and rotateBool is 1; e.g. area (10,
     * 20)-(110, 220) becomes start (20, 10) with size 200 x 100.
     */
    public int[] convertForImage(String src, String dst, int width, int height, boolean add, int color) {

        int[] imgSize = nativeGetJPEGSize(src);
        int mImgWidth = imgSize[0];
        int mImgHeight = imgSize[1];
        ConvertImage$ConvertSetting mSetting = new ConvertImage$ConvertSetting(this,
                mImgWidth, mImgHeight, width, height, add);
        int startX;
        int startY;
        int drawWidth;
        int drawHeight;
        startX = mSetting.InputArea.left;
        startY = mSetting.InputArea.top;
        drawWidth = mSetting.InputArea.right - mSetting.InputArea.left;
        drawHeight = mSetting.InputArea.bottom - mSetting.InputArea.top;
        if (mSetting.mRotateFlag) {
            startX = mSetting.InputArea.top;
            startY = mSetting.InputArea.left;
            drawWidth = mSetting.InputArea.bottom - mSetting.InputArea.top;
            drawHeight = mSetting.InputArea.right - mSetting.InputArea.left;
            return nativeForJPEGPrint(src, dst, startX, startY, drawWidth,
                    drawHeight, width, height, 1, color);
        }
        return nativeForJPEGPrint(src, dst, startX, startY, drawWidth,
                drawHeight, width, height, 0, color);
    }

    /**
     * Renders origin into a new white width x height bitmap, scaled with its aspect ratio kept and
     * centred by Matrix.ScaleToFit.CENTER. When a turn is needed the image is first rotated 90
     * degrees and the area's axes swapped to match; the input is recycled if rotation made a new
     * bitmap, otherwise it is left to the caller.
     */
    @SneakyThrows
    public Bitmap convert(Bitmap origin, int width, int height, boolean aspect, int mColor) {

        ConvertImage$ConvertSetting mSetting = new ConvertImage$ConvertSetting(this,
                origin.getWidth(), origin.getHeight(), width, height, aspect);

        RectF src = new RectF();
        RectF dst = new RectF();
        dst.set(0, 0, width, height);

        Bitmap output = null;
        float left;
        float top;
        float right;
        float bottom;
        if (mSetting.mRotateFlag) {
            Bitmap newbitmap = rotate(origin, LFET_ROTATE);
            if(newbitmap != origin){
                origin.recycle();
                origin = newbitmap;
            }
            left = mSetting.InputArea.top;
            top = mSetting.InputArea.left;
            right = mSetting.InputArea.bottom;
            bottom = mSetting.InputArea.right;
        } else {
            left = mSetting.InputArea.left;
            top = mSetting.InputArea.top;
            right = mSetting.InputArea.right;
            bottom = mSetting.InputArea.bottom;
        }
        src.set(left, top, right, bottom);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        output = createBitmap(width, height);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        // For colour modes 1, 7, 8 and 9 each RGB channel is multiplied by 1.04 and shifted by
        // -0.02 before drawing; alpha passes unchanged.
        if (mColor == 1 || mColor == 7 || mColor == 8 || mColor == 9) {
            ColorMatrix colorMatrix = new ColorMatrix();

            colorMatrix.set(new float[] {
                    1.04f,      0, 0,      0, -0.02f, 
                         0, 1.04f, 0,      0, -0.02f,
                         0,      0, 1.04f, 0, -0.02f,
                         0,      0, 0,      1,      0
            });
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(
                    colorMatrix);
            paint.setColorFilter(colorMatrixColorFilter);

        }
        canvas.drawBitmap(origin, matrix, paint);

        return output;
    }

    /**
     * Applies only the rotation decision of ConvertImage$ConvertSetting: the bitmap comes back
     * turned 90 degrees when needed, otherwise unchanged, and in neither case scaled to width x
     * height.
     */
    @SneakyThrows
    public Bitmap convert_bll(Bitmap origin, int width, int height, boolean aspect, int mColor) {

        ConvertImage$ConvertSetting mSetting = new ConvertImage$ConvertSetting(this,
                origin.getWidth(), origin.getHeight(), width, height, aspect);
        if (mSetting.mRotateFlag) {
            Bitmap newbitmap = rotate(origin, LFET_ROTATE);
            if(newbitmap != origin){
                origin.recycle();
                origin = newbitmap;
            }
        }
        return origin;
    }

    /**
     * Returns bitmap turned by degree through a filtered Matrix copy; degree 0 or a null bitmap
     * returns the argument as is. When a new bitmap is made the old one is recycled, so callers
     * must replace their reference, as the page builders do with outbitmap = rotate(...). Memory
     * figures are logged before the copy and again after an OutOfMemoryError, which gets one retry
     * after System.gc() and a 2 s pause before becoming OutOfMemoryException.
     */
    @SneakyThrows
    public static Bitmap rotate(Bitmap bitmap, int degree) throws OutOfMemoryException {

        Runtime runtime = Runtime.getRuntime();
        if ((degree != 0) && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            Bitmap rotatedBitmap = null;
            try {
                long maxMemory = runtime.maxMemory();
                long totalMemory = runtime.totalMemory();
                long freeMemory = runtime.freeMemory();
                Logger.d("MemoryError ", "max=" + maxMemory + "B. total="
                        + totalMemory + "B. free=" + freeMemory + "B. used="
                        + (totalMemory - freeMemory) + "B.");
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap == rotatedBitmap) {
                    // In this case, the bitmap is the same as original
                    // bitmap.
                } else {
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                long maxMemory = runtime.maxMemory();
                long totalMemory = runtime.totalMemory();
                long freeMemory = runtime.freeMemory();
                Logger.w("OutOfMemoryError ", "max=" + maxMemory + "B. total=" + totalMemory
                        + "B. free=" + freeMemory + "B. used="
                        + (totalMemory - freeMemory) + "B.");
                System.gc();

                try {
                    Thread.sleep(mn_SLEEP_TIME_UNDER_OOM);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }

                try {
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    if (bitmap == rotatedBitmap) {
                        // In this case, the bitmap is the same as original
                        // bitmap.
                    } else {
                        bitmap.recycle();
                        bitmap = rotatedBitmap;
                    }
                } catch (OutOfMemoryError e3) {
                    throw new OutOfMemoryException();
                }
            }

        }
        return bitmap;
    }

    /**
     * Reads the static partial-page request; -1 means render every page.
     */
    public static int getPrintPage() {
        return printpage;
    }

    public static void setPrintPage(int intPrintPage) {
        printpage = intPrintPage;
    }

    /**
     * Rotates an image file into another file in native code and returns the native result array
     * unchanged.
     */
    public static int[] rotateForImage(String orginalFilePath, String resultFilePath, int degree) {
        return nativeRotateImage(orginalFilePath, resultFilePath, degree);
    }

    /**
     * Wraps the pixels returned by nativeBitmapRotateForFile in an RGB_565 bitmap orginalw wide
     * and orginalh high; setPixels throws if the array holds fewer than orginalw * orginalh
     * values.
     */
    public static Bitmap rotateForFile(String orginalFilePath, int orginalh, int orginalw) {
        int[] rotateData = nativeBitmapRotateForFile(orginalh, orginalw, orginalFilePath);
        int mHeigth = orginalh;
        int mWidth = orginalw;
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeigth, Bitmap.Config.RGB_565);
        bitmap.setPixels(rotateData, 0, mWidth, 0, 0, mWidth, mHeigth);
        return bitmap;
    }

    /**
     * Receives each output file of create2in1Image; the list is static, so every instance shares
     * it.
     */
    public void set2in1PreviewFilePath(String ms){
        
        m2in1PathList.add(ms);
    }
    
    // Currently available system memory in MB.
    public static double getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // The long is divided before it is widened, so the result is whole megabytes:
        // 1,610,612,736 bytes gives 1536.0.
        return mi.availMem / (1024 * 1024);
    }

    /**
     * Called once the Handler's thread has drawn into getCanvas(); releases the waiting
     * PictureToImageFile loop, which clears the flag again.
     */
    public void setIsDrawBitmap(boolean b) {
        this.isDrawBitmap = b;
    }
    
    /**
     * Receives each page file from nativeMakePreviewFile; the list is static and shared by every
     * instance.
     */
    public void setPreviewFilePath(String ms){
        
        mPathList.add(ms);
    }
    
    public Canvas getCanvas() {
        return mCanvas;
    }
    
    /**
     * Decodes the raw resource resID as RGB_565, two bytes per pixel.
     */
    public Bitmap readBitmap(Context context, int resID) {
        
        Bitmap bm = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resID);
        bm = BitmapFactory.decodeStream(is, null, opt);
        return bm;
    }
    
    /**
     * Decodes the raw resource resID as RGB_565.
     */
    public static Bitmap createBaseBitmap(Context context, int resID, int w, int h) {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.outHeight = h;
        opt.outWidth = w;
        final InputStream is = context.getResources().openRawResource(resID);
        final Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        return bitmap;
    }

    // Retries after a GC pause, falling back to RGB_565 as a last resort.
    @SneakyThrows
    private static Bitmap createBitmap(int width, int height) {
        // Two ARGB_8888 attempts with a GC pause between them, then one RGB_565 attempt at half
        // the memory; e.g. 2400 x 3300 needs about 31.7 MB as ARGB_8888 and 15.8 MB as RGB_565.
        // Callers get whichever config succeeded.
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                Thread.sleep(mn_SLEEP_TIME_UNDER_OOM);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                System.gc();
                try {
                    Thread.sleep(mn_SLEEP_TIME_UNDER_OOM);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                try {
                    Logger.d("ConvertImage", "Bitmap.createBitmap RGB_565");
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    throw new OutOfMemoryException();
                }
            }
        }
        return bitmap;
    }

    // Logs a message from native code and returns the available memory in MB.
    public static int debugOut(String message) {
        // Returns 0 when no context was set or when logging or the memory query throws; exceptions
        // are swallowed so a value is returned in every case.
        int availMB = 0;
        try {
            Logger.i("ConvertImage_JNI", message);
            if (sContext != null) {
                double availMemory = getAvailMemory(sContext);
                Logger.i("ConvertImage_JNI", "Memory Size = " + Double.toString(availMemory) + "MB");
                availMB = (int) availMemory;
            }
        } catch (Exception e) {}
        return availMB;
    }

    // Without a title or url the title area is not reserved.
    private static float getStartHeight(float startHeight, float titleHeight) {
        // E.g. a header of 178 with a title band of 71 gives 107 when tittle and url are both
        // empty strings, else 178; a null title counts as not empty.
        return "".equals(tittle) && "".equals(url) ? startHeight - titleHeight : startHeight;
    }

    public static int getTotalPageCount_1in1() {
        return totalPageCount_1in1;
    }

    public static void setContext(Context context) {
        // Kept statically; only debugOut uses it.
        ConvertImage.sContext = context;
    }
    
    // input url title to bitmap & save to file
    public static native int nativeDrawTitleAndLine(String inputUrl, String inputTitle,
            String outputURL, int[] InfoList);
    
    public static void getTextPreviewFile(String[] InputFilenames, String jpgOuputFilename, 
            int PageWidth, int PageHeight) {
        // Delegates to native code, which writes a preview of the given files to jpgOuputFilename;
        // the native return value is dropped.
        nativeMakeTextPreviewFile(InputFilenames, jpgOuputFilename, PageWidth, PageHeight);
    }

    public static native int nativeMakeTextPreviewFile(String[] InputFilenames, String inFilename,
            int PageWidth, int PageHeight);

    public static native void nativeCreateJPEG(String fileName, int PageWidth, int PageHeight);

    private static native int[] nativeBitmapRotate(int[] data, int orginalw, int orginalh);

    private static native int[] nativeBitmapRotateForFile(int orginalh, int orginalw,
            String orginalFilePath);

    public static native int nativeJPEGRotate(String inFilename, String outFilename, int degree);

    public static native int RenderBitmapB(Bitmap srcImage, Bitmap destImage);

    private static native float nativeCaluDstNeedHForWebPage(int ImgType, int pageH, int pageW,
            float needShowH, int titleH, int titleLineH);

    private static native int nativeCaluSrcNeedHForWebPage(int ImgType, int i_nSpace,
            float eachPagePicH, float picH, int i_nTitleH, int i_nTitleLineH);

    private static native int nativeGetJPEGSizeB(String inFilename);

    private static native double nativeGetSrcNeedH(int ImgType, int spaceH, int startW, int startH,
            double oldEachPagePicHB);

    public static native int[] nativeForJPEGPrint(String inFilename, String outFilename,
            int startWidth, int startHeight, int cutWidth, int cutHeight, int printWidth,
            int printHeight, int rotateBool, int ColorType);

    private static native int[] nativeGetJPEGSize(String inFilename);

    private static native int[] nativeGetFromFile(String bmPixelDataFileName);

    private static native int[] nativeGetFromFileChange(String bmPixelDataFileName);

    private static native int nativeSaveToFile(int[] bmPixelData, int width, int height,
            String bmPixelDataFileName);

    private static native int nativeSaveToFileAndWH(int[] bmPixelData, int width, int height,
            String bmPixelDataFileName);

    public static native int nativeMergeJPEG(String jpegPath, String titlePath, int[] InfoList);

    public static native int nativeMakePageImageFile(String[] InputFilenames,
            String OutFilenames, int Quality, double paper_area_Height);
    
    /**
     * Receives the layout values computed in ImageFileToPageImageFileByWeb; a negative return is
     * treated there as failure.
     */
    public static native int nativeMakePreviewFile(String[][] InputFilenames, String outFilename, int PageWidth,
            double PageHeight, float drawWidth, int[] startHList, int printSetting_Layout,
            float[] startHeightList, float bottomHeight, float marginLeft,
            String tittleString, String urlString, float titleSize, float middle, float blanceHeight2, 
            float blanceHeight, int printPage, float textSize, int rotateMode, int[] pageNumbers, String titlePath,
            boolean isEnableES);

    public static native int[] nativeRotateImage(String InputFnames, String OutputFnames, int rotate);

    public static native int nativepdfNin1CreateImage(String[] InputFnames, float[][] coordinates,
            int MaxHeight, int MaxWidth, String OutputFname);

    public static native int rotateImage(String InputFnames, int InputWidth, int InputHeught, String OutputFnames, int rotate);

    public static native int scaleImage(String InputFnames, int propwidth, int propheight, String OutputFnames);

    /**
     * Used as a set: SetWebPieceLength resets the buffer, AddWebPreviewFilePiece appends strip
     * pixels, and SavePreviewFile writes the collected strips and reports success.
     */
    public static native boolean SavePreviewFile(String fileName);

    public static native void AddWebPreviewFilePiece(int[] dataPiece);
    
    public static native void SetWebPieceLength(int PieceLength, int PageWidth, int PageHeight);

    /**
     * Gets one row of file names per output sheet, with empty names for blank slots, and one
     * rectangle per slot from getPoint.
     */
    public static native int create2in1Image(String[][] inNamesArray, String outfilename, float[][] coordinates, int inputw, int inputh, int mode);
    
    /**
     * Returns 1 when Remaining MB exceeds an estimate for an areaW x areaH image at 3 bytes per
     * pixel plus 32 MB and mMB, else -1. E.g. 2048 x 2048 with mMB 10: 2 * 2 * 3 + 32 + 10 = 54
     * MB, so Remaining 60 gives 1 and 54 gives -1.
     */
    public static int isFullOfMemory(double Remaining, double areaW, double areaH, int mMB){
        
        int returnID = -1;
        double useMemory = areaH / INT_1024 * areaW / INT_1024 * CHANNEL + LEFT_MEMORY + mMB;
        if(Remaining > useMemory){
            returnID = 1;
        }
        return returnID;
        
    }
    
    static int progress_count = 0;
    static int progress = 0;
    
    /**
     * Returns the input list for layout 0; otherwise groups the page files into sheets of 2 slots
     * for layout 1 or 1 slot for any other layout, pads the last sheet with empty names, and has
     * create2in1Image compose each sheet with rectangles from getPoint. The composed files come
     * back through set2in1PreviewFilePath into m2in1PathList.
     */
    static String[] create2in1ImageFile(String[] InputFilenames, int Quality, int PaperWidth, double paper_area_Height,
            File OutDir, boolean CropLastPage, int mode, PrintSettingInfo printSetting) {
        
        // Prepare variables.
        String[] OutFilenames = InputFilenames;

        int layoutType = printSetting.getLayout();

        if(layoutType != 0){ // not one in one
            int layout = layoutType == 1 ? 2 : 1;
            // Rounds up: 5 files in pairs give 3 sheets, [f0, f1], [f2, f3] and [f4, ""].
            int count = (InputFilenames.length + layout - 1) / layout;  //create two dimension array
            String[][] oneIn4Array = new String[count][layout];
            int ContinuouslyLoad = 0;//current input file
            for (int i = 0; i < oneIn4Array.length; i++) {
                // Files taken by this sheet: a full sheet, or the remainder on the last one.
                int nextcount = (InputFilenames.length - ContinuouslyLoad) / layout > 0 ? layout : (InputFilenames.length - ContinuouslyLoad) % layout;
                for(int j = 0; j < layout; j++){
                    if(ContinuouslyLoad + j < InputFilenames.length){
                        oneIn4Array[i][j] = InputFilenames[ContinuouslyLoad + j];
                    }else{
                        oneIn4Array[i][j] = "";
                    }
                }
                ContinuouslyLoad += nextcount;
            }

            // Rendering InputFiles into PageImageFiles.
            String OutPutFilename = OutDir.getAbsolutePath() + "/preview_";
            Point mStartPoint = new Point();    //start point
            Point mBmSize = new Point();
            // Slot area scaled by drawable width over paper width; both points put
            // paper_area_Height on x and PaperWidth on y.
            double mScale = printSetting.getDrawWidthInch() / printSetting.getPaperWidthInch();
            mBmSize.x = (int) (mScale * paper_area_Height);
            mBmSize.y = (int) (mScale * PaperWidth);
            mStartPoint.x = (int) paper_area_Height;
            mStartPoint.y = PaperWidth;
            float[][] coordinates = getPoint(InputFilenames.length, 1, mStartPoint, mBmSize, layout);
            m2in1PathList.clear();
            create2in1Image(oneIn4Array, OutPutFilename, coordinates, PaperWidth, mStartPoint.x, mode);
            // The native call reports its output files through set2in1PreviewFilePath.
            OutFilenames = new String[m2in1PathList.size()];
            for (int i = 0; i < m2in1PathList.size(); i++) {
                OutFilenames[i] = (String) m2in1PathList.get(i);
            }
        }
        return OutFilenames;
    }
   
    /**
     * Puts inputs side by side two to a page, each stretched over its half of the page, and saves
     * each completed page to a temp file; an odd last input leaves a page with only its left half
     * drawn. Every input is decoded fresh each pass, and progress on the callback runs from 70 to
     * 100.
     */
    @SneakyThrows
    public static String[] ImageFileToPageImageFile(String[] InputFilenames, Bitmap.CompressFormat Format, int Quality,
            int PageWidth, double PageHeight, boolean CropLastPage, File OutDir, ProgressCallback callback) {
        // Prepare variables.
        ArrayList<String> OutList = new ArrayList<>();
        int InBitmapHeight = 0;
        boolean AllocateB = true;
        int NowLoad = 0;

        Bitmap InBitmap = null;
        Bitmap outbitmap = createBitmap(PageWidth, (int) Math.floor(PageHeight));
        Canvas mCanvas = null;

        // Rendering InputFiles into PageImageFiles, two inputs side by side on each page.
        while (true) {

            // Create Paint
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            try {
                InBitmap = BitmapFactory.decodeFile(InputFilenames[NowLoad]);
            } catch (OutOfMemoryError e){
                throw new OutOfMemoryException();
            }
            // decodeFile returns null for an unreadable file; that case is reported as
            // OutOfMemoryException as well.
            if (InBitmap == null){
                throw new OutOfMemoryException();
            }
            InBitmapHeight = InBitmap.getHeight();

            // When the left input's height differs from floor(PageHeight), a new page bitmap of
            // that height replaces the current one, and the right input is stretched to it.
            if(InBitmapHeight != (int)Math.floor(PageHeight) && AllocateB){
                outbitmap.recycle();
                outbitmap = createBitmap(PageWidth, InBitmapHeight);
            }

            // Create Page Canvas
            if (mCanvas == null){
                mCanvas = new Canvas(outbitmap);
                mCanvas.drawColor(Color.WHITE);
            }

            Rect srcrect = new Rect();
            RectF dstrectf = new RectF();
            srcrect.set(0, 0, InBitmap.getWidth(), InBitmap.getHeight());
            if (AllocateB){
                // Draw to left half
                dstrectf.set(0, 0, outbitmap.getWidth() / 2, outbitmap.getHeight());
            }else{
                // Draw to right half
                dstrectf.set(outbitmap.getWidth()/2, 0, outbitmap.getWidth(), outbitmap.getHeight());
            }
            mCanvas.drawBitmap(InBitmap, srcrect, dstrectf, paint);

            // Clean and Next setup
            if(AllocateB){
                // Skip save to device and load image.
                AllocateB= false;
            }else{
                AllocateB = true;
                // Save PageImage to device.
                File tmpOut = File.createTempFile("tempPage", ".ti", OutDir);
                FileOutputStream out = new FileOutputStream(tmpOut);
                if (!outbitmap.compress(Format, Quality, out)) {
                    throw new IOException();
                }
                out.flush();
                out.close();
                OutList.add(tmpOut.getPath());
                // Setting Canvas to null, for reNew Page Canvas
                mCanvas = null;
            }
            InBitmap.recycle();
            InBitmap = null;
            NowLoad++;          //load next InputFile
            if (NowLoad >= InputFilenames.length) {
                if (mCanvas != null) {
                    // Save the last page, which holds only a left half.
                    File tmpOut = File.createTempFile("tempPage", ".ti", OutDir);
                    FileOutputStream out = new FileOutputStream(tmpOut);
                    if (!outbitmap.compress(Format, Quality, out)) {
                        throw new IOException();
                    }
                    out.flush();
                    out.close();
                    OutList.add(tmpOut.getPath());
                }
                // The page bitmap is released once all pages are written.
                outbitmap.recycle();

                String[] OutFilenames = new String[OutList.size()];
                for (int i = 0; i < OutList.size(); i++) {
                    OutFilenames[i] = OutList.get(i);
                }
                callback.onBrProgressChanged(progress_all);
                return OutFilenames;
            }
            // Maps input progress onto 70..100: with 4 inputs and NowLoad at 2, (3 * 100 / 4) =
            // 75, then 75 * 3 / 10 + 70 = 92.
            callback.onBrProgressChanged((int) ((NowLoad + 1) * 100.0 / InputFilenames.length) * 3 / 10 + 70);
        }
    }
    
    /**
     * Returns one [left, top, right, bottom] rectangle per slot, with size rounded up to whole
     * sheets of layout: 5 files with layout 2 give 6 rows. Each rectangle comes from
     * ImageUtility.getNin1Rect for slot i within its sheet, so every sheet repeats the same
     * rectangles.
     */
    static float[][] getPoint(int size, int w_width, Point mStartPoint, Point mBmSize, int layout){
        
        
        RectF newRectF = null;
        int mSize = (((size + layout - 1) / layout) * layout);
        float[][] mPoint = new float[mSize][4];
        int count = 0;
        for(int k = 0 ; k <= mSize / layout -1 ; k ++){
            for(int i = 0 ; i < layout ; i++){
                newRectF = new RectF();
                newRectF = ImageUtility.getNin1Rect(layout, i, w_width, mStartPoint, mBmSize);
                mPoint[count] = new float[]{newRectF.left, newRectF.top, newRectF.right, newRectF.bottom};
                count ++;
            }
        }
        return mPoint;
    }

    /**
     * Variant that compresses each half-page strip straight into its own .ti temp file instead of
     * buffering through native code; fileArray gets one entry per strip, and progress runs from 0
     * to 70.
     */
    public String[] PictureToImageFile(CustomWebView web, Bitmap.CompressFormat Format, int Quality, int PageWidth,
            int PageHeight, File OutDir, ProgressCallback callback, Handler handler) throws OutOfMemoryException, IOException {
        
        float scale = web.getScale();
        int viewW = web.getContentWidth();
        int viewH = (int) (web.getContentHeight() * scale);
        int areaW = PageWidth;
        int areaH = PageHeight;
        int halfAreaW = areaW / 2;
        
        Bitmap output = createBitmap(halfAreaW, areaH);
        // E.g. content 1000 wide and 2800 high at scale 1 on a 2000 x 2800 area: 2.8 / 1.4 = 2
        // pages, doubled to 4 strips.
        int pageCount = (int) Math.ceil(viewH * 1.0 / viewW / (areaH * 1.0 / areaW));
        pageCount *= 2;
        String[] fileArray = new String[pageCount];
        double sy = 0, sh = 0;
        int srcTop = 0;
        boolean isLeft = true;
        for(int i=0; i<pageCount; ++i){
            // Height of one page measured in web content units.
            double pageViewH = viewW * 1.0 * areaH / areaW;
            sh = Math.min(pageViewH, viewH * 1.0 - sy);
            if ((int) pageViewH > viewH * 1.0 - sy) {
                output.recycle();
                int outH = (int) (sh * areaW / viewW);
                if (halfAreaW <= 0 || outH <= 0) {
                    break;
                }
                output = createBitmap(halfAreaW, outH);
            }
            Canvas canvas = new Canvas(output);
            canvas.drawColor(Color.WHITE);
            Matrix matrix = new Matrix();
            RectF src = new RectF();
            RectF dst = new RectF();
            if(isLeft){
                src.set(0, (float) sy, viewW / 2, (float) (sy + sh));
                dst.set(0, srcTop, output.getWidth(), srcTop + output.getHeight());
            }else{
                src.set(viewW / 2, (float) sy, viewW, (float) (sy + sh));
                dst.set(0, srcTop, output.getWidth(), srcTop + output.getHeight());
            }
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            canvas.setMatrix(matrix);
            // Published for the Handler's thread, which draws the web view into it when it handles
            // the message; this thread sleeps until setIsDrawBitmap(true).
            mCanvas = canvas;
            // Ask the UI thread to draw the web view into mCanvas and wait until it is done.
            Message message = new Message();
            message.what = DRAW_BITMAP_MESSAGE;
            handler.sendMessage(message);
            while (!isDrawBitmap) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isDrawBitmap = false;
            File outFile = File.createTempFile("temp", ".ti", OutDir);
            FileOutputStream out = new FileOutputStream(outFile);
            if (!output.compress(Format, Quality, out)) {
                throw new IOException();
            }
            out.flush();
            out.close();
            fileArray[i] = outFile.getPath();
            // sy advances only after the right half, so both halves read the same band.
            if(!isLeft){
                sy += sh;
                isLeft = true;
            }else{
                isLeft = false;
            }
            // (i + 1) * 100 / pageCount scaled to 70 percent; 3 of 4 strips gives 75 * 7 / 10 =
            // 52.
            callback.onBrProgressChanged((int) ((i + 1) * 100.0 / pageCount) * 7 / 10);
        }
        callback.onBrProgressChanged(70);
        return fileArray;
    }

}
