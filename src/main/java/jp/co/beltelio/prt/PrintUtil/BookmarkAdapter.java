/*
 * Adapts the activity's bookmark list to a ListView: each row shows a BookmarkItem's thumbnail,
 * title and path. The list is kept by reference, so changes the activity makes show after
 * notifyDataSetChanged. Item ids are plain positions, so an id shifts when an earlier entry is
 * deleted.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class BookmarkAdapter extends BaseAdapter
{
    final BookmarkActivity activity;
    private LayoutInflater inflater;
    private int layoutId;
    private List items;

    public BookmarkAdapter(BookmarkActivity bookmarkActivity, Context context, int layoutResId, List bookmarks)
    {
        super();
        activity = bookmarkActivity;
        layoutId = layoutResId;
        // The literal is the layout inflater service name, the value of
        // Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        items = bookmarks;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Reuses the recycled row when given one; the icon is cleared
     * if this item has no thumbnail.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (convertView == null)
            row = inflater.inflate(layoutId, null);
        BookmarkItem bookmarkitem = (BookmarkItem)getItem(position);
        if (bookmarkitem != null)
        {
            Bitmap bitmap = bookmarkitem.getThumbnail();
            // Both branches set the icon, so a reused row never keeps the previous item's favicon.
            if (bitmap != null)
            {
                ((ImageView)row.findViewById(R.id.ImageViewFavicon)).setImageBitmap(bitmap);
            }
            else
            {
                ((ImageView)row.findViewById(R.id.ImageViewFavicon)).setImageDrawable(null);
            }
            ((TextView)row.findViewById(R.id.TextViewTitle)).setText(bookmarkitem.getTitle());
            ((TextView)row.findViewById(R.id.TextViewLocate)).setText(bookmarkitem.getPath());
        }
        return row;
    }
}
