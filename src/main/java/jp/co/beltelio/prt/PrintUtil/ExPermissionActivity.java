/*
 * Asks for permission to write to external storage and reports the outcome by broadcast, not by
 * activity result. onCreate finishes at once if the permission is already held, and otherwise
 * requests it. The permission callback records the answer and then finishes. onDestroy broadcasts
 * whatever the flag holds when the activity is torn down.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class ExPermissionActivity extends AppCompatActivity
{
	/**
	 * Stays false until a grant is seen, and onDestroy sends this value, so a denial reports
	 * false.
	 */
	private boolean granted = false;
	
	private void sendResult(boolean resultFlag)
	{
		Intent intent = new Intent("jp.co.beltelio.prt.PrintUtil.ExPermissionActivity.Action");
		intent.putExtra("result_extra", resultFlag);
		sendBroadcast(intent);
	}
	
	/*
	 * onCreate
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.permission_activity);
		PrintUtilApp.setActivityTitle(this, R.string.app_name);
		setTitle(getString(R.string.app_name));
		if (PrintingHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			granted = true;
			finish();
		} else {
			PrintingHelper.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 50);
		}
	}
	
	@Override
	protected void onDestroy() {
		sendResult(granted);
		super.onDestroy();
	}
	
	/*
	 * onRequestPermissionsResult
	 *
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		// Code 50 matches the request made in onCreate; other codes leave the activity open.
		if (requestCode == 50) {
			// An empty results array counts as a denial; only the first entry is checked because
			// one permission is requested.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				PrintingHelper.logPermissionDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				granted = false;
			} else {
				granted = true;
			}
			finish();
		}
	}
}
