/*
 * Toggles the selection of a tapped thumbnail in the owning PicActivity.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.AdapterView;

class PicItemClickListener implements AdapterView.OnItemClickListener {

    final PicActivity picActivity;

    PicItemClickListener(PicActivity activity) {
        picActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes the adapter's positions match the order of picActivity.photos and that each
        // entry is a PicThumbnailItem.
        PicThumbnailItem selected = (PicThumbnailItem) picActivity.photos.get(position);
        if (picActivity.isSelected(selected)) {
            picActivity.deselectItem(selected);
        } else {
            picActivity.selectItem(selected);
        }
    }
}
