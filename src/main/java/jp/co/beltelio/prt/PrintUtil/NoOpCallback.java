/*
 * One shared PrinterLookupCallback whose onComplete does nothing. The private constructor keeps
 * the eagerly created instance the only one.
 */
package jp.co.beltelio.prt.PrintUtil;

class NoOpCallback implements PrinterLookupCallback {
    private NoOpCallback() {
    }

    private static NoOpCallback instance = new NoOpCallback();

    public static NoOpCallback getInstance() {
        return instance;
    }

    @Override
    public void onComplete() {
    }
}
