/*
 * Asks for confirmation before clearing all items on the working screen. The yes button hands off
 * to a confirm listener, and the dismiss listener also receives this instance.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * A listener for the clear all toolbar item.
 */
class WorkingClearAllClickListener implements View.OnClickListener {
	final WorkingActivity activity;

	/**
	 * Constructor
	 *
	 */
	WorkingClearAllClickListener(WorkingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Dragging onto the root layout is switched off before the dialog is built and shown.
		activity.rootLayout.setOnDragListener(null);
		AlertDialog.Builder clearAllDialog = new AlertDialog.Builder(activity);
		clearAllDialog.setMessage(R.string.working_msg_item_delete_all);
		// The confirm listener reaches the activity through this instance.
		clearAllDialog.setPositiveButton(R.string.item_yes, new WorkingClearAllConfirmListener(this));
		clearAllDialog.setNegativeButton(activity.getString(R.string.item_no), null);
		clearAllDialog.setOnDismissListener(new WorkingDismissListener(this));
		clearAllDialog.show();
	}
}
