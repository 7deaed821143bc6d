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

    public BookmarkAdapter(BookmarkActivity bookmarkactivity, Context context, int i, List list)
    {
        super();
        activity = bookmarkactivity;
        layoutId = i;
        inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        items = list;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int i)
    {
        return items.get(i);
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    /**
     * Reuses the recycled row when given one; the icon is cleared
     * if this item has no thumbnail.
     */
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = view;
        if (view == null)
            view1 = inflater.inflate(layoutId, null);
        BookmarkItem bookmarkitem = (BookmarkItem)getItem(i);
        if (bookmarkitem != null)
        {
            Bitmap bitmap = bookmarkitem.getThumbnail();
            if (bitmap != null)
            {
                ImageView imageview = (ImageView)view1.findViewById(R.id.ImageViewFavicon);
                imageview.setImageBitmap(bitmap);
            }
            else
            {
                ((ImageView)view1.findViewById(R.id.ImageViewFavicon)).setImageDrawable(null);
            }
            TextView textview = (TextView)view1.findViewById(R.id.TextViewTitle);
            textview.setText(bookmarkitem.getTitle());
            TextView textview1 = (TextView)view1.findViewById(R.id.TextViewLocate);
            textview1.setText(bookmarkitem.getPath());
        }
        return view1;
    }
}
