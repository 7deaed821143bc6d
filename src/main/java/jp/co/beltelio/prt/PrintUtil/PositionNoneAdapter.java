/*
 * Preview pager adapter that reports every page as having no fixed position. As a result,
 * ViewPager discards and rebuilds each page whenever notifyDataSetChanged is called.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.fragment.app.FragmentManager;

class PositionNoneAdapter extends PreviewPagerAdapter
{
    final PrintPreviewFragment adapter1;

    PositionNoneAdapter(PrintPreviewFragment fragment, FragmentManager manager)
    {
        super(fragment, manager);
        this.adapter1 = fragment;
    }

    // POSITION_NONE
    @Override
    public int getItemPosition(Object item)
    {
        return -2;
    }
}
