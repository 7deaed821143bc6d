/*
 * Uploads local files to a cloud container, one multipart POST per file. For each list entry it
 * builds a JSON attributes part, a part holding only a Content-Type header, and the raw file
 * bytes. It posts them to a URI built from the service name and container id. The cancelled flag
 * is checked before each file, so a cancel lets the file in progress finish.
 */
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

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CsbUploader extends CloudServiceAccess {
    public static String KEY_FILE_PATH = "KEY_FILE_PATH";
    public static String KEY_FILE_NAME = "KEY_FILE_NAME";
    private String serviceName = null;
    private String containerId = null;

    public CsbUploader(Context context) {
        super(context);
    }

    public CsbUploader(String serviceName_, String containerId_, Context context_) {
        super(context_);
        serviceName = serviceName_;
        containerId = containerId_;
        context = context_;
    }

    private String getAuthToken() {
        Uri.Builder builder = baseUriBuilder();

        // Returns the full request URI: this path with service and id query parameters, followed
        // by the common parameters.
        builder.path("/CSB_RS/container");
        builder.appendQueryParameter("service", serviceName);
        builder.appendQueryParameter("id", containerId);

        appendCommonParams(builder, true);

        return builder.toString();
    }

    private String buildAttributesPart(String filename) throws PrintError {
        StringBuffer b = new StringBuffer();
        // Both part builders write this same delimiter line, so changing it means changing both.
        b.append("--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("\r\n");
        b.append("Content-Type: application/json").append("\r\n");
        // The empty line ends the part headers; the JSON body follows.
        b.append("\r\n");

        JSONArray attsArray = new JSONArray();
        JSONObject root = new JSONObject();

        try {
            String mediaType = getMimeTypeForFileName(filename);

            JSONObject attsObject = new JSONObject();
            attsObject.put("value", mediaType);
            // Three attributes are sent: the media type derived from the file name, then the file
            // name twice, as FILENAME and NAME.
            attsObject.put("name", "MEDIA_TYPE");
            attsArray.put(attsObject);

            attsObject = new JSONObject();
            attsObject.put("value", filename);
            attsObject.put("name", "FILENAME");
            attsArray.put(attsObject);

            attsObject = new JSONObject();
            attsObject.put("value", filename);
            attsObject.put("name", "NAME");
            attsArray.put(attsObject);

            root.put("attributes", attsArray);
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors surface as a PrintError with code -1 and the localized unexpected-error
            // text.
            throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
        }

        // org.json writes "/" as "\/"; this turns it back, so a name like "a/b.pdf" is sent as
        // written.
        b.append(root.toString().replaceAll("\\\\/", "/"));
        b.append("\r\n").append("\r\n");

        return b.toString();
    }

    public boolean uploadFiles(ArrayList fileInfoList) throws PrintError, AuthException {
        cancelled = false; // キャンセルフラグをもとに戻す

        // An empty list skips the loop and returns true, since cancelled was just cleared.
        final int count = fileInfoList.size();
        for (int i = 0; i < count; i++) {
            if(cancelled) { // do not start new file if cancelled.
                return false;
            }

            // Each element must be a Map whose two keys hold Strings. Another type throws
            // ClassCastException, and a missing path makes new File throw NullPointerException.
            Map fileInfo = (Map) fileInfoList.get(i);
            File uploadFile = new File((String) fileInfo.get(KEY_FILE_PATH));
            String filename = (String) fileInfo.get(KEY_FILE_NAME);

            List<byte[]> content = new ArrayList<byte[]>();
            // Parts are posted in this order. Text parts use the platform default charset, and the
            // file is read fully into memory.
            content.add(buildAttributesPart(filename).getBytes());
            content.add(buildContentTypePart(filename).getBytes());
            content.add(readFile(uploadFile));

            // An exception from any file stops the loop, and files already posted stay uploaded.
            String result = postMultipart(getAuthToken(), content);
            Log.i("CSBUpload", "upload completed. response:" + result);
        }

        // This is true unless a cancel arrived during the last upload; a cancel seen
        // earlier returns false from inside the loop.
        return !cancelled;
    }

    /**
     * ファイルをByte配列に変換して返す。
     *
     * @param readFile
     * @return
     * @throws PrintError
     */
    protected byte[] readFile(File readFile) throws PrintError {
        Log.i("CSBUpload", "upload file size:" + String.valueOf(readFile.length()));

        // Reads in 1 MiB chunks; the output grows to the whole file size, and an empty file yields
        // an empty array.
        byte[] buf = new byte[1024 * 1024];

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(readFile);
            while (true) {
                int len = fis.read(buf);
                if (-1 == len) {
                    break; // Reach the end of file.
                } else {
                    bos.write(buf, 0, len);
                }
            }
        } catch (FileNotFoundException e) {
            throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
        } catch (IOException e) {
            throw new PrintError(e, -1, context.getString(R.string.err_unexpected_error));
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the collected bytes.
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bos.toByteArray();
    }

    protected String buildContentTypePart(String filename) {
        StringBuffer b = new StringBuffer();
        b.append("--").append("----------V2ymHFg03ehbqgZCaKO6jy").append("\r\n");
        String mediaType = getMimeTypeForFileName(filename);
        b.append("Content-Type: ").append(mediaType).append("\r\n");
        // Only the header and the blank line are built here; the file bytes that follow in the
        // content list form this part's body.
        b.append("\r\n");

        return b.toString();
    }
}
