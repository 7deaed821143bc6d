/*
 * Registers a printer by hand on the IP address tab of RegisterPrinterActivity, opened through
 * StandInPrinterRule. A malformed address must bring up the "alert_dialog" framework fragment
 * carrying the invalid-address message. After that, the loopback address is saved and the
 * selection mode, the address, the port and the SNMP model name are read back.
 */
package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** Job 2: a printer registered by hand on the IP address tab; a wrong address gets the code's message. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPrinterTest {
    @Rule
    public StandInPrinterRule standIn = new StandInPrinterRule();

    @Test
    public void addressTabRejectsBadAddressAndRegistersTheStandIn() throws Exception {
        RegisterPrinterActivity activity = standIn.open(Robolectric.buildActivity(RegisterPrinterActivity.class));
        // Tab 1 is the IP address tab.
        activity.setCurrentTab(1);
        EditText address = activity.findViewById(R.id.edit_ip_address);

        address.setText("::zz");
        activity.findViewById(R.id.btn_ipaddress_save).performClick();
        // Checking runs in the background, so the test waits up to 10000 ms for the dialog
        // fragment.
        StandInPrinterRule.waitFor(() -> activity.getFragmentManager().findFragmentByTag("alert_dialog") != null, 10000);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("alert_dialog");
        assertEquals(activity.getString(R.string.err_ipaddress_input_invalid), dialog.getArguments().getString("message"));

        address.setText("127.0.0.1");
        activity.findViewById(R.id.btn_ipaddress_save).performClick();
        // Saving contacts the printer before the activity finishes, hence the longer 20000 ms
        // wait.
        StandInPrinterRule.waitFor(activity::isFinishing, 20000);
        assertEquals(PrinterSelectMode.By_IPAddress, PrinterPreferences.getSelectBy(activity));
        assertEquals("127.0.0.1", PrinterPreferences.getIpAddress(activity));
        // No port was typed, so the LPD port 515 is the one stored.
        assertEquals(515, PrinterPreferences.getPortNumber(activity));
        // The model comes from the printer's SNMP description.
        assertEquals("NEC StandIn Laser 1", PrinterPreferences.getProductName(activity));
    }
}
