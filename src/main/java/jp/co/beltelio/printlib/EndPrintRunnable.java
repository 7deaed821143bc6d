/*
 * Carries a finished transfer's error and messages so that TransferJobController.finishPrint runs
 * with them on whatever thread executes this Runnable.
 */
package jp.co.beltelio.printlib;

class EndPrintRunnable implements Runnable {
    final TransferJobController controller;
    final PrintController$Error error;
    final String[] messages;

    EndPrintRunnable(TransferJobController controller, PrintController$Error error, String[] messages) {
        super();
        this.controller = controller;
        this.error = error;
        this.messages = messages;
    }

    @Override
    public void run() {
        this.controller.finishPrint(this.error, this.messages);
    }
}
