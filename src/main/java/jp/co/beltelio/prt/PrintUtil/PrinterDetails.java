package jp.co.beltelio.prt.PrintUtil;

/**
 * Address, queue, model and port of a printer found by its Bonjour service name.
 */
class PrinterDetails {
    private final String host;
    private final String queue;
    private final String model;
    private final int port;

    /**
     * Values are stored as given, without any checks.
     */
    PrinterDetails(String host, String queue, String model, int port) {
        this.host = host;
        this.queue = queue;
        this.model = model;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    /**
     * The port as found for the service, alongside the host.
     */
    public int getPort() {
        return port;
    }
}
