package jp.co.beltelio.prt.PrintUtil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import printer.StandInPrinter;

/**
 * Starts the stand-in printer on 127.0.0.1 for a test and points the app's SNMP port and its
 * discovery broadcasts and multicasts at it.
 */
class StandInPrinterRule extends ExternalResource {
    StandInPrinter printer;
    final Properties settings;

    StandInPrinterRule() {
        try {
            settings = StandInPrinter.loadSettings();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void before() throws Throwable {
        printer = new StandInPrinter(settings).start();
        System.setProperty("printutil.snmp.port", Integer.toString(printer.getSnmpPort()));
        System.setProperty("printutil.discovery.address", "127.0.0.1");
    }

    @Override
    protected void after() {
        printer.stop();
        System.clearProperty("printutil.snmp.port");
        System.clearProperty("printutil.discovery.address");
    }

    /** Runs the main looper until the condition holds; background threads post their results there. */
    static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
