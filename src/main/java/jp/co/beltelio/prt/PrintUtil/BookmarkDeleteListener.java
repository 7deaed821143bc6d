/*
 * Dialog button handler that deletes the bookmark at the position captured when the listener was
 * built, then clears BookmarkActivity's pendingRefresh flag.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;

class BookmarkDeleteListener implements DialogInterface.OnClickListener {
    final BookmarkActivity activity;
    final int position;

    BookmarkDeleteListener(BookmarkActivity activity, int position) {
        this.activity = activity;
        // The index is fixed here, so it must still name the intended entry when the button is
        // tapped.
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteBookmark(position);
        activity.pendingRefresh = false;
    }
}
