/*
 * Builds one upload entry per scanned file and uploads them all to the hub's current service and
 * folder on a background thread. The outcome goes back to UploadResultHandler in a reply message.
 * Errors are also sent as separate messages to the activity's handler, for display or
 * re-authentication.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.CloudServiceClient;
import jp.co.beltelio.prt.PrintUtil.PrintError;

/**
 * Background upload of all activity.scanFiles under a name from the dialog.
 */
class UploadTask implements Runnable {
	UploadConfirmListener owner;
	String fileName;
	Handler replyHandler;

	UploadTask(UploadConfirmListener owner, String fileName, Handler replyHandler) {
		this.owner = owner;
		this.fileName = fileName;
		this.replyHandler = replyHandler;
	}

	@Override
	public void run() {
		ArrayList<Map<String, String>> fileList = new ArrayList<Map<String, String>>();

		CloudServiceHubActivity activity = owner.owner.activity;
		// scanFiles must hold at least one path, and the first path must contain a dot; otherwise
		// get(0) or substring(-1) throws before any reply is sent.
		int fileCount = activity.scanFiles.size();
        String firstUri = activity.scanFiles.get(0).getPath();
        int extensionIndex = firstUri.lastIndexOf(".");
        // The first file's extension, dot included, is used for every uploaded name.
        String extension = firstUri.substring(extensionIndex);
		if (fileCount > 1) {
            // The field fileName is overwritten on each pass, so the loop builds from this copy:
            // Report with two .pdf files gives Report-0.pdf and Report-1.pdf.
            String baseFileName = fileName;
            for (int i = 0; i < fileCount; i++) {
            	String uriString = activity.scanFiles.get(i).getPath();
                fileName = baseFileName + "-" + String.valueOf(i) + extension;
	            Map<String, String> fileParam = new HashMap<String, String>();
	            // subtitleText holds the target name and titleText the local path.
	            fileParam.put(CloudServiceClient.subtitleText, fileName);
	            fileParam.put(CloudServiceClient.titleText, uriString);
	            fileList.add(fileParam);
            }
        } else {
        	String uriString = activity.scanFiles.get(0).getPath();
        	// A single file keeps the entered name, so Report becomes Report.pdf.
        	fileName += extension;
	        Map<String, String> fileParam = new HashMap<String, String>();
	        fileParam.put(CloudServiceClient.subtitleText, fileName);
	        fileParam.put(CloudServiceClient.titleText, uriString);
	        fileList.add(fileParam);
        }
        Message msg = new Message();
        try {
            activity.cloudService.uploadFiles(activity.serviceId, activity.fileId, fileList);
            // canceled is read only after uploadFiles returns, so a cancel tapped during the
            // upload yields MSG_UPLOAD_CANCELED.
            msg.arg1 = owner.owner.canceled ? activity.MSG_UPLOAD_CANCELED : CloudServiceHubActivity.RESULT_CLOSE;
        } catch (PrintError pe) {
            pe.printStackTrace();
            // This reply only closes the progress dialog; the error text goes separately to
            // activity.handler.
            msg.arg1 = activity.MSG_UPLOAD_FAILED;
            Message newMsg = new Message();
            Log.e(activity.TAG, "Cloud access error.");
        	newMsg.arg1 = activity.MSG_ERROR;
        	newMsg.obj = pe.getMessage(); 
        	activity.handler.sendMessage(newMsg);
        } catch (AuthException ae) {
            ae.printStackTrace();
            msg.arg1 = activity.MSG_UPLOAD_FAILED;
            Message newMsg = new Message();

            // -5 sends the user to the certificate screen, -7 to the invalid-certificate dialog
            if (ae.getCode() == -5) {
            	newMsg.arg1 = activity.MSG_CERT_INVALID;
            } else if (ae.getCode() == -7) {
            	newMsg.arg1 = activity.MSG_CERT_UPGRADE;
            } else {
            	Log.e(activity.TAG, "Certificate error.");
            	String title = ae.getTitle();
                String detail = ae.getDetail();
                if (title != null) {
                	Log.e(activity.TAG, title);
                }
                if (detail != null) {
                	Log.e(activity.TAG, detail);
                }
            	newMsg.arg1 = activity.MSG_ERROR;
            	newMsg.obj = ae.getMessage();
            }
        	activity.handler.sendMessage(newMsg);
        } finally {
        	// Sent after success and after either caught exception, so the progress dialog is
        	// dismissed and NFC dispatch is released.
        	replyHandler.sendMessage(msg);
        }
	}
}
