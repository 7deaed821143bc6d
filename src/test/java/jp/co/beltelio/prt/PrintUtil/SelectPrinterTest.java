/*
 * Robolectric tests of the printer selection screen and the authentication settings screen, each
 * run with the printer that StandInPrinterRule starts before the test and stops after it. The
 * first test stores one printer as the one in use and one in the history, then drives
 * SelectPrinterActivity. It picks the history row, opens the status screen from the intent that
 * the row's banner starts and renames the printer there, then deletes it with a long press and the
 * confirm dialog. The second test writes the on/off flag to the default shared preferences and
 * counts what the preference screen then shows.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** Job 3: choose, rename and delete registered printers; the authentication settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectPrinterTest {
    @Rule
    public StandInPrinterRule standIn = new StandInPrinterRule();

    /**
     * Every entry has the same address, port and model; only the name and the last-used value
     * differ, and the name is what the assertions read back.
     */
    private static PrinterInfo printer(String name, long lastUsed) {
        return new PrinterInfo("127.0.0.1", 515, "", "NEC StandIn Laser 1", name, "", PrinterAddress.Unknown,
                PrinterAddress.Unknown, PrinterSelectMode.By_IPAddress, "", "", lastUsed);
    }

    /**
     * The first idle lets the fragment transaction that shows the dialog run; without it
     * findFragmentByTag returns null. The second idle runs the work that the button click queues.
     */
    private static void clickYes(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("alert_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooseRenameAndDeleteRegisteredPrinters() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // One printer is saved as the one in use and another goes only to the history, so at first
        // the list has a single row.
        PrinterPreferences.savePrinterInfo(printer("Front desk", 2000L), context);
        PrinterHistory.addPrinter(printer("Back office", 1000L), context);

        SelectPrinterActivity activity = Robolectric.buildActivity(SelectPrinterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.select_printer_list_history);
        shadowOf(list).populateItems();
        // The printer in use is not a row of this list; only the history entry is.
        assertEquals(1, list.getAdapter().getCount());

        // Choose: the history entry becomes the printer in use, the old one goes to history.
        shadowOf(list).performItemClick(0);
        // Choosing a row swaps the two: "Back office" is now in use and "Front desk" takes row 0.
        assertEquals("Back office", PrinterPreferences.getPrinterName(activity));
        assertEquals("Front desk", ((PrinterInfo) list.getAdapter().getItem(0)).id);

        // Rename the history entry on its status screen; an empty name is refused with the code's message.
        list.getAdapter().getView(0, null, list).findViewById(R.id.pritner_banner_info).performClick();
        // Robolectric records the started intent but does not launch the activity, so the status
        // screen is built by hand from that intent.
        Intent status = shadowOf(activity).getNextStartedActivity();
        ActivityController<StatusMonitorActivity> monitor = Robolectric.buildActivity(StatusMonitorActivity.class, status).setup();
        // Idles the main looper until the reload button shows, for at most 20000 ms; the name
        // field is edited only after that.
        StandInPrinterRule.waitFor(() -> monitor.get().reloadButton.getVisibility() == android.view.View.VISIBLE, 20000);
        EditText name = monitor.get().findViewById(R.id.status_mon_edt_prt_name);
        name.setText("");
        // With an empty name, a back press shows an alert fragment and does not finish; the idle
        // commits the fragment so the lookup below can find it.
        monitor.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) monitor.get().getFragmentManager().findFragmentByTag("alert_dialog");
        // The message is read from the fragment's "message" argument, not from the dialog's views.
        assertEquals(activity.getString(R.string.err_status_prt_name_empty), alert.getArguments().getString("message"));
        assertFalse(monitor.get().isFinishing());
        name.setText("Lobby");
        // With a non-empty name the back press finishes the screen, and the new name is then found
        // in the stored history.
        monitor.get().onBackPressed();
        assertTrue(monitor.get().isFinishing());
        assertTrue(PrinterHistory.containsPrinter("Lobby", activity));

        // Delete: long press and confirm.
        activity.refreshHistoryList();
        // After refreshHistoryList reloads the adapter, the rows are laid out again, so position 0
        // is now the renamed "Lobby" entry.
        shadowOf(list).populateItems();
        // The listener is called directly with a null view and id 0, so only the position picks
        // the entry to delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        clickYes(activity);
        assertFalse(PrinterHistory.containsPrinter("Lobby", activity));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void authenticationScreenShowsItsFieldsWhenSwitchedOn() {
        CertificationPreferenceActivity activity = Robolectric.buildActivity(CertificationPreferenceActivity.class).setup().get();
        // With authentication off, the screen holds a single preference.
        assertEquals(1, activity.getPreferenceScreen().getPreferenceCount());

        // commit writes the flag at once, and the screen reacts to the change: it shows 7
        // preferences without being built again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("certification_onoff", true).commit();
        assertEquals(7, activity.getPreferenceScreen().getPreferenceCount());
        android.preference.EditTextPreference userId =
                (android.preference.EditTextPreference) activity.getPreferenceScreen().findPreference("certification_userid");
        // The user ID field's first input filter is a QueueNameValidator.
        assertTrue(userId.getEditText().getFilters()[0] instanceof QueueNameValidator);
    }
}
