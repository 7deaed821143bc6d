package jp.co.beltelio.prt.PrintUtil;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    final ImagePagerController owner;
    FragmentManager fragmentManager;

    public ImagePagerAdapter(ImagePagerController caller, FragmentManager fm) {
        super(fm);
        owner = caller;
        fragmentManager = fm;
    }

    @Override
    public int getCount() {
        // The page count follows the owner's item list directly, so that list must not change
        // without notifying the adapter.
        return owner.items.size();
    }

    /**
     * Change the bitmap of specified page.
     *
     * @param page page number to change the bitmap of. base is 0.
     * @param uri image to show on that page
     */
    public void setImageUri(int page, Uri uri) {
        // Only fragments the manager currently holds are updated; a page with no live fragment
        // takes the right image when getItem builds it.
        List<Fragment> list = fragmentManager.getFragments();
        for (int i = 0; i < list.size(); i++) {
            Fragment fragment = list.get(i);
            if (fragment instanceof ScanPreviewFragment) {
                ScanPreviewFragment previewFragment = (ScanPreviewFragment) fragment;
                if (previewFragment.getPagePosition() == page) {
                    previewFragment.setImageUri(uri);
                }
            }
        }
    }

    /**
     * make specified PicItem visible.
     * @param page page number of the item
     * @param isSelected whether to show the thumbnail instead of the original image
     */
    public void showImage(int page, boolean isSelected) {
        // page must be a valid index into the owner's items.
        final PicItem item = (PicItem) owner.items.get(page);
        Uri uri;
        if (isSelected) {
            uri = item.getThumbnailUri();
            // A selected item without a thumbnail yet is left as it is rather than blanked.
            if (uri == null) {  //not generated yet
                return;
            }
        } else {
            uri = item.getUri();
        }
        setImageUri(page, uri);
    }

    @Override
    public Fragment getItem(int position) {

            Fragment fragment = new ScanPreviewFragment();
            Bundle args = new Bundle();

            final PicItem item = (PicItem) owner.items.get(position);
            String fullFilePath = "";
            if (item.isSelected() && item.getThumbnailUri() != null) {
                // Selected items show their thumbnail path once it exists; until then the
                // original image is shown, as in showImage.
                fullFilePath = item.getThumbnailUri().getPath();
            } else {
                fullFilePath = item.getUri().getPath();
            }
            args.putString(ScanPreviewFragment.IMAGE_URI_KEY, fullFilePath);
            args.putInt(ScanPreviewFragment.PAGE_POSITION_KEY, position);


            // The caption is 1-based, e.g. position 0 of 3 items gives "1 / 3".
            String pageCaption = String.valueOf(position + 1) + " / " + String.valueOf(owner.items.size());
            args.putString(ScanPreviewFragment.PAGE_CAPTION_KEY, pageCaption);
            args.putInt(ScanPreviewFragment.ROTATE_ANGLE_KEY, ((PicItem) owner.items.get(position)).getPosition());

            fragment.setArguments(args);

            return fragment;

    }

    public void reloadItem(int position) {
        final PicItem item = (PicItem) owner.items.get(position);
        Uri uri = (item.isSelected()) ? item.getThumbnailUri() : item.getUri();
        setImageUri(position, uri);
    }

}
