package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.AdapterView;

/**
 * Main menu rows: print, scan and capture sit at the odd positions of MainMenuAdapter.
 */
class MainMenuItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	MainMenuItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
		// These numbers must follow MainMenuAdapter's row order; the even rows and any other
		// position do nothing.
		switch (position) {
		case 1: // Print
			activity.onClickPrintButton(v);
			break;

		case 3: // Scan
			activity.onClickScanButton(v);
			break;

		case 5: // Capture
			activity.onClickCamButton(v);
			break;
		}
	}
}
