/*
 * Returns the tapped bookmark's path as the result data of the launching intent and closes the
 * bookmark screen. It does nothing while a delete confirmation started by a long press is pending.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookmarkActivity activity;
    BookmarkItemClickListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // pendingRefresh is set by BookmarkLongClickListener, so taps are ignored while its delete
        // confirmation is pending.
        if (activity.pendingRefresh) {
            return;
        }
        BookmarkItem item = (BookmarkItem) activity.adapter.getItem(i);
        Intent intent = activity.getIntent();
        // The launching intent is reused, so any extras it carried come back with the result.
        intent.setData(Uri.parse(item.getPath()));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
