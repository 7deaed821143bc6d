/*
 * Adapts a ProgressTracker to the Progress interface for picture pages of PrintablePage2; a null
 * tracker means never cancelled, and progress is discarded.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class PictureProgress implements Progress {
    final PrintablePage2 owner;
    final ProgressTracker callback;

    PictureProgress(PrintablePage2 owner, ProgressTracker callback) {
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
        // Forwards the value to moveBy as received, without conversion.
        callback.moveBy(progress);
    }
}
