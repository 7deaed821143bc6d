/*
 * Print controller for InPrintingActivity that builds the PrintJob3 for a job. It resolves the
 * printer address from the activity's print helper using the port number stored in
 * PrinterPreferences, and passes the job name through. When a PrintCapability is known, its
 * pdfDirect and xdwDirect support values are forwarded with true as the last argument. Otherwise
 * both support values are UNKNOWN and the flag is false.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.net.InetSocketAddress;

import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintController;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob3;

class DirectPrintRequestFactory extends PrintController {

    final InPrintingActivity activity;
    final PrintCapability capability;
    final String name;

    DirectPrintRequestFactory(InPrintingActivity activity, PrintJob2 job, PrintCapability capability, String name) {
        super(job);
        this.activity = activity;
        this.capability = capability;
        this.name = name;
    }

    @Override
    public PrintJob3 prepareSettings(DeviceManager manager) {

        InetSocketAddress address = activity.printHelper.getPrinterAddress(PrinterPreferences.getPortNumber(activity.getApplication()));

        if (capability != null) {
            return new PrintJob3(address, name, capability.pdfDirect, capability.xdwDirect, true);
        } else {
            return new PrintJob3(address, name, PrintCapability.Support.UNKNOWN, PrintCapability.Support.UNKNOWN, false);
        }
    }
}
