package jp.co.beltelio.prt.PrintUtil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import androidx.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import printer.LpdReceiver;
import printer.StandInPrinter;

/**
 * Starts the stand-in printer on 127.0.0.1 for a test and points the app's SNMP port and its
 * discovery broadcasts and multicasts at it.
 */
public class StandInPrinterRule extends ExternalResource {
    public StandInPrinter printer;
    final Properties settings;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private static int count;

    public StandInPrinterRule() {
        try {
            settings = StandInPrinter.loadSettings();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // mDNS on 127.0.0.1 reaches every process of this machine: a name of its own keeps this
        // printer apart from stand-ins that other test runs announce at the same time.
        settings.setProperty("mdns.name", settings.getProperty("mdns.name") + " " + ProcessHandle.current().pid() + "-" + (++count));
    }

    String serviceName() {
        return settings.getProperty("mdns.name");
    }

    @Override
    protected void before() throws Throwable {
        printer = new StandInPrinter(settings).start();
        System.setProperty("printutil.snmp.port", Integer.toString(printer.getSnmpPort()));
        System.setProperty("printutil.discovery.address", "127.0.0.1");
    }

    /** The printer as the register screen saves it: selected by IP address, LPR port and queue. */
    public static void registerPrinter(int port) {
        Application app = RuntimeEnvironment.getApplication();
        PrinterPreferences.saveIpAndPort("127.0.0.1", Integer.toString(port), app);
        // commit() writes synchronously, so the preferences are stored by the time this returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("printer_selectby", PrinterSelectMode.By_IPAddress.toString())
                .putString("printer_queue", "lp")
                .commit();
    }

    /** This printer, registered as above with its LPD receiver's port. */
    public void register() {
        registerPrinter(printer.getReceiver(LpdReceiver.class).port());
    }

    /** Sets the screen up; after the test it is paused and destroyed, which stops its searches and timers. */
    <T extends Activity> T open(ActivityController<T> screen) {
        // Each screen is kept so that after() can close it even when the test fails.
        screens.add(screen);
        return screen.setup().get();
    }

    @Override
    protected void after() {
        // Screens are shut first, so their searches and timers end before the printer they reach
        // stops.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        printer.stop();
        // Clearing these lets a later test without this rule use the app's own port and address.
        System.clearProperty("printutil.snmp.port");
        System.clearProperty("printutil.discovery.address");
    }

    /** Runs the main looper until the condition holds; background threads post their results there. */
    static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // The condition is checked before the time, so a condition met in the last round still
            // passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The pause lets background threads work and post their results. A 20000 ms timeout
            // gives about 400 rounds.
            Thread.sleep(50);
        }
    }
}
