package jp.co.beltelio.prt.PrintUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.DuplexMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.StapleType;
import jp.co.beltelio.prt.PrintUtil.a.CapabilityManager;
import jp.co.beltelio.prt.PrintUtil.a.PrintSettingsChecker;
import jp.co.beltelio.prt.PrintUtil.a.PrinterStatus;
import jp.co.beltelio.prt.PrintUtil.a.StatusChecker;

import printer.LpdReceiver;
import printer.StandInPrinter;

/** Job 4: the status screen reads model, status, colour and toner levels of the printer over SNMP. */
@RunWith(RobolectricTestRunner.class)
public class StatusMonitorTest {
    @Rule
    public StandInPrinterRule standIn = new StandInPrinterRule();

    @Test
    public void statusScreenShowsWhatThePrinterAnswers() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PrinterPreferences.savePrinter(context, PrinterSelectMode.By_IPAddress, "127.0.0.1", "515", 1, "", "", "", "Desk");
        Intent intent = new Intent(context, StatusMonitorActivity.class)
                .putExtra("key_status_printer_info", PrinterPreferences.loadPrinterInfo(context))
                .putExtra("key_is_select_printer", 0);
        // setup() runs the activity through create, start and resume, which starts its read of the
        // printer.
        StatusMonitorActivity activity = Robolectric.buildActivity(StatusMonitorActivity.class, intent).setup().get();
        // The reload button turning visible is the only sign the test has that the read has ended;
        // the wait gives up after 20000.
        StandInPrinterRule.waitFor(() -> activity.reloadButton.getVisibility() == View.VISIBLE, 20000);

        assertEquals("NEC StandIn Laser 1", ((TextView) activity.findViewById(R.id.status_mon_txt_model_name)).getText().toString());
        assertEquals(activity.getString(R.string.act_status_msg_ready), activity.statusText.getText().toString());
        assertEquals(activity.getString(R.string.act_status_msg_type_color), activity.typeText.getText().toString());
        LinearLayout toners = activity.findViewById(R.id.status_mon_holder_toner);
        assertEquals(4, toners.getChildCount());
        assertEquals("80%", ((TextView) toners.getChildAt(0).findViewById(R.id.template_toner_leveltext)).getText().toString());
        assertEquals("20%", ((TextView) toners.getChildAt(2).findViewById(R.id.template_toner_leveltext)).getText().toString());
        // The model read is kept with the printer.
        assertEquals("NEC StandIn Laser 1", PrinterPreferences.getProductName(activity));
    }

    @Test
    public void bannerStatusCheckFollowsABonjourPrinterToItsNewAddress() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Saved at an address where nothing answers any more; the Bonjour name still finds it.
        PrinterPreferences.savePrinter(context, PrinterSelectMode.By_Bonjour, "127.0.0.2", "9", 1, "",
                "StandIn Laser 1", "", standIn.serviceName());
        PrinterPreferences.saveBonjourNames(standIn.serviceName(), standIn.serviceName() + "._printer._tcp.local.", context);
        List<PrinterStatus> seen = new ArrayList<>();
        // The status arrives through the callback, possibly on another thread, so the test waits
        // until the list is no longer empty.
        new StatusChecker(context).check(seen::add, true);
        StandInPrinterRule.waitFor(() -> !seen.isEmpty(), 30000);
        assertEquals(PrinterStatus.Ready, seen.get(0));
        assertEquals("127.0.0.1", PrinterPreferences.getIpAddress(context));
        assertEquals(standIn.printer.getReceiver(LpdReceiver.class).port(), PrinterPreferences.getPortNumber(context));
    }

    @Test
    public void printSettingsAreCheckedAgainstWhatThePrinterCanDo() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        PrintJob2 job = new PrintJob2();
        job.setPaperSize(PaperSize._A3);
        job.setSides(DuplexMode.Duplex_LongEdge);
        job.setStaple(StapleType._TopLeft);
        PrintCapability capability = new CapabilityManager(context).getCapability(new OutputTargetNetworkPrinter("127.0.0.1", 515, ""));
        assertTrue(new PrintSettingsChecker(capability, context).checkPrint(job));

        // A printer without stapler, duplex unit and A3 path refuses those settings.
        standIn.printer.stop();
        standIn.settings.setProperty("finishers", "8");
        standIn.settings.setProperty("duplex", "5");
        standIn.settings.setProperty("media.max", "210000x297000");
        standIn.printer = new StandInPrinter(standIn.settings).start();
        System.setProperty("printutil.snmp.port", Integer.toString(standIn.printer.getSnmpPort()));
        capability = new CapabilityManager(context).getCapability(new OutputTargetNetworkPrinter("127.0.0.1", 515, ""));
        PrintSettingsChecker checker = new PrintSettingsChecker(capability, context);
        assertFalse(checker.checkPrint(job));
        // Each refused setting sets its own bit in the reasons, so the three together give 13.
        assertEquals(1 | 4 | 8, checker.getReasons());
        assertTrue(checker.getErrorMessage().startsWith(context.getString(R.string.dlg_cardif_msg_cant_use_settings)));
    }
}
