package jp.co.beltelio.prt.PrintUtil;

import android.view.View;

import androidx.appcompat.app.t;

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
		// The drag listener is removed while the dialog is open; WorkingDismissListener is passed
		// the dialog's dismissal.
		activity.rootLayout.setOnDragListener(null);
		t clearAllDialog = new t(activity);
		clearAllDialog.a(R.string.working_msg_item_delete_all);
		clearAllDialog.b(R.string.item_yes, new WorkingClearAllConfirmListener(this));
		// A null listener on "no" only closes the dialog.
		clearAllDialog.a(activity.getString(R.string.item_no), null);
		clearAllDialog.a(new WorkingDismissListener(this));
		clearAllDialog.c();
	}
}
