/*
 * Exposes the shared about screen as an activity in this package.
 */
package jp.co.beltelio.prt.PrintUtil.PCL;

import jp.co.beltelio.prt.PrintUtil.AboutActivity;

public class TheAboutActivity extends AboutActivity {
}
