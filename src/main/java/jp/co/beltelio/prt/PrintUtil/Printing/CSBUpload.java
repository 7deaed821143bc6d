package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.prt.PrintUtil.CSBException;
import jp.co.beltelio.prt.PrintUtil.CloudCertificateException;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides functionality required to upload the scan images to CSB server.
 */
public class CSBUpload extends CSBAccess {
    protected static final String PATH_PROCESSORS = "/CSB_RS/processors";
    private static final String TAG = "CSBUpload";
    public static String KEY_FILE_PATH = "KEY_FILE_PATH";
    public static String KEY_FILE_NAME = "KEY_FILE_NAME";

    // Container URL
    private String serviceid = null;
    private String containerid = null;

    public CSBUpload() {
        super();
    }

    public CSBUpload(Context context) {
        super(context);
    }

   /**
     * Creates the object that uploads to the specified container.
     * @param _serviceid Service ID of the container
     * @param _containerid ID of the container
     * @param _context Context
     */
    public CSBUpload(String _serviceid, String _containerid, Context _context) {
        super(_context);
        serviceid = _serviceid;
        containerid = _containerid;
        mContext = _context;
    }

    /**
     * uploads the files in the specified path to the repository(contaner)on the cloud server.
     *
     * @param aFileList
     * @throws CSBException Thrown when an error occurs while communicating with CSB.
     * @throws CloudCertificateException Thrown when an authorization error occurs in CSB.
     */
    public boolean uploadFilesUsingFilename(ArrayList<Map<String, String>> aFileList)
        throws CSBException, CloudCertificateException
    {
        // TODO: Error process

        // transfer
        mIsCanceled = false;


        // A null list throws NullPointerException here; an empty list sends nothing and returns
        // true.
        int num = aFileList.size();
        for (int i = 0; i < num; i++) {
            // Cancellation is checked only between files, so a file already being posted is sent
            // in full before the loop stops.
            if (mIsCanceled) {
                return false;
            }
            Map<String, String> map = aFileList.get(i);
            // Each map must hold KEY_FILE_PATH; a missing path makes the File constructor throw
            // NullPointerException.
            File file = new File(map.get(KEY_FILE_PATH));
            String filename = map.get(KEY_FILE_NAME);

            // The three parts must stay in this order: JSON attribute part, content-type header of
            // the image part, then the raw image bytes.
            List<byte[]> multipartDataList = new ArrayList<byte[]>();
            // NAME/FILENAME/FILETYPE attribute
            multipartDataList.add(createBoundaryMessageAttr(filename).getBytes());

            // Content Type for scan data
            multipartDataList.add(createUploadContentType(filename).getBytes());

            // request image binary
            multipartDataList.add(getImageBytes(file));

            // send POST request
            String response = postSendMultipartRequest(createUploadUrl(), multipartDataList);

            Log.i(TAG, "upload completed. response:" + response);
        }
        // After a full pass mIsCanceled is false unless cancelUpload ran after the last check, so
        // this returns true on a normal finish, as uploadFiles(File[]) does.
        return !mIsCanceled;
    }

        /**
         * uploads the files in the specified path to the repository(contaner)on the cloud server.
         *
         * @param files
         * @throws CSBException Thrown when an error occurs while communicating with CSB.
         * @throws CloudCertificateException Thrown when an authorization error occurs in CSB.
         */
    public boolean uploadFiles(ArrayList<File> files) throws CSBException, CloudCertificateException {
        // TODO: Error process

        // transfer
        if (files != null) {
            // Copies the list into an array so both public entry points share one upload loop; a
            // null list returns false without contacting the server.
            File[] vFileArray = new File[files.size()];

            int i = 0;
            for (File f : files) {
                vFileArray[i++] = f;
            }

            return uploadFiles(vFileArray);
        }

        return false;
    }

    /**
     * Uploads the files in the specified path to the repository(contaner)on the cloud server.
     *
     * @param images Files to upload
     * @throws CSBException Thrown when an error occurs while communicating with CSB.
     * @throws CloudCertificateException Thrown when an authorization error occurs in CSB.
     */
    public boolean uploadFiles(File[] images) throws CSBException, CloudCertificateException {
        // TODO: Error process

        // transfer
        mIsCanceled = false;
        // A null array throws NullPointerException; an empty array sends nothing and returns true.
        for (File file : images) {
            if (mIsCanceled) {
                return false;
            }
            List<byte[]> multipartDataList = new ArrayList<byte[]>();
            // NAME/FILENAME/FILETYPE attribute
            multipartDataList.add(createBoundaryMessageAttr(file.getName()).getBytes());

            // Content Type for scan data
            multipartDataList.add(createUploadContentType(file.getName()).getBytes());

            // request image binary
            multipartDataList.add(getImageBytes(file));

            // send POST request
            String response = postSendMultipartRequest(createUploadUrl(), multipartDataList);

            // Any failure leaves this method as a CSBException, so earlier files stay uploaded
            // while later ones are never sent.
            Log.i(TAG, "upload completed. response:" + response);
        }
        return true;
    }

    /**
     * Creates the attributes.
     * @param aFileName File name to send
     * @return Attributes
     * @throws CSBException Thrown when an error occurs while communicating with CSB.
     */
    private String createBoundaryMessageAttr(String aFileName) throws CSBException {
        // The boundary string must match the one postSendMultipartRequest writes into the request
        // header and closing line, or the server cannot split the parts.
        StringBuffer res = new StringBuffer("--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("\r\n");
        res.append("Content-Type: application/json").append("\r\n");
        res.append("\r\n");
        JSONArray attrs = new JSONArray();
        JSONObject set = new JSONObject();

        try {
            // MEDIA_TYPE is derived from the file name alone, so the extension decides the type
            // the server records.
            String aFileType = getContentTypeFromName(aFileName);

            JSONObject fileTypeAttr = new JSONObject();
            fileTypeAttr.put("value", aFileType);
            fileTypeAttr.put("name", "MEDIA_TYPE");
            attrs.put(fileTypeAttr);

            JSONObject fileNameAttr = new JSONObject();
            fileNameAttr.put("value", aFileName);
            fileNameAttr.put("name", "FILENAME");
            attrs.put(fileNameAttr);

            // NAME and FILENAME both carry the file name.
            JSONObject nameAttr = new JSONObject();
            nameAttr.put("value", aFileName);
            nameAttr.put("name", "NAME");
            attrs.put(nameAttr);

            set.put("attributes", attrs);
        }
        catch(JSONException e) {
            e.printStackTrace();
            throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
        }
        // org.json escapes '/' as "\/"; turn it back into '/'
        String json = set.toString();
        // The regex "\\\\/" matches a backslash followed by a slash, so "image\/jpeg" becomes
        // "image/jpeg".
        res.append(json.replaceAll("\\\\/", "/")).append("\r\n");
        res.append("\r\n");
        return res.toString();
    }

    /**
     * Creates the content type of the image.
     * @param aFileName File name to send
     * @return The content type
     */
    protected String createUploadContentType(String aFileName) {
        // Starts the second part with the same boundary; its header has no JSON body, because the
        // image bytes follow directly.
        StringBuffer res = new StringBuffer("--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("\r\n");
        String aFileType = getContentTypeFromName(aFileName);
        res.append("Content-Type: ").append(aFileType).append("\r\n").append("\r\n");
        return res.toString();
    }

    /**
     * Converts an image file into the byte-array.
     * @param file An image file
     * @return Byte-array
     */
    protected byte[] getImageBytes(File file) throws CSBException {
        // TODO: May be able to use IOUtils
        Log.i(TAG, "upload file size:" + String.valueOf(file.length()));
        // Reads in 1 MiB chunks, but the whole file ends up held in memory, so memory use grows
        // with file size.
        byte[] buf = new byte[1024*1024];
        FileInputStream in = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            try {
                in = new FileInputStream(file);
                while (true) {
                    final int length = in.read(buf);
                    if (-1 == length) {
                        break;
                    }
                    baos.write(buf, 0, length);
                }
            } catch (final FileNotFoundException e) {
                // A missing or unreadable file aborts the whole upload call with the generic
                // unexpected-error message.
                throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
            } catch (final IOException e) {
                throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
            }
        } finally {
            try {
                baos.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the data
        // after the finally block.
        return baos.toByteArray();
    }

    /**
     * Requests for upload being canceled.
     */
    public void cancelUpload() {
        mIsCanceled = true;
    }

    private String createUploadUrl() {
        Uri.Builder builder = createUriBuilder();
        builder.path("/CSB_RS/container");
        // serviceid and containerid come only from the three-argument constructor; with the other
        // constructors they stay null.
        builder.appendQueryParameter("service", serviceid);
        builder.appendQueryParameter("id", containerid);
        setDeviceIdAndLocation(builder, true);
        return builder.toString();
    }
}
