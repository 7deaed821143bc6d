/*
 * When a dialog button is pressed, opens the cloud service sign-up address that the client class
 * returns, using a view intent handled by whatever app claims it. The button index is ignored.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.beltelio.prt.PrintUtil.CloudServiceClient;

class OpenUrlOnClickListener implements DialogInterface.OnClickListener
{
	final ConveniencePrintConvActivity activity;

	OpenUrlOnClickListener(ConveniencePrintConvActivity parent)
	{
		super();
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Uri uri = Uri.parse(CloudServiceClient.getSignupUrl());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
