package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.Printing.CSBAccess;
import jp.co.beltelio.prt.PrintUtil.Printing.CSBConv;
import jp.co.beltelio.prt.PrintUtil.Printing.CSBDocument;
import jp.co.beltelio.prt.PrintUtil.Printing.CSBService;
import jp.co.beltelio.prt.PrintUtil.Printing.CSBUpload;

/**
 * CSBManager.
 */
public class CSBManager extends CSBAccess {
  public static final String TAG = "CSBManager";

  /**
   * Pass as serviceId to query across all services.
   */
  public static final String CSB_SERVICE_ANY = "ANY";
  /**
   * Pass as containerId to start from the root container.
   */
  public static final String CSB_CONTAINER_ROOT = "CSB_ROOT_CONTAINER";

  /**
   * Same map keys that CSBUpload reads from each entry of targetFileList.
   */
  public static String KEY_FILE_PATH = CSBUpload.KEY_FILE_PATH;
  public static String KEY_FILE_NAME = CSBUpload.KEY_FILE_NAME;

  public static final String KEY_SERVICE_ID = "key_service_id";
  public static final String KEY_SERVICE_NAME = "key_service_name";
  public static final String KEY_SERVICE_ICON_URL = "key_name";

  public static final String KEY_FILEDATA_ID = "key_file_id";
  public static final String KEY_FILEDATA_NAME = "key_file_name";
  public static final String KEY_FILEDATA_SIZE = "key_file_size";
  public static final String KEY_FILEDATA_CONTENT_TYPE = "key_file_content_type";
  public static final String KEY_FILEDATA_MIMETYPE = "key_file_mimetype";
  public static final String KEY_FILEDATA_DATE = "key_file_update";
  public static final String KEY_FILEDATA_SERVICE_ID = "key_service_name";
  public static final String KEY_FILEDATA_ICON_URL = "key_file_icon_url";
  public static final String KEY_FILEDATA_THUMBNAIL_URL = "key_file_thumbnail_url";

  public static final String TYPE_CONTAINER = "CONTAINER";
  public static final String TYPE_DOCUMENT = "DOCUMENT";

  /**
   * Each is non-null only while its operation runs, which lets the cancel methods reach the active
   * task.
   */
  private CSBDocument mCsbDocument = null;
  private CSBConv mCsbConv = null;
  private CSBUpload mCsbUpload = null;

  /**
   * Constructor.
   */
  public CSBManager(Context context) {
    super(context);
  }

  /**
   * Get Service list.
   *
   * @return ArrayList of Services(HashMap)
   * @throws CSBException Error Occurred.
   * @throws CloudCertificateException Error Occurred.
   */
  public ArrayList<Map<String, String>> getServiceList() throws CSBException, CloudCertificateException {
    // A new CSBService per call, so no state is kept between calls.
    CSBService csbService = new CSBService(mContext);
    return(csbService.getServiceList());
  }

  /**
   * Get Resource(folders and files) in the specified container.
   *
   * @param serviceId Selected service.
   * @param containerId Selected container.
   * @return ArrayList of resources(HashMap)
   * @throws CSBException Error Occurred.
   * @throws CloudCertificateException Error Occurred.
   */
  public ArrayList<Map<String, String>> getResourceList(String serviceId, String containerId) throws CSBException, CloudCertificateException {
    // A fresh CSBDocument rather than mCsbDocument, so cancelDownloading does not reach list or
    // search calls.
    CSBDocument csbDocument = new CSBDocument(mContext);
    return(csbDocument.getDocumentList(serviceId, containerId));
  }

  /**
   * Get Folder (containers) in the specified container.
   *
   * @param serviceId The service ID in which containers are fetched
   *        (or CSBManager.CSB_SERVICE_ANY).
   * @param containerId The container ID (path) in which container are fetched
   *        (or CSBManager.CSB_CONTAINER_ROOT).
   * @return ArrayList of resources(HashMap)
   * @throws CSBException Error Occurred.
   * @throws CloudCertificateException Error Occurred.
   */
  public ArrayList<Map<String, String>> getFolderList(String serviceId, String containerId) throws CSBException, CloudCertificateException {
    CSBDocument csbDocument = new CSBDocument(mContext);
    return(csbDocument.getContainerList(serviceId, containerId));
  }

  /**
   * Get bitmap from URL.
   * Fetched URL will be Icon image for service, folder or document files.
   *
   * @param url bitmap URL.
   * @return bitmap, or null on error
   */
  public Bitmap getBitmapFromUrl(String url) {
    Bitmap bmp;

    try {
      // Both checked exceptions become null, so callers must null-check the result.
      bmp = getFetchBitmap(url);
    } catch (CSBException | CloudCertificateException e) {
      bmp = null;
    }
    return (bmp);
  }

  /**
   * Download(READ) target file.
   * Saved file only have file name, not keeped full-path.
   *
   * @param serviceId Selected service ID for download.
   * @param docId Selected target document ID.
   * @param storeFolder The folder to store download file.
   * @param filename Saved file name.
   * @return If successful returns The file.
   * @throws CSBException Error Occurred.
   * @throws CloudCertificateException Error Occurred.
   */
  public File downloadFile(String serviceId, String docId, File storeFolder, String filename) throws CSBException, CloudCertificateException {
    File retFile = null;
    // A call made while a download is in progress does nothing and returns null. Only one download
    // runs per manager.
    if (mCsbDocument == null) {
      try {
        mCsbDocument = new CSBDocument(mContext);
        retFile = mCsbDocument.downloadDocument(serviceId, docId, storeFolder, filename);
      } finally {
        // Cleared even when the download throws, so later downloads are not blocked and cancel has
        // no stale target.
        mCsbDocument = null;
      }
    }
    return (retFile);
  }

  /**
   * Cancel File Downloading.
   * if application cancel downloading file, call this method.
   */
  public void cancelDownloading() {
    // Does nothing when no download is running.
    if (mCsbDocument != null) {
      mCsbDocument.cancelDownload();
    }
  }

  /**
   * Upload(CREATE) file using ArrayList<Map<String, String>>.
   *
   * @param serviceId Selected service ID for upload.
   * @param containerId Selected container ID.
   * @param targetFileList ArrayList of Map.
   * @throws CSBException Error Occurred.
   * @throws CloudCertificateException Error Occurred.
   */
  public void uploadFilesUsingFilename(String serviceId, String containerId, ArrayList<Map<String,String>> targetFileList) throws CSBException, CloudCertificateException {
    // A call made while an upload is in progress returns without uploading.
    if (mCsbUpload == null) {
      try {
        mCsbUpload = new CSBUpload(serviceId, containerId, mContext);
        mCsbUpload.uploadFilesUsingFilename(targetFileList);
      } finally {
        // Cleared even on exception, so a later upload can start.
        mCsbUpload = null;
      }
    }
  }

  /**
   * Cancel File Uploading.
   * if application cancel Uploading file, call this method.
   */
  public void cancelUploading() {
    if (mCsbUpload != null) {
      mCsbUpload.cancelUpload();
    }
  }

  /**
   * Convert(READ) file.
   * Saved file only have file name, not keeped full-path.
   *
   * @param targetFile Target file for converting.
   * @param storeFolder The folder to store converted file.
   * @param filename Converted file name.
   * @return If successful returns The converted file.
   * @throws CSBException Error Occurred.
   * @throws CloudCertificateException Error Occurred.
   */
  public File convertFile(File targetFile, File storeFolder, String filename) throws CSBException, CloudCertificateException {
    File retFile = null;
    // A call made while a conversion is in progress does nothing and returns null.
    if (mCsbConv == null) {
      try {
        mCsbConv = new CSBConv(mContext);
        retFile = mCsbConv.convertFile(targetFile, storeFolder, filename);
      } finally {
        mCsbConv = null;
      }
    }
    return retFile;
  }

  /**
   * Cancel File Converting.
   * if application cancel Converting file, call this method.
   */
  public void cancelConversion() {
    if (mCsbConv != null) {
      mCsbConv.cancelConv();
    }
  }

  /**
   * Search file.
   * Document Search API.
   *
   * @param serviceId The service ID to search in.
   * @param containerId The (Folder ID) to search in.
   * @param searchKeyword Key word for searching.
   * @return ArrayList of searched document(HashMap)
   * @throws CSBException Error Occurred.
   * @throws CloudCertificateException Error Occurred.
**/
  public ArrayList<Map<String,String>> search(String serviceId, String containerId, String searchKeyword) throws CSBException, CloudCertificateException {
    CSBDocument csbDocument = new CSBDocument(mContext);
    return(csbDocument.searchDocuments(serviceId, containerId, searchKeyword));
  }

  /** Create SignUp(Create Account) URL.
   * @return URL
   */
  public static String createSignUpURL() {
    return(LEIA_HOST + "/webui/signup/new");
  }

  /** Create Register(Create SampleService Account) URL.
  * @return URL
   */
  public static String createRegisterAccountURL() {
    return(LEIA_HOST + "/webui/signup/fxdirect");
  }

  /** Check CSB environment.
   *
   * @return true if qa2, otherwise false.
   */
  public static boolean isQA2() {
    // Compares against the shared TARGET_HOST, which changeQA rewrites.
    return(TARGET_HOST.equals("www-qa2.cloud.example"));
  }

  /** Change QA environment.
   * Toggle between QA2 and QA3.
   */
  public static void changeQA() {
    // Any host other than qa2 switches to qa2, so the first toggle from a non-QA host lands on
    // qa2, not qa3.
    if (TARGET_HOST.equals("www-qa2.cloud.example")) {
      TARGET_HOST = "www-qa3.cloud.example";
    } else {
      TARGET_HOST = "www-qa2.cloud.example";
    }
  }

}
