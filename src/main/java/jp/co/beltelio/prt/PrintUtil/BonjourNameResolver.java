/*
 * Looks up one named printer service and blocks the caller until a result or a timeout. resolve
 * builds a resolver, which installs a PrinterLookup (given this resolver) as the app-wide helper's
 * service filter, then starts browsing, waits up to 5000 ms, stops browsing and returns the
 * lookup's details. The wait ends early only when notifyResult is called on this instance.
 * serviceResolver is static, so a later resolve replaces the lookup that getResult reads. release
 * stops the helper and clears its filter.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.util.Log;

/**
 * Resolves a Bonjour service name by browsing and waiting for the result.
 */
public class BonjourNameResolver {

    private static final String tag = "ua";

    private Context context;
    /**
     * Static, so every instance shares the lookup set by the newest constructor call.
     */
    private static PrinterLookup serviceResolver;

    public BonjourNameResolver(Context hctx, String name) {
        context = hctx;
        serviceResolver = new PrinterLookup(context, name, this);
        // The filter is installed here, before startBrowse, so it is in place when browsing
        // begins.
        getManager().setServiceFilter(serviceResolver);
    }

    public static PrinterDetails resolve(Context hctx, String name) {
        Log.d(tag, "BonjourNameResolver#Resolve()");
        BonjourNameResolver resolver = new BonjourNameResolver(hctx, name);
        resolver.startBrowse();
        // With no notifyResult the call returns after 5000 ms, and the result may have no service
        // details yet.
        resolver.waitForResult(5000);
        resolver.stopBrowse();
        return resolver.getResult();
    }

    public static void release(PrintUtilApp app) {
        app.getBonjourServiceHelper().stop();
        app.getBonjourServiceHelper().setServiceFilter((PrinterLookupCallback)null);
    }

    private BonjourServiceHelper getManager() {
        // The application context must be a PrintUtilApp, or this cast throws ClassCastException.
        return ((PrintUtilApp)context.getApplicationContext()).getBonjourServiceHelper();
    }

    public PrinterDetails getResult() {
        return serviceResolver.getDetails();
    }

    // Waits until notified or until the timeout expires
    synchronized void waitForResult(long timeout) {
        // wait needs this object's monitor, which the synchronized method holds; an interrupt is
        // only logged and the method returns as if timed out.
        try {
            wait(timeout);
        } catch (InterruptedException ex) {
            Log.d(tag, "BonjourNameResolver timeout", ex);
        }
    }

    // Starts browsing for services
    public void startBrowse() {
        getManager().start3();
    }

    public void stopBrowse() {
        getManager().stop();
    }

    // Wakes up the thread waiting in waitForResult
    synchronized void notifyResult() {
        // Wakes one thread waiting in waitForResult; if no thread is waiting yet, the wakeup is
        // lost and the waiter sits out its full timeout.
        notify();
    }
}
