/*
 * Walks the print menu reached from the main screen: where each entry leads, how a picked document
 * is routed by its type, and a full document print in which pages 2 to 3, two copies and two-sided
 * are set on PrintActivityForDoc's settings list and the result is read from the printer's LPD
 * receiver. No screen is really launched; each started intent is taken from a shadow and a new
 * activity is built from it. The two print tests share printPages2To3Of4 and differ only in the
 * printer's languages setting.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.co.beltelio.printlib.PclXl;
import jp.co.beltelio.prt.PrintUtil.CSH.CloudServiceHubActivity;
import jp.co.beltelio.prt.PrintUtil.CSH.ConveniencePrintConvActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import printer.LpdReceiver;
import printer.StandInPrinter;

/** The print menu: photos, a document by type, a web page, the cloud service hub. */
@RunWith(RobolectricTestRunner.class)
public class PrintMenuTest {
    @Rule
    public StandInPrinterRule printerRule = new StandInPrinterRule();
    /**
     * Bytes of the four-page PDF from the last printPages2To3Of4 run, kept so the caller can look
     * for them in the received job.
     */
    private byte[] pdf;

    /**
     * Row 1 of the main list starts the print menu; its intent is used to build and set up
     * PrintMenuActivity.
     */
    private static PrintMenuActivity openPrintMenu() throws Exception {
        MainActivity main = AppStart.startAccepted();
        ListView list = main.findViewById(R.id.MainList);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PrintMenuActivity.class, intent).setup().get();
    }

    /**
     * Clicks without reading any intent, since row 0 starts for a result and the caller reads it
     * from a different list.
     */
    private static void click(PrintMenuActivity menu, int position) {
        ListView list = menu.findViewById(R.id.MainList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each round, because a
     * picked document is not handed on at once; returns null if nothing started.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void photosDocumentWebPageAndCloudHubOpenTheirScreens() throws Exception {
        TestDocuments.install();
        PrintMenuActivity menu = openPrintMenu();
        click(menu, 1);
        assertEquals(WorkingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, 2);
        assertEquals(WebActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        click(menu, 3);
        assertEquals(CloudServiceHubActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // A picked document is handed on by its type.
        click(menu, 0);
        // Robolectric records an intent started for a result in both lists, so the plain one is
        // drained too; otherwise waitForStart would return the picker.
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        Uri pdf = TestDocuments.add("report.pdf", "%PDF-1.4\n%%EOF\n".getBytes());
        // Returning the PDF Uri as the picker's result must make the menu start
        // PrintActivityForDoc with the application/pdf type.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pdf));
        Intent print = waitForStart(menu);
        assertNotNull(print);
        assertEquals(PrintActivityForDoc.class.getName(), print.getComponent().getClassName());
        assertEquals("application/pdf", print.getType());

        click(menu, 0);
        pick = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity();
        // Four bytes under a .docx name must be routed to ConveniencePrintConvActivity with type
        // application/msword.
        Uri docx = TestDocuments.add("letter.docx", new byte[]{'P', 'K', 3, 4});
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(docx));
        Intent convert = waitForStart(menu);
        assertNotNull(convert);
        assertEquals(ConveniencePrintConvActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals("application/msword", convert.getType());
    }

    /** Four A4 pages, each black on its left (n + 1) fifths. */
    private static byte[] fourPages() throws Exception {
        // Page i (0 to 3) gets a black rectangle from x 0 to 595*(i+1)/5 points, that is 119, 238,
        // 357 and 476 wide, over the full 842 height.
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < 4; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.addRect(0, 0, 595 * (i + 1) / 5f, 842);
                    content.fill();
                }
            }
            pdf.save(out);
            return out.toByteArray();
        }
    }

    /** Page n's image is black a tenth of its width before its black edge and white a tenth after. */
    private static boolean blackTo(int n, Bitmap page) {
        // Samples the middle row at (2n+1)/10 and (2n+3)/10 of the width: for n = 0 that is 10%,
        // inside the black fifth, and 30%, past it. A red value below 64 counts as black and above
        // 192 as white.
        int y = page.getHeight() / 2;
        return Color.red(page.getPixel(page.getWidth() * (2 * n + 1) / 10, y)) < 64
                && Color.red(page.getPixel(page.getWidth() * (2 * n + 3) / 10, y)) > 192;
    }

    /**
     * Only rows currently laid out as children are searched, so a row scrolled out of view is not
     * found and an AssertionError is thrown.
     */
    private static View row(RecyclerView list, int title) {
        String text = list.getContext().getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the settings row and returns the dialog it opens. */
    private static AlertDialog tap(RecyclerView list, int title) {
        // Idling lets the click open its dialog before the latest dialog is read.
        row(list, title).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens an edit-text preference dialog, replaces its text and presses OK, idling so the value
     * is stored.
     */
    private static void type(RecyclerView list, int title, String text) {
        AlertDialog dialog = tap(list, title);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * getChildAt needs the entry to be laid out; the click is made with the entry's index as
     * position and id.
     */
    private static void choose(RecyclerView list, int title, int item) {
        ListView items = tap(list, title).getListView();
        items.performItemClick(items.getChildAt(item), item, item);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Print, Document, a four-page PDF: its print screen previews the four pages rendered; pages
     * 2 to 3, 2 copies and 2-sided are set there and Print pressed. Returns what the printer got.
     */
    private byte[] printPages2To3Of4() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The printer is registered before the menu opens, so the print at the end goes to the
        // rule's printer.
        printerRule.register();
        TestDocuments.install();
        PrintMenuActivity menu = openPrintMenu();
        click(menu, 0);
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity();
        pdf = fourPages();
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestDocuments.add("four.pdf", pdf)));
        // The controller is kept so the screen can be stopped and restarted when the range screen
        // is left.
        ActivityController<PrintActivityForDoc> screen = Robolectric.buildActivity(PrintActivityForDoc.class, waitForStart(menu)).setup();
        PrintActivityForDoc doc = screen.get();

        // the pages show once rendered, each its own, paged forward and back
        ViewPager preview = doc.findViewById(R.id.frg_preview_pager_preview);
        // Page 0's image is set asynchronously; the wait allows up to 30 s for a drawable before
        // paging.
        StandInPrinterRule.waitFor(() -> ((ImageView) preview.getChildAt(0).findViewById(R.id.frg_preview_img_preview)).getDrawable() != null, 30000);
        assertEquals(4, preview.getAdapter().getCount());
        // Each page is checked with blackTo, so page n must show its own black width and not a
        // neighbour's.
        TestDocuments.pageThroughAndBack(screen, preview, PrintMenuTest::blackTo);

        // the range row opens the range screen; its summary shows the range on return
        RecyclerView settings = doc.findViewById(R.id.recycler_view);
        // The range row starts PrintRangePreferenceActivity rather than a dialog; that screen is
        // built from the intent and its own settings list is used.
        row(settings, R.string.print_range_title).performClick();
        Intent rangeScreen = shadowOf(doc).getNextStartedActivity();
        RecyclerView range = Robolectric.buildActivity(PrintRangePreferenceActivity.class, rangeScreen).setup().get().findViewById(R.id.recycler_view);
        // Entry 1 of the range list is picked before the bounds are typed.
        choose(range, R.string.print_range_title, 1);
        type(range, R.string.pref_range_start, "2x"); // a typo is refused with an alert
        type(range, R.string.pref_range_start, "2");
        type(range, R.string.pref_range_end, "3");
        screen.pause().stop().restart().start().resume(); // back from the range screen
        ShadowLooper.idleMainLooper();
        // The summary shows the range as start-end, read again after the screen returns.
        assertEquals("2-3", ((TextView) row(settings, R.string.print_range_title).findViewById(android.R.id.summary)).getText().toString());
        // Two copies and duplex entry 1 complete the settings before printing.
        type(settings, R.string.page_copies, "2");
        choose(settings, R.string.duplex_simplex, 1);
        // a chosen value shows as its label, not its stored name
        assertEquals(doc.getResources().getStringArray(R.array.list_doc_duplex_simplex)[1],
                ((TextView) row(settings, R.string.duplex_simplex).findViewById(android.R.id.summary)).getText().toString());

        // Print starts InPrintingActivity; it is built from that intent, passed through
        // printerRule.open, and awaited until it finishes, for up to 60 s.
        doc.findViewById(R.id.print_setting_btn_print).performClick();
        InPrintingActivity printing = printerRule.open(Robolectric.buildActivity(InPrintingActivity.class, waitForStart(doc)));
        StandInPrinterRule.waitFor(printing::isFinishing, 60000);
        // Only the first job the receiver got is returned.
        return printerRule.printer.getReceiver(LpdReceiver.class).jobs().get(0).data();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPdfGoesWithItsRangeCopiesAndSidesToAPdfPrinter() throws Exception {
        String job = new String(printPages2To3Of4(), StandardCharsets.ISO_8859_1);
        // The PDF printer must get a PDF language switch, a ticket with 2 copies, bounds 2 to 3
        // and long-edge duplex, and the whole PDF unchanged.
        assertTrue(job.contains("@PJL ENTER LANGUAGE=PDF"));
        assertTrue(job.contains("<Copies>2</Copies>"));
        assertTrue(job.contains("<Lowerbound>2</Lowerbound>"));
        assertTrue(job.contains("<Upperbound>3</Upperbound>"));
        assertTrue(job.contains("<Sides>TwoSidedLongEdge</Sides>"));
        assertTrue(job.contains(new String(pdf, StandardCharsets.ISO_8859_1)));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPrinterWithoutPdfGetsTheChosenPagesRenderedAsPclXl() throws Exception {
        // The rule's printer is stopped and a new one started with another languages value; its
        // SNMP port is written to printutil.snmp.port since the new instance listens on its own
        // port.
        printerRule.printer.stop();
        printerRule.settings.setProperty("languages", "47");
        printerRule.printer = new StandInPrinter(printerRule.settings).start();
        System.setProperty("printutil.snmp.port", Integer.toString(printerRule.printer.getSnmpPort()));

        byte[] job = printPages2To3Of4();
        // PclXl.read parses the raw job bytes, while the PJL header stays plain text, so
        // DUPLEXTYPE is searched for as a string.
        PclXl pcl = PclXl.read(job);
        // 2 copies of pages 2 to 3, collated, on both sides
        assertEquals(4, pcl.pages);
        // Every one of the four pages must be A4, matching the PDF's page size.
        assertEquals(Arrays.asList(PclXl.A4, PclXl.A4, PclXl.A4, PclXl.A4), pcl.mediaSizes);
        assertTrue(new String(job, StandardCharsets.ISO_8859_1).contains("DUPLEXTYPE=DUPLEX"));
    }
}
