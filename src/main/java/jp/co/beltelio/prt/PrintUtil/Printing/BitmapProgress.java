/*
 * Adapts a ProgressTracker to the Progress interface for bitmap pages of PrintablePage2; with no
 * tracker it never reports cancellation and drops progress.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class BitmapProgress implements Progress {
    final PrintablePage2 owner;
    final ProgressTracker callback;

    BitmapProgress(PrintablePage2 owner, ProgressTracker callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public boolean isCancelled() {
        if (null == callback) {
            return false;
        }
        return callback.isCancelled();
    }

    @Override
    public void setProgress(float progress) {
        if (null == callback) {
            return;
        }
        // The value goes to moveBy unchanged.
        callback.moveBy(progress);
    }
}
