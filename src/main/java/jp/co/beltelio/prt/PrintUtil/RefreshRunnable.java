/*
 * Notifies the worker owner's listeners only when the flag is set at construction, then kicks the
 * preview drawing threads on every run.
 */
package jp.co.beltelio.prt.PrintUtil;

class RefreshRunnable implements Runnable {

    final WorkerThread owner;
    final boolean shouldRefresh;

    RefreshRunnable(WorkerThread owner, boolean shouldRefresh) {
        this.owner = owner;
        this.shouldRefresh = shouldRefresh;
    }

    @Override
    public void run() {
        if (this.shouldRefresh) {
            this.owner.owner.notifyListeners();
        }

        PreviewDrawer.kickThreads();
    }
}
