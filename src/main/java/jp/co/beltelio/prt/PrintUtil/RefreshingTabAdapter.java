/*
 * Pager adapter that returns -2, PagerAdapter.POSITION_NONE, for every page. Each
 * notifyDataSetChanged therefore rebuilds all preview pages.
 */
package jp.co.beltelio.prt.PrintUtil;

import androidx.fragment.app.FragmentManager;

class RefreshingTabAdapter extends PreviewPagerAdapter {
   final PrintPreviewFragment fragment;

   RefreshingTabAdapter(PrintPreviewFragment fragment, FragmentManager fragmentManager) {
      super(fragment, fragmentManager);
      this.fragment = fragment;
   }

   @Override
   public int getItemPosition(Object object) {
      return -2;
   }

}
