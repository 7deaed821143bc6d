/*
 * Runs the preview layout's drawer setup for the activity's loaded drawers on this thread, then
 * posts DelayedHideTask to the activity's handler to hide the progress view.
 */
package jp.co.beltelio.prt.PrintUtil;

class PreviewLoadThread extends Thread {
    final PreviewActivity activity;
    
    PreviewLoadThread(PreviewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.previewLayout.applyDrawersFor(activity.previewDrawers, activity.loaded, activity);
        activity.handler.post(new DelayedHideTask(this));
    }
}
