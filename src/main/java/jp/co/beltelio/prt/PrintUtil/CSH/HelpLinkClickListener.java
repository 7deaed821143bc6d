/*
 * Dialog button handler that opens the sign-up address from CloudServiceClient in whichever app
 * handles ACTION_VIEW for it, whichever button was pressed.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.beltelio.prt.PrintUtil.CloudServiceClient;

class HelpLinkClickListener implements DialogInterface.OnClickListener {
	CloudServiceHubActivity activity;

    HelpLinkClickListener(CloudServiceHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri accessUri = Uri.parse(CloudServiceClient.getFxDirectSignupUrl());
        Intent accessIntent = new Intent(Intent.ACTION_VIEW, accessUri);
        activity.startActivity(accessIntent);
	}
}
