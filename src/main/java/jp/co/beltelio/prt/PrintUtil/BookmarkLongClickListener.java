/*
 * On long press, sets the bookmark activity's pendingRefresh so taps are ignored, then asks it to
 * confirm deleting the pressed row.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.AdapterView;

class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {
    final BookmarkActivity activity;

    BookmarkLongClickListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.pendingRefresh = true;
        activity.confirmDelete(i);
        // Returning false leaves the long click unconsumed for other handling.
        return false;
    }
}
