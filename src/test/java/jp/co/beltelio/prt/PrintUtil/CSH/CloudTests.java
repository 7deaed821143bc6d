package jp.co.beltelio.prt.PrintUtil.CSH;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import cloud.CloudServiceStandIn;
import jp.co.beltelio.prt.PrintUtil.InPrintingActivity;
import jp.co.beltelio.prt.PrintUtil.LicenseActivity;
import jp.co.beltelio.prt.PrintUtil.MainActivity;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintActivityForDoc;
import jp.co.beltelio.prt.PrintUtil.PrintMenuActivity;
import jp.co.beltelio.prt.PrintUtil.StandInPrinterRule;
import printer.LpdReceiver;
import printer.StandInPrinter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app and opens its menus, waits for the cloud screens' worker threads, and signs in
 * against the stand-in.
 */
final class CloudTests {
    private CloudTests() {
    }

    /** Runs the main looper until the condition holds; the screens' network work runs on threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 20 s limit; a stuck screen fails with an AssertionError instead of hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Work posted back from worker threads runs only when the main looper is idled, and
            // the sleep gives those threads time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Runs callbacks posted just as the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the given one starts, waiting for it. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // The peek leaves the intent queued while waiting; the get then removes it, so the next
        // call sees the following start.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * The shown alert with this message, waiting for it. (Every screen also shows the app's
     * signature-check alert under Robolectric, so alerts are told apart by their message.)
     */
    static AlertDialog alertSaying(String message) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs without a message view give null and are skipped.
                TextView text = dialog.findViewById(android.R.id.message);
                // Dismissed dialogs stay in the shown list, so isShowing is checked as well.
                if (dialog instanceof AlertDialog && dialog.isShowing() && text != null
                        && message.equals(text.getText().toString())) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        // Non-null here, since waitFor throws if no match turns up.
        return found[0];
    }

    /** Stores a token pair the stand-in issued, as a finished sign-in leaves it. */
    static void signIn(Context context, CloudServiceStandIn cloud) {
        String[] tokens = cloud.issueTokens();
        // Expiry is one hour ahead (3600000 ms), so no refresh is needed within a test.
        new OAuthTokenManager(context).saveTokens(tokens[0], tokens[1], System.currentTimeMillis() + 3600000L, context);
    }

    /**
     * Starts the app as Android does (the manifest's launcher activity), with the licence accepted
     * by its own button and the support-period notice closed by its own button. The user allows
     * the storage access that the screens ask for.
     */
    static MainActivity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the screens do not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LicenseActivity.class).setup().get()
                .findViewById(R.id.license_agree_button).performClick();
        // The launcher is resolved from the manifest. The cast to MainActivity fails if the
        // launcher is another class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The support-period notice is recognised by its don't-show-again checkbox.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.dont_show_again_cb) != null) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        return main;
    }

    /** Clicks a row of the screen's main list (the main screen and the print menu). */
    static void clickRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.MainList);
        // The position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The print menu, opened from the main screen. */
    static PrintMenuActivity openPrintMenu() throws Exception {
        MainActivity main = startApp();
        // Row 1 of the main screen opens the print menu.
        clickRow(main, 1);
        return Robolectric.buildActivity(PrintMenuActivity.class, nextStarted(main)).setup().get();
    }

    /**
     * The document print screen opened by this intent previews the document's pages; its Print
     * sends them to the stand-in printer, whose job this returns.
     */
    static String printOnDocumentScreen(Intent print, int pages, StandInPrinter printer) throws Exception {
        // Registers the printer's LPD port so the print screen can find it.
        StandInPrinterRule.registerPrinter(printer.getReceiver(LpdReceiver.class).port());
        PrintActivityForDoc screen = Robolectric.buildActivity(PrintActivityForDoc.class, print).setup().get();
        assertEquals(pages, ((ViewPager) screen.findViewById(R.id.frg_preview_pager_preview)).getAdapter().getCount());
        screen.findViewById(R.id.print_setting_btn_print).performClick();
        InPrintingActivity printing = Robolectric.buildActivity(InPrintingActivity.class, nextStarted(screen)).setup().get();
        waitFor(printing::isFinishing);
        // ISO-8859-1 maps each byte to one char, so binary job data can be searched with
        // String.contains. Only the first job is read.
        return new String(printer.getReceiver(LpdReceiver.class).jobs().get(0).data(), StandardCharsets.ISO_8859_1);
    }
}
