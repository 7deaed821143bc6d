/*
 * Wraps a PrintJob2 so that its notifyUpdated call can be handed to anything that runs a Runnable.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class CallbackRunnable implements Runnable {
    final PrintJob2 target;

    CallbackRunnable(PrintJob2 target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.notifyUpdated();
    }
}
