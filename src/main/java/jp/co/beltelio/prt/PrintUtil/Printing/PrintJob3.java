package jp.co.beltelio.prt.PrintUtil.Printing;

import java.net.InetSocketAddress;

import jp.co.beltelio.printlib.PrintCapability;

/**
 * The printer a job goes to, as prepareSettings hands it to PrintController: its address, model
 * name, direct PDF and DocuWorks support, and whether it prints on both sides.
 */
public class PrintJob3 {
    /**
     * The socket address carries the port as well as the host.
     */
    public final InetSocketAddress address;
    public final String modelName;
    public final PrintCapability.Support pdfSupport;
    public final PrintCapability.Support xdwSupport;
    public final boolean twoSided;

    /**
     * Every field is set once here and never changed; the support values are stored as handed in.
     */
    public PrintJob3(InetSocketAddress address, String modelName, PrintCapability.Support pdfSupport,
            PrintCapability.Support xdwSupport, boolean twoSided) {
        this.address = address;
        this.modelName = modelName;
        this.pdfSupport = pdfSupport;
        this.xdwSupport = xdwSupport;
        this.twoSided = twoSided;
    }
}
