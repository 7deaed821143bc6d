/*
 * Item click on the working screen's grid. After the base adapter's own handling, it makes the
 * tapped position the current page, leaves grid mode and refreshes the selection.
 */
package jp.co.beltelio.prt.PrintUtil;

class WorkingProgressCallback extends WorkingGridAdapter {
    final WorkingActivity activity;

    WorkingProgressCallback(WorkingActivity activity, ImagePagerController pagerController) {
        super(pagerController);
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        // The base handling runs first, before the page and mode change.
        super.onItemClick(position);
        activity.pageManager.setCurrentPage(position);
        activity.setGridMode(false);
        activity.refreshSelection();
    }
}
