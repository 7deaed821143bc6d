/*
 * When run, finishes the listener's activity if its settings are on page index 0; otherwise it
 * only sets result -1 (RESULT_OK) and leaves the activity open.
 */
package jp.co.beltelio.prt.PrintUtil;

class FinishRunnable implements Runnable {
    final PrintPageClickListener listener;

    FinishRunnable(PrintPageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.settings.getPageIndex() == 0) {
            this.listener.activity.finish();
        } else {
            this.listener.activity.setResult(-1);
        }
    }
}
