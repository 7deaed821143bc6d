/*
 * Hosts the print detail settings fragment as the whole content area, under an action bar whose up
 * button closes the screen.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

public class MyPreferenceActivity extends AppCompatActivity {
    private String logTag = "PrintUtil.MyPreferenceActivity";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(getString(R.string.config_title));
        setTitle(getString(R.string.config_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if ( prefFragment == null ) {
			// 詳細設定画面を生成
			prefFragment = new PrintPreferenceFragment();
		}
		// After recreation the fragment manager restores the fragment under this tag, so the
		// fragment is added only when absent; otherwise a second copy would be stacked on top.
		if ( getSupportFragmentManager().findFragmentByTag("Print_Detail_Setting_Preference") == null ) {
			androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(android.R.id.content, prefFragment, "Print_Detail_Setting_Preference"); 
			transaction.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int viewId = item.getItemId();
		boolean result = false;
		switch ( viewId ) {
		// The up button simply finishes this activity, returning to whatever was below it; all
		// other items go to the default handling.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private PrintPreferenceFragment prefFragment = null;
}
