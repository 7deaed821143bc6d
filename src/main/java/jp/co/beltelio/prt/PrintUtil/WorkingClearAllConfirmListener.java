package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * A listener for confirmation of clearing all selection.
 */
class WorkingClearAllConfirmListener implements DialogInterface.OnClickListener
{
	final WorkingClearAllClickListener clearAllAction;

	/**
	 * Creates a new instance.
	 *
	 * @param clearAllAction The clear all action
	 */
	WorkingClearAllConfirmListener(WorkingClearAllClickListener clearAllAction)
	{
		this.clearAllAction = clearAllAction;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Pending image tasks are cancelled first, so none of them adds pages after the clear.
		clearAllAction.activity.cancelImageTasks();
		clearAllAction.activity.pageManager.clearAll();
		// The count is read after clearAll, so the message shows the count left after clearing.
		int count = clearAllAction.activity.pageManager.getCount();
		clearAllAction.activity.refreshSelection();
		clearAllAction.activity.selectedCountText.setText(clearAllAction.activity.getString(R.string.working_msg_item_added,
				count));
	}
}
