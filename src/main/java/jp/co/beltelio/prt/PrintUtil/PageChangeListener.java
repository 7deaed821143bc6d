/*
 * Copies the ViewPager position into the owner's startPage and forwards it to its connection
 * listener. The selection and scroll-state callbacks do nothing.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final PrintPreviewFragment owner;

    PageChangeListener(PrintPreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // onPageScrolled fires repeatedly during a drag, so onPageChanged can receive the same
        // position many times.
        owner.startPage = position;
        owner.connectionListener.onPageChanged(owner.startPage);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
