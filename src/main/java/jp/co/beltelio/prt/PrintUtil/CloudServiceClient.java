package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.beltelio.prt.PrintUtil.Printing.CloudServiceAccess;
import jp.co.beltelio.prt.PrintUtil.Printing.CsbConverter;
import jp.co.beltelio.prt.PrintUtil.Printing.CsbDocument;
import jp.co.beltelio.prt.PrintUtil.Printing.CsbService;
import jp.co.beltelio.prt.PrintUtil.Printing.CsbUploader;

/**
 * Wraps the Csb* helpers so that at most one conversion, one download and one upload run at a time
 * through this instance, tracked by the helper fields.
 */
public class CloudServiceClient extends CloudServiceAccess {


	public static String  titleText = CsbUploader.KEY_FILE_PATH;
	public static String  subtitleText = CsbUploader.KEY_FILE_NAME;
	private CsbDocument fileFetcher = null;
	private CsbConverter fileConverter = null;
	private CsbUploader uploadTask = null;

	public CloudServiceClient(Context actContext) {
		super(actContext);
	}

	/**
	* Convert the specified source document to an image file. 
	* 
	* @param src: File object representing the source document
	*        dst: File object representing the destination image file
	*        mimeType: MIME type of the format to which the document is converted
	* @return File object representing the converted image file, or null if a conversion is already running
	* @exception PrintError, AuthException
	*/
	public File convertFile(File src, File dst, String mimeType) throws PrintError, AuthException {
		File result = null;
		// A running conversion leaves fileConverter set, so a second call skips the work and
		// returns null.
		if (null == fileConverter) {
			try {
				fileConverter = new CsbConverter(context);
				result = fileConverter.convertDocument(src, dst, mimeType);
			} finally {
				// Cleared even when the conversion throws, so a failure never blocks later
				// conversions.
				fileConverter = null;
			}
		}
		return result;
	}

	/**
	* Downloads a specified file from the server. 
	* 
	* @param serviceId: Service ID of the cloud storage service containing the file
	* 		 fileId : Cloud storage server file ID of the requested file
	*        localFile: File object, in which the downloaded file is stored
	*        mimeType: MIME type of the download file to be requested
	* @return the downloaded file, or null if a download is already running
	* @exception PrintError, AuthException
	*/
	public File downloadFile(String serviceId, String fileId, File localFile, String mimeType) throws PrintError, AuthException {
		File result = null;
		// A running download leaves fileFetcher set, so a second call skips the work and returns
		// null.
		if (null == fileFetcher) {
			try {
				fileFetcher = new CsbDocument(context);
				result = fileFetcher.downloadDocument(serviceId, fileId, localFile, mimeType);
			} finally {
				// Cleared even on an exception, so a failed download does not block later ones.
				fileFetcher = null;
			}
		}
		return result;
	}

	/**
	* List the content of a specified folder. 
	* 
	* @param serviceId: Service ID of the requested service
	* 		 folderId : File ID of the requested folder
	*        subtitleItem: the kind of information to acquire
	* @return a list of selected information on the requested folder
	* @exception PrintError, AuthException
	*/
	public ArrayList listFiles(String serviceId, String folderId, String subtitleItem) throws PrintError, AuthException {
		// A fresh CsbDocument per call, so listing is not guarded and never touches fileFetcher.
		CsbDocument fmgr = new CsbDocument(context);
		return fmgr.searchFiles(serviceId, folderId, subtitleItem);
	}
	/**
	* Uploads a list of specified files to the server.
	* 
	* @param serviceId: ID of the cloud storage service containing the files
	* 		 folderId : ID of the target directory on the cloud storage server
	*        fileItems: a list of File objects representing the files to be uploaded
	* @exception PrintError, AuthException
	*
	*/
	public void uploadFiles(String serviceId, String folderId, ArrayList fileItems) throws PrintError, AuthException {
		// A second upload while one is running returns without uploading anything and without
		// throwing.
		if (null == uploadTask) {
			try {
				uploadTask = new CsbUploader(serviceId, folderId, context);
				uploadTask.uploadFiles(fileItems);
			} finally {
				// Cleared in finally, so an upload that throws still lets the next upload start.
				uploadTask = null;
			}
		}
	}

	/**
	* List the directories and files contained in a specified directory. 
	* 
	* @param serviceId: ID of the requested service
	* 		 folderId : ID of the requested directory
	* @return folderList: a list of information in available Directories of the requested service
	* @exception PrintError, AuthException
	*/
	public ArrayList listFolders(String serviceId, String folderId) throws PrintError, AuthException {
		CsbDocument fmgr = new CsbDocument(context);
		return fmgr.listFiles(serviceId, folderId);

	}

	/**
	* Stop converting file
	*/
	public void getAuthToken() {
		// Has an effect only while convertFile is running, since fileConverter is null otherwise.
		if (null != fileConverter) {
			fileConverter.cancelConversion();
		}
	}

	/**
	* Stop downloading file
	*/
	public void cancelDownload() {
		// Acts only while downloadFile is running; at any other time this call does nothing.
		if (null != fileFetcher) {
			fileFetcher.cancel();
		}
	}

	/**
	* Download the thumbnail data from the server.
	*
	* @param url The URL of the thumbnail
	* @return A bitmap object or null if an error occurs.
	*/
	public Bitmap loadThumbnail(String url) {
		// Get bitmap from URL
		try {
			// PrintError and AuthException are swallowed, so callers see null for any failure.
			return downloadBitmap(url);
		} catch (PrintError Ex) {
		} catch (AuthException Ex) {
		}
		return null;
	}

	/**
	* List all available services in the cloud server.
	* 
	* @param none
	* @return albumList: a list of available services of the server
	* @exception PrintError, AuthException
	*/
	public ArrayList listAlbums() throws PrintError, AuthException {
		CsbService pmgr = new CsbService(context);
		return pmgr.getServiceList();
	}

	public static String getFxDirectSignupUrl() {
		return CloudServiceAccess.baseUrl + "/webui/signup/fxdirect";
	}

	public static String getSignupUrl() {
		String language = Locale.getDefault().getLanguage();
		// Only Chinese adds the country, giving values like "zh-CN" or "zh-TW"; other languages
		// send just the language code, such as "en".
		if (language.equals("zh")) {
			language += "-" + Locale.getDefault().getCountry();

		}
		return CloudServiceAccess.baseUrl + "/webui/signup/new?lang=" + language;
	}

}
