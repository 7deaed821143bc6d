/*
 * Posted to the print controller's handler, it hands the finished job's result to the controller
 * on that handler's thread.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class ResultDelivery implements Runnable {

    final PrintThread owner;
    final PrintError result;

    ResultDelivery(PrintThread owner, PrintError result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.controller.onPrintFinished(result);
    }
}
