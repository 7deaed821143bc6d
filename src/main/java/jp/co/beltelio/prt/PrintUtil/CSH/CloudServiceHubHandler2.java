/*
 * Dispatches the hub's list and certificate results by comparing msg.arg1 with the activity's
 * message codes, and ignores any code it does not match. A loaded list fills the list and grid
 * views, an error shows an alert with the message text, and a certificate failure either reopens
 * the certificate screen or clears the stored tokens and shows the invalid-certificate dialog.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.CloudCertificateActivity;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.OAuthTokenManager;

class CloudServiceHubHandler2 extends Handler {

    CloudServiceHubActivity activity;

    CloudServiceHubHandler2(CloudServiceHubActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.arg1 == activity.MSG_LIST_OK) {
            // msg.obj must be an ArrayList of row maps; one adapter backs both the list view and
            // the grid view.
            FileListAdapter adapter = new FileListAdapter(activity, R.layout.raw_cloud_service_hub_list, R.layout.raw_cloud_service_hub_grid, (ArrayList<Map<String, String>>)msg.obj, activity.serviceId);
            activity.listView.setAdapter(adapter);
            activity.gridView.setAdapter(adapter);

            // Set before updateViewVisibility so it sees the list as ready.
            activity.loaded = true;

            activity.updateViewVisibility();

        } else if (msg.arg1 == activity.MSG_ERROR) {
            PrintingHelper.showSimpleAlertDialog(activity, activity.getString(R.string.err_title), (String)msg.obj, (String)msg.obj, true, new SetResultFinishClickListener(this), null);

        } else if (msg.arg1 == activity.MSG_CERT_INVALID) {
        	// Cleared before the certificate screen opens, so the list does not count as ready
        	// while that screen is open.
        	activity.loaded = false;

            Intent certIntent = new Intent(activity, CloudCertificateActivity.class);
            activity.startActivityForResult(certIntent, activity.REQUEST_CERTIFICATE);

        } else if (msg.arg1 == activity.MSG_CERT_UPGRADE) {
            // Stored tokens are dropped before the invalid-certificate dialog, so the next
            // sign-in does not reuse them.
            OAuthTokenManager tokenManager = new OAuthTokenManager(activity);
            tokenManager.clearTokens();

            activity.showInvalidCertificateDialog();
        }
    }
}
