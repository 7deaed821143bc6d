package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import d.a.m;

import java.util.List;

/**
 * Finds the printer whose service name matches among the services already found, and keeps its
 * details.
 */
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

    @Override
    public void lookup() {
        // The match is exact and case-sensitive, and the first match wins.
        List services = getServiceHelper().getServices();
        for (Object obj: services) {
            m service = (m) obj;
            String service1 = service.k();
            if (service1.equals(printerName)) {
                String address = BonjourServiceHelper.getServiceAddress(service);
                String queue = service.f();
                String model = BonjourServiceHelper.getServiceModel(service);
                int port = BonjourServiceHelper.getServicePort(service);
                details = new PrinterDetails(address, queue, model, port);
                // The resolver is notified only on a match. With no match, details stay null and
                // nothing is signalled.
                resolver.notifyResult();
                break;
            }
        }
    }

    public PrinterDetails getDetails() {
        return details;
    }
}
