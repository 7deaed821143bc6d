/*
 * Converts a local file to PDF through the Cloud Service Broker REST service and saves the result
 * to a new file. convertFile asks for an upload URL matching the file's MIME type, uploads the
 * file there, starts a conversion task that refers to that URL, and polls the task status every
 * three seconds. Once the task is ready, it fetches the converted document's URL and streams the
 * download into the target file. The URI builder, the HTTP helpers and the mIsCanceled flag come
 * from CSBUpload. cancelConv sets that flag, and convertFile and isConvertFinished check it
 * between requests.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.CSBException;
import jp.co.beltelio.prt.PrintUtil.CloudCertificateException;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSBConv extends CSBUpload {

	public static String TAG = "CSBConv";

	public CSBConv(Context context) {
		super(context);
	}

	/**
	 * Convert local file to PDF file and download PDF data on Cloud Service Broker.
	 *
	 * @param targetFile target file to convert to PDF.
	 * @param storedir directory to store downloaded file.
	 * @param newName destination file name including extension.
	 * @return downloaded file which is converted. null if canceled or the conversion could not be started.
	 * @throws CSBException if the conversion fails.
	 * @throws CloudCertificateException Cloud certificate exceptions.
	 */
	public File convertFile(File targetFile, File storedir, String newName) throws CSBException, CloudCertificateException {
		Log.i(TAG, "Start task" );
		String filename = targetFile.getAbsolutePath();
		File convFile = null;
		try {
			// The extension is the text after the last dot, e.g. "/sd/a.docx" gives "docx"; with
			// no dot, lastIndexOf returns -1 and the whole path is used.
			int index = filename.lastIndexOf(".");
			String extention = filename.substring(index + 1);
			String url = getConveniencePrintUploadUrl(extention);	// get upload URL

			Log.i(TAG, "Got URL:" + url );
			if (url != null) {
				File uploadFile = new File(filename);
				// If the upload URL is null or the upload reports false, nothing further happens
				// and null is returned.
				if (putSendData(url, uploadFile) == true) {			// upload local file
					Log.i(TAG, "Upload finished" );

					// The conversion request names the uploaded file only by its upload URL, so it
					// must follow a successful upload.
					String jobid = postStartConvertRequest(url);	// start conversion
					Log.i(TAG, "Start conversion:" + jobid );
					if (jobid != null) {
						// Each status ends or continues the loop: READY downloads and breaks,
						// CANCELLED returns null, PROCESSING sleeps, and ERROR throws. A cancel
						// seen here ends the loop with convFile still null.
						while ( !mIsCanceled ) {
							int isFinished = isConvertFinished(jobid);	// poll until conversion finished
							if (isFinished == CONVENI_STATUS_READY) {
								String docurl = getConvenienceDocUrl(jobid);
								Log.i(TAG, "Got converted URL:" + docurl );
								// Cancellation is checked again after the document URL request, so
								// no output file is created once cancelled.
								if ( !mIsCanceled ) {
									convFile = new File(storedir, newName);
									FileOutputStream fileout = new FileOutputStream(convFile);
									getFetchStream(docurl, fileout, false);	// download converted file
								}
								Log.i(TAG, "Got doc:" + docurl );
								break;
							}
							else if (isFinished == CONVENI_STATUS_CANCELLED) {
								return null;
							}
							else if (isFinished == CONVENI_STATUS_PROCESSING) {
								try {
									// Polls every 3 seconds; an interrupt is only logged and
									// polling goes on.
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							else if (isFinished == CONVENI_STATUS_ERROR) {
								// CSBException extends Throwable, so the catch below lets it
								// through to the caller as it is.
								throw new CSBException(null, 0, "file conversion failed on server.");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Exceptions and out-of-memory errors caught here reach the caller as CSBException
			// with a generic localized message.
			throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
		} catch (OutOfMemoryError e) {
			throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
		}
		return convFile;
	}

	/**
	 * Get URL for upload the target file.
	 */
	public String getConveniencePrintUploadUrl(String extention)
	throws CSBException, CloudCertificateException {
		String uploadurl = null;
		Uri.Builder uriBuilder = createUriBuilder();
		uriBuilder.path("/CSB_RS/urls");
		setDeviceIdAndLocation(uriBuilder, false);
		String mime = getContentType(extention);
		// Sends a JSON body naming the content type and expects JSON back with a "documentUrl"
		// string; an empty response leaves the result null.
		String response = getUploadUrl(uriBuilder.toString(), mime);
		if (TextUtils.isEmpty(response) == false) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				uploadurl = (String) jsonObject.get("documentUrl");
			} catch (JSONException e) {
				throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
			}
		}
		return uploadurl;
	}

	protected String getUploadUrl(String urlStr, String mime)
	throws CSBException, CloudCertificateException {
		String response = null;
		JSONObject contentTypeJson = new JSONObject();
		try {
			// The body is {"contentType": mime}, posted as application/json.
			contentTypeJson.put("contentType", mime);
		} catch (JSONException e) {
			throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
		}

		response = postSendRequest(urlStr, contentTypeJson.toString().getBytes(), "application/json" );
		return response;
	}

	public String postStartConvertRequest(String url)
	throws CSBException, JSONException, CloudCertificateException {
		String id = null;
		Uri.Builder uriBuilder = createStartConvUrl();
		setDeviceIdAndLocation(uriBuilder, false);
		JSONObject jObjcontentsJson = new JSONObject();
		// Asks the service to convert the document at the upload URL to application/pdf.
		jObjcontentsJson.put("dataReference",  url);
		jObjcontentsJson.put("outputMediaType",  "application/pdf");

		String jsonName = "processDocumen.json";

		String jsonStr = jObjcontentsJson.toString();
		List<byte[]> sendList = new ArrayList<byte[]>();
		// Multipart body: the first element is the part header built from the JSON part name, the
		// second is the JSON itself.
		sendList.add(createUploadContentType(jsonName).getBytes());
		sendList.add(jsonStr.getBytes());
		String response = postSendMultipartRequest(uriBuilder.build().toString(), sendList);
		if (TextUtils.isEmpty(response) == false) {
			JSONObject jObject = new JSONObject(response);
			// An empty response yields a null task id, so convertFile returns null without
			// polling.
			id = (String) jObject.get("taskId");
		}
		return id;
	}

	/**
	 * @return Convert status. CONVENI_STATUS_ERROR is returned too when the response is empty.
	 */
	public int isConvertFinished(String id)
	throws CSBException, CloudCertificateException {
		Uri.Builder uriBuilder = createUriBuilder();
		uriBuilder.path("/CSB_RS/tasks");
		// The task id is appended to the query as it is, without encoding.
		String urlStr = uriBuilder.toString() + "?id=" + id;
		// Stays PROCESSING for unrecognized status strings and for JSON errors, so the caller
		// keeps polling in those cases.
		int resultValue = CONVENI_STATUS_PROCESSING;
		Log.i(TAG, "request URL:" + urlStr );
		try {
			String result = getFetchContent(urlStr);
			// A cancel takes precedence over whatever the server answered.
			if ( mIsCanceled ) {
				resultValue = CONVENI_STATUS_CANCELLED;
			}
			else if (TextUtils.isEmpty(result)) {	// error
				resultValue = CONVENI_STATUS_ERROR;
			}
			else {
				JSONObject jsonObject = new JSONObject(result);
				// Only the first entry of the "tasks" array is read.
				String status = jsonObject.getJSONArray("tasks").getJSONObject(0).getString("status");
				if ("DOCUMENT_PROCESSING".equalsIgnoreCase(status)) {
					resultValue = CONVENI_STATUS_PROCESSING;
				}
				else if ("DOCUMENT_READY".equalsIgnoreCase(status)) {
					resultValue = CONVENI_STATUS_READY;
				}
				else if ("DOCUMENT_PROCESSING_ERROR".equalsIgnoreCase(status)) {
					resultValue = CONVENI_STATUS_ERROR;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultValue;
	}

	private Uri.Builder createStartConvUrl() {
		Uri.Builder uriBuilder = createUriBuilder();
		uriBuilder.path("/CSB_RS/processors");
		return uriBuilder;
	}

	public String getConvenienceDocUrl(String id)
	throws CSBException, CloudCertificateException {
		String result = null;
		String resultUrl = null;
		Uri.Builder uriBuilder = createUriBuilder();
		uriBuilder.path("/CSB_RS/tasks");
		String urlStr = uriBuilder.toString() + "?id=" + id + "&part=documentUrl";
		Log.i(TAG, "request URL:" + urlStr );
		try {
			result = getFetchContent(urlStr);
			if (TextUtils.isEmpty(result) == false) {
				JSONObject jtasksresponse = new JSONObject(result);
				JSONArray documentUrls = jtasksresponse.getJSONArray("documentUrls");
				// isNull(0) is true when the array is empty or its first entry is null, which
				// leaves resultUrl null.
				if(documentUrls.isNull(0) != true)
				{
					resultUrl = documentUrls.getJSONObject(0).getString("documentUrl");
				}
			}
		} catch (JSONException e) {
			throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
		}
		// An empty URL string is returned as null as well.
		if (resultUrl != null && resultUrl.length() > 0) {
			return resultUrl;
		}
		else {
			return null;
		}
	}

	/**
	 * Stop asynchronous convertFile process.
	 */
	public void cancelConv() {
		// Only sets the flag; a running convertFile notices it at its next check, after its
		// current request returns.
		mIsCanceled = true;
	}
}
