/*
 * Lets the FTP session poll the scan task's cancel flag through the Cancelable interface.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class TaskCancelChecker implements Cancelable {
    final ScanTask task;

    TaskCancelChecker(ScanTask task) {
        this.task = task;
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }
}
