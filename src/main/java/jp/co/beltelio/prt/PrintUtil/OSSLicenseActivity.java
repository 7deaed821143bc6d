/*
 * Shows the bundled open-source license page from the app's assets in a WebView, with an up button
 * in the action bar.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

// OSSライセンス表示を行う。
public class OSSLicenseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_osslicense);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView view = (WebView) findViewById(R.id.OSSLicenseView);
		// アセットから読み込み
		view.loadUrl("file:///android_asset/oss_license_android.html");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int viewId = item.getItemId();
		boolean result = false;
		switch ( viewId ) {
		case android.R.id.home:
			// Goes to the parent activity declared in the manifest; every other item returns false
			// without calling the default handler.
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		}
		return result;
	}
}
