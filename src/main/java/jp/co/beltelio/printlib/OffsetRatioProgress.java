/*
 * Progress callback that passes offset and ratio to PrintJob$Progress. It forwards each primary
 * progress value to the controller's postProgress, reads cancellation from the controller's
 * cancelled field and ignores secondary progress.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;

class OffsetRatioProgress extends PrintJob$Progress {
    final TransferJobController controller;

    OffsetRatioProgress(TransferJobController controller, float offset, float ratio) {
        super(offset, ratio);
        this.controller = controller;
    }

    @Override
    public boolean isCancelled() {
        return this.controller.cancelled;
    }

    @Override
    protected void setProgress(float progress) {
        this.controller.postProgress(progress);
    }

    @Override
    protected void setSecondaryProgress(float progress) {
    }
}
