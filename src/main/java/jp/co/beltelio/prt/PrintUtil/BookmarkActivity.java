/*
 * Shows a list of saved bookmarks and lets the user sort or delete them. loadBookmarks fills the
 * one bookmarks list in place, and the adapter holds that same list, so a reload followed by
 * notifyDataSetChanged is enough to redraw it. On API 23 and later the entries come from a JSON
 * array kept in default shared preferences under PRTUTIL_LOCAL_BOOKMARKS, and a long press leads
 * through confirmDelete to deleteBookmark. Below 23 they are queried from the browser bookmarks
 * provider, in the order chosen by sortOrder through the sort menu.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkActivity extends AppCompatActivity
{
    private static final String TAG = jp.co.beltelio.prt.PrintUtil.BookmarkActivity.class.getName();
    /**
     * Queried only below API 23; newer versions read the preference-backed list instead.
     */
    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    private final String sortKey = "LastBookmarksSort";
    final BookmarkActivity activity;
    BookmarkAdapter adapter;
    /**
     * The single list instance shared with BookmarkAdapter; it is cleared and refilled rather than
     * replaced, so the adapter keeps seeing current data.
     */
    private List bookmarks;
    boolean pendingRefresh;
    /**
     * 0 sorts by creation time newest first, 1 by visit count highest first, 2 by title; any other
     * value passes no sort order to the query.
     */
    int sortOrder;

    public BookmarkActivity()
    {
        activity = this;
        sortOrder = 0;
        adapter = null;
        bookmarks = new ArrayList();
        pendingRefresh = false;
    }

    /**
     * Appends one BookmarkItem per object in the stored array, in array order. An empty string
     * means nothing is stored and leaves the list untouched. If parsing fails, or an object lacks
     * Title or Url, getString throws, the error is logged and the loop stops, so items added
     * before the bad element stay in the list.
     */
    private void loadLocalBookmarks()
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String storedJson = sharedpreferences.getString("PRTUTIL_LOCAL_BOOKMARKS", "");
        if (storedJson.length() != 0)
            try
            {
                JSONArray jsonarray = new JSONArray(storedJson);
                // Decoded once and shared by every local bookmark, since stored entries carry no
                // icon.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_document);
                for (int i = 0; i < jsonarray.length(); i++)
                {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    if (jsonobject != null)
                    {
                        String title = jsonobject.getString("Title");
                        String url = jsonobject.getString("Url");
                        bookmarks.add(new BookmarkItem(activity, title, url, bitmap));
                    }
                }

                return;
            }
            catch (JSONException jsonexception)
            {
                Log.e(TAG, jsonexception.getMessage());
                jsonexception.printStackTrace();
                return;
            }
    }

    /**
     * Routes OK with the list position to BookmarkDeleteListener and Cancel to
     * BookmarkCancelListener, so nothing is removed without confirmation.
     */
    final void confirmDelete(int position)
    {
        String message = getString(R.string.bookmark_delete_confirm);
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new jp.co.beltelio.prt.PrintUtil.BookmarkDeleteListener(this, position)).setNegativeButton(android.R.string.cancel, new jp.co.beltelio.prt.PrintUtil.BookmarkCancelListener(this)).create().show();
    }

    /**
     * JSONArray.remove needs API 19. The position is used directly as an index into the stored
     * array, which relies on loadLocalBookmarks adding items in the array's own order.
     */
    @TargetApi(19)
    final void deleteBookmark(int position)
    {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String storedJson = sharedpreferences.getString("PRTUTIL_LOCAL_BOOKMARKS", "");
        if (storedJson.length() == 0)
            return;
        try
        {
            JSONArray jsonarray = new JSONArray(storedJson);
            jsonarray.remove(position);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("PRTUTIL_LOCAL_BOOKMARKS", jsonarray.toString());
            // The edited array is written back before the reload below reads the same preference.
            editor.commit();
            // Rebuilds the list from the updated preference and then redraws, so the row
            // disappears from the screen only after it is gone from storage.
            loadBookmarks();
            adapter.notifyDataSetChanged();
            return;
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            return;
        }
    }

    final void loadBookmarks()
    {
        // Cleared first so a reload replaces the entries instead of appending duplicates.
        bookmarks.clear();
        if (Build.VERSION.SDK_INT >= 23)
        {
            loadLocalBookmarks();
            return;
        }
        // Stays null for an unknown sortOrder, which leaves row order to the provider.
        String sortOrderBy = null;
        switch (sortOrder)
        {
        case 0:
            sortOrderBy = "created DESC";
            break;

        case 1:
            sortOrderBy = "visits DESC";
            break;

        case 2:
            sortOrderBy = "title";
            break;

        default:
            break;
        }
        String projection[] = new String[3];
        projection[0] = "url";
        projection[1] = "title";
        projection[2] = "favicon";
        // The selection keeps only rows whose bookmark column is 1. A null cursor leaves the list
        // empty.
        Cursor cursor = getContentResolver().query(BOOKMARKS_URI, projection, "bookmark=1", null, sortOrderBy);
        if (cursor == null)
            return;
        try
        {
            int urlColumn = cursor.getColumnIndex("url");
            int titleColumn = cursor.getColumnIndex("title");
            int faviconColumn = cursor.getColumnIndex("favicon");
            for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext())
            {
                String url = cursor.getString(urlColumn);
                String title = cursor.getString(titleColumn);
                byte favicon[] = cursor.getBlob(faviconColumn);
                Bitmap bitmap;
                // Rows without a favicon blob fall back to the same default document icon that
                // local bookmarks use.
                if (favicon != null)
                    bitmap = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
                else
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark_document);
                bookmarks.add(new BookmarkItem(activity, title, url, bitmap));
            }

        }
        finally
        {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bookmark);
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored as a long and narrowed to int; with no saved value it falls back to 0, creation
        // time newest first.
        sortOrder = (int)sharedpreferences.getLong("LastBookmarksSort", 0L);
        loadBookmarks();
        adapter = new BookmarkAdapter(this, this, R.layout.bookmark_list, bookmarks);
        getSupportActionBar().setTitle(getString(R.string.web_menu_bookmark));
        setTitle(getString(R.string.web_menu_bookmark));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView listview = (ListView)findViewById(R.id.BookmarkList);
        // Long-press deletion is offered only where bookmarks come from the preference list that
        // deleteBookmark edits.
        if (Build.VERSION.SDK_INT >= 23)
        {
            listview.setOnItemLongClickListener(new BookmarkLongClickListener(this));
        }
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new BookmarkItemClickListener(this));
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean shown = super.onCreateOptionsMenu(menu);
        // The sort item (id 1) exists only below API 23, because sortOrder affects only the
        // provider query.
        if (Build.VERSION.SDK_INT < 23)
        {
            menu.add(0, 1, 0, R.string.bookmark_menu_sort);
        }
        return shown;
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean handled = true;
        int itemId = menuitem.getItemId();
        if (itemId == 1)
        {
            // The dialog preselects the current sortOrder index; BookmarkSortListener receives the
            // choice.
            new AlertDialog.Builder(this).setTitle(R.string.bookmark_menu_sort).setSingleChoiceItems(R.array.list_bookmarks_sort_by, sortOrder, new jp.co.beltelio.prt.PrintUtil.BookmarkSortListener(this)).show();
        }
        else if (itemId == android.R.id.home)
        {
            NavUtils.navigateUpFromSameTask(this);
        }
        else
        {
            handled = super.onOptionsItemSelected(menuitem);
        }

        return handled;
    }
}
