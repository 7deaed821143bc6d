/*
 * Turns a document into one JPEG file per page in a working directory. On API 21 and later, paths
 * ending in pdf go to the platform PdfRenderer; every other path goes to an ImageConverter.
 * Callers construct it, call open to choose the backend and clamp the page range, then call
 * getPages, and finally close. In collecting mode getPages blocks and returns the pages list;
 * otherwise it starts the work asynchronously and returns null. renderLock keeps page rendering
 * and close from overlapping, and conversionLock lets getPages wait for converter-driven work.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.TalmeLia.ConversionListener;
import com.TalmeLia.ImageConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Renders pages of a document into image files.
 *
 * <p>
 * On Android 5.0 (API 21) and later, PDF files are rendered with the platform PdfRenderer.
 * Otherwise the document is converted into image files using PdfConverter.
 * </p>
 */
public class PdfPageRenderer {
    /**
     * pageCount is the size of the clamped range that open sets; currentPage is the 1-based page
     * being rendered.
     */
    int pageCount = 0;
    int currentPage = 0;
    /**
     * Despite its name, this is the output directory given to the constructor. Rendered pages are
     * written into it as "<page>.jpg", and its path is what the ImageConverter receives.
     */
    File sourceFile;
    boolean cancelled = false;
    private ImageConverter converter = null;
    /**
     * Exists only in collecting mode, and is set to null when collecting fails or is cancelled.
     */
    ArrayList pages;
    Context context;

    /**
     * Inclusive 1-based bounds once setPageRange has run.
     */
    int startPage = 0;
    int endPage = 0;

    private int totalPages = 0;
    /**
     * Page size in PDF points from the last page opened; -1 means no page has been measured yet.
     */
    private int pageWidth = -1;
    private int pageHeight = -1;
    private ParcelFileDescriptor fileDescriptor = null;
    private PdfRenderer pdfRenderer = null;
    private boolean collectPages = false;
    private boolean isPdf = false;

    /**
     * Both semaphores have a single permit, so each works as a mutex or a one-shot signal.
     */
    Semaphore conversionLock = new Semaphore(1);
    private Semaphore renderLock = new Semaphore(1);

    /**
     * Set when opening the PDF throws SecurityException, which getErrorCode then reports as -5.
     */
    boolean securityError = false;

    /**
     * Constructor of PdfPageRenderer.
     *
     * @param context Application context.
     * @param path Directory in which rendered images are saved. It is recreated empty.
     * @param collect True if render data and create PrintImage object, false if only render data.
     */
    public PdfPageRenderer(Context context, String path, boolean collect) {
        this.context = context;
        // Any existing directory is deleted recursively and then recreated, so files from an
        // earlier run never mix with new pages.
        sourceFile = new File(path);
        if(sourceFile.exists())
            PrintingHelper.deleteRecursively(sourceFile);
        PrintingHelper.makeDirectories(path);

        collectPages = collect;
        if(collectPages) pages = new ArrayList();
    }

    /**
     * Empty here; cancel calls it, and because it is public and non-final a subclass can override
     * it.
     */
    public void onEvent(int what2, String imagefile, int _width, int _height) {}

    private PrintImage selectPaperSize(PrintImage tempImage, int _width, int _height) {
        PaperSize paperSize;
        // Only the longer side counts, so orientation does not matter. For example, 612x792 gives
        // 792, which falls in (732.2, 797] and selects _Letter; 595x842 gives 842 and selects _A4.
        int pageWidth = _width > _height ? _width : _height;
        double pageWidth2 = pageWidth;
        if(pageWidth2 <= 422.6) {
            paperSize = PaperSize._Hagaki;
        } else if(422.6 < pageWidth2 && pageWidth2 <= 429.8) {
            paperSize = PaperSize._4_6inch;
        } else if(429.8 < pageWidth2 && pageWidth <= 509) {
            paperSize = PaperSize._2L;
        } else if(509 < pageWidth && pageWidth2 <= 602.6) {
            paperSize = PaperSize._A5;
        } else if(602.6 < pageWidth2 && pageWidth2 <= 732.2) {
            paperSize = PaperSize._B5;
        } else if(732.2 < pageWidth2 && pageWidth <= 797) {
            paperSize = PaperSize._Letter;
        } else if(797 < pageWidth && pageWidth2 <= 847.4) {
            paperSize = PaperSize._A4;
        } else if(847.4 < pageWidth2 && pageWidth <= 1013) {
            paperSize = PaperSize._Legal;
        } else if(1013 < pageWidth && pageWidth2 <= 1034.6) {
            paperSize = PaperSize._B4;
        } else if(1034.6 < pageWidth2 && pageWidth <= 1193) {
            paperSize = PaperSize._A3;
        } else if(1193 < pageWidth) {
            paperSize = PaperSize._Tabloid;
        } else {
            return tempImage;
        }
        tempImage.setPaperSize(paperSize);
        return tempImage;
    }

    /**
     * Chooses the paper size from the sum of the image's two sides. For example, a 2480x3508 image
     * sums to 5988, which falls in (5960, 6710] and gives _A4. Sums in (8360, 8420] map to
     * _Tabloid, and sums above 8420 map to _A3.
     */
    void applyPaperSize(PrintImage tempImage) {
        SizeFloat img_size = tempImage.getSize(false);
        float _width = img_size.width;
        float _height = img_size.height;
        if(_width < _height) {
            float temp = _width;
            _width = _height;
            _height = temp;
        }
        float pageWidth = _width + _height;
        PaperSize paperSize;
        if(pageWidth <= 2900) {
            paperSize = PaperSize._Hagaki;
        } else if(2900 < pageWidth && pageWidth <= 3560) {
            paperSize = PaperSize._4_6inch;
        } else if(3560 < pageWidth && pageWidth <= 4190) {
            paperSize = PaperSize._2L;
        } else if(4190 < pageWidth && pageWidth <= 5150) {
            paperSize = PaperSize._A5;
        } else if(5150 < pageWidth && pageWidth <= 5810) {
            paperSize = PaperSize._B5;
        } else if(5810 < pageWidth && pageWidth <= 5960) {
            paperSize = PaperSize._Letter;
        } else if(5960 < pageWidth && pageWidth <= 6710) {
            paperSize = PaperSize._A4;
        } else if(6710 < pageWidth && pageWidth <= 7280) {
            paperSize = PaperSize._Legal;
        } else if(7280 < pageWidth && pageWidth <= 8360) {
            paperSize = PaperSize._B4;
        } else if(8360 < pageWidth && pageWidth <= 8420) {
            paperSize = PaperSize._Tabloid;
        } else if(8420 < pageWidth) {
            paperSize = PaperSize._A3;
        } else return;
        tempImage.setPaperSize(paperSize);
    }

    /**
     * Zero means "use the default" for either bound, and the end is clamped to the document. With
     * 10 pages, (0,0) gives 1..10, (3,15) gives 3..10, and (5,2) fails.
     */
    private boolean setPageRange(int _startPage, int _endPage) {
        startPage = _startPage;
        endPage = _endPage;
        if(startPage == 0) startPage = 1;
        if(endPage == 0) endPage = totalPages;
        else if(endPage > totalPages) endPage = totalPages;

        // An empty document also fails here. Dropping the converter makes getPages skip the
        // converter path afterwards.
        if(endPage < startPage || totalPages <= 0) {
            converter = null;
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean renderPageToJpeg(int pageWidth, int pageHeight, PdfRenderer.Page page, String outfile) {
        boolean result = false;
        FileOutputStream fos = null;
        try {
            // The bitmap is filled with white first, so areas the page does not paint come out
            // white in the JPEG.
            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            // The destination rectangle covers the whole bitmap, so the page is scaled to whatever
            // size the caller chose.
            page.render(bitmap, new Rect(0, 0, pageWidth, pageHeight), null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            File imageFile = new File(outfile);
            fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            bitmap.recycle();
            result = true;
        } catch (OutOfMemoryError error) {
            Log.d("PUPrinterRenderer", "OutOfMemory occured while image rendering.");
        } catch (Exception e) {
            Log.d("PUPrinterRenderer", "Exception occured while image rendering.");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean renderPageWithRetry(PdfRenderer.Page page, String outfile) {
        boolean result = false;
        // These fields are read by collectPdfPages after the call returns, to pick a paper size.
        pageWidth = page.getWidth();
        pageHeight = page.getHeight();

        // Tries scale factors 4, 2 and 1, each twice with a GC in between. A 612x792 page is tried
        // at 2448x3168, then 1224x1584, then 612x792. If the last attempt fails, ratio becomes 0
        // and false is returned.
        int ratio = 4;
        while(ratio > 0) {
            Log.d("PUPrinterRenderer", "Start render : RenderRatio=" + ratio);
            int bitmapWidth = ratio*pageWidth;
            int bitmapHeight = ratio*pageHeight;

            result = renderPageToJpeg(bitmapWidth, bitmapHeight, page, outfile);

            if(!result) {
                Log.d("PUPrinterRenderer", "GC and try again");
                System.gc();
                result = renderPageToJpeg(bitmapWidth, bitmapHeight, page, outfile);
            }
            if(!result) {
                Log.d("PUPrinterRenderer", "Scale down and try again");
                System.gc();
                ratio /= 2;
            } else {
                Log.d("PUPrinterRenderer", "Finish render");
                break;
            }
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    boolean convertPage(String outfile) {
        Log.i("PUPrinterRenderer", String.format("convert PDF page:%d", currentPage));
        try {
            // The lock is held across open, render and close of the page, so close cannot shut the
            // renderer while a page is in use.
            renderLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // PdfRenderer numbers pages from 0, while currentPage is 1-based.
        PdfRenderer.Page page = pdfRenderer.openPage(currentPage - 1);
        boolean result = renderPageWithRetry(page, outfile);

        page.close();
        renderLock.release();

        return result;
    }

    /**
     * Packs the width into arg1, the height into arg2 and the image path into obj.
     */
    final Message obtainMessage(int what, String imagefile, int _width, int _height) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = _width;
        msg.arg2 = _height;
        msg.obj = imagefile;
        return msg;
    }

    private ConversionListener createPageListener() {
        return new PdfPageListener(this);
    }

    private ConversionListener createCollectingListener() {
        return new PageSaveListener(this);
    }

    private boolean startImageConversion(String type, int startPage, int endPage) {
        // The collecting listener is used when the caller asked for a pages list.
        ConversionListener listener = collectPages ? createCollectingListener() : createPageListener();
        // Conversion is set up at 300 with JPEG output, and the page count is read as soon as the
        // converter exists.
        converter = new ImageConverter(listener,
                context,
                type,
                sourceFile.getPath(),
                300,
                ImageConverter.FORMAT_JPEG);
        totalPages = converter.getPageCount();
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean openPdf(String type, int startPage, int endPage) {
        boolean result = false;
        File documentFile = new File(type);
        try {
            fileDescriptor = ParcelFileDescriptor.open(documentFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            totalPages = pdfRenderer.getPageCount();
            result = true;
        } catch(IOException e) {
            e.printStackTrace();
        } catch(SecurityException e) {
            e.printStackTrace();
            securityError = true;
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startPdfRenderThread() {
        // Rendering runs on a new thread, so getPages returns right away in this mode.
        final MessageHandler callback = new MessageHandler(this);
        new Thread(new PageExportTask(this, callback)).start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void collectPdfPages() {
        // Page 3 is written to "<dir>/3.jpg", for example.
        for(currentPage = startPage; currentPage <= endPage; currentPage++) {
            String outfile = sourceFile.getAbsolutePath() + "/" + String.valueOf(currentPage) + ".jpg";
            // The size is reset before each page, so the size check below cannot reuse an earlier
            // page's size.
            pageWidth = -1;
            pageHeight = -1;
            // A failed render or a cancellation ends collecting and discards the whole list, not
            // just the current page.
            if(!convertPage(outfile)) {
                pages = null;
                return;
            }
            if(cancelled) {
                pages = null;
                return;
            }

            // Uses the page size in points, not the bitmap size, to choose the paper.
            if(pages != null && pageWidth > 0 && pageHeight > 0) {
                Uri uri = Uri.fromFile(new File(outfile));
                PrintImage tempImage = new PrintImage(uri, context);
                selectPaperSize(tempImage, pageWidth, pageHeight);
                pages.add(tempImage);
            }
        }
    }

    /**
     * Stop the renderer. After finished just rendering a page, it complete processing.
     */
    public void cancel() {
        // collectPdfPages checks the flag after each finished page; cancelConversion only stops
        // the converter path.
        cancelled = true;
        cancelConversion();
        onEvent(currentPage, null, -2, 4);
    }

    /**
     * Open PDF file and set page range to render.
     *
     * @param type PDF file.
     * @param startPage First page to render.
     * @param endPage Last page to render.
     * @return True if this method succussfully run, false if fail.
     */
    public boolean open(String type, int startPage, int endPage) {
       boolean ret = false;

        // The native renderer is used only when the platform is API 21 or later and the extension
        // is pdf.
        final boolean isNativePdf = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // Takes the text after the last dot, so "a.PDF" gives "PDF", which matches. A path with no
        // dot is compared as a whole.
        String type2 = type.substring(type.lastIndexOf(".") + 1);
        if(isNativePdf && type2.equalsIgnoreCase("pdf")) {
            ret = openPdf(type, startPage, endPage);
            isPdf = true;
        } else {
            ret = startImageConversion(type, startPage, endPage);
            isPdf = false;
        }

        if(ret) {
            ret = setPageRange(startPage, endPage);
            // The count follows the clamped range; 3..10 gives 8. It is computed even when
            // setPageRange has just failed.
            pageCount = this.endPage - this.startPage + 1;
        }

        return ret;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void close() {
        try {
            // Waits for any page being rendered before releasing the renderer and descriptor.
            renderLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if(fileDescriptor != null) {
            try {
                fileDescriptor.close();
                fileDescriptor = null;
            } catch (IOException e) {
                e.printStackTrace();
                fileDescriptor = null;
            }
        }
        renderLock.release();
    }

    /**
     * Obtain the number of pages in the PDF document.
     *
     * @return The number of pages in the PDF document.
     */
    public int getPageCount() {
        // This is the document's total page count, not the size of the selected range.
        return totalPages;
    }

    /**
     * Obtain error code in opening or conversion if it occured.
     *
     * @return Error code.
     */
    public int getErrorCode() {
        if (securityError) return -5;
        return -1;
    }

    /**
     * Start rendering and obtain PDF page data as ArrayList instance includes PrintImage objects.
     *
     * @return ArrayList instance includes PrintImage objects or null.
     */
    public ArrayList getPages() {
        // Collecting mode returns the list. Non-collecting mode only starts the work and falls
        // through to return null.
        if(collectPages) {
            if(isPdf) {
                if(pdfRenderer != null && fileDescriptor != null) {
                    collectPdfPages();
                }
            } else {
                if(converter != null) {
                    converter.convertRange(startPage, endPage);
                    try {
                        // The first acquire takes the only permit, and the second blocks until
                        // another holder releases it. getPages therefore returns only after that
                        // release, and the final release returns the permit.
                        conversionLock.acquire();
                        conversionLock.acquire();
                        conversionLock.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return pages;
        } else {
            if(isPdf) {
                if(pdfRenderer != null && fileDescriptor != null) {
                    startPdfRenderThread();
                }
            } else {
                if (converter != null) {
                    converter.convertRange(startPage, endPage);
                }
            }
        }
        return null;
    }

    /**
     * Cancel the on-going PDF convertion by stopping image converter immediately.
     *
     * @return True if cancelation is successful.
     */
    public boolean cancelConversion() {
        // Affects only the converter path. It returns false for the PDF path or when no converter
        // exists.
        if (!isPdf && converter != null) {
            boolean result = true;
            Log.i("PUPrinterRenderer", "PDF convertion is cancelled.");
            try {
                // keeps the InterruptedException handler valid
                if (false) {
                    throw (InterruptedException) null;
                }
                converter.cancel();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e("PUPrinterRenderer", "Failed to stop PDF conversion.");
                result = false;
            }
            return result;
        } else {
            return false;
        }
    }
}
