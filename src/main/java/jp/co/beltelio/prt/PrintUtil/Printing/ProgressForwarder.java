/*
 * Passes each message it receives on to the scan task as a progress report.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class ProgressForwarder implements MessageListener {

    final ScanTask task;

    ProgressForwarder(ScanTask task) {
        this.task = task;
    }

    @Override
    public void onMessage(String message) {
        task.reportProgress(message);
    }
}
