/*
 * Dialog click handler that ends the stored activity on any button press; it does not look at the
 * button index or the dialog itself.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.DialogInterface;

class DialogFinishListener implements DialogInterface.OnClickListener {

	/**
	 * 引数付きコンストラクタ
	 */
	DialogFinishListener(LifecycleCallbacks owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ActivityFinish
		activity.finish();
	}


	// メンバー
	private final LifecycleCallbacks	owner;
	private final Activity				activity;

}
