/*
 * Dialog click handler that applies the picked sort order to the bookmark list, redraws the list
 * and remembers the choice in the default shared preferences.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class BookmarkSortListener implements DialogInterface.OnClickListener {

    final BookmarkActivity activity;

    BookmarkSortListener(BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The clicked item's index becomes the sort order as is, so the dialog's item positions
        // must match the order values that loadBookmarks works with.
        activity.sortOrder = which;
        activity.loadBookmarks();
        activity.adapter.notifyDataSetChanged();

        SharedPreferences pref
                = PreferenceManager.getDefaultSharedPreferences(activity.activity);
        SharedPreferences.Editor editor = pref.edit();
        // Stored as a long under "LastBookmarksSort"; commit writes it synchronously before the
        // dialog closes.
        editor.putLong("LastBookmarksSort", activity.sortOrder);
        editor.commit();

        dialog.cancel();
    }
}
