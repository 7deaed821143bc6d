/*
 * Tab listener for the print settings screen that records the selected tab index and shows one of
 * two panels. The tab's tag, not its position, decides which panel shows.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

class TabSwitchListener implements TabLayout.OnTabSelectedListener {
	final PrintSettingActivity activity;
	final LinearLayout firstPanel, secondPanel;

	TabSwitchListener(PrintSettingActivity activity,
			LinearLayout firstPanel, LinearLayout secondPanel) {
		this.activity = activity;
		this.firstPanel = firstPanel;
		this.secondPanel = secondPanel;
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		// The index is stored before the panel check, so it updates even when a panel is missing.
		activity.currentTabNum = tab.getPosition();

		if (firstPanel != null && secondPanel != null) {
			// A tag matching the first or second tab title swaps the panels; a tag matching
			// neither leaves visibility unchanged.
			if (((Integer) tab.getTag()) == PrintSettingActivity.tabTitles[0]) {
				firstPanel.setVisibility(View.VISIBLE);
				secondPanel.setVisibility(View.GONE);	
			} else if (((Integer) tab.getTag()) == PrintSettingActivity.tabTitles[1]) {
				firstPanel.setVisibility(View.GONE);
				secondPanel.setVisibility(View.VISIBLE);
			}	
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}
}
