/*
 * Adapter for a fixed four-row print menu: document, photo, web page and cloud. Each call builds a
 * new row view with an icon and a title. The document row needs KitKat or later; below that, row 0
 * becomes a 32 dp blank spacer and is disabled.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class PrintMenuAdapter extends BaseAdapter {

    final PrintMenuActivity activity;

    PrintMenuAdapter(PrintMenuActivity a) {
        super();
        activity = a;
    }

    public int getCount() {
        // The count is fixed; row 0 stays in the list even when it is drawn as a spacer, so the
        // other rows keep their positions.
        return 4;
    }

    public Object getItem(int position) {
        // Each item is simply its own position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so every call inflates or builds a new view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        int icon = 0;
        int title = 0;

        switch (position) {

            case 0:
                // Below KitKat, icon and title stay 0, which sends position 0 to the spacer
                // branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    icon = R.drawable.document_print;
                    title = R.string.menu_pdf_dw;
                }
                break;

            case 1:
                icon = R.drawable.album_print;
                title = R.string.menu_photo;
                break;

            case 2:
                icon = R.drawable.web_print;
                title = R.string.menu_webpage;
                break;

            case 3:
                icon = R.drawable.cloud_print;
                title = R.string.print_menu_csh;
                break;
        }

        // A row without both resources becomes a spacer; this also covers any position outside 0
        // to 3.
        if (icon != 0 && title != 0) {

            view = LayoutInflater.from(activity).inflate(R.layout.main_list_item, null);

            final ImageView imageView = view.findViewById(R.id.Icon);
            imageView.setImageResource(icon);

            final TextView titleView = view.findViewById(R.id.main_item_title);
            titleView.setText(title);

            final TextView descView = view.findViewById(R.id.main_item_description);
            // The description text is hidden on every menu row.
            descView.setVisibility(View.GONE);
        } else {
            ImageView spacer = new ImageView(activity);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PrintingHelper.dpToPx(activity, 32.0));
            spacer.setLayoutParams(params);

            view = spacer;
        }

        return view;
    }

    /**
     * Mirrors getView: below KitKat position 0 cannot be tapped, while every other row always can.
     */
    public boolean isEnabled(int position) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT || position != 0;
    }
}
