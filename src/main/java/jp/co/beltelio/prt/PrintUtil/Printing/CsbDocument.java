/*
 * Lists, searches and downloads documents held in cloud storage services through REST requests
 * built on baseUriBuilder. listFiles and searchFiles fetch a JSON array ("children" or "results")
 * and turn each entry into a map of string keys through parseFileInfo, which uses
 * parseFileAttributes and looks up a service icon in the service list CsbService saved to
 * preferences. downloadDocument asks the server for a conversion task, polls checkTaskReady once a
 * second until it reports an end state, then streams the converted document into a cache file and
 * renames it into the target directory. The taskCompleted field carries the outcome of the last
 * poll from checkTaskReady to downloadDocument, and the inherited cancelled flag, reset at the
 * start of each download and set by cancel, decides whether the finished file is kept.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsbDocument extends CloudServiceAccess {

    /**
     * Set by checkTaskReady: true only when the last polled status was COMPLETED or
     * DOCUMENT_READY; downloadDocument reads it after polling stops to tell a ready document from
     * an empty or unknown status.
     */
    private boolean taskCompleted = false;

    public CsbDocument(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Builds one file entry from a result object: id, service and type always, the
     * attribute-derived keys, a thumbnail URL only for DOCUMENT resources whose media type is
     * JPEG, PNG or PDF, and an icon URL under key_name when the service is found. A missing id,
     * service or type makes getString throw, which surfaces as a PrintError.
     */
    private Map parseFileInfo (JSONObject fileObject) throws PrintError {
        Map fileInfo;

        try {
            fileInfo = new HashMap<String,String>();

            String fileId = fileObject.getString("id");
            String serviceId = fileObject.getString("service");
            String resourceType = fileObject.getString("type");

            fileInfo.put("key_file_id", fileId);
            fileInfo.put("key_service_name", serviceId);
            fileInfo.put("key_file_content_type", resourceType);

            // Must run before the thumbnail check, because that check reads the key_file_mimetype
            // value this call stores.
            parseFileAttributes(fileObject, resourceType, fileInfo);

            if (resourceType.equals("DOCUMENT") && fileInfo.containsKey("key_file_mimetype")) {
                String mimeType = (String)fileInfo.get("key_file_mimetype");

                if (mimeType.equals("image/jpeg") || mimeType.equals("image/png") ||
                    mimeType.equals("application/pdf"))
                    fileInfo.put("key_file_thumbnail_url",
                            buildThumbnailUrl(serviceId, fileId));
            }

            // After these two checks every returned map holds both keys, with an empty string when
            // the server gave no value.
            if (false == fileInfo.containsKey("key_file_thumbnail_url"))
                fileInfo.put("key_file_thumbnail_url", "");
            if (false == fileInfo.containsKey("key_file_mimetype"))
                fileInfo.put("key_file_mimetype", "");

            // The icon lookup reads the service list stored in preferences by
            // CsbService.getServiceList, not the network; if the service is not there, key_name is
            // left unset.
            CsbService service = new CsbService(context);
            String iconUrl = service.getServiceIconUrl(serviceId);
            if (iconUrl != null)
                fileInfo.put("key_name", iconUrl);

        } catch (JSONException e) {
            throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
        }

        return fileInfo;
    }

    /**
     * Each call adds a separate attr_respond parameter, so the query carries all six attribute
     * names for the server to return per item.
     */
    private void addRespondAttributes (Uri.Builder builder) {
        builder.appendQueryParameter("attr_respond", "NAME");
        builder.appendQueryParameter("attr_respond", "UPDATED");
        builder.appendQueryParameter("attr_respond", "MEDIA_TYPE");
        builder.appendQueryParameter("attr_respond", "FILE_TYPE_ICON_MEDIUM");
        builder.appendQueryParameter("attr_respond", "NUM_OF_PAGES");
        builder.appendQueryParameter("attr_respond", "SIZE");
    }

    /**
     * Adds one container parameter per service, each pointing at that service's
     * CSB_ROOT_CONTAINER; a null list adds none. For example ids svcA and my-sharepoint-1 yield
     * only container=service='svcA',id='CSB_ROOT_CONTAINER'.
     */
    private void addServiceContainers (Uri.Builder builder, List serviceInfoList) {
        if (serviceInfoList == null)
            return;

        for (int i = 0; i < serviceInfoList.size(); i++) {
            Map serviceInfo = (Map)serviceInfoList.get(i);
            // A service map without key_service_id gives null here and the contains call throws.
            String serviceId = (String)serviceInfo.get("key_service_id");

            // SharePoint services are left out of the search.
            if (serviceId.contains("sharepoint"))
                continue;

            builder.appendQueryParameter("container", "service='" + serviceId + "',id='CSB_ROOT_CONTAINER'");
        }
    }

    /**
     * Maps each recognised attribute name to a fileInfo key and skips the rest. A later attribute
     * with the same name overwrites an earlier one, except an unparsable update time, which is
     * stored raw only when no update time is there yet.
     */
    private void parseFileAttributes (JSONObject fileObject, String resourceType, Map fileInfo) throws PrintError {
        try {
            JSONArray attributes = fileObject.getJSONArray("attributes");

            for (int i = 0; i < attributes.length(); i++) {
                JSONObject attribute = attributes.getJSONObject(i);
                String attrName = attribute.getString("name");

                String keyId = null, valueString = null;
                if (attrName.equals(CloudServiceAccess.documentNameAttr)) {
                    valueString = attribute.getString("value");
                    keyId = "key_file_name";
                } else if (attrName.equals(CloudServiceAccess.documentUpdatedAttr)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SS:SS");
                    try {
                        Date orgDate = sdf.parse(attribute.getString("value"));
                        // Reformats the parsed time with slashes and a space, in the default time
                        // zone.
                        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        fileInfo.put("key_file_update", sdf.format(orgDate));
                        // The date branch stores its own value, so continue skips the shared put
                        // at the end of the loop.
                        continue;
                    } catch (ParseException e) {
                        if (false == fileInfo.containsKey("key_file_update"))
                            fileInfo.put("key_file_update", attribute.getString("value"));

                        continue;
                    }
                } else if (attrName.equals(CloudServiceAccess.documentFileTypeIconAttr)) {
                    valueString = attribute.getString("value");
                    keyId = "key_file_icon_url";
                } else if (attrName.equals(CloudServiceAccess.documentSizeAttr)) {
                    valueString = attribute.getString("value");
                    keyId = "key_file_size";
                } else if (attrName.equals(CloudServiceAccess.documentMediaTypeAttr)) {
                    valueString = attribute.getString("value");
                    keyId = "key_file_mimetype";
                } else {
                    continue;
                }

                // Reached only from the four plain-string branches, so keyId is never null here.
                fileInfo.put(keyId, valueString);
            }
        } catch (JSONException e) {
            throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
        }
    }

    /**
     * Searches the whole subtree of one container, or of every non-SharePoint service root when
     * serviceId is ANY, for documents of the listed media types matching searchString; returns
     * null when the body is null. The service list is fetched even for a single-service search,
     * and that call also saves the services to preferences, which parseFileInfo later reads for
     * icons.
     */
    private JSONArray searchDocuments (String serviceId, String containerId, String searchString)
            throws PrintError, AuthException {

        CsbService service = new CsbService(context);
        ArrayList serviceList = service.getServiceList();

        Uri.Builder builder = baseUriBuilder();
        builder.path("/CSB_RS/search");

        // serviceId must not be null; the literal ANY switches to a search across all services.
        if (serviceId.equals("ANY")) {
            addServiceContainers(builder, serviceList);
        } else {
            builder.appendQueryParameter("container",
                    "service=" + "'" + serviceId + "'" + "," + "id=" + "'" + containerId + "'");
        }

        builder.appendQueryParameter("container_scope", "subtree");
        builder.appendQueryParameter("resource_type", "document");
        builder.appendQueryParameter("filter_op", "or");
        // The search text is escaped so a quote in it cannot end the quoted filter value; for
        // example O'Neil becomes defaults='O&#39;Neil'.
        builder.appendQueryParameter("filter", "defaults='" + escapeFilterValue(searchString) + "'");
        builder.appendQueryParameter("accept_media_type", "application/pdf");
        builder.appendQueryParameter("accept_media_type", "application/vnd.beltelio.docuworks");
        builder.appendQueryParameter("accept_media_type", "application/vnd.beltelio.docuworks.binder");
        builder.appendQueryParameter("accept_media_type", "application/vnd.fujifilm.fb.docuworks");
        builder.appendQueryParameter("accept_media_type", "application/vnd.fujifilm.fb.docuworks.binder");

        addRespondAttributes(builder);
        appendCommonParams(builder, false);

        String string = getBody(builder.toString());
        if (string == null)
            return null;

        return parseJsonArray(string, "results");
    }

    /**
     * Lists only the direct contents of one container (container_scope=container), sorted by
     * update time and limited to the same media types as the search; returns null when the body is
     * null.
     */
    private JSONArray listChildren (String serviceId, String containerId)
            throws PrintError, AuthException {

        Uri.Builder builder = baseUriBuilder();
        builder.path("/CSB_RS/container");
        appendCommonParams(builder, false);

        builder.appendQueryParameter("container_scope", "container");
        builder.appendQueryParameter("service", serviceId);
        addRespondAttributes(builder);

        builder.appendQueryParameter("id", containerId);
        builder.appendQueryParameter("sort", "acending:UPDATED");
        builder.appendQueryParameter("part", "content");
        builder.appendQueryParameter("accept_media_type", "application/pdf");
        builder.appendQueryParameter("accept_media_type", "application/vnd.beltelio.docuworks");
        builder.appendQueryParameter("accept_media_type", "application/vnd.beltelio.docuworks.binder");
        builder.appendQueryParameter("accept_media_type", "application/vnd.fujifilm.fb.docuworks");
        builder.appendQueryParameter("accept_media_type", "application/vnd.fujifilm.fb.docuworks.binder");

        String string = getBody(builder.toString());
        if (string == null)
            return null;

        return parseJsonArray(string, "children");
    }

    /**
     * Only builds a URL for a 100x100 thumbnail; nothing is fetched here. It can be static because
     * it calls only the static baseUriBuilder.
     */
    private static String buildThumbnailUrl (String serviceId, String fileId) {
        Uri.Builder builder = baseUriBuilder();
        builder.path("/CSB_RS/document");
        builder.appendQueryParameter("service", serviceId);
        builder.appendQueryParameter("id", fileId);
        builder.appendQueryParameter("part", "thumbnail");
        builder.appendQueryParameter("width", "100");
        builder.appendQueryParameter("height", "100");

        return builder.toString();
    }

    /**
     * Returns true when polling should stop and records in taskCompleted whether the document is
     * ready. A ready status gives true with taskCompleted true; RETRIEVING, STORING or
     * DOCUMENT_PROCESSING give false so the caller waits; an empty tasks array or any other status
     * gives true with taskCompleted false, which makes downloadDocument fail. Any exception, a
     * null body included, is rethrown as a PrintError.
     */
    private boolean checkTaskReady (String taskId) throws PrintError, AuthException {
        Uri.Builder builder = baseUriBuilder();
        builder.path("/CSB_RS/tasks");
        builder.appendQueryParameter("id", taskId);

        try {
            String string = getBody(builder.toString());
            JSONObject obj = new JSONObject(string);
            JSONArray status = obj.getJSONArray("tasks");
            if (status == null) {
                Log.e("CSBDocument", "tasks is null!");
                return false;
            }
            if (status.length() < 1) {
                taskCompleted = false;
                Log.e("CSBDocument", "cannot download. task status returns zero info.");
                return true;
            }
            // Only the first task record is examined.
            JSONObject rec = status.getJSONObject(0);
            String s = rec.getString("status");
            if (s.equals("COMPLETED") || s.equals("DOCUMENT_READY")) {
                Log.i("CSBDocument", "document conversion completed.");
                taskCompleted = true;
                return true;
            } else if (s.equals("RETRIEVING") || s.equals("STORING") || s.equals("DOCUMENT_PROCESSING")) {
                taskCompleted = false;
                return false;
            } else {
                Log.e("CSBDocument", "unknown task status:" + s);
                taskCompleted = false;
                return true;
            }
        } catch (Exception ex) {
            throw new PrintError(ex, -1, context.getString(R.string.err_unexpected_error));
        }
    }

    /**
     * Replaces & and ' with decimal character references, so "a'b" becomes "a&#39;b" and "&"
     * becomes "&#38;"; all other characters pass through unchanged.
     */
    private String escapeFilterValue(String filterVal) {
        StringBuilder escaped = new StringBuilder();

        for(int i = 0; i < filterVal.length(); i++) {
            char c = filterVal.charAt(i);
            if(c == '&' || c == '\'') {
                escaped.append("&#").append((int) c).append(";");
            } else {
                escaped.append(c);
            }
        }

        return escaped.toString();
    }

    /**
     * Downloads a converted copy of a document to toDirectory/filename and returns that file, or
     * null when cancelled. The media_type sent to the server comes from filename through
     * getMimeTypeForFileName, so a name with no mapped type fails before any request. The call
     * blocks its thread, sleeping one second between polls, with no limit on how many polls it
     * makes.
     */
    public File downloadDocument (String serviceId, String fileId, File toDirectory, String filename)
            throws PrintError, AuthException {

        if ((serviceId == null) || (fileId == null) || (context == null)) {
            Log.e("CSBDocument", "cannot download. invalid request parameter.");
            throw new PrintError(null, -1, context.getString(R.string.err_unexpected_error));
        }

        File fileToSave = null;
        File fileCache = null;
        FileOutputStream fos = null;
        boolean downloaded = false;

        String media_type = getMimeTypeForFileName(filename);
        if (TextUtils.isEmpty(media_type)) {
            Log.e("CSBDocument", "cannot download. invalid document name.");
            throw new PrintError(null, -1, context.getString(R.string.err_unexpected_error));
        }

        // Reset on each call so an earlier cancel does not discard this download; a cancel() made
        // while this runs sets it again and makes the finally block delete the file.
        cancelled = false;

        Uri.Builder builder = baseUriBuilder();
        builder.path("/CSB_RS/document");
        builder.appendQueryParameter("service", serviceId);
        builder.appendQueryParameter("id", fileId);
        builder.appendQueryParameter("part", "content");
        builder.appendQueryParameter("media_type", media_type);
        appendCommonParams(builder, false);

        // This first request returns a JSON object holding the taskId of a server-side conversion,
        // not the document itself.
        String string = getBody(builder.toString());
        try {
            JSONObject dlObj = new JSONObject(string);
            String taskId = dlObj.getString("taskId");

            // Poll until the server-side conversion task has finished.
            while (checkTaskReady(taskId) == false) {
                // An interrupt is only printed; the loop keeps polling until checkTaskReady
                // reports an end state.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            // The cache file is named after the task id in the external cache directory; a
            // leftover file with that name is removed first.
            fileCache = new File(context.getExternalCacheDir(), taskId);
            if (fileCache.exists()) {
                fileCache.delete();
            }
            fos = new FileOutputStream(fileCache);
            // The cache file is opened before this check, so a failed conversion leaves an empty
            // file that the finally block deletes.
            if (!taskCompleted) {
                throw new PrintError(null, 0, context.getString(R.string.err_unexpected_error));
            }

            // The converted document is fetched from the tasks endpoint with part=document, not
            // from the document URL used above.
            builder = baseUriBuilder();
            builder.path("/CSB_RS/tasks");
            builder.appendQueryParameter("id", taskId);
            builder.appendQueryParameter("part", "document");
            downloadTo(builder.toString(), fos, true);
            downloaded = true;
        } catch (Exception e) {
            // Every failure, the PrintError thrown above included, is rewrapped here with code -1,
            // so callers see -1 rather than the 0 given at the taskCompleted check.
            throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
        } finally {
            // Flush and close run on every path, before the file is moved or deleted below.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Unless cancelled or failed, the cached file is moved to the target directory.
            if (false == cancelled && downloaded) {
                if (null != fileCache) {
                    fileToSave = new File(toDirectory, filename);
                    if (fileToSave.exists()) {
                        // An existing file with the target name is replaced.
                        fileToSave.delete();
                    }
                    fileCache.renameTo(fileToSave);
                }
            } else {
                if (null != fileCache) {
                    if (fileCache.exists())
                        fileCache.delete();
                }
            }
        }

        // Non-null only when the download finished and was not cancelled.
        return fileToSave;
    }

    /**
     * Runs searchDocuments and converts each hit with parseFileInfo; a null result gives an empty
     * list rather than null.
     */
    public ArrayList searchFiles (String serviceId, String containerId, String searchString)
            throws PrintError, AuthException {

        int i;
        JSONArray resultArray = searchDocuments(serviceId, containerId, searchString);
        ArrayList fileArray = new ArrayList();

        if (resultArray != null) {
            try {
                for (i = 0; i < resultArray.length(); i++) {
                    JSONObject fileObject = resultArray.getJSONObject(i);
                    Map fileInfo = parseFileInfo(fileObject);
                    fileArray.add(fileInfo);
                }
            } catch (JSONException e) {
                throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
            }
        }

        return fileArray;
    }

    /**
     * Converts the direct children of one container the same way searchFiles converts search hits.
     */
    public ArrayList listFiles(String serviceId, String containerId)
            throws PrintError, AuthException {

        int i;
        JSONArray resultArray = listChildren(serviceId, containerId);
        ArrayList fileArray = new ArrayList();

        if (resultArray != null) {
            try {
                for (i = 0; i < resultArray.length(); i++) {
                    JSONObject fileObject = resultArray.getJSONObject(i);
                    Map fileInfo = parseFileInfo(fileObject);
                    fileArray.add(fileInfo);
                }
            } catch (JSONException e) {
                throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
            }
        }

        return fileArray;
    }

    /**
     * The download in progress still runs to the end; the fetched file is then deleted instead of
     * moved. A call made before downloadDocument starts is undone by its reset of the flag.
     */
    public void cancel() {
        cancelled = true;
    }

}
