package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import moral.ShadowCFileFormatChecker;
import moral.ShadowCFileFormatConverter;
import moral.ShadowCFileManager;
import moral.ShadowCImageProcessing;
import scanner.StandInFtpScanner;
import scanner.StandInWsdScanner;

/**
 * The scan flow from the main screen's Scan entry: settings, scan against the stand-in scanner
 * (progress, cancel, errors), preview, save and share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "moral", shadows = { ShadowCImageProcessing.class, ShadowCFileFormatChecker.class,
        ShadowCFileFormatConverter.class, ShadowCFileManager.class })
public class ScanTest {
    // Created afresh in setUp for each test; scannerErrorsAreShown stops it part way through, and
    // tearDown stops it again.
    private StandInWsdScanner device;

    @Before
    public void setUp() throws Exception {
        // Started on port 0, with the port actually used read back through port() for the
        // property.
        device = new StandInWsdScanner().start(0);
        // Cleared in tearDown, so the value never reaches a later test that starts its own device.
        System.setProperty("moral.wsd.port", String.valueOf(device.port()));
        registerScanner("Stand-in WSD Scanner");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Reports a connected Wi-Fi network, so the scan flow sees a network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        device.stop();
        System.clearProperty("moral.wsd.port");
    }

    private static void registerScanner(String productName) {
        // Saved with protocol 1 and port 9100; only the product name varies, and the FTP test
        // saves again over this entry with another model.
        PrinterPreferences.savePrinter(RuntimeEnvironment.getApplication(), PrinterSelectMode.By_IPAddress,
                "127.0.0.1", "9100", 1, "", productName, "", "Scanner on this machine");
    }

    // Polls up to 1200 times with a main-looper idle and a 25 ms sleep, about 30 s, then idles
    // once more and asserts "timed out" if the condition still fails.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Main screen, Scan entry. */
    private static ScanSettingActivity openScanSettings() throws Exception {
        // AppStart.startAccepted gives a MainActivity that is already past the licence.
        MainActivity main = AppStart.startAccepted();
        ListView menu = main.findViewById(R.id.MainList);
        // Row 3 is clicked with a freshly built row view; the assertion below confirms that it
        // starts ScanSettingActivity.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, menu.getAdapter().getItemId(3));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScanSettingActivity.class, intent).setup().get();
    }

    /** Picks a value of a scan setting in its list dialog. */
    private static void choose(ScanSettingActivity activity, String key, String value) {
        ScanSettingFragment fragment = (ScanSettingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_scan_setting");
        ListPreference preference = fragment.findPreference(key);
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list dialog is shown as an androidx DialogFragment under the preference library's
        // fixed tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        int index = preference.findIndexOfValue(value);
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails at once if the screen refused or changed the value rather than storing it.
        assertEquals(value, preference.getValue());
    }

    // Static, so each pressScan overwrites the previous request; tests read it for receiveResult
    // after their own pressScan.
    private static ShadowActivity.IntentForResult scanRequest;

    /** Presses Scan and runs the scanning screen it starts. */
    private static ActivityController<InScanningActivity> pressScan(ScanSettingActivity settings) {
        settings.findViewById(R.id.ButtonScan).performClick();
        // The scanning screen is started for a result, which later goes back to the settings
        // screen.
        scanRequest = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(InScanningActivity.class.getName(), scanRequest.intent.getComponent().getClassName());
        // setup() runs the scanning screen's create, start and resume, which start the scan.
        return Robolectric.buildActivity(InScanningActivity.class, scanRequest.intent).setup();
    }

    private static ArrayList<Uri> finishedScan(InScanningActivity scanning) throws InterruptedException {
        // The scanning screen finishes after it has set its result.
        waitFor(scanning::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(scanning).getResultCode());
        // The scanned file Uris are read from the result under contentsUriKey.
        return shadowOf(scanning).getResultIntent().getParcelableArrayListExtra(ScanPreviewActivity.contentsUriKey);
    }

    private static String shownMessage() {
        // These are framework AlertDialogs, unlike the androidx dialog in choose; while none has
        // been shown this gives null, which equals() rejects.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void scanWithChosenSettingsOpensThePreview() throws Exception {
        ScanSettingActivity settings = openScanSettings();
        choose(settings, "ScanColorSpaceType", "gray");
        choose(settings, "ScanResolution", "300");
        choose(settings, "ScanSizeType", "letter");

        InScanningActivity scanning = pressScan(settings).get();
        ArrayList<Uri> uris = finishedScan(scanning);

        // The choices from the settings screen come through in the device's ticket: gray as
        // Grayscale8, 300 dpi, and the default flatbed source as Platen.
        assertEquals("Grayscale8", device.lastTicket.get("ColorProcessing"));
        assertEquals("300", device.lastTicket.get("Resolution"));
        assertEquals("Platen", device.lastTicket.get("InputSource"));
        assertEquals(1, uris.size());
        File page = new File(uris.get(0).getPath());
        assertTrue(page.getName().endsWith(".jpg"));
        BufferedImage image = ImageIO.read(page);
        // Letter size at 300 dpi: 8.5 in × 300 = 2550 and 11 in × 300 = 3300.
        assertEquals(2550, image.getWidth());
        assertEquals(3300, image.getHeight());

        // Delivering the scan result back to the settings screen is what starts the preview with
        // the same Uris.
        shadowOf(settings).receiveResult(scanRequest.intent, android.app.Activity.RESULT_OK,
                shadowOf(scanning).getResultIntent());
        Intent preview = shadowOf(settings).getNextStartedActivity();
        assertEquals(ScanPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(uris, preview.getParcelableArrayListExtra(ScanPreviewActivity.contentsUriKey));
        assertTrue(!Robolectric.buildActivity(ScanPreviewActivity.class, preview).setup().get().isFinishing());
    }

    @Test
    public void feederBothSidesToPdfGivesOneDocument() throws Exception {
        ScanSettingActivity settings = openScanSettings();
        choose(settings, "ScanSourceType", "feeder2sides");
        choose(settings, "ScanFormatType", "pdf");

        ArrayList<Uri> uris = finishedScan(pressScan(settings).get());

        // Both-sides feeder input reaches the ticket as ADFDuplex along with a media width.
        assertEquals("ADFDuplex", device.lastTicket.get("InputSource"));
        assertEquals("8270", device.lastTicket.get("MediaWidth"));
        assertEquals(1, uris.size());
        // ISO_8859_1 maps every byte to one char, so the PDF header and the "/Count 4" page count
        // can be found in binary content.
        String pdf = new String(Files.readAllBytes(new File(uris.get(0).getPath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Count 4"));
        // an A4 page at 200 dpi is A4 in the PDF
        try (PDDocument document = Loader.loadPDF(new File(uris.get(0).getPath()))) {
            // PDF units are points at 72 per inch: 8.27 in × 72 ≈ 595 and 11.69 in × 72 ≈ 842,
            // each within 1 point.
            assertEquals(595, document.getPage(0).getMediaBox().getWidth(), 1);
            assertEquals(842, document.getPage(0).getMediaBox().getHeight(), 1);
        }
    }

    // The tall h1000dp screen lets the RecyclerView lay out every setting row, because it creates
    // views only for rows that fit.
    @Test
    @Config(qualifiers = "h1000dp")
    public void scanSettingsShowEachValueOnOpen() throws Exception {
        // Two values are stored before the screen opens; the expected summaries show them
        // alongside the defaults of the other three settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ScanResolution", "300").putString("ScanFormatType", "pdf").commit();
        ScanSettingFragment fragment = (ScanSettingFragment) openScanSettings().getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_scan_setting");
        RecyclerView rows = fragment.getListView();
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(android.R.id.summary)).getText().toString());
        }
        assertEquals(Arrays.asList("A4", "300 dpi", "Colour", "Flatbed", "PDF"), shown);
    }

    // Native graphics mode decodes real pixels, which the band colour check reads with getPixel.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfScanPreviewsEveryPage() throws Exception {
        ScanSettingActivity settings = openScanSettings();
        choose(settings, "ScanSourceType", "feeder2sides");
        choose(settings, "ScanFormatType", "pdf");
        InScanningActivity scanning = pressScan(settings).get();
        finishedScan(scanning);
        shadowOf(settings).receiveResult(scanRequest.intent, android.app.Activity.RESULT_OK,
                shadowOf(scanning).getResultIntent());
        ActivityController<ScanPreviewActivity> preview = Robolectric.buildActivity(ScanPreviewActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();

        // Each page shows its own top band: the stand-in's red, blue, green, then amber.
        ViewPager pager = preview.get().findViewById(R.id.frg_preview_pager_preview);
        // The adapter is filled in the background, so the test waits until it holds all four
        // pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        int[] bands = { Color.rgb(200, 30, 30), Color.rgb(30, 120, 200), Color.rgb(30, 160, 60), Color.rgb(220, 160, 20) };
        TestDocuments.pageThroughAndBack(preview, pager, (index, page) -> {
            // Samples the centre column at one twentieth of the height, e.g. y = 100 on a
            // 2000-pixel-high page, and accepts each channel within 40 of the page's band colour.
            int band = page.getPixel(page.getWidth() / 2, page.getHeight() / 20);
            return Math.abs(Color.red(band) - Color.red(bands[index])) < 40
                    && Math.abs(Color.green(band) - Color.green(bands[index])) < 40
                    && Math.abs(Color.blue(band) - Color.blue(bands[index])) < 40;
        });
    }

    @Test
    public void cancelStopsTheScanAndTellsSo() throws Exception {
        // Set before the scan starts, because the test needs the scan still running when the
        // progress dialog's button is pressed.
        device.setHoldRetrieve(true);
        InScanningActivity scanning = pressScan(openScanSettings()).get();
        waitFor(() -> device.lastTicket != null);
        // The ticket can arrive before the progress dialog is shown, so the test pauses before
        // looking for it.
        Thread.sleep(300);
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog that is still showing among all the dialogs shown in this
        // test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                progress = (ProgressDialog) d;
            }
        }
        assertNotNull(progress);
        // The positive button of the progress dialog is the one that cancels.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> scanning.getString(R.string.err_Scan_Canceled).equals(shownMessage()));
        // The cancel reaches the device as exactly one cancelled job.
        assertEquals(1, device.canceledJobs);
    }

    @Test
    public void scannerErrorsAreShown() throws Exception {
        ScanSettingActivity settings = openScanSettings();
        // The xdw format is refused with its own message during the scan.
        choose(settings, "ScanFormatType", "xdw");
        InScanningActivity scanning = pressScan(settings).get();
        waitFor(() -> scanning.getString(R.string.err_scan_msg_xdw_not_supported).equals(shownMessage()));

        // With the device stopped, the next scan cannot reach it and reports the printer as not
        // found.
        device.stop();
        choose(settings, "ScanFormatType", "jpg");
        InScanningActivity unreachable = pressScan(settings).get();
        waitFor(() -> unreachable.getString(R.string.print_err_printer_not_found).equals(shownMessage()));
    }

    @Test
    public void printerScanningByFtpDeliversThePages() throws Exception {
        // This model name takes the FTP path; the call overwrites the scanner saved in setUp.
        registerScanner("NEC MultiWriter 5650F");
        StandInFtpScanner printer = new StandInFtpScanner().start();
        try {
            ScanSettingActivity settings = openScanSettings();
            choose(settings, "ScanSourceType", "feeder1side");
            ArrayList<Uri> uris = finishedScan(pressScan(settings).get());
            JSONObject command = printer.lastCommand;
            assertEquals("feeder1side", command.getString("Source"));
            assertEquals("jpg", command.getString("Format"));
            assertEquals(2, uris.size());
            // Checks the second of the two pages, so pages after the first are delivered whole.
            assertEquals(1654, ImageIO.read(new File(uris.get(1).getPath())).getWidth());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the FTP device running.
            printer.stop();
        }
    }

    @Test
    public void previewSharesAndSavesTheScannedFile() throws Exception {
        // The preview is opened directly on a file in the scannedDocuments folder, without a scan.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "scannedDocuments");
        dir.mkdirs();
        File page = new File(dir, "scan-1.jpg");
        Files.write(page.toPath(), StandInWsdScanner.page(8270, 11690, 100, "RGB24", 0));
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(page));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPreviewActivity.class);
        intent.putParcelableArrayListExtra(ScanPreviewActivity.contentsUriKey, uris);
        ScanPreviewActivity preview = Robolectric.buildActivity(ScanPreviewActivity.class, intent).setup().get();

        // Leaving before saving asks first.
        preview.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // The dialog is shown from posted work, so the looper is idled before the message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preview.getString(R.string.err_Scan_NoSave_Return), shownMessage());
        // The negative answer keeps the preview open for the steps below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Add to album: the page goes into the media store.
        StandInMediaStore media = StandInMediaStore.install();
        // Menu item 2 adds to the album; the wait ends only when a media store row points at a
        // file as long as the page, that is, a full copy.
        assertTrue(shadowOf(preview).clickMenuItem(2));
        waitFor(() -> !media.rows.isEmpty() && media.rows.get(0).containsKey("_data")
                && new File(media.rows.get(0).getAsString("_data")).length() == page.length());
        assertEquals("image/jpg", media.rows.get(0).getAsString("mime_type"));

        // Menu item 3 shares the file.
        assertTrue(shadowOf(preview).clickMenuItem(3));
        waitFor(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's EXTRA_INTENT is itself an intent whose EXTRA_INTENT is the SEND intent,
        // hence the two reads.
        Intent send = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content Uri, not a file Uri.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("scan-1.jpg"));

        // Saved, so leaving no longer asks and the scanned files are removed.
        preview.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(preview.isFinishing());
        // Leaving after a save deletes the scanned page from disk.
        assertTrue(!page.exists());
    }

    @Test
    public void capturedPhotoGoesToClippingAndTheClipReplacesIt() throws Exception {
        // A camera activity is registered for ACTION_IMAGE_CAPTURE so that the capture intent
        // resolves, and the camera permission is granted.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = AppStart.startAccepted();
        ListView menu = main.findViewById(R.id.MainList);
        // Row 5 starts the capture; the test writes the photo to the EXTRA_OUTPUT Uri itself, as a
        // camera would.
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, menu.getAdapter().getItemId(5));
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        try (OutputStream out = main.getContentResolver().openOutputStream(
                capture.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(StandInWsdScanner.page(3000, 4000, 100, "RGB24", 0));
        }
        // A camera returns no data intent, so null is passed; the app then opens the preview in
        // camera mode.
        shadowOf(main).receiveResult(capture.intent, android.app.Activity.RESULT_OK, null);
        Intent previewIntent = shadowOf(main).getNextStartedActivity();
        assertTrue(previewIntent.getBooleanExtra(ScanPreviewActivity.cameraKey, false));
        ScanPreviewActivity preview = Robolectric.buildActivity(ScanPreviewActivity.class, previewIntent).setup().get();

        preview.findViewById(R.id.btn_clippting).performClick();
        waitFor(() -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult clipping = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(ClippingActivity.class.getName(), clipping.intent.getComponent().getClassName());
        // The clipping screen gets the photo's file path, and the photo already exists there.
        File photo = new File(clipping.intent.getStringExtra(ClippingActivity.TARGET_IMAGE_PATH_KEY));
        assertTrue(photo.exists());

        // The clip is written next to the photo and its path is returned as the clipping result.
        File clipped = new File(photo.getParentFile(), "clipped.jpg");
        Files.write(clipped.toPath(), StandInWsdScanner.page(1000, 1000, 100, "RGB24", 1));
        shadowOf(preview).receiveResult(clipping.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra(ClippingActivity.TARGET_IMAGE_PATH_KEY, clipped.getPath()));
        // After the result the photo file holds the clip, checked by its width.
        assertEquals(100, ImageIO.read(photo).getWidth());
    }
}
