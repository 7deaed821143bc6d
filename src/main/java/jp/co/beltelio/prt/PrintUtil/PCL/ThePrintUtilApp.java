/*
 * Sets the shared icon and title resources on the base app class whenever this application object
 * is constructed.
 */
package jp.co.beltelio.prt.PrintUtil.PCL;

import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;

public class ThePrintUtilApp extends PrintUtilApp {

	public ThePrintUtilApp() {
		PrintUtilApp.defaultTitleRes = R.drawable.icon;
		PrintUtilApp.appNameRes = R.string.app_name_title;
	}
}
