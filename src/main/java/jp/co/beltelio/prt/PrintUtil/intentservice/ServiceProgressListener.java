/*
 * Turns progress ratios into throttled notification updates on the owning PrintIntentService,
 * reading its cancelRequested flag and notificationBuilder, and reading and rewriting its
 * startTime.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

import jp.co.beltelio.prt.PrintUtil.Printing.ProgressListener;

class ServiceProgressListener implements ProgressListener {
    final PrintIntentService service;

    ServiceProgressListener(PrintIntentService service) {
        this.service = service;
    }

    /**
     * 進捗率を用いて通知領域にメッセージを表示します。<br>
     *
     * @param progressRatio    進捗率(0から1の間の値)
     */
    @Override
    public void onProgress(float progressRatio) {
        if (service.cancelRequested) {
            return;
        }
        final long now = System.currentTimeMillis();
        boolean indeterminate = false;
        // service.startTime doubles as the time of the last refresh. Calls within 500 ms of it are
        // dropped, and after each refresh it is reset to the current time.
        if (now - service.startTime > 500L) {
            // The cast truncates toward zero: 0.427 becomes 42, and the message becomes "42％".
            final int progressDisplayNumber = (int)(progressRatio * 100);
            final String progressMessage = String.valueOf(progressDisplayNumber) + "\uff05";
            service.updateProgressNotification(progressRatio, indeterminate, progressMessage, service.notificationBuilder);
            // 画面更新が完了したときに更新時刻を記録
            service.startTime = System.currentTimeMillis();
        }
    }
}
