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

/** Job 1: the search tab finds the stand-in printer by Bonjour and SNMP and registers it. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSearchTest {
    @Rule
    public StandInPrinterRule standIn = new StandInPrinterRule();

    @Test
    public void searchListsTheStandInAndTappingItRegistersIt() throws Exception {
        // With no printer yet, the printer screen goes straight to registration.
        SelectPrinterActivity select = Robolectric.buildActivity(SelectPrinterActivity.class).setup().get();
        Intent register = shadowOf(select).getNextStartedActivity();
        assertEquals(RegisterPrinterActivity.class.getName(), register.getComponent().getClassName());

        RegisterPrinterActivity activity = Robolectric.buildActivity(RegisterPrinterActivity.class, register).setup().get();
        ListView list = activity.findViewById(R.id.list);
        StandInPrinterRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        assertEquals("StandIn Laser 1", ((PrinterItem2) list.getAdapter().getItem(0)).name);
        // The SNMP search went to this machine as well.
        assertTrue(standIn.printer.getSnmpRequests().contains("1.3.6.1.2.1.1.1"));

        shadowOf(list).performItemClick(0);
        StandInPrinterRule.waitFor(activity::isFinishing, 20000);
        assertEquals(PrinterSelectMode.By_Bonjour, PrinterPreferences.getSelectBy(activity));
        assertEquals("127.0.0.1", PrinterPreferences.getIpAddress(activity));
        assertEquals("StandIn Laser 1", PrinterPreferences.getProductName(activity));
        assertEquals("1.3.6.1.4.1.99999.1.1", PrinterPreferences.getSysOid(activity));
    }
}
