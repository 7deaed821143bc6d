package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/** The rules the printer jobs rest on: name and address input checks, protocol/port rules, status mapping. */
@RunWith(RobolectricTestRunner.class)
public class PrinterRulesTest {

    /**
     * Simulates typing at the end of the existing text. A filter returns null to accept the input
     * and an empty string to reject it.
     */
    private static CharSequence type(android.text.InputFilter filter, String before, String typed) {
        return filter.filter(typed, 0, typed.length(), new SpannedString(before), before.length(), before.length());
    }

    @Test
    public void nameAndAddressInputChecks() {
        HostNameFilter host = new HostNameFilter(null);
        assertEquals("queue-1_a", type(host, "", "queue-1_a").toString());
        // The space and the slash are rejected.
        assertEquals("", type(host, "q", " /").toString());

        // Printer names are limited to 24 Shift_JIS bytes: 12 full-width characters fit, 13 do not.
        PrinterNameValidator2 name = new PrinterNameValidator2();
        String twelve = "\u30d7\u30ea\u30f3\u30bf\u30d7\u30ea\u30f3\u30bf\u30d7\u30ea\u30f3\u30bf";
        // Full-width katakana take 2 Shift_JIS bytes each: the 12th character makes 24 bytes and
        // is accepted, a 13th makes 26 and is refused.
        assertNull(type(name, twelve.substring(0, 11), twelve.substring(11)));
        assertEquals("", type(name, twelve, "\u30d7").toString());

        PortInputFilter2 port = new PortInputFilter2(null);
        // 65535, the largest TCP port, is accepted; 65536 and non-digits are refused.
        assertNull(type(port, "6553", "5"));
        assertEquals("", type(port, "6553", "6").toString());
        assertEquals("", type(port, "", "x").toString());
    }

    @Test
    public void protocolAndPortRules() {
        Context context = RuntimeEnvironment.getApplication();
        // 515 is the port before anything is saved.
        assertEquals("515", PrinterPreferences.getPortString(context));
        PrinterPreferences.savePrinter(context, PrinterSelectMode.By_IPAddress, "127.0.0.1", "9100", 2, "", "", "", "");
        // savePrinter always stores protocol 1 (LPR), so the saved port counts.
        assertEquals(9100, PrinterPreferences.getPortNumber(context));
        assertEquals("127.0.0.1 (9100)", PrinterPreferences.getPrinterAddress(context));
        // An empty name is derived from the address and kept.
        assertEquals("127.0.0.1", PrinterPreferences.getPrinterName(context));
        // Any other protocol always uses the LPD port.
        PrinterPreferences.saveProtocolAndQueue(2, "q", context);
        assertEquals("515", PrinterPreferences.getPortString(context));
        // An unknown select-by value falls back to No_Select, which has no address.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("printer_selectby", "By_Fax").commit();
        assertEquals(PrinterSelectMode.No_Select, PrinterPreferences.getSelectBy(context));
        assertEquals("", PrinterPreferences.getPrinterAddress(context));
    }

    @Test
    public void statusMapping() {
        StatusMonitorActivity monitor = new StatusMonitorActivity();
        // Index 1 is no paper and index 2 low toner, as used below.
        boolean[] flags = new boolean[16];
        // No flags: the printer status decides (3 idle = ready), then the device status (5 down).
        assertArrayEquals(new int[]{0, R.string.act_status_msg_ready}, monitor.resolveStatusIcon(flags, 3, 2));
        assertArrayEquals(new int[]{R.drawable.printer_status_error, R.string.act_status_msg_check_device},
                monitor.resolveStatusIcon(flags, 1, 5));
        // With no flags, printer status 1 and device status 1 give unknown.
        assertArrayEquals(new int[]{R.drawable.printer_status_error, R.string.act_status_msg_unknown},
                monitor.resolveStatusIcon(flags, 1, 1));
        // Errors outrank warnings: no paper (bit 1) before low toner (bit 2).
        flags[2] = true;
        assertArrayEquals(new int[]{R.drawable.printer_status_warning, R.string.act_status_msg_low_toner},
                monitor.resolveStatusIcon(flags, 3, 2));
        flags[1] = true;
        assertArrayEquals(new int[]{R.drawable.printer_status_error, R.string.act_status_msg_no_paper},
                monitor.resolveStatusIcon(flags, 3, 2));
        // Null flags give the unknown error, whatever the status values.
        assertArrayEquals(new int[]{R.drawable.printer_status_error, R.string.act_status_msg_unknown},
                monitor.resolveStatusIcon(null, 3, 2));
    }
}
