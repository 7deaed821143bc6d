/*
 * Touch callback that reorders RecyclerView items by drag through the activity's page manager. An
 * item is dimmed to half opacity while dragged and restored when released. onSwiped does nothing,
 * so a swipe changes no data.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

class WorkingItemTouchCallback extends ItemTouchHelper.SimpleCallback {

    final WorkingActivity activity;

    WorkingItemTouchCallback(WorkingActivity activity, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.activity = activity;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs when the interaction ends, so full opacity comes back after every drag,
        // including one that was dropped where it started.
        viewHolder.itemView.setAlpha(1.0f);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // dim the item while it is being dragged
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            viewHolder.itemView.setAlpha(0.5f);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        final int from = viewHolder.getAdapterPosition();
        final int to = target.getAdapterPosition();
        // The returned boolean tells ItemTouchHelper whether the move was applied;
        // getAdapterPosition can give NO_POSITION (-1) while the layout is being updated.
        return activity.pageManager.moveItem(from, to);
    }
}
