/*
 * Drives InPrintingActivity against the printer that StandInPrinterRule provides, whose LPD
 * receiver records jobs and can hold back an acknowledgement. open writes the requested number of
 * magenta JPEGs to the cache, wraps each in a PrintImage and builds the intent with
 * PrintJobs.createPrintIntent from a plain parent activity. Progress is read from the dialogs:
 * shown finds a ProgressDialog by its message, and message reads any AlertDialog's message. Most
 * tests register the rule's printer first, while the unreachable case registers a port that has
 * just been closed, once with no network and once on Wi-Fi.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintError;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import printer.LpdReceiver;

/** Printing progress screen: connecting, progress, cancel, result and error messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InPrintingTest {
    @Rule
    public StandInPrinterRule printerRule = new StandInPrinterRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private LpdReceiver lpd() {
        return printerRule.printer.getReceiver(LpdReceiver.class);
    }

    /** The progress screen as the settings screen starts it for a photo job. */
    private InPrintingActivity open(int photos) throws Exception {
        List<PrintImage> images = new ArrayList<>();
        for (int i = 0; i < photos; i++) {
            Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.MAGENTA);
            File file = new File(app.getCacheDir(), "print" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            images.add(new PrintImage(Uri.fromFile(file), app));
        }
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = PrintJobs.createPrintIntent(parent, InPrintingActivity.class, images, false);
        return printerRule.open(Robolectric.buildActivity(InPrintingActivity.class, intent));
    }

    private static String message(Dialog d) {
        // The cast serves both kinds of dialog, since ProgressDialog is an AlertDialog.
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    private static Dialog shown(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only ProgressDialogs match, so error alerts with the same text are never returned.
            if (d instanceof ProgressDialog && message.equals(message(d))) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void connectsThenShowsProgressAndEndsWithTheJobPrinted() throws Exception {
        printerRule.register();
        InPrintingActivity activity = open(1);
        // Right after the screen opens, the connecting dialog is up while the printer is queried.
        assertNotNull(shown(activity.getString(R.string.cmn_snmp_msg_connecting)));

        // Waits up to 60 s for the screen to end by itself.
        StandInPrinterRule.waitFor(activity::isFinishing, 60000);
        // The shown-dialogs list keeps dialogs that have since closed, so the printing dialog is
        // still found after the job ended.
        assertNotNull(shown(activity.getString(R.string.print_now_printing)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly one job reached the printer.
        assertEquals(1, lpd().jobs().size());
    }

    @Test
    public void stoppingFromTheProgressDialogAbortsThePrinting() throws Exception {
        printerRule.register();
        // A small job can be sent while the screen starts: the printer keeps back its last
        // acknowledgement, so the job can't end before Stop is pressed.
        lpd().hold();
        InPrintingActivity activity = open(1);
        // Waits until the receiver has taken the job and is holding back its acknowledgement, so
        // printing is still running.
        StandInPrinterRule.waitFor(lpd()::isHolding, 60000);
        ProgressDialog progress = (ProgressDialog) shown(activity.getString(R.string.print_now_printing));
        assertTrue(progress.isShowing());
        // The progress dialog's positive button is Stop.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the click's handler before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.printTask.isCancelled());
        // Stop cancels the print task and swaps in the aborting dialog.
        assertTrue(shown(activity.getString(R.string.print_now_abourting)).isShowing());

        // Once the acknowledgement is released, the cancelled task ends and the screen finishes
        // with RESULT_CANCELED.
        lpd().release();
        StandInPrinterRule.waitFor(activity::isFinishing, 60000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancellingWhileConnectingClosesTheScreen() throws Exception {
        printerRule.register();
        // the capability query waits in a paused executor, so the screen is still connecting
        PausedExecutorService queries = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(queries);
        InPrintingActivity activity = open(1);
        // Cancelling the connecting dialog, as Back would, finishes the screen.
        shown(activity.getString(R.string.cmn_snmp_msg_connecting)).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // shutdownNow drops the query still queued, so it never runs after the test.
        queries.shutdownNow();
    }

    @Test
    public void anUnreachablePrinterIsReportedByTheWayTheDeviceIsConnected() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port; once the socket is closed nothing listens there, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        StandInPrinterRule.registerPrinter(closedPort);

        // without Wi-Fi the message says so
        InPrintingActivity offline = open(1);
        // Waits until printError leaves no_error, which means the failure has been handled.
        StandInPrinterRule.waitFor(() -> offline.printError != PrintError.no_error, 60000);
        assertEquals(PrintError.printer_not_responded, offline.printError);
        // No active network is set, so the latest dialog gives the Wi-Fi-not-connected text.
        assertEquals(offline.getString(R.string.print_err_wifi_noconnect), message(ShadowDialog.getLatestDialog()));

        // on Wi-Fi the printer is reported as not found, and OK closes the screen
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as active, so the same refused port is now reported as
        // printer not found.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InPrintingActivity activity = open(1);
        StandInPrinterRule.waitFor(() -> activity.printError != PrintError.no_error, 60000);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.print_err_printer_not_found), message(error));
        // OK on the error alert closes the screen with RESULT_CANCELED.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
