/*
 * Dialog button handler for BookmarkActivity that clears the activity's pendingRefresh flag and
 * does nothing else, so no bookmark is changed.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class BookmarkCancelListener implements DialogInterface.OnClickListener {
    final BookmarkActivity activity;

    BookmarkCancelListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.pendingRefresh = false;
    }
}
