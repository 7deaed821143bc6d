/*
 * ProgressTracker, built with a float for its superclass, that forwards each value change to the
 * owner's reportProgress. It takes its cancelled state from the given PrintController.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class ScaleOperation extends ProgressTracker {
    final PrintPageDrawer owner;
    final PrintController source;

    ScaleOperation(PrintPageDrawer printPageDrawer, float f, PrintController printController) {
        super(f);
        this.owner = printPageDrawer;
        this.source = printController;
    }

    @Override // jp.co.beltelio.prt.PrintUtil.Printing.ProgressTracker
    protected void onValueChanged(float f) {
        this.owner.reportProgress(f);
    }

    /**
     * Reads cancellation from the controller on every call instead of storing it.
     */
    @Override // jp.co.beltelio.prt.PrintUtil.Printing.ProgressTracker
    public boolean isCancelled() {
        return this.source.isCancelled();
    }
}
