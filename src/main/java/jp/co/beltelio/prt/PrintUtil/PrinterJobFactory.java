/*
 * Print controller that holds one printer's connection details and turns them into a new PrintJob3
 * whenever settings are prepared. The job goes to the PrintController constructor. The address,
 * name, both support values and the secure flag are kept here unchanged.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.net.InetSocketAddress;

import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintController;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob3;

class PrinterJobFactory extends PrintController {

    final PrintServicePrintJob discoverer;
    final InetSocketAddress address;
    final String printerName;
    final PrintCapability.Support primarySupport;
    final PrintCapability.Support secondarySupport;
    final boolean secure;

    PrinterJobFactory(PrintServicePrintJob discoverer,
                        PrintJob2 job,
                        InetSocketAddress address,
                        String printerName,
                        PrintCapability.Support primarySupport,
                        PrintCapability.Support secondarySupport,
                        boolean secure) {
        super(job);
        this.discoverer = discoverer;
        this.address = address;
        this.printerName = printerName;
        this.primarySupport = primarySupport;
        this.secondarySupport = secondarySupport;
        this.secure = secure;
    }

    @Override
    public PrintJob3 prepareSettings(DeviceManager model) {
        return new PrintJob3(address,
                printerName,
                primarySupport,
                secondarySupport,
                secure);
    }
}
