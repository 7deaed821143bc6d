/*
 * Hosts PrintRangeSettingsFragment as the whole content of a screen with an up button, where the
 * page range is edited.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentTransaction;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class PrintRangePreferenceActivity extends AppCompatActivity {
	
	static String emptyString = "";

	private PrintRangeSettingsFragment rangeSettingsFragment;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// アクションバーの設定
		String title = getString(R.string.print_range_title);
		getSupportActionBar().setTitle(title);
		setTitle(title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Fragmentが無い場合は生成する
		if (rangeSettingsFragment == null) {
			rangeSettingsFragment = new PrintRangeSettingsFragment();
		}
		
		// Fragment
		if (getSupportFragmentManager().findFragmentByTag("Print_Range_Preference") == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(android.R.id.content, rangeSettingsFragment, "Print_Range_Preference");
			ft.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up returns to the parent activity in the same task; other items go to the base
			// class.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
