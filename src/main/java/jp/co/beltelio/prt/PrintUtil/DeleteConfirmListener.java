/*
 * Runs when the user confirms in the deselect dialog opened by DeleteSelectionListener. It cancels
 * any pending copy task for WorkingActivity's current file and removes that page from pageManager.
 * It then refreshes the selection and shows the new page count.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class DeleteConfirmListener
    implements android.content.DialogInterface.OnClickListener
{
    final DeleteSelectionListener owner;

    DeleteConfirmListener(DeleteSelectionListener deleteselectionlistener)
    {
        owner = deleteselectionlistener;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        String s;
        // Lookup, cancel and removal happen under the imageTasks lock, so other code synchronizing
        // on the map sees them as one step.
        synchronized (owner.activity.imageTasks)
        {
            s = owner.activity.pageManager.getCurrentFile().getPath();
            if (owner.activity.imageTasks.containsKey(s))
            {
                ((CopyFileTask)owner.activity.imageTasks.get(s)).cancel(true);
                owner.activity.imageTasks.remove(s);
            }
        }
        owner.activity.pageManager.removeCurrent();
        // Read after removal so the label shows the remaining count, e.g. 3 pages becomes 2.
        int j = owner.activity.pageManager.getCount();
        owner.activity.refreshSelection();
        owner.activity.selectedCountText.setText(owner.activity.getString(R.string.working_msg_item_added, new Object[] {
            Integer.valueOf(j)
        }));
    }
}
