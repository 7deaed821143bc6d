/*
 * Runs the printer search on RegisterPrinterActivity against the printer that StandInPrinterRule
 * runs, then taps the row that was found and checks the printer preferences it saves. The test
 * reaches the register screen the way the app does, from SelectPrinterActivity when no printer is
 * saved yet. It waits until the Bonjour discovery list contains the rule's service name and the
 * ListView adapter has at least that many rows. It then taps the row at the same index, which
 * assumes the adapter rows follow the discovery order.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import printer.LpdReceiver;

/** Job 1: the search tab finds the stand-in printer by Bonjour and SNMP and registers it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSearchTest {
    /**
     * Recreated for each test, so every run searches for a printer of its own.
     */
    @Rule
    public StandInPrinterRule standIn = new StandInPrinterRule();

    /** Row of this test's stand-in among the printers found. */
    private int position(BonjourFragment page) {
        // Each discovered entry is a Map, and its "Service" value is matched against the rule's
        // service name.
        java.util.List found = page.discovery.getDiscovered();
        for (int i = 0; i < found.size(); i++) {
            if (standIn.serviceName().equals(((java.util.Map) found.get(i)).get("Service"))) {
                return i;
            }
        }
        // -1 keeps the wait condition false until the service has been discovered.
        return -1;
    }

    @Test
    public void searchListsTheStandInAndTappingItRegistersIt() throws Exception {
        // With no printer yet, the printer screen goes straight to registration.
        SelectPrinterActivity select = Robolectric.buildActivity(SelectPrinterActivity.class).setup().get();
        // Setup alone starts the registration screen, with no tap needed.
        Intent register = shadowOf(select).getNextStartedActivity();
        assertEquals(RegisterPrinterActivity.class.getName(), register.getComponent().getClassName());

        RegisterPrinterActivity activity = standIn.open(Robolectric.buildActivity(RegisterPrinterActivity.class, register));
        ListView list = activity.findViewById(R.id.list);
        // The Bonjour page is found by type among the activity's fragments; get() throws if it is
        // absent.
        BonjourFragment page = (BonjourFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BonjourFragment).findFirst().get();
        // Up to 20000 ms: the entry must be discovered and the adapter must already hold a row at
        // its index before it is tapped.
        StandInPrinterRule.waitFor(() -> position(page) >= 0 && list.getAdapter() != null
                && list.getAdapter().getCount() > position(page), 20000);
        int position = position(page);
        assertEquals("StandIn Laser 1", ((PrinterItem2) list.getAdapter().getItem(position)).name);
        // The SNMP search went to this machine as well.
        assertTrue(standIn.printer.getSnmpRequests().contains("1.3.6.1.2.1.1.1"));

        // Tapping the row registers the printer and finishes the activity, which the next line
        // waits for.
        shadowOf(list).performItemClick(position);
        StandInPrinterRule.waitFor(activity::isFinishing, 20000);
        assertEquals(PrinterSelectMode.By_Bonjour, PrinterPreferences.getSelectBy(activity));
        assertEquals("127.0.0.1", PrinterPreferences.getIpAddress(activity));
        // The port is the one announced, where the printer takes jobs.
        assertEquals(standIn.printer.getReceiver(LpdReceiver.class).port(), PrinterPreferences.getPortNumber(activity));
        assertEquals("StandIn Laser 1", PrinterPreferences.getProductName(activity));
        // The saved printer name is the Bonjour service name, while the product name comes from
        // the printer's announced model.
        assertEquals(standIn.serviceName(), PrinterPreferences.getPrinterName(activity));
        assertEquals("1.3.6.1.4.1.99999.1.1", PrinterPreferences.getSysOid(activity));
    }
}
