/*
 * Exercises the print path end to end: a job is registered through PrintJobs, given colour and
 * paper settings, printed by InPrintingActivity.startPrinting, and the bytes that the printer's
 * LPD receiver collects are parsed with PclXl or searched as text. Photo jobs are checked for page
 * count, media size and colour space, and a PDF for arriving unchanged beside its job ticket.
 * MyPrintService is driven through PrintSpooler with a page range. An unreachable printer and a
 * cancel must both end in RESULT_CANCELED with the receiver empty.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.print.PageRange;
import android.print.PrintJobInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.NupMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintError;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import jp.co.beltelio.prt.PrintUtil.Printing.SizeFloat;
import jp.co.beltelio.printlib.PclXl;
import printer.LpdReceiver;
import printspooler.PrintSpooler;

/**
 * The print engine as the print screens hand it a job (InPrintingActivity.startPrinting): photos
 * are laid out, written as PCL XL and sent by LPR to the stand-in printer, whose received bytes
 * are read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintEngineTest {
    @Rule
    public StandInPrinterRule printerRule = new StandInPrinterRule();

    /**
     * The cast is needed because photo jobs are looked up through PrintUtilApp.getPrintJob.
     */
    private final PrintUtilApp app = (PrintUtilApp) RuntimeEnvironment.getApplication();

    /**
     * jobs() on this receiver is what the printer got, one entry per LPR job received.
     */
    private LpdReceiver lpd() {
        return printerRule.printer.getReceiver(LpdReceiver.class);
    }


    /**
     * JPEG of the given size filled with one colour, saved in the cache dir and returned as a file
     * Uri; the EXIF test later edits this file through its path.
     */
    private Uri photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** A photo job registered the way the photo screens do it, then InPrintingActivity prints it. */
    private InPrintingActivity printPhotos(ColorMode colorMode, PaperSize paperSize, int count) throws Exception {
        List<PrintImage> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Colours alternate by index: photo0 red, photo1 blue, photo2 red.
            images.add(new PrintImage(photo("photo" + i + ".jpg", 400, 600, i % 2 == 0 ? Color.RED : Color.BLUE), app));
        }
        // startPrint registers the images as a job and returns its id; the object from getPrintJob
        // is the one changed below and printed.
        int jobId = PrintJobs.startPrint(app, images, Boolean.FALSE);
        PrinterSettingsLoader job = app.getPrintJob(jobId);
        job.setColorMode(colorMode);
        job.setPaperSize(paperSize);
        // 1-up layout puts each photo on its own page, so 2 photos give 2 PCL XL pages.
        job.setNup(NupMode._1UP);
        Intent intent = new Intent(app, InPrintingActivity.class).putExtra("printJobID", jobId);
        InPrintingActivity activity = Robolectric.buildActivity(InPrintingActivity.class, intent).create().get();
        // Printing continues in the background, so callers must wait before reading the receiver.
        activity.startPrinting(job, "", null);
        return activity;
    }

    @Test
    public void photosArePrintedAsPclXlToTheStandInPrinter() throws Exception {
        printerRule.register();
        InPrintingActivity activity = printPhotos(ColorMode.Gray, PaperSize._A4, 2);

        // The wait ends on finishing or on any error, within 60 s; the asserts after it tell which
        // happened.
        StandInPrinterRule.waitFor(() -> activity.isFinishing() || activity.printError != PrintError.no_error, 60000);
        assertEquals(PrintError.no_error, activity.printError);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        List<LpdReceiver.Job> jobs = lpd().jobs();
        assertEquals(1, jobs.size());
        // The job must arrive on the lp queue.
        assertEquals("lp", jobs.get(0).queue);
        PclXl pcl = PclXl.read(jobs.get(0).data());
        assertEquals(2, pcl.pages);
        assertEquals(PclXl.A4, pcl.mediaSizes.get(0).intValue());
        assertEquals(PclXl.GRAY, pcl.colorSpaces.get(0).intValue());
        // ISO-8859-1 maps each byte to one char, so the PJL header can be searched as text inside
        // binary data.
        String pjl = new String(jobs.get(0).data(), StandardCharsets.ISO_8859_1);
        assertTrue(pjl.contains("@PJL ENTER LANGUAGE=PCLXL"));
    }

    @Test
    public void aTurnedPhotoFileIsLaidOutTurned() throws Exception {
        // A 400x600 portrait photo has its EXIF orientation set to rotate 90 degrees and saved
        // back to the file.
        Uri uri = photo("turned.jpg", 400, 600, Color.RED);
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The size must honour that orientation, swapping the sides to 600 wide and 400 high.
        SizeFloat size = new PrintImage(uri, app).getSize(false);
        assertEquals(600f, size.width, 0f);
        assertEquals(400f, size.height, 0f);
    }

    /** A three-page PDF, the smallest the format allows. */
    private static byte[] pdf() {
        // Object 1, the catalog, points at page tree 2, which lists pages 3, 4 and 5; each page
        // has a 595x842 point MediaBox, which is A4.
        StringBuilder s = new StringBuilder("%PDF-1.4\n");
        s.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        s.append("2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n");
        for (int i = 3; i <= 5; i++) {
            s.append(i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n");
        }
        s.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        // ISO-8859-1 keeps one byte per char, so the same bytes can be found again in the received
        // data.
        return s.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void aPdfDocumentIsSentDirectlyWithItsJobTicket() throws Exception {
        printerRule.register();
        // install() runs before add(), which returns the Uri handed to createPrintIntent with the
        // PDF MIME type.
        TestDocuments.install();
        Uri document = TestDocuments.add("report.pdf", pdf());
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = PrintJobs.createPrintIntent(parent, InPrintingActivity.class, document, "application/pdf");
        InPrintingActivity activity = Robolectric.buildActivity(InPrintingActivity.class, intent).create().get();
        // The activity built from that intent gives the job back through PrintJobs.getPrintJob,
        // and the settings are changed on it before printing.
        PrinterSettingsLoader job = PrintJobs.getPrintJob(activity);
        job.setColorMode(ColorMode.Gray);
        job.setPaperSize(PaperSize._A4);
        activity.startPrinting(job, "", null);

        StandInPrinterRule.waitFor(() -> activity.isFinishing() || activity.printError != PrintError.no_error, 60000);
        assertEquals(PrintError.no_error, activity.printError);
        String data = new String(lpd().jobs().get(0).data(), StandardCharsets.ISO_8859_1);
        // The PDF must appear whole and unchanged, next to a ticket naming a4 and grayscale and a
        // PJL language switch.
        assertTrue(data.contains(new String(pdf(), StandardCharsets.ISO_8859_1)));
        assertTrue(data.contains("<MediaSizeName>a4</MediaSizeName>"));
        assertTrue(data.contains("<ColorEffectsType>MonochromeGrayscale</ColorEffectsType>"));
        assertTrue(data.contains("@PJL ENTER LANGUAGE="));
    }

    @Test
    public void theAndroidPrintServiceSendsTheChosenPages() throws Exception {
        // The app is started and accepted before the service is set up and bound directly.
        AppStart.startAccepted();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File document = new File(app.getCacheDir(), "report.pdf");
        Files.write(document.toPath(), pdf());
        MyPrintService service = Robolectric.setupService(MyPrintService.class);
        // pages 2 to 3 for the printer at 127.0.0.1, as the print dialog hands them to the service,
        // which sends them to the LPD port the printer gives over SNMP
        PrintJobInfo job = new PrintSpooler(service.onBind(null))
                .print(service.createPrinterId(1, "127.0.0.1"), document, new PageRange(1, 2));
        // PrintJobInfo state constants rise from created through completed to failed and
        // cancelled, so waiting for at least COMPLETED stops on any final state and the next line
        // tells success from failure.
        StandInPrinterRule.waitFor(() -> job.getState() >= PrintJobInfo.STATE_COMPLETED, 60000);
        assertEquals(PrintJobInfo.STATE_COMPLETED, job.getState());
        String data = new String(lpd().jobs().get(0).data(), StandardCharsets.ISO_8859_1);
        // PageRange(1, 2) counts from zero, so the ticket must carry bounds 2 and 3; the data
        // itself is the message shown if the assert fails.
        assertTrue(data, data.contains("<Lowerbound>2</Lowerbound>") && data.contains("<Upperbound>3</Upperbound>"));
    }

    @Test
    public void colourAndPaperSizeReachThePrinterData() throws Exception {
        printerRule.register();
        // One colour photo on Letter must give one page with LETTER media and an RGB colour space.
        InPrintingActivity activity = printPhotos(ColorMode.Color, PaperSize._Letter, 1);

        StandInPrinterRule.waitFor(() -> activity.isFinishing() || activity.printError != PrintError.no_error, 60000);
        PclXl pcl = PclXl.read(lpd().jobs().get(0).data());
        assertEquals(1, pcl.pages);
        assertEquals(PclXl.LETTER, pcl.mediaSizes.get(0).intValue());
        assertEquals(PclXl.RGB, pcl.colorSpaces.get(0).intValue());
    }

    @Test
    public void unreachablePrinterEndsWithTheCodesError() throws Exception {
        // Binding port 0 picks a free port, which is closed again at once, so nothing listens
        // there when the printer is registered on it.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        StandInPrinterRule.registerPrinter(closedPort);
        InPrintingActivity activity = printPhotos(ColorMode.Gray, PaperSize._A4, 1);

        StandInPrinterRule.waitFor(() -> activity.printError != PrintError.no_error, 60000);
        // A refused connection must end as printer_not_responded with RESULT_CANCELED, and nothing
        // reaches the receiver.
        assertEquals(PrintError.printer_not_responded, activity.printError);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(lpd().jobs().isEmpty());
    }

    @Test
    public void cancelStopsTheJobBeforeAnythingIsSent() throws Exception {
        printerRule.register();
        InPrintingActivity activity = printPhotos(ColorMode.Gray, PaperSize._A4, 3);
        // cancel is called as soon as startPrinting returns, with three photos to lay out, and the
        // asserts require that no job reaches the receiver.
        activity.printTask.cancel();

        StandInPrinterRule.waitFor(() -> activity.isFinishing() || activity.printError != PrintError.no_error, 60000);
        assertTrue(activity.printTask.isCancelled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(lpd().jobs().isEmpty());
    }
}
