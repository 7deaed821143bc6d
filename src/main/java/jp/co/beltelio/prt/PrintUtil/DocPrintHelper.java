/*
 * Joins a PrintActivityForDoc to an ExtStorageObserver for the given context; a finished scan does
 * nothing here.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

class DocPrintHelper extends ExtStorageObserver {
	final PrintActivityForDoc printActivity;


	DocPrintHelper(PrintActivityForDoc printActivity, Context context) {
		super(context);
		this.printActivity = printActivity;
	}

	@Override
	protected void onScanFinished() {
	}
}
