/*
 * Turns each sheet of a PrintJob2 into an image file in outputDir and collects the files in a list
 * for drawPages to return. When the layout is a PageLayout using 1UP with automatic rotation, each
 * logical page image is taken directly, either copied or redrawn. Otherwise each sheet is composed
 * with a PictureRenderer and rasterized through ImageFileTask, which calls back into
 * saveBitmapFile. Files are raw BitmapStore data unless setUseJpeg is on. Progress and a final
 * status are posted to the main thread; on error or cancel the files made so far are deleted and
 * null is returned.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.printlib.BitmapStore;

public class PrintPageDrawer {
    /**
     * Off by default, so pages are written as raw files unless a caller turns it on.
     */
    private boolean useJpeg = false;
    /**
     * Bound to the main looper, so status and progress runnables run on the UI thread whichever
     * thread calls drawPages.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PrintJob2 printJob;
    private PageSelection pageSource;
    ProgressCallback pageStore;
    private File outputDir;

    private Context context;
    public PrintPageDrawer(PrintJob2 job, File outdir, ProgressCallback pagestore, Context context) {
        printJob = job;
        pageStore = pagestore;
        this.context = context;
        pageSource = printJob.getLayout();
        outputDir = outdir;
    }

    /** @hide */
    public void setUseJpeg(boolean useJpeg) {
        this.useJpeg = useJpeg;
    }

    /** @hide */
    protected int[] getBitmapSize(int pageIndex) {

        // Chooses between a size derived from the layout's images and the paper-based default.
        if(pageSource instanceof PageLayout) {
            List<PrintImage> printImages = ((PageLayout) pageSource).getPages();
            if (printImages != null && !printImages.isEmpty()) {
                int[] computeBitmapSize = computeBitmapSize(printImages, pageIndex);
                int[] defaultBitmapSize = computeDefaultSize();

                // The size whose shorter side is smaller wins. A computed 400x600 against a
                // default 500x1000 keeps 400x600; a computed 800x1200 gives way to the default.
                if (Math.min(computeBitmapSize[0], computeBitmapSize[1]) < Math.min(defaultBitmapSize[0], defaultBitmapSize[1])) {
                    return computeBitmapSize;
                } else {
                    return defaultBitmapSize;
                }
            }
        }
        return computeDefaultSize();
    }

    /** @hide */
    private int[] computeDefaultSize() {
        int[] bitmapSize = new int[2];
        SizeFloat mShortSide = printJob.getPaperDimensions();
        // Scales each paper dimension by a fixed factor and rounds it; 120x240 becomes 500x1000.
        // For landscape the two are swapped, giving 1000x500.
        int round_w = Math.round(mShortSide.width * 4.1666665F);
        int round_h = Math.round(mShortSide.height * 4.1666665F);

        if (printJob.getOrientation() == PageOrientation.Landscape) {
            bitmapSize[0] = round_h;
            bitmapSize[1] = round_w;
        } else {
            bitmapSize[0] = round_w;
            bitmapSize[1] = round_h;
        }

        return bitmapSize;
    }

    /** @hide */
    private int[] computeBitmapSize(List<PrintImage> printImages, int blockIndex) {
        // Finds the largest scaled image on one sheet and fits a bitmap with the paper's aspect
        // ratio around it.
        int[] bitmapSize = new int[2];
        SizeFloat maxImageSize = SizeFloat.ZERO;

        SizeFloat mShortSide = PaperDimensions.getSize(printJob.getPaperSize());
        float shortsideRatio = mShortSide.width / mShortSide.height;
        int pageCount = printJob.getPageCount();
        int pageIndex = printJob.getCellsPerPage();

        // Selects the images on this sheet. With block 1, 4 cells per page and a page count of 6,
        // indices 4 and 5 are used. The end is also capped at the list size.
        int sIndex = blockIndex * pageIndex;
        int eIndex = sIndex + pageIndex;
        int eIndex2 = pageCount > eIndex ? eIndex : pageCount;
        if (sIndex > printImages.size()) {
            sIndex = 0;
        }
        if (eIndex2 > printImages.size()) {
            eIndex2 = printImages.size();
        }
        for (int i = sIndex; i < eIndex2; i++) {
            SizeFloat imageSize = printImages.get(i).getSize(false);
            // Images are turned to portrait so they can be compared with the portrait paper.
            if (!imageSize.isPortrait()) {
                imageSize = SizeFloat.transposed(imageSize);
            }
            SizeFloat cellSize = printJob.getCellSize(false);
            float longsideRatio = imageSize.width / imageSize.height;
            Log.d("PrintPageDrawer", " ImageSizePortrait   :  W:" + imageSize.width + "/H:" + imageSize.height + "/isPortrait:" + imageSize.isPortrait());
            Log.d("PrintPageDrawer", " MediaSizePortrait   :  W:" + mShortSide.width + "/H:" + mShortSide.height + "/isPortrait:" + mShortSide.isPortrait());
            Log.d("PrintPageDrawer", " LogicalPagePortrait :  W:" + cellSize.width + "/H:" + cellSize.height + "/isPortrait:" + cellSize.isPortrait());
            Log.d("PrintPageDrawer", " MediaAspectRatio" + shortsideRatio);
            Log.d("PrintPageDrawer", " ImageAspectRatio" + longsideRatio);
            // For an image narrower than the paper, its height is scaled from cell to paper. For
            // example, with paper 100x150, cell 50x75 and image 40x80, the ratio 0.5 is below
            // 0.667, so the height becomes 80*2=160 and the size 106.67x160.
            if (longsideRatio < shortsideRatio) {
                float maxImageHeight = imageSize.height * (mShortSide.height / cellSize.height);
                if (maxImageHeight > maxImageSize.height) {
                    maxImageSize = SizeFloat.create(maxImageHeight * shortsideRatio, maxImageHeight);
                }
            } else {
                // For a wider image, the width is scaled from cell to paper instead, and the
                // height follows from the paper ratio.
                float maxImageHeight = imageSize.width * (mShortSide.width / cellSize.width);
                if (maxImageHeight > maxImageSize.width) {
                    maxImageSize = SizeFloat.create(maxImageHeight, maxImageHeight / shortsideRatio);
                }
            }
        }
        // The example above rounds to 107x160.
        bitmapSize[0] = Math.round(maxImageSize.width);
        bitmapSize[1] = Math.round(maxImageSize.height);

        return bitmapSize;
    }

    /** @hide */
    private File retrieveImageFile(PrintImage image, Context context, ProgressTracker tracker) throws ConverterException {
        tracker.setPageCount(1);

        Object option = image.getSource(false);
        File outfile = null;

        // A File source is returned as it is. A Uri source is copied into outputDir. When the copy
        // fails, or for any other source, the image is redrawn into a bitmap.
        if (option instanceof File) {
            outfile = (File) option;
            return outfile;
        } else if (option instanceof Uri) {
            String path = null;
            try {
                path = PrintingHelper.copyUriToCache(context, (Uri)option, outputDir).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(path != null) {
                outfile = new File(path);
                return outfile;
            }
        }

        SizeFloat imageSize = image.getSize(false);
        // Drawn at the image's own size, rounded to whole pixels.
        Bitmap bitmap = image.getBitmap(Math.round(imageSize.width), Math.round(imageSize.height), Bitmap.Config.ARGB_8888, false);
        if(bitmap != null) {
            outfile = saveBitmapFile(bitmap);
            bitmap.recycle();
        } else throw new ConverterException(this, "ERR_PRINTPAGE_DRAWER_RETRIEVE_PYHISICALPAGE");

        return outfile;
    }

    /** @hide */
    private File renderPage(int pageIndex, PrintablePage page, ProgressTracker tracker, Context context) throws ConverterException {
        SubProgress progress = new SubProgress(tracker, 1.0f);
        // The destination rectangle takes the chosen bitmap size, so the page is scaled to fill
        // it.
        int[] size = getBitmapSize(pageIndex);

        PaperBox sourceRect = PaperBox.create(0, 0, (float) page.getWidth(),
                (float) page.getHeight());

        PaperBox destRect = PaperBox.create(0.0F, 0.0F, (float) size[0],
                (float) size[1]);

        ImageFileTask task = new ImageFileTask(this, page, size[0], size[1],
                Bitmap.Config.ARGB_8888, sourceRect, destRect, context, tracker);

        // A false conversion result gives null, which drawPages skips. getFile rethrows a save
        // error that ImageFileTask recorded.
        File result = task.convert(progress) ? task.getFile() : null;

        return result;
    }

    File saveBitmapFile(Bitmap bitmap) throws ConverterException {
        File pageImage;

        if (useJpeg) {
            pageImage = saveJpeg(bitmap);
        } else {
            pageImage = saveRaw(bitmap);
        }

        return pageImage;
    }

    /**
     * Returns the page files in sheet order, or null on error or cancellation. A status is always
     * posted: 10 for success, 20 for error, 30 for cancellation.
     */
    public List drawPages(PrintController controller) {
        File pageFile;
        List<File> mBitmapFiles = new ArrayList<File>();
        reportProgress(0.0F);

        int sheetCount = printJob.getSheetCount();
        // Status 20 is posted with no detail, and nothing is drawn.
        if (sheetCount <= 0) {
            reportError(20, "ERR_PRINTPAGE_DRAWER_NEGATIVE_PAGECOUNT", "");
            return null;
        }

        ScaleOperation operation = new ScaleOperation(this, 0.0F, controller);
        operation.setPageCount(sheetCount);
        List<PrintImage> printImages = null;
        // Left null unless logical pages are used, so each sheet is then composed by the renderer.
        if (usesLogicalPages()) {
            printImages = ((PageLayout) pageSource).getPages();
        }

        int index=0;
        try {
            while (index < sheetCount) {
                if (pageSource instanceof PageLayout) {
                    // For 1UP with _SameAsPaperSize, the job takes the paper size of the current
                    // page and refits before drawing.
                    if (printJob.getNup() == NupMode._1UP && printJob.getPaperSize() == PaperSize._SameAsPaperSize) {
                        printJob.setPaperSize(((PageLayout) pageSource).getPageData(index));
                        printJob.fitPage();
                    }
                }
                if (operation.isCancelled())
                    break;

                // Sheet 2 of 8 reports 0.25.
                operation.setProgress((float) index / sheetCount);
                pageFile = null;
                if (printImages == null || printImages.isEmpty()) {
                    Log.d("PrintPageDrawer", "drawPhysicalPage");

                    PictureRenderer renderer = new PictureRenderer(300.0f, false, printJob, context);

                    SizeFloat paperSize = printJob.getPaperDimensions();
                    boolean is_rotate = printJob.getOrientation() == PageOrientation.Landscape;
                    // For landscape the page is begun with swapped dimensions.
                    if (is_rotate) {
                        float width = paperSize.width;
                        paperSize.width = paperSize.height;
                        paperSize.height = width;
                    }

                    if (!renderer.startPage(paperSize.width, paperSize.height))
                        throw new ConverterException(this, "ERR_PRINTPAGE_DRAWER_BEGINPAGECOMPOSITION");

                    if (is_rotate) {
                        // Rotating by -90 and shifting by the paper height brings the job's
                        // drawing onto the rotated page.
                        renderer.rotate(-90.0f);
                        renderer.translate(-paperSize.height, 0.0f);
                    }

                    printJob.printPage(renderer, index, operation);
                    renderer.endPage();

                    PrintablePage pageComp = renderer.getPageSource();
                    pageFile = renderPage(index, pageComp, operation, context);
                    renderer.release();
                } else {
                    Log.d("PrintPageDrawer", "retrieveLogicalPage");
                    pageFile = retrieveImageFile(printImages.get(index), context, operation);
                }
                // A null file, such as one from a failed conversion, is left out without stopping
                // the loop.
                if (pageFile != null)
                    mBitmapFiles.add(pageFile);
                index++;
            }
        } catch (ConverterException e) {
            // The message is sent as the error text and the cause, if any, as the detail. Files
            // already written are deleted.
            Throwable t = e.getCause();
            reportError(20, e.getMessage(), t != null ? t.toString() : "");
            PrintingHelper.deleteFiles(mBitmapFiles);
            return null;
        }

        // Cancellation also discards every file written so far.
        if (operation.isCancelled()) {
            reportError(30, null, null);
            PrintingHelper.deleteFiles(mBitmapFiles);
            return null;
        }

        // Success is posted before the final progress of 1.0.
        reportError(10, null, null);
        reportProgress(1.0F);

        return mBitmapFiles;
    }

    /** @hide */
    public boolean usesLogicalPages() {
        // Logical pages are used only for a PageLayout with 1UP and automatic rotation.
        return (pageSource instanceof PageLayout) &&
                printJob.getNup() == NupMode._1UP &&
                printJob.getRotation() == ImageSize._Auto;
    }

    /** @hide */
    private void reportError(int result, String message, String details) {
        // The status reaches listeners on the main thread later, not during this call.
        StatusRunnable runnable = new StatusRunnable(this, result, message, details);
        handler.post(runnable);
    }

    /** @hide */
    void reportProgress(float progress) {
        ScaleRunnable runnable = new ScaleRunnable(this, progress);
        handler.post(runnable);
    }

    /** @hide */
    private File saveJpeg(Bitmap bitmap) throws ConverterException {
        // Failing to create the temp file is turned into a ConverterException right away.
        File temp = PrintingHelper.createTempFileSafe("tmp_pageimage", ".jpg", outputDir);
        if(temp == null) {
            throw new ConverterException(this, "ERR_PRINTPAGE_DRAWER_WRITE_JPEG_OUTFILE_NULL");
        }
        FileOutputStream fos = null;
        boolean written = false;

        try {
            fos = new FileOutputStream(temp);

            // A false result from compress throws, and that exception is itself caught below and
            // rethrown wrapped with the same message.
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                written = true;
            } else throw new ConverterException(this, "ERR_PRINTPAGE_DRAWER_WRITE_JPEG");
        } catch(Exception e) {
            e.printStackTrace();
            throw new ConverterException(this, "ERR_PRINTPAGE_DRAWER_WRITE_JPEG", e);
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Any path that did not finish writing removes the partial file.
            if(!written) temp.delete();
        }

        return temp;
    }

    /** @hide */
    private File saveRaw(Bitmap bitmap)  throws ConverterException {
        File temp = PrintingHelper.createTempFileSafe("tmp_pageimage", ".raw", outputDir);
        if(temp == null) {
            throw new ConverterException(this, "ERR_PRINTPAGE_DRAWER_WRITE_RAW_OUTFILE_NULL");
        }
        boolean result = false;

        try {
            BitmapStore.saveBitmap(bitmap, temp);
            result = true;
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            Log.e("PrintPageDrawer", "Failed to write data because of OutOfMemory. Use jpeg compress.");
            System.gc();
            temp.delete();
            temp = saveJpeg(bitmap);
            // result is set only after the JPEG save returns, so the finally block does not delete
            // the JPEG file.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConverterException(this, "ERR_PRINTPAGE_DRAWER_WRITE_RAW", e);
        } finally {
            if(!result) temp.delete();
        }
        return temp;
    }
}
