/*
 * Closes the task's dialog if it is showing, and only in that case restores the root layout's drag
 * listener. Automatic orientation is then turned off, and the page manager's current-selected
 * state is passed back to toggleCurrentSelected.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class WorkingDismissRunnable implements Runnable {
	WorkingDismissRunnable(ImageConvertTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if ((task.dialog != null) && (task.dialog.isShowing())) {
			task.dialog.dismiss();
			task.owner.activity.rootLayout.setOnDragListener(task.owner.activity.dragListener);
		}

		// This runs whether or not a dialog was showing.
		PrintingHelper.setAutoOrientation(task.owner.activity, false);

		boolean portrait = task.owner.activity.pageManager.isCurrentSelected();
		task.owner.activity.pageManager.toggleCurrentSelected(portrait);
	}
	final ImageConvertTask task;
}
