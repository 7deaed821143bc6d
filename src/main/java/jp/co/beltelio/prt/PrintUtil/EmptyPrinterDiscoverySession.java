/*
 * A printer discovery session whose callbacks all do nothing, so it reports, validates and tracks
 * no printers. TargetApi(19) marks it for API level 19, where the print service API first
 * appeared.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.TargetApi;
import android.print.PrinterId;
import android.printservice.PrinterDiscoverySession;

import java.util.List;

@TargetApi(19)
public class EmptyPrinterDiscoverySession extends PrinterDiscoverySession {

    public EmptyPrinterDiscoverySession() {
        super();
    }

    @Override
    public void onStartPrinterDiscovery(List list) {
    }

    @Override
    public void onStopPrinterDiscovery() {
    }

    @Override
    public void onValidatePrinters(List list) {
    }

    @Override
    public void onStartPrinterStateTracking(PrinterId id) {
    }

    @Override
    public void onStopPrinterStateTracking(PrinterId id) {
    }

    @Override
    public void onDestroy() {
    }
}
