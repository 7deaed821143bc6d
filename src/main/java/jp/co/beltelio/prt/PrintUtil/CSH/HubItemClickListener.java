package jp.co.beltelio.prt.PrintUtil.CSH;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

class HubItemClickListener implements AdapterView.OnItemClickListener {
	CloudServiceHubActivity activity;

	HubItemClickListener(CloudServiceHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d(activity.TAG, "onItemClick");
		ViewHolder holder = (ViewHolder)view.getTag();
		String resourceId = holder.resourceId.getText().toString();
		String serviceId = holder.serviceId.getText().toString();

		Intent intent = new Intent(activity, CloudServiceHubActivity.class);
		intent.putExtra(CloudServiceHubActivity.EXTRA_IS_SCAN_STORE, activity.scanStoreMode);
        intent.putExtra(CloudServiceHubActivity.EXTRA_SCAN_FILE_PATH, activity.scanFiles);
        intent.putExtra(CloudServiceHubActivity.EXTRA_TITLE, holder.title.getText().toString());
		// At the top level each row is a service: its id becomes the service and its root
		// container id the folder of the next hub.
		if (activity.serviceId == null) {
			intent.putExtra(CloudServiceHubActivity.EXTRA_SERVICE_ID, resourceId);
			intent.putExtra(CloudServiceHubActivity.EXTRA_FILE_ID, serviceId);
		} else {
			// Inside a service a container row opens a nested hub on its service and folder id.
			if ("CONTAINER".equalsIgnoreCase(holder.contentType.getText().toString())) {
				intent.putExtra(CloudServiceHubActivity.EXTRA_SERVICE_ID, serviceId);
				intent.putExtra(CloudServiceHubActivity.EXTRA_FILE_ID, resourceId);
			} else {
				String fileName = holder.title.getText().toString();
				String mimeType = holder.mimeType.getText().toString();

				activity.sourceMode = PrintingHelper.getMimeDocumentType(activity, mimeType);
				// Every type but the four DocuWorks types gets ".pdf" appended to the download
				// name.
				if (!mimeType.equals("application/vnd.beltelio.docuworks") &&
					!mimeType.equals("application/vnd.beltelio.docuworks.binder") &&
					!mimeType.equals("application/vnd.fujifilm.fb.docuworks") &&
					!mimeType.equals("application/vnd.fujifilm.fb.docuworks.binder")) {
					fileName += ".pdf";
				}

				// Files are downloaded in place instead of opening another hub, so no REQUEST_SEARCH
				// result follows.
				activity.showDownloadProgress(serviceId, resourceId, fileName);
				return;
			}
		}
		activity.startActivityForResult(intent, activity.REQUEST_SEARCH);
	}
}
