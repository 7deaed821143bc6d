/*
 * Pager adapter that supplies one PreviewPageFragment per preview page of a PrintPreviewFragment,
 * taking the page count from the static PrintPreviewFragment.pageCount. Each new page gets a
 * 1-based section number, its stored rotation, and a file path chosen by getFilePath.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

    final PrintPreviewFragment previewFragment;

    public PreviewPagerAdapter(PrintPreviewFragment host, FragmentManager fm) {
        super(fm);
        previewFragment = host;
    }

    @Override
    public Fragment getItem(int pos) {
        // A page the child manager still holds is reused, found by its section number, so page
        // state survives adapter rebuilds.
        List<Fragment> list = previewFragment.getChildFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment.getArguments() != null && fragment.getArguments().getInt("section_number") == pos + 1) {
                return fragment;
            }
        }
        // Only a newly made fragment gets the rotation here; a reused fragment keeps the rotation
        // it already has.
        PreviewPageFragment targetFragment = new PreviewPageFragment();
        if (previewFragment.rotations != null) {
            targetFragment.setRotation(previewFragment.rotations[pos]);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("section_number", pos + 1);
        bundle.putString("file_path", getFilePath(pos));
        targetFragment.setArguments(bundle);
        return targetFragment;
    }

    @Override
    public int getCount() {
        return PrintPreviewFragment.pageCount;
    }

    /**
     * Chooses the image for page pos. For document source 6 it is the path of the pos-th image
     * Uri. Otherwise, once pages are rendered, it is the numbered JPEG in the cache directory, so
     * pos 0 gives cachePath/1.jpg. Before rendering, every page gets the source file itself.
     */
    public String getFilePath(int pos) {

        if (previewFragment.documentSource == 6) {
            return ((Uri) previewFragment.imageUris.get(pos)).getPath();
        } else {
            if (PrintPreviewFragment.pagesRendered) {
                return previewFragment.cachePath + "/" + String.valueOf(pos + 1) + ".jpg";
            } else {
                return previewFragment.sourcePath;
            }
        }
    }

}
