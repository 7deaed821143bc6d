/*
 * DeviceManager bound to a PrintServicePrintJob that reports a valid connection on every call
 * without checking anything.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Application;

class PrintViewModelFactory extends DeviceManager {

    final PrintServicePrintJob owner;

    PrintViewModelFactory(PrintServicePrintJob owner, Application application) {
        super(application);
        this.owner = owner;
    }

    @Override
    public boolean hasValidConnection() {
        return true;
    }
}
