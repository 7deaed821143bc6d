/*
 * Drives the print settings screen through Robolectric and follows a chosen value into storage,
 * the print job and the printer's warning. Each test opens PrintSettingActivity from an intent
 * built by PrintJobs.createPrintIntent with one generated JPEG, accepts the licence if it is asked
 * for, and picks values through each preference's own list dialog. Results are checked in three
 * places: the default shared preferences, the activity's printDocument, and the job found by id
 * once Print starts InPrintingActivity. The instance initializer runs when JUnit constructs the
 * test, before the rule is applied, so the printer's duplex property is already set for every
 * test.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DuplexMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperTray;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintImage;
import printer.LpdReceiver;

/** Print settings screen: settings shown, changed through their dialogs, stored and handed to the job; the rules. */
@RunWith(RobolectricTestRunner.class)
public class PrintSettingsTest {
    /**
     * The Robolectric application: its cache directory holds the generated photos, and it is the
     * context for permissions and printer preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh test instance for each test, so every test gets its own rule and its
     * own property set by the initializer below.
     */
    @Rule
    public StandInPrinterRule printerRule = new StandInPrinterRule();
    {
        printerRule.settings.setProperty("duplex", "5"); // a printer that prints one side only
    }

    /**
     * Runs before each test, so the permission is already held when the screens are built.
     */
    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a 40×60 solid green JPEG at quality 90 into the cache directory under the given name
     * and returns a file Uri to it; calling it twice with the same name overwrites the first file.
     */
    private Uri photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.GREEN);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The settings screen as the photo work screen opens it, with the licence accepted through its own button. */
    private PrintSettingActivity openSettings() throws Exception {
        // A plain Activity set up only to serve as the context that createPrintIntent takes.
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        // Wrapped in an ArrayList so the list handed over is resizable, unlike the fixed-size view
        // from Arrays.asList.
        List<PrintImage> images = new ArrayList<>(Arrays.asList(new PrintImage(photo("p1.jpg"), app)));
        Intent intent = PrintJobs.createPrintIntent(parent, PrintSettingActivity.class, images, false);
        ActivityController<PrintSettingActivity> controller = Robolectric.buildActivity(PrintSettingActivity.class, intent).setup();
        PrintSettingActivity activity = controller.get();
        // openLicence gives null when no licence screen is started; otherwise the agree button
        // answers it, and pausing then resuming the settings activity replays the callbacks of a
        // return from that screen.
        ActivityController<LicenseActivity> licence = AppStart.openLicence(activity);
        if (licence != null) {
            AppStart.answerLicence(activity, licence.get(), R.id.license_agree_button);
            controller.pause().resume();
        }
        // Drains work posted to the main looper, such as fragment transactions, so settings() can
        // find the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat settings(PrintSettingActivity activity) {
        // Returns null if no fragment carries this tag, and the cast fails if the tagged fragment
        // is of another type.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SETTING");
        return (PreferenceFragmentCompat) f;
    }

    /** Opens the setting's own list dialog and taps the entry with this value. */
    private static void choose(PreferenceFragmentCompat fragment, String key, String value) {
        // A key missing from the screen gives null here and fails at performClick.
        ListPreference pref = fragment.findPreference(key);
        pref.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the click having shown the list dialog as the latest dialog the shadow
        // tracked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The row is the value's index in the preference's value array; "Duplex" is tapped at
        // whatever position it has there, and an unknown value gives -1.
        shadowOf(list).performItemClick(pref.findIndexOfValue(value));
        // Lets the click listener and the preference change run before callers read stored values
        // or printDocument.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String stored(String key) {
        // A key never written gives null, so callers compare with "x".equals(stored(...)) rather
        // than stored(...).equals.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    private static String message(Activity activity) {
        // Looks in the framework fragment manager, not the support one; while no dialog is tagged
        // it returns "", so a startsWith wait stays false until the alert is shown.
        android.app.Fragment dialog = activity.getFragmentManager().findFragmentByTag("alert_dialog");
        return dialog == null ? "" : dialog.getArguments().getString("message");
    }

    @Test
    public void aChangedSettingIsStoredAndGoesWithTheJobToPrinting() throws Exception {
        PrintSettingActivity activity = openSettings();
        PreferenceFragmentCompat fragment = settings(activity);
        assertNotNull(fragment.findPreference("print_duplex_simplex"));

        // Values are the preference's entry values, not the labels shown on screen.
        choose(fragment, "print_duplex_simplex", "Duplex");
        assertEquals("Duplex", stored("print_duplex_simplex"));
        assertEquals(DuplexMode.Duplex, activity.printDocument.getDuplex());

        // Print starts InPrintingActivity with the job id in the intent; the job is looked up by
        // that id in PrintUtilApp to see that the duplex choice travelled with it.
        activity.findViewById(R.id.print_setting_btn_print).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InPrintingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DuplexMode.Duplex, PrintJobs.getPrintJobById((PrintUtilApp) app, PrintJobs.getJobId(next)).getDuplex());

        // the printer can't print 2-sided: printing warns, naming the setting as chosen
        PrinterPreferences.saveIpAndPort("127.0.0.1", Integer.toString(printerRule.printer.getReceiver(LpdReceiver.class).port()), app);
        // InPrintingActivity is opened through the rule with the very intent the settings screen
        // started, and the address and port saved just before point it at the rule's LPD receiver.
        InPrintingActivity printing = printerRule.open(Robolectric.buildActivity(InPrintingActivity.class, next));
        String warning = activity.getString(R.string.dlg_cardif_msg_cant_use_settings);
        // Waits up to 60000 ms, because the warning appears only after the screen has talked to
        // the printer.
        StandInPrinterRule.waitFor(() -> message(printing).startsWith(warning), 60000);
        // The expected label is taken from the shown array at the index of the value "Duplex", so
        // the assertion follows the strings resource rather than a fixed text: warning, newline,
        // setting title, colon, label.
        String twoSided = app.getResources().getStringArray(R.array.list_duplex_simplex)[
                ((ListPreference) fragment.findPreference("print_duplex_simplex")).findIndexOfValue("Duplex")];
        assertEquals(warning + "\n" + activity.getString(R.string.duplex_simplex) + ":" + twoSided, message(printing));
    }

    @Test
    public void smallPaperIsRefusedWithTheAutomaticTrayAndWithDuplex() throws Exception {
        PrintSettingActivity activity = openSettings();
        PreferenceFragmentCompat fragment = settings(activity);

        // the automatic tray can't feed postcards: the choice is refused with a message
        choose(fragment, "print_media_type", "_Hagaki");
        // The refusal is the newest dialog, shown in place of the list dialog that choose tapped.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        // The message names the tray setting first, followed by the paper type setting.
        String message = ((TextView) refusal.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(activity.getString(R.string.tray_type) + ":")
                && message.contains(activity.getString(R.string.media_type) + ":"));
        // After the refusal the stored value can be anything except "_Hagaki", including null if
        // nothing was stored yet.
        assertFalse("_Hagaki".equals(stored("print_media_type")));
        assertEquals(PaperTray.Auto, activity.printDocument.getPaperSource());

        // with the manual tray postcards are taken, and then duplex is refused
        choose(fragment, "print_tray_type", "SSI");
        choose(fragment, "print_media_type", "_Hagaki");
        assertEquals("_Hagaki", stored("print_media_type"));
        assertEquals(PaperSize._Hagaki, activity.printDocument.getPaperSize());
        // Once postcards are set, a duplex choice is refused: neither storage nor printDocument
        // takes it, and the document stays Simplex.
        choose(fragment, "print_duplex_simplex", "Duplex");
        assertFalse("Duplex".equals(stored("print_duplex_simplex")));
        assertEquals(DuplexMode.Simplex, activity.printDocument.getDuplex());
    }
}
