/*
 * Supplies the main menu list as six fixed rows. Positions 0, 2 and 4 are blank, disabled spacers,
 * and positions 1, 3 and 5 are the print, scan and capture entries. getView picks the icon, title
 * and description resources by position. It inflates an item layout when an icon and a title
 * exist, and otherwise builds a 32 dp spacer.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class MainMenuAdapter
extends BaseAdapter {

    final MainActivity activity;
    MainMenuAdapter(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count is fixed and must match the positions handled in getView and isEnabled.
        return 6;
    }

    @Override
    public Object getItem(final int position) {
        // The item is the position itself, boxed, so callers identify the chosen entry by its
        // index.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean isEnabled(final int position) {
        // 区切り用の空白行は選択不可
        if (position == 0 || position == 2 || position == 4) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View getView(final int position,
                        final View convertView,
                        final ViewGroup parent) {
        // Zero means no resource. A row keeps zeros for spacers and for any position outside 0 to
        // 5, and the check below turns those rows into spacers.
        int iconResId = 0;
        int titleResId = 0;
        int descriptionResId = 0;
        switch (position) {
            case 0 :
                iconResId = 0;
                titleResId = 0;
                descriptionResId = 0;
                break;
            case 1 :
                iconResId = R.drawable.print;
                titleResId = R.string.item_print;
                descriptionResId = R.string.msg_main_description_print;
                break;
            case 2 :
                iconResId = 0;
                titleResId = 0;
                descriptionResId = 0;
                break;
            case 3 :
                iconResId = R.drawable.scan;
                titleResId = R.string.menu_scan;
                descriptionResId = R.string.msg_main_description_scan;
                break;
            case 4 :
                iconResId = 0;
                titleResId = 0;
                descriptionResId = 0;
                break;
            case 5 :
                iconResId = R.drawable.camera_print;
                titleResId = R.string.title_capture;
                descriptionResId = R.string.msg_main_description_capture;
                break;
            default:
                break;
        }

        View view;
        // Example: position 3 sets the scan resources and inflates main_list_item, while position
        // 4 leaves zeros and falls to the spacer branch.
        if (iconResId != 0 && titleResId != 0) {
            view = LayoutInflater.from(activity).inflate(R.layout.main_list_item, null);
            final ImageView i = view.findViewById(R.id.Icon);
            i.setImageResource(iconResId);

            final TextView t = view.findViewById(R.id.main_item_title);
            t.setText(titleResId);

            final TextView Desc = view.findViewById(R.id.main_item_description);
            Desc.setText(descriptionResId);
        } else {
            view = new ImageView(activity);
            // The spacer fills the width, and its height is dpToPx(activity, 32.0).
            final AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            PrintingHelper.dpToPx(activity, 32.0));
            view.setLayoutParams(params);
            // Hidden from accessibility so that screen readers skip the blank separators.
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }

        return view;
    }
}
