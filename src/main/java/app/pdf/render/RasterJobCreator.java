/*
 * Turns a list of image files into a raster print job for several printer models and hands the
 * parts to a PageSink in send order. renderPages first adds the settings block from a
 * RasterCommandBuilder. For each file it then calls renderPage, which scales the image to the
 * printable area, rotates it for some models and duplex pages, saves it as JPEG and wraps it in
 * length-prefixed chunks. Each rendered page is paired with its own setup and header bytes, a
 * blank page may follow to even out duplex jobs, all parts are repeated for extra copies, and
 * closing blocks finish the job. Cancellation is checked between steps and surfaces as an
 * IOException.
 */
package app.pdf.render;

import android.graphics.Bitmap;

import com.obvovan.sdk.jni.print.image.NativePrintImageUtil;

import app.pdf.print.core.ProgressListener;
import app.pdf.print.core.PrintException;
import app.printing.sdk.common.settings.DuplexMode;
import com.print.sdk.media.size.MediaSize;
import app.pdf.print.core.setting.option.PrinterSpec;
import app.printing.sdk.common.settings.device.PrinterModel;
import app.printing.sdk.common.settings.device.ScaleFactor;
import app.printing.sdk.common.util.PageFitUtil;
import app.printing.sdk.common.util.ProgressTracker;
import app.pdf.print.job.PrintSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RasterJobCreator extends PrintRenderer {

    protected RasterJobCreator(PrinterSpec settings, ProgressListener options) {
        super(settings, options);
    }

    /*
     * Scales one input image, rotates it where the printer model needs it and
     * writes it as a chunk-headered JPEG file.
     */
    private PageFileInfo renderPage(PrinterSpec settings, PrintSettings printJob, File inputFile,
            int pageNumber, File tempDir) throws PrintException, IOException {
        int pageMax = Math.max(printJob.size.width, printJob.size.height);

        // The margin type supplies per-axis factors from the paper size and print method, and both
        // factors multiply the longer side of the job size. With pageMax 3508 and factors 0.95 and
        // 0.97, the bounds are 3332.6 by 3402.76, cut to 3332 by 3402 at the scaleBitmap call.
        ScaleFactor factor = printJob.marginType.calculateScale(printJob.paperSize, settings.method);
        double visibleWidth = pageMax * factor.scaleX;
        double visibleHeight = pageMax * factor.scaleY;

        BitmapScaler scaler = ImageUtil.loadScaler(inputFile.getPath(), printJob);
        // If the loader returns no scaler or a scaler with no bitmap, the page ends with a plain
        // IOException.
        if (scaler == null || scaler.bitmap == null) {
            throw new IOException();
        }
        if (isCancelled()) {
            throw new IOException("Creation should not be continued more.");
        }

        Bitmap source = scaler.bitmap;
        if (scaler.needsScaling()) {
            scaler.applyScale(printJob);
        }

        Bitmap resized = ImageUtil.scaleBitmap(source, (int) visibleWidth, (int) visibleHeight,
                new SettingsSnapshot(printJob));
        if (source.isRecycled()) {
            source.recycle();
        }
        if (isCancelled()) {
            throw new IOException("Creation should not be continued more.");
        }

        File resizedFile = File.createTempFile("temp", ".jpq", tempDir);
        int resultWidth = 0;
        int resultHeight = 0;
        try {
            try {
                // pageNumber is the zero-based file index, so odd values are the second, fourth
                // and later pages. On the model listed here, A4, Letter, B5 and JISB5 pages turn a
                // quarter: 270 degrees for odd pages under short-edge flip, 90 degrees otherwise.
                // On the manual page flip model, odd pages under short-edge flip turn 180 degrees.
                if (settings.model == PrinterModel.Jpeg_BHS13) {
                    if ((printJob.paperSize == MediaSize.A4 || printJob.paperSize == MediaSize.Letter)
                            || printJob.paperSize == MediaSize.B5
                            || printJob.paperSize == MediaSize.JISB5) {
                        if ((printJob.duplex == DuplexMode.FlipOnShortEdge
                                && (pageNumber % 2 != 0))) {
                            resized = ImageUtil.rotateBitmap(resized, 270);
                        } else {
                            resized = ImageUtil.rotateBitmap(resized, 90);
                        }
                    }
                } else if (settings.model == PrinterModel.BrotherCommonPDL_ManualPageFlip
                        && printJob.duplex == DuplexMode.FlipOnShortEdge && (pageNumber % 2 != 0)) {
                    resized = ImageUtil.rotateBitmap(resized, 180);
                }
                if (isCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
                // Read after any rotation, so a quarter turn shows up in the recorded width and
                // height.
                resultWidth = resized.getWidth();
                resultHeight = resized.getHeight();
                FileOutputStream stream = new FileOutputStream(resizedFile);
                resized.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();

                if (!resizedFile.exists() || !resizedFile.isFile() || !resizedFile.canRead()) {
                    throw new IOException("jLpr Error opening print file");
                }
            } catch (PrintException e) {
                // Rotating the bitmap failed: write it unrotated and rotate the file natively.
                File inputFile2 = File.createTempFile("temp", ".jpq", tempDir);
                FileOutputStream stream = new FileOutputStream(inputFile2);
                resized.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                if (isCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
                if (settings.model == PrinterModel.Jpeg_BHS13) {
                    if ((printJob.paperSize == MediaSize.A4 || printJob.paperSize == MediaSize.Letter)
                            || printJob.paperSize == MediaSize.B5
                            || printJob.paperSize == MediaSize.JISB5) {
                        // The native fallback is taken only when PageFitUtil.fits accepts the
                        // visible bounds with the arguments 3 and 32; otherwise the original
                        // PrintException is rethrown.
                        if (PageFitUtil.fits(visibleWidth, visibleHeight, 3, 32)) {
                            // A fresh output file replaces resizedFile. The native call writes the
                            // rotated JPEG into it from the unrotated copy, using the same 270/90
                            // choice as the bitmap path.
                            resizedFile = File.createTempFile("temp", ".jpq", tempDir);

                            if ((printJob.duplex == DuplexMode.FlipOnShortEdge
                                    && (pageNumber % 2 != 0))) {
                                NativePrintImageUtil.rotateImageFile(inputFile2.getPath(),
                                        resized.getWidth(), resized.getHeight(),
                                        resizedFile.getPath(), 270);
                            } else {
                                NativePrintImageUtil.rotateImageFile(inputFile2.getPath(),
                                        resized.getWidth(), resized.getHeight(),
                                        resizedFile.getPath(), 90);
                            }
                            // Width and height swap with the quarter turn.
                            resultHeight = resized.getWidth();
                            resultWidth = resized.getHeight();
                        } else {
                            throw e;
                        }
                    }
                } else if (settings.model == PrinterModel.BrotherCommonPDL_ManualPageFlip) {
                    if (PageFitUtil.fits(visibleWidth, visibleHeight, 3, 32)) {
                        if ((printJob.duplex == DuplexMode.FlipOnShortEdge
                                && (pageNumber % 2 != 0))) {
                            resizedFile = File.createTempFile("temp", ".jpq", tempDir);

                            NativePrintImageUtil.rotateImageFile(inputFile2.getPath(),
                                    resized.getWidth(), resized.getHeight(), resizedFile.getPath(),
                                    180);
                        }
                        // A 180-degree turn keeps the dimensions, so width and height are recorded
                        // unchanged whether or not the page was rotated.
                        resultWidth = resized.getWidth();
                        resultHeight = resized.getHeight();
                    } else {
                        throw e;
                    }
                }
            }
        } finally {
            // Runs on every exit from the try, including a rethrown exception, so the scaled
            // bitmap is released after its pixels have been written.
            if (resized != null) {
                resized.recycle();
            }
        }
        if (isCancelled()) {
            throw new IOException("Creation should not be continued more.");
        }
        return buildPageFileInfo(resizedFile, tempDir, pageMax, resultWidth, resultHeight);
    }

    private PageFileInfo buildPageFileInfo(File resizedFile, File tempDir, int pageMax,
            int resultWidth, int resultHeight) throws IOException {
        // The fields are filled crosswise: width gets pageMax, height gets the image width and
        // pageCount gets the image height. renderPages reads them back as height, pageCount,
        // width, so buildPageSetup receives the image width, the image height and pageMax, in that
        // order.
        PageFileInfo pageFileInfo = new PageFileInfo();
        pageFileInfo.file = wrapWithChunkHeaders(resizedFile, tempDir);
        pageFileInfo.width = pageMax;
        pageFileInfo.height = resultWidth;
        pageFileInfo.pageCount = resultHeight;
        return pageFileInfo;
    }

    /**
     * Copies the file in chunks of up to 4096 bytes, each preceded by a 'G'
     * header holding the chunk length (low byte first).
     *
     * @throws IOException
     */
    private File wrapWithChunkHeaders(File resizedFile, File tempDir) throws IOException {
        // Bytes 1 and 2 of the header hold the chunk length and byte 3 stays 0. A 10000-byte file
        // gives chunks of 4096, 4096 and 1808 bytes, with the header 71,0,16,0 twice and then
        // 71,16,7,0.
        byte partHeader[] = new byte[] { 71, 0, 0, 0 };

        FileInputStream inputStream = new FileInputStream(resizedFile);
        File headerizedFile = File.createTempFile("temp", ".jpq", tempDir);
        FileOutputStream outputStream = new FileOutputStream(headerizedFile);
        byte sendBuffer[] = new byte[4096];
        try {
            int size;
            // The loop ends when read returns -1 at end of file. A short read just yields a
            // smaller chunk with its own header.
            while ((size = inputStream.read(sendBuffer, 0, sendBuffer.length)) > 0) {
                partHeader[1] = (byte) (size % 256);
                partHeader[2] = (byte) (size / 256);

                outputStream.write(partHeader, 0, 4);
                outputStream.write(sendBuffer, 0, size);
                outputStream.flush();
            }
        } finally {
            outputStream.close();
            inputStream.close();
        }
        return headerizedFile;
    }

    @Override
    protected void renderPages(PrinterSpec settings, PrintSettings printJob, List<File> files,
            File tempDir, PageSink sink) throws PrintException, IOException {
        RasterCommandBuilder commandBuilder = new RasterCommandBuilder(settings, printJob);
        // Added before any page. buildJobEnd runs applySettings, so the job-level bytes are
        // patched before the first buildPageSetup below appends them.
        sink.addPage(new OnceByteSource(commandBuilder.buildJobEnd()));

        // Progress Update Initial Data
        int realDocumentStepRatio = (100 / files.size());
        List<LazyInputSource> jobParts = new ArrayList<LazyInputSource>();
        int defaultPageHeight = 0;
        int defaultPageWidth = 0;
        int defaultPageCount = 0;

        for (int i = 0; i < files.size(); i++) {
            ProgressTracker progress = new ProgressTracker(100, (realDocumentStepRatio * i),
                    realDocumentStepRatio);
            File inputFile = files.get(i);
            // A missing, non-regular or unreadable input file aborts the whole job; cancellation
            // is checked only when the file is usable.
            if (inputFile.exists() && inputFile.isFile() && inputFile.canRead()) {
                if (isCancelled()) {
                    throw new IOException("Creation should not be continued more.");
                }
            } else {
                throw new IOException("jLpr Error opening print file");
            }

            reportProgress(progress.at(25));
            PageFileInfo pageFile = renderPage(settings, printJob, inputFile, i, tempDir);
            reportProgress(progress.at(50));

            // The page setup is built here, in file order, so the builder's page counter and
            // duplex page order byte follow the order of the files.
            FilePageSource renderedPage = new FilePageSource(
                    commandBuilder.buildPageSetup(pageFile.height, pageFile.pageCount, pageFile.width),
                    commandBuilder.buildHeader(), pageFile.file);

            jobParts.add(renderedPage);
            sink.addPage(renderedPage);

            // Setting default values for blank page
            defaultPageHeight = pageFile.height;
            defaultPageWidth = pageFile.width;
            defaultPageCount = pageFile.pageCount;

            reportProgress(progress.at(100));
        }

        /*
         * We add an additional blank page to the page list to match with duplex flip
         * pages.
         */
        if (printJob.duplex != DuplexMode.Simplex && (files.size() % 2) == 1) {
            // Only three models get the extra part. Two of them get a blank image file sized like
            // the last page. The auto page flip model gets only page start bytes, with no image
            // data.
            if (settings.model == PrinterModel.Jpeg_BHS13
                    || settings.model == PrinterModel.BrotherCommonPDL_ManualPageFlip) {
                File blankPageFile = ImageUtil.createBlankPage(defaultPageHeight, defaultPageCount,
                        tempDir);
                FilePageSource blankPageSource = new FilePageSource(
                        commandBuilder.buildPageSetup(defaultPageHeight, defaultPageCount, defaultPageWidth),
                        commandBuilder.buildHeader(), blankPageFile);
                sink.addPage(blankPageSource);
                jobParts.add(blankPageSource);
            } else if (settings.model == PrinterModel.BrotherCommonPDL_AutoPageFlip) {
                SimpleByteSource blankPageSource = new SimpleByteSource(commandBuilder.buildPageStart(
                        defaultPageHeight, defaultPageCount, defaultPageWidth));
                sink.addPage(blankPageSource);
                jobParts.add(blankPageSource);
            }
        }

        // Repeat all job parts for each additional copy.
        int jobPartCount = jobParts.size();
        // The first copy is already in the sink, and each further copy re-adds the same source
        // objects. With 3 parts and 2 copies the sink gets 6 page parts; a copies value of 0 or 1
        // adds nothing here.
        for (int i = 1; i < printJob.copies; i++) {
            for (int cp = 0; cp < jobPartCount; cp++) {
                sink.addPage(jobParts.get(cp));
            }
        }

        // The job closes with the page end block followed by the buildJobStart block, which is
        // itself a header followed by another page end block.
        sink.addPage(new OnceByteSource(commandBuilder.buildPageEnd()));
        sink.addPage(new ByteArraySource(commandBuilder.buildJobStart()));
    }

}
