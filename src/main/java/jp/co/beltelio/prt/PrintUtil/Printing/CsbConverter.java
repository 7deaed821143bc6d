/*
 * Converts a local document to PDF through a remote conversion service and downloads the result.
 * convertDocument drives the sequence: requestUploadUrl gets an upload reference for the file's
 * MIME type, uploadFile sends the bytes, and submitConversionTask registers that same reference as
 * the source. getTaskStatus is then polled every three seconds, and once the task is ready
 * getDocumentUrl gives the address downloaded into the output file. The inherited cancelled flag,
 * set by cancelConversion, is checked between polls and inside getTaskStatus.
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

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsbConverter extends CsbUploader {
	public static String TAG = "CSBConv";
	
	public CsbConverter(Context context) {
		super(context);
	}
	
	/**
	 * path() replaces whatever path the base builder carried, keeping only its scheme and
	 * authority.
	 */
	private Uri.Builder processorsUri() {
		Uri.Builder builder = baseUriBuilder();
		builder.path("/CSB_RS/processors");
		return builder;
	}
	
	/**
	 * Returns null when no upload reference is issued, the upload fails, no task id comes back, or
	 * polling ends by cancellation or abort before the file is created. Any exception raised
	 * inside the try, including the PrintError for a server-side failure, is rewrapped with the
	 * generic unexpected-error message.
	 */
	public File convertDocument(File doc, File out, String outName) throws PrintError, AuthException {
		Log.i(TAG, "Start task");
		String filePath = doc.getAbsolutePath();
		// Takes the text after the last dot, e.g. "/sdcard/report.docx" gives "docx"; with no dot,
		// lastIndexOf yields -1 and the whole path is used.
		String extension = filePath.substring(filePath.lastIndexOf(".") + 1);
		
		try {
			String docRef = requestUploadUrl(extension);
			Log.i(TAG, "Got URL:" + docRef);
			
			File result = null;
			if (docRef != null) {
				if (uploadFile(docRef, new File(filePath))) {
					Log.i(TAG, "Upload finished");
					//submit conversion task
					String taskId = submitConversionTask(docRef);
					Log.i(TAG, "Start conversion:" + taskId);
					
					if (taskId != null) {
						boolean not_finished = true;
						while (not_finished) {
							// Checked before every status request, so a cancellation during the
							// sleep stops polling with result still null.
							if (cancelled) break;
							
							int stat = getTaskStatus(taskId);
							if (stat == kindNone) {
								String convUrl = getDocumentUrl(taskId);
								Log.i(TAG, "Got converted URL:" + convUrl);
								// A cancellation arriving after the ready status skips creating
								// the output file, so null is returned.
								if (!cancelled) {
									result = new File(out, outName);
									downloadTo(convUrl, new FileOutputStream(result), false);
								}
								Log.i(TAG, "Got doc:" + convUrl);
								not_finished = false;
							} else if (stat == kindFolder) {//aborted
								not_finished = false;
							} else if (stat == kindDocument) {//on going
								try {
									Thread.sleep(3 * 1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							} else if (stat == kindService) {//error
								throw new PrintError(null, 0, "file conversion failed on server.");
							}
							
						}
						
						return result;
					}
				}
			}
		} catch (OutOfMemoryError e) {
			throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
		} catch (Exception e) {
			throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
		}
		
		return null;
	}
	
	/**
	 * Sends a JSON body such as {"contentType":"application/pdf"} and returns the raw response
	 * text.
	 */
	protected String postWithContentType(String urlStr, String contentType) throws PrintError, AuthException {
		//make request body
		JSONObject body = new JSONObject();
		try {
			body.put("contentType", contentType);
		} catch (JSONException e) {
			throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
		}
		
		return postBytes(urlStr, body.toString().getBytes(), "application/json");
	}
	
	public void cancelConversion() {
		cancelled = true;
	}
	
	/**
	 * Starts from kindDocument, so an unrecognised status string or a JSONException (only logged)
	 * reads as still processing and the caller keeps polling. An empty response maps to
	 * kindService and cancellation to kindFolder. Only the first entry of "tasks" is read.
	 */
	public int getTaskStatus(String taskId) throws PrintError, AuthException {
		Uri.Builder b = baseUriBuilder();
		b.path("/CSB_RS/tasks");
		
		String urlStr = b.toString() + "?id=" + taskId;
		int stat = kindDocument;
		
		Log.i(TAG, "request URL:" + urlStr);
		
		try {
			String resStr = getBody(urlStr);
			if (cancelled) {
				stat = kindFolder;
			} else if (TextUtils.isEmpty(resStr)) {
				stat = kindService;
			} else {
				JSONObject json = new JSONObject(resStr);
				JSONArray tasks = json.getJSONArray("tasks");
				JSONObject task = tasks.getJSONObject(0);
				String status = task.getString("status");
				if ("DOCUMENT_PROCESSING".equalsIgnoreCase(status)) {
					stat = kindDocument;
				} else if ("DOCUMENT_READY".equalsIgnoreCase(status)) {
					stat = kindNone;
				} else if ("DOCUMENT_PROCESSING_ERROR".equalsIgnoreCase(status)) {
					stat = kindService;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return stat;
	}
	
	/**
	 * Unlike getTaskStatus, malformed JSON here becomes a PrintError. isNull(0) is true for an
	 * empty array as well as a null first entry, and an empty URL is normalised to null.
	 */
	public String getDocumentUrl(String taskId) throws PrintError, AuthException {
		Uri.Builder b = baseUriBuilder();
		b.path("/CSB_RS/tasks");
		
		String ret = null;
		
		String urlStr = b.toString() + "?id=" + taskId + "&part=documentUrl";
		Log.i(TAG, "request URL:" + urlStr);
		
		try {
			String resStr = getBody(urlStr);
			if (!TextUtils.isEmpty(resStr)) {
				JSONObject json = new JSONObject(resStr);
				JSONArray urls = json.getJSONArray("documentUrls");
				if (!urls.isNull(0)) {
					JSONObject u = urls.getJSONObject(0);
					ret = u.getString("documentUrl");
				}
			}
		} catch (JSONException e) {
			throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
		}
		
		if (ret == null || ret.length() <= 0) ret = null;
		return ret;
	}
	
	public String requestUploadUrl(String extension) throws PrintError, AuthException {
		Uri.Builder b = baseUriBuilder();
		b.path("/CSB_RS/urls");
		appendCommonParams(b, false);
		
		String contentType = getMimeType(extension);
		String urlStr = postWithContentType(b.toString(), contentType);
		if (TextUtils.isEmpty(urlStr)) return null;
		
		try {
			JSONObject json = new JSONObject(urlStr);
			Object obj = json.get("documentUrl");
			return (String)obj;
		} catch (JSONException e) {
			throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
		}
		
	}
	
	/**
	 * Posts two parts, a content-type header built for the given part name and the JSON asking for
	 * PDF output from the uploaded reference. Returns the task id, or null on an empty response;
	 * JSON errors propagate.
	 */
	public String submitConversionTask(String docUrl) throws PrintError, AuthException, JSONException {
		Uri.Builder b = processorsUri();
		
		appendCommonParams(b, false);
		
		JSONObject json = new JSONObject();
		json.put("dataReference", docUrl);
		json.put("outputMediaType", "application/pdf");
		String body = json.toString();
		
		// json string
		List<byte[]> data = new ArrayList<byte[]>();
		String filePart = buildContentTypePart("processDocumen.json");
		data.add(filePart.getBytes());
		// json data
		data.add(body.getBytes());
		
		String resultStr = postMultipart(b.build().toString(), data);
		
		if (TextUtils.isEmpty(resultStr) == true) {
			return null;
		} else {
			JSONObject result = new JSONObject(resultStr);
			Object taskId = result.get("taskId");
			return (String)taskId;
		}
	}
}
