/*
 * Finds the Bonjour service whose qualified name equals the requested name. It keeps that
 * service's address, queue name, model and port as PrinterDetails for the resolver.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import javax.jmdns.ServiceInfo;

import java.util.List;

class PrinterLookup implements PrinterLookupCallback {
    private BonjourNameResolver resolver = null;
    private String printerName = null;
    private PrinterDetails details = null;
    private Context context = null;

    public PrinterLookup(Context ctx, String service, BonjourNameResolver r) {
        printerName = service;
        resolver = r;
        context = ctx;
    }

    private BonjourServiceHelper getServiceHelper() {
        return ((PrintUtilApp) context.getApplicationContext()).getBonjourServiceHelper();
    }

    /**
     * Scans the helper's current printer list. The first exact match fills details and notifies
     * the resolver, and the scan stops there. With no match, details stays null and the resolver
     * is not notified.
     */
    @Override
    public void onComplete() {
        List services = getServiceHelper().getPrinters();
        for (Object obj: services) {
            ServiceInfo service = (ServiceInfo) obj;
            String service1 = service.getQualifiedName();
            if (service1.equals(printerName)) {
                String address = BonjourServiceHelper.getAddressString(service);
                String queue = service.getName();
                String model = BonjourServiceHelper.getUsbModel(service);
                int port = BonjourServiceHelper.getPort(service);
                details = new PrinterDetails(address, queue, model, port);
                resolver.notifyResult();
                break;
            }
        }
    }

    /**
     * Null until onComplete has found a match.
     */
    public PrinterDetails getDetails() {
        return details;
    }
}
