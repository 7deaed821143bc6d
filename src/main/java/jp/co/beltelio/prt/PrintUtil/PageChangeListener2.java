/*
 * Page listener for WorkingActivity's ViewPager. On each page selection it refreshes button
 * visibility, then sets the gradation button's icon to the color-correction on or off image
 * depending on whether the page manager reports the current page as selected. Scroll callbacks are
 * ignored.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.viewpager.widget.ViewPager;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

// WorkingActivityのページ変更リスナー
class PageChangeListener2 implements ViewPager.OnPageChangeListener {
    final WorkingActivity activity;

    PageChangeListener2(WorkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.updateButtonVisibility();
        if (activity.pageManager.isCurrentSelected())
            activity.gradationButton.setImageResource(R.drawable.color_correction_on);
        else
            activity.gradationButton.setImageResource(R.drawable.color_correction_off);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
