/*
 * A list adapter over a printer list whose elements are cast to PrinterItem2. Each row shows the
 * item's name and an icon whose drawable resource id is the item's getConnectType() value. Rows
 * are recycled through an ItemViewHolder2 stored as the view's tag.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class PrinterListAdapter2 extends BaseAdapter {
    final BonjourFragment fragment;
    /**
     * This is the list passed in, not a copy, so changes to it appear after notifyDataSetChanged.
     */
    ArrayList items;
    private LayoutInflater inflater;

    public PrinterListAdapter2(BonjourFragment fragment, ArrayList printerList) {
        this.fragment = fragment;
        this.items = printerList;
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PrinterItem2 getItem(int position) {
        return (PrinterItem2) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder2 holder;
        if(convertView == null){
            // Inflating with a null parent means the root layout params of the row layout are not
            // applied.
            convertView = inflater.inflate(
                    R.layout.fragment_printer_list_item,
                    null);

            holder = new ItemViewHolder2(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.txt_printer_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_printer_connect_type);
            convertView.setTag(holder);
        } else{
            // A recycled row carries the holder set in the branch above.
            holder = (ItemViewHolder2) convertView.getTag();
        }

        int connectType = ((PrinterItem2) items.get(position)).getConnectType();
        Drawable drawable = ResourcesCompat.getDrawable(fragment.getResources(), connectType, null);
        holder.iconView.setImageDrawable(drawable);
        holder.titleView.setText(((PrinterItem2) items.get(position)).name);
        return convertView;
    }
}
