/*
 * Exercises printing of an office document through the cloud service, which converts it to a PDF
 * that is then printed. setUp accepts the licence, grants storage access, starts
 * CloudServiceStandIn and stores a token pair it issued, so each test begins signed in and the
 * conversion screen needs no sign-in page. One test follows a three-slide presentation from the
 * print menu through ConveniencePrintConvActivity to the document print screen and on to the
 * printer's job. The other hands over a presentation with no slides and expects an error alert and
 * no further screen. slides builds each presentation as a zip archive in memory.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cloud.CloudServiceStandIn;
import jp.co.beltelio.prt.PrintUtil.LicenseActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintActivityForDoc;
import jp.co.beltelio.prt.PrintUtil.PrintMenuActivity;
import jp.co.beltelio.prt.PrintUtil.StandInPrinterRule;
import jp.co.beltelio.prt.PrintUtil.TestDocuments;

import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.alertSaying;
import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.nextStarted;
import static jp.co.beltelio.prt.PrintUtil.CSH.CloudTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConveniencePrintTest {
    @Rule
    public StandInPrinterRule printerRule = new StandInPrinterRule();
    private Application app;
    CloudServiceStandIn cloud;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LicenseActivity.class).setup().get()
                .findViewById(R.id.license_agree_button).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cloud = CloudServiceStandIn.start();
        // The stored pair expires an hour from now, so requests made during the test carry a valid
        // access token.
        CloudTests.signIn(app, cloud);
    }

    /** A presentation with the given number of slides. */
    static byte[] slides(int count) throws Exception {
        // Each slide becomes a zip entry ppt/slides/slideN.xml holding one empty slide element;
        // for count 3 the entries are slide1.xml to slide3.xml, and for count 0 the archive has no
        // entries at all.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 1; i <= count; i++) {
                zip.putNextEntry(new ZipEntry("ppt/slides/slide" + i + ".xml"));
                zip.write("<p:sld/>".getBytes(StandardCharsets.UTF_8));
            }
        }
        // The bytes are read only after try-with-resources has closed the zip stream, because the
        // archive's central directory is written on close and the archive is incomplete without
        // it.
        return bytes.toByteArray();
    }

    @Test
    public void uploadsAnOfficeDocumentAndHandsTheConvertedPdfToPrinting() throws Exception {
        // A presentation picked in the print menu is handed to the conversion screen.
        TestDocuments.install();
        PrintMenuActivity menu = CloudTests.openPrintMenu();
        CloudTests.clickRow(menu, 0);
        // The picker is started for a result, and the same start is also queued as a plain start;
        // it is taken off here so that nextStarted sees only the hand-over to the conversion
        // screen.
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity();
        Uri picked = TestDocuments.add("plan.pptx", slides(3));
        // The picked document comes back as the picker's result, with its content Uri as the
        // intent's data.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent handOver = nextStarted(menu);
        assertEquals(ConveniencePrintConvActivity.class.getName(), handOver.getComponent().getClassName());
        ConveniencePrintConvActivity conversion = Robolectric.buildActivity(ConveniencePrintConvActivity.class, handOver).setup().get();

        Intent print = nextStarted(conversion);
        assertEquals(PrintActivityForDoc.class.getName(), print.getComponent().getClassName());
        assertEquals("application/pdf", print.getType());
        // EXTRA_STREAM holds a file Uri whose path is the converted PDF on disk; the name keeps
        // the base name, so plan.pptx yields plan.pdf.
        File pdf = new File(((Uri) print.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("plan.pdf", pdf.getName());
        // The service converted the three slides into three pages.
        String converted = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // The trailing " /" matches page objects only; "/Type /Pages" tree nodes do not match
        // because an "s" follows "Page".
        Matcher pages = Pattern.compile("/Type /Page /").matcher(converted);
        int count = 0;
        while (pages.find()) {
            count++;
        }
        assertEquals(3, count);
        assertTrue(conversion.isFinishing());
        // Both the printed job and the PDF are decoded as ISO-8859-1, one char per byte, so
        // containment shows the PDF's bytes reached the printer unchanged.
        assertTrue(CloudTests.printOnDocumentScreen(print, 3, printerRule.printer).contains(converted));
    }

    @Test
    public void aFailedConversionIsReportedAndEndsTheScreen() throws Exception {
        // A presentation without slides cannot be converted.
        ConveniencePrintConvActivity conversion = convert(app, "empty.pptx", slides(0));

        // The alert is matched by its message, since other alerts are shown alongside it.
        AlertDialog error = alertSaying("file conversion failed on server.");
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(conversion::isFinishing);
        // After the failure no print screen is started.
        assertEquals(null, shadowOf(conversion).peekNextStartedActivity());
    }

    /** Hands a document to the conversion screen as the print menu does. */
    static ConveniencePrintConvActivity convert(Context context, String name, byte[] content) throws Exception {
        // The document is written into the app's cache directory, and an ACTION_SEND intent typed
        // as a PowerPoint document carries its file Uri in EXTRA_STREAM; setup creates, starts and
        // resumes the screen before it is returned.
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/vnd.ms-powerpoint")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return Robolectric.buildActivity(ConveniencePrintConvActivity.class, send).setup().get();
    }
}
