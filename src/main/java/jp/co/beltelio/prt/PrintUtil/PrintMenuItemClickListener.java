package jp.co.beltelio.prt.PrintUtil;

import android.view.View;
import android.widget.AdapterView;

class PrintMenuItemClickListener implements AdapterView.OnItemClickListener {
	final PrintMenuActivity activity;

	PrintMenuItemClickListener(PrintMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
		// Working directory for share contents under the external cache.
		activity.setPrintDirectory(activity.getExternalCacheDir().getAbsolutePath() + "/" + MainActivity.printDirName);
		
		// Positions follow the menu order; any other position does nothing.
		switch (position) {
		case 0: // Doc&Pic print
			activity.onClickDocPicButton(v);
			break;
			
		case 1: // Pic print
			activity.onClickPicButton(v);
			break;
			
		case 2: // Web print
			activity.onClickWebButton(v);
			break;
			
		case 3: // Cloud service hub
			activity.openCloudServiceHub(v);
			break;
		}
	}

}
