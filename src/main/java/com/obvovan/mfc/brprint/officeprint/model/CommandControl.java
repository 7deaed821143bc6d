/*
 * Sends the office-conversion commands to the server as HTTP POST requests. Each cmd method resets
 * a ServerControl, posts to NODE_URI plus a command path with a multipart form of string fields
 * (and the file itself for upload), and returns the int code from sendPost, where 0 means success.
 * The methods add their own codes: -2 for rejected arguments, -3 when a form field can't be
 * encoded, and in cmdGetConvertedData -4 and -7 for download failures. Cancel is the only command
 * sent through mServerCancel, so issuing it does not clear mServer.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import android.net.Uri;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.FileUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

class CommandControl extends CloudOfficeBase {
	/**
	 * Aborts both ServerControl instances before the base class, so neither the main nor the
	 * cancel connection is left out.
	 */
	@Override
	public void abort() {
		mServer.abort();
		mServerCancel.abort();
		super.abort();
	}

	/**
	 * Checks for a null id before clearing mServer, so a rejected call (-2) leaves the previous
	 * result in place.
	 */
	protected int cmdAnalyze(String convertId) {
		if (convertId == null) return -2;
		String desc = String.format("cmdAnalyze(fileId=%s)", convertId);

		mServer.clear();
		final HttpPost request = new HttpPost(Uri.withAppendedPath(NODE_URI, "analyze/").toString());
		final MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("convertId", new StringBody(convertId));
		} catch (UnsupportedEncodingException e) {
			Logger.w("CloudOfficeConvert", desc, e);
			return -3;
		}
		
		request.setEntity(entity);
		return mServer.sendPost(request, desc);
	}

	/**
	 * Same codes as cmdAnalyze, but it clears and sends on mServerCancel, which leaves the main
	 * connection's state untouched.
	 */
	protected int cmdCancelProcess(String convertId) {
		if (convertId == null) return -2;
		String desc = String.format("cmdCancelProcess(convertId=%s)", convertId);

		mServerCancel.clear();
		final HttpPost request = new HttpPost(Uri.withAppendedPath(NODE_URI, "cancelProcess/").toString());
		final MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("convertId", new StringBody(convertId));
		} catch (UnsupportedEncodingException e) {
			Logger.w("CloudOfficeConvert", desc, e);
			return -3;
		}
		
		request.setEntity(entity);
		return mServerCancel.sendPost(request, desc);
	}
	
	/**
	 * Has no input and no body, so there is no -2 or -3 path; the result is sendPost's code as is.
	 */
	protected int cmdGetCapability() {
		String desc = String.format("cmdGetCapability()");
		
		mServer.clear();
		final HttpPost request = new HttpPost(Uri.withAppendedPath(NODE_URI, "getCapability/").toString());
		
		return mServer.sendPost(request, desc);
	}
	
	/**
	 * Downloads one converted page into file. page0 is zero-based and goes out as the one-based
	 * field "from", so page0 = 0 posts from=1. The stream is read from mServer only after sendPost
	 * returns 0. The method returns -4 if there is no stream, -7 if copying fails and 0 once the
	 * file is written.
	 */
	protected int cmdGetConvertedData(File file, String convertId, int page0) {
		if ((file == null) || (convertId == null) || (page0 < 0)) return -2;
		String desc = String.format("cmdGetConvertedData(convertId=%s, page0=%d)", convertId, page0);

		mServer.clear();
		final HttpPost request = new HttpPost(Uri.withAppendedPath(NODE_URI, "getConvertedData/").toString());
		final MultipartEntity entity = new MultipartEntity();
		try {
			final String downloadType = String.valueOf(0);
			final String transferType = String.valueOf(0);
			entity.addPart("convertId", new StringBody(convertId));
			entity.addPart("downloadType", new StringBody(downloadType));
			entity.addPart("transferType", new StringBody(transferType));
			entity.addPart("from",  new StringBody(String.valueOf(page0 + 1)));
		} catch (UnsupportedEncodingException e) {
			Logger.w("CloudOfficeConvert", desc, e);
			return -3;
		}

		request.setEntity(entity);
		final int result = mServer.sendPost(request, desc);
		if (result != 0) return result;

		final InputStream stream = mServer.getOctetStream();
		if (stream == null) return -4;
		if (!FileUtility.copyFile(file, new BufferedInputStream(stream))) return -7;
		
		return 0;
	}
	
	/**
	 * Posts an empty multipart body. Unlike the other commands it has no argument check and no
	 * encoding failure path.
	 */
	protected int cmdGetFileId() {
		mServer.clear();
		final HttpPost request = new HttpPost(Uri.withAppendedPath(NODE_URI, "getFileId/").toString());
		final MultipartEntity entity = new MultipartEntity();
		
		request.setEntity(entity);
		return mServer.sendPost(request, "cmdGetFileId()");
	}

	/**
	 * from and to are zero-based and are sent one-based, so from = 0, to = 2 becomes the range
	 * "1-3". option is inserted unchanged into the XML just before the closing SeqName tag, so any
	 * markup it holds becomes part of the document; null inserts nothing. Only a null fileId
	 * returns -2, and the dpi values are passed through unchecked.
	 */
	protected int cmdStartConvert(String fileId, int from, int to, int sheetIndex, String option, int dpiX, int dpiY) {
		Logger.i("CloudOfficeConvert", String.format("office::cmdStartConvert(dpi=%d,%d)", dpiX, dpiY));
		Logger.i("CloudOfficeConvert", "option="+ (option == null ? "(null)" : option));
		if (fileId == null) return -2;
		String desc = String.format("cmdStartConvert(fileId=%s, from=%d, to=%d)", fileId, from, to);

		mServer.clear();
		final HttpPost request = new HttpPost(Uri.withAppendedPath(NODE_URI, "convert/").toString());
		// The XML part below is encoded as UTF-8 to match the encoding its own header declares.
		final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, CHARSET_UTF8);
		try {
			final String outputFormat = String.valueOf(0);
			entity.addPart("fileId", new StringBody(fileId));
			entity.addPart("outputFormat", new StringBody(outputFormat));
			// Only the sign of sheetIndex is used: a negative value gives ExcelPrintMode "true",
			// quotes included, and any other value gives "false". Locale.US keeps the formatted
			// numbers in ASCII digits whatever the device locale.
			final boolean isAllsheet = (sheetIndex < 0);
			// the page range is only sent when it is valid
			final String convertBasicParam = (from < 0 || to < 0 || from > to)
					? String.format(Locale.US, "<?xml version " +
				" =\"1.0\" encoding =\"UTF-8\"?><Parameter><SeqName id " +
				" =\"officeToJpeg\"><FileIdList><fileId>%s</fileId></FileIdList><PropertySetting " +
				"Name =\"DocumentConvertFormat\">%d</PropertySetting><PropertySetting Name =\"ConvertResolutionResolutionX\">%d</PropertySetting><PropertySetting " +
				"Name =\"ConvertResolutionResolutionY\">%d</PropertySetting><PropertySetting Name =\"ExcelPrintMode\">\"%s\"</PropertySetting>%s</SeqName></Parameter>",
				fileId, 0, dpiX, dpiY, isAllsheet, (option != null ? option : ""))
					: String.format(Locale.US, "<?xml version " +
				" =\"1.0\" encoding =\"UTF-8\"?><Parameter><SeqName id " +
				" =\"officeToJpeg\"><FileIdList><fileId>%s</fileId></FileIdList><PropertySetting " +
				"Name =\"DocumentConvertFormat\">%d</PropertySetting><PropertySetting Name =\"DocumentPageRanges\">%d-%d</PropertySetting><PropertySetting Name =\"ConvertResolutionResolutionX\">%d</PropertySetting><PropertySetting " +
				"Name =\"ConvertResolutionResolutionY\">%d</PropertySetting><PropertySetting Name =\"ExcelPrintMode\">\"%s\"</PropertySetting>%s</SeqName></Parameter>\n",
				fileId, 0, from + 1, to + 1, dpiX, dpiY, isAllsheet, (option != null ? option : ""));
			entity.addPart("convertBasicParam", new StringBody(convertBasicParam, CHARSET_UTF8));
		} catch (UnsupportedEncodingException e) {
			Logger.w("CloudOfficeConvert", desc, e);
			return -3;
		}
		
		request.setEntity(entity);
		return mServer.sendPost(request, desc);
	}

	/**
	 * filename becomes the part's file name, while the log text uses file.getName(). fileKind
	 * falls back to "auto" when MIME2FILE_KIND has no entry for mimeType. A null mimeType is sent
	 * on the file part as application/octet-stream.
	 */
	protected int cmdUpload(String fileId, File file, String filename, String mimeType) {
		if ((fileId == null) || (file == null)) return -2;
		String desc = String.format("cmdUpload(fileId=%s, fname=%s)", fileId, file.getName());

		mServer.clear();
		final HttpPost request = new HttpPost(Uri.withAppendedPath(NODE_URI, "upload/").toString());
		final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, CHARSET_UTF8);
		try {
			final String str = (String) MIME2FILE_KIND.get(mimeType);
			final String kind = str == null ? "auto" : str;
			entity.addPart("fileId", new StringBody(fileId));
			entity.addPart("fileKind", new StringBody(kind));

			mimeType = mimeType == null ? "application/octet-stream" : mimeType;
		} catch (UnsupportedEncodingException e) {
			Logger.w("CloudOfficeConvert", desc, e);
			return -3;
		}
		entity.addPart("file", new FileBody(file, filename, mimeType, null));

		request.setEntity(entity);
		return mServer.sendPost(request, desc);
	}

	/**
	 * Carries every command except cancel, and is also the source of the stream that
	 * cmdGetConvertedData copies.
	 */
	protected ServerControl mServer = new ServerControl();
	protected ServerControl mServerCancel = new ServerControl();

	private final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
}
