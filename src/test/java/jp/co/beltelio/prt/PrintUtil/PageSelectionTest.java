/*
 * Runs a three-photo job through the settings screen, the page selection screen and
 * InPrintingActivity, and checks that a page removed on selection is missing from what the printer
 * receives. The PrinterSettingsLoader held by PrintSettingActivity is one shared object: the
 * selection screen lowers its page count in place, and that same object is later handed to
 * startPrinting. StandInPrinterRule provides the printer whose LPD receiver records each job, and
 * PclXl reads the page count back from the received bytes.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.printlib.PclXl;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintError;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import printer.LpdReceiver;

/** Preview and page selection: a page taken out on the selection screen is not printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageSelectionTest {
    @Rule
    public StandInPrinterRule printerRule = new StandInPrinterRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a 40x60 JPEG filled with one colour into the cache directory and returns its file
     * Uri; distinct names keep the three pages from overwriting one another.
     */
    private Uri photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Sends a down and an up 50 ms apart at the view's centre, then idles the main looper so click
     * handlers and anything they post run before the test goes on. The view must already be laid
     * out, or its centre falls at 0,0.
     */
    private static void tap(View v) {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search, in child order, for the first PreviewPageView under root. It returns
     * null when there is none, including when root itself is null, since instanceof is false for
     * null.
     */
    private static PreviewPageView firstPage(View root) {
        if (root instanceof PreviewPageView) {
            return (PreviewPageView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                PreviewPageView p = firstPage(g.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round, because
     * the preview pages are not there right after setup; returns null if none appeared.
     */
    private static PreviewPageView waitForPage(Activity activity) throws InterruptedException {
        PreviewPageView page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            page = firstPage(activity.findViewById(R.id.PreviewLayout));
        }
        return page;
    }

    @Test
    public void aPageTakenOutOfTheSelectionIsNotPrinted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        printerRule.register();

        // the photo job as the work screen hands it to the settings screen
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        // Red, green and blue fills make each of the three pages differ.
        List<PrintImage> images = new ArrayList<>();
        images.add(new PrintImage(photo("s1.jpg", 0xffff0000), app));
        images.add(new PrintImage(photo("s2.jpg", 0xff00ff00), app));
        images.add(new PrintImage(photo("s3.jpg", 0xff0000ff), app));
        // createPrintIntent builds both the intent and its job; the same intent later yields the
        // job id for InPrintingActivity.
        Intent intent = PrintJobs.createPrintIntent(parent, PrintSettingActivity.class, images, false);
        ActivityController<PrintSettingActivity> settings = Robolectric.buildActivity(PrintSettingActivity.class, intent).setup();
        // openLicence gives null when no licence screen was started. Otherwise the licence is
        // agreed to and the settings screen is paused and resumed so it carries on past it.
        ActivityController<LicenseActivity> licence = AppStart.openLicence(settings.get());
        if (licence != null) {
            AppStart.answerLicence(settings.get(), licence.get(), R.id.license_agree_button);
            settings.pause().resume();
        }
        // printDocument is the job the settings screen holds; this one reference is watched
        // through selection and printed at the end.
        PrinterSettingsLoader job = settings.get().printDocument;
        assertEquals(3, job.getPageCount());

        // a tap on the preview opens the page selection
        tap(waitForPage(settings.get()));
        // The tap on the first preview page starts SelectPrintPageActivity, and that intent is
        // used to build the selection screen by hand.
        Intent select = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(SelectPrintPageActivity.class.getName(), select.getComponent().getClassName());

        // on the selection screen the first page is tapped and taken out
        SelectPrintPageActivity selection = Robolectric.buildActivity(SelectPrintPageActivity.class, select).setup().get();
        PreviewPageView page = waitForPage(selection);
        assertNotNull(page);
        tap(page);
        // Tapping a page on the selection screen asks to deselect it; the dialog's message must be
        // the aleat_deselect_image string.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(selection.getString(R.string.aleat_deselect_image),
                ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming ends the selection with RESULT_OK and leaves the shared job with 2 of its 3
        // pages.
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        assertEquals(2, job.getPageCount());

        // the printed job holds the two pages left
        job.setColorMode(ColorMode.Gray);
        // Gray and A4 are set directly on the job, bypassing the settings controls.
        job.setPaperSize(PaperSize._A4);
        // InPrintingActivity finds its job through the printJobID extra, taken from the settings
        // intent so both screens refer to the same job.
        Intent printing = new Intent(app, InPrintingActivity.class).putExtra("printJobID", PrintJobs.getJobId(intent));
        InPrintingActivity activity = Robolectric.buildActivity(InPrintingActivity.class, printing).create().get();
        activity.startPrinting(job, "", null);
        // Printing runs off the main thread; waitFor polls for up to 60000 ms until the activity
        // finishes or records an error.
        StandInPrinterRule.waitFor(() -> activity.isFinishing() || activity.printError != PrintError.no_error, 60000);
        assertEquals(PrintError.no_error, activity.printError);
        // Exactly one LPD job must arrive, and its PCL XL data must hold 2 pages, the ones left
        // after the first was removed.
        List<LpdReceiver.Job> jobs = printerRule.printer.getReceiver(LpdReceiver.class).jobs();
        assertEquals(1, jobs.size());
        assertEquals(2, PclXl.read(jobs.get(0).data()).pages);
        assertTrue(activity.isFinishing());
    }
}
