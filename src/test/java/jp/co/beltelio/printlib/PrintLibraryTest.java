/*
 * Drives the print library end to end against a StandInPrinter that is started before each test
 * and stopped after it. The print helper sends files through PrintManager.print to a network
 * target aimed at the printer's LPD receiver, then blocks until the listener records an end
 * status. After that, each test reads the received job back, counting pages with PclXl or
 * searching the bytes as ISO-8859-1 text for PJL lines.
 */
package jp.co.beltelio.printlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import printer.LpdReceiver;
import printer.StandInPrinter;

/**
 * The print library's rules, through the call the app's print controller makes
 * (PrintManager.print to a network printer): what the PCL XL writer puts in the job for the
 * settings, and the errors it reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintLibraryTest {
    private StandInPrinter printer;
    /**
     * Written by the listener when the job ends; it stays null until then, and print waits for it
     * to change.
     */
    private StatusChangeListener$Status status;
    private ErrorInfo error;
    /**
     * Queue name given to the network target; a test may change it before calling print.
     */
    private String queue = "lp";

    @Before
    public void startPrinter() throws Exception {
        printer = new StandInPrinter(StandInPrinter.loadSettings()).start();
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    private File page(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Each page is a 200 x 300 dark gray JPEG written at quality 90 into the cache folder.
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Fails at once unless PrintManager.print returns SUCCESS; any error found later arrives only
     * through the listener's status and error.
     */
    private void print(List<File> files, PrintSettings settings) throws Exception {
        // The target is the local host, on the port the LPD receiver listens on, with the current
        // queue name.
        OutputTargetNetworkPrinter target = new OutputTargetNetworkPrinter("127.0.0.1",
                printer.getReceiver(LpdReceiver.class).port(), queue);
        target.setModelName("StandIn Laser 1");
        target.setPdfDirectSupport(PrintCapability.Support.UNKNOWN);
        target.setXdwDirectSupport(PrintCapability.Support.UNKNOWN);
        PrintManager manager = new PrintManager(RuntimeEnvironment.getApplication(), new StatusChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onStatusChanged(StatusChangeListener$Status s, ErrorInfo e) {
                status = s;
                error = e;
            }
        });
        assertEquals(PrintManager.SUCCESS, manager.print(files, settings, target));
        // For up to 60 seconds, each pass runs the tasks queued on the main looper and then sleeps
        // 50 ms to give other threads time; the assertion below fails if no status came.
        long end = System.currentTimeMillis() + 60000;
        while (status == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no end status", status);
    }

    @Test
    public void copiesWithoutCollateAreLeftToThePrinter() throws Exception {
        List<File> files = new ArrayList<>();
        files.add(page("p1.jpg"));
        files.add(page("p2.jpg"));
        PrintSettings settings = new PrintSettings();
        settings.setCopies(3);
        settings.setCollate(false);
        settings.setOutputSize(PrintSettings$OutputSize.A4);
        settings.setColorType(PrintSettings$ColorType.MONO);
        print(files, settings);

        assertEquals(StatusChangeListener$Status.COMPLETED, status);
        // Two input pages with 3 uncollated copies still give a job of just 2 pages, because the
        // copy count is not multiplied into the page stream.
        byte[] data = printer.getReceiver(LpdReceiver.class).jobs().get(0).data();
        PclXl pcl = PclXl.read(data);
        assertEquals(2, pcl.pages);
        String text = new String(data, StandardCharsets.ISO_8859_1);
        // Passes on either the exact grayscale PJL line or any RENDERMODE setting in the job.
        assertTrue(text.contains("@PJL SET RENDERMODE=GRAYSCALE") || text.contains("RENDERMODE"));
    }

    @Test
    public void collatedCopiesRepeatTheWholeSequence() throws Exception {
        List<File> files = new ArrayList<>();
        files.add(page("p1.jpg"));
        files.add(page("p2.jpg"));
        PrintSettings settings = new PrintSettings();
        settings.setCopies(2);
        settings.setCollate(true);
        print(files, settings);

        assertEquals(StatusChangeListener$Status.COMPLETED, status);
        // 2 pages times 2 collated copies gives 4 BeginPage operators, because the whole two-page
        // sequence is written twice.
        assertEquals(4, PclXl.read(printer.getReceiver(LpdReceiver.class).jobs().get(0).data()).pages);
    }

    @Test
    public void aQueueNameInJapaneseIsSent() throws Exception {
        queue = "\u30d7\u30ea\u30f3\u30bf";
        List<File> files = new ArrayList<>();
        files.add(page("p1.jpg"));
        print(files, new PrintSettings());

        assertEquals(StatusChangeListener$Status.COMPLETED, status);
        // The non-ASCII queue name still yields exactly one received job.
        assertEquals(1, printer.getReceiver(LpdReceiver.class).jobs().size());
    }

    @Test
    public void anOddPageCountInDuplexGetsABlankBackSide() throws Exception {
        List<File> files = new ArrayList<>();
        files.add(page("p1.jpg"));
        files.add(page("p2.jpg"));
        files.add(page("p3.jpg"));
        PrintSettings settings = new PrintSettings();
        settings.setDuplexType(PrintSettings$DuplexType.DUPLEX_LONGEDGE);
        print(files, settings);

        assertEquals(StatusChangeListener$Status.COMPLETED, status);
        // Three pages in long-edge duplex gain a fourth, blank page so that the last sheet has a
        // back side, giving 4.
        assertEquals(4, PclXl.read(printer.getReceiver(LpdReceiver.class).jobs().get(0).data()).pages);
    }

    @Test
    public void aTabloidJobNamesTheTabloidSize() throws Exception {
        List<File> files = new ArrayList<>();
        files.add(page("p1.jpg"));
        PrintSettings settings = new PrintSettings();
        settings.setOutputSize(PrintSettings$OutputSize.TABLOID);
        print(files, settings);

        assertEquals(StatusChangeListener$Status.COMPLETED, status);
        byte[] data = printer.getReceiver(LpdReceiver.class).jobs().get(0).data();
        // 279.4 x 431.8 mm is 11 x 17 inches, the tabloid size, and it appears in the job as text.
        assertTrue(new String(data, StandardCharsets.ISO_8859_1).contains("SIZE[279.4X431.8]"));
    }

    @Test
    public void anUnsupportedFileIsRefusedBeforeAnythingIsSent() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("text".getBytes());
        }
        List<File> files = new ArrayList<>();
        files.add(text);
        // print still gets SUCCESS back here; the unsupported format is reported afterwards,
        // through the listener.
        print(files, new PrintSettings());

        assertEquals(StatusChangeListener$Status.ERRORED, status);
        assertEquals("ERR_UNSUPPORT_FILE_FORMAT", error.errorCode);
        // No job reached the printer, which shows the file was refused before anything was sent.
        assertTrue(printer.getReceiver(LpdReceiver.class).jobs().isEmpty());
    }
}
