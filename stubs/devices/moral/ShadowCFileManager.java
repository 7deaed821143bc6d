/*
 * Stand-in for the native library "moral_wsdplugin" (scanned image retrieval), which cannot be
 * had: a Robolectric shadow of moral.CFileManager's native methods. It sends WS-Scan
 * RetrieveImage requests for the job until the scanner has no more images, stores each image
 * (MTOM/XOP attachment) in the storage directory and reports to the listener.
 */
package moral;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "moral.CFileManager")
public class ShadowCFileManager {
    private static final String SCA = "http://schemas.microsoft.com/windows/2006/08/wdp/scan";
    private static volatile boolean sCancelScheduled;
    private static volatile boolean sCancelRetrieving;
    private static volatile HttpURLConnection sConnection;

    @Implementation
    protected static void cancelRetrieving() {
        sCancelRetrieving = true;
        HttpURLConnection c = sConnection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Implementation
    protected static void cancelScheduled() {
        sCancelScheduled = true;
    }

    @Implementation
    protected static boolean retrieveImage(String storagePath, String hostName, String url, int jobId, String jobToken,
                                           int timeout, int fileTransferTimeout, IFileStoreListener listener) {
        String fileKey = String.valueOf(jobId);
        try {
            for (int page = 1; ; page++) {
                if (sCancelScheduled || sCancelRetrieving) {
                    listener.onFileStoringAborted(fileKey, "The job has been canceled.");
                    return true;
                }
                byte[] image;
                try {
                    image = request(url, jobId, jobToken, page, timeout, fileTransferTimeout);
                } catch (ConnectException e) {
                    fail(listener, fileKey, "Could not connect to the device.");
                    return false;
                } catch (SocketTimeoutException e) {
                    fail(listener, fileKey, "The connection timed out.");
                    return false;
                } catch (NoImagesException e) {
                    listener.onFileStoringCompleted(fileKey);
                    return true;
                } catch (IOException e) {
                    fail(listener, fileKey, "The operation failed by an unexpected reason.");
                    return false;
                }
                File file = new File(storagePath, "image-" + page + extension(image));
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(image);
                } catch (IOException e) {
                    file.delete();
                    listener.onFileStoringFailed(fileKey, "Could not store the file.", true);
                    return false;
                }
                listener.onFileStored(fileKey, file.getPath());
            }
        } finally {
            sConnection = null;
            sCancelScheduled = false;
            sCancelRetrieving = false;
        }
    }

    private static void fail(IFileStoreListener listener, String fileKey, String reason) {
        // A retrieval stopped by a cancel ends as aborted, whatever the device answered.
        if (sCancelScheduled || sCancelRetrieving) {
            listener.onFileStoringAborted(fileKey, "The job has been canceled.");
        } else {
            listener.onFileStoringFailed(fileKey, reason, true);
        }
    }

    private static class NoImagesException extends IOException {
    }

    private static byte[] request(String url, int jobId, String jobToken, int page, int timeout, int transferTimeout)
            throws IOException {
        String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:sca=\"" + SCA + "\"><soap:Header>"
                + "<wsa:To>" + url + "</wsa:To><wsa:Action>" + SCA + "/RetrieveImage</wsa:Action>"
                + "<wsa:MessageID>urn:uuid:" + UUID.randomUUID() + "</wsa:MessageID><wsa:ReplyTo><wsa:Address>"
                + "http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</wsa:Address></wsa:ReplyTo>"
                + "</soap:Header><soap:Body><sca:RetrieveImageRequest><sca:DocumentDescription><sca:DocumentName>"
                + page + "</sca:DocumentName></sca:DocumentDescription><sca:JobId>" + jobId + "</sca:JobId><sca:JobToken>"
                + jobToken + "</sca:JobToken></sca:RetrieveImageRequest></soap:Body></soap:Envelope>";
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        sConnection = c;
        c.setDoOutput(true);
        c.setConnectTimeout(timeout * 1000);
        c.setReadTimeout(transferTimeout * 1000);
        c.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(soap.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream();
        byte[] body = in == null ? new byte[0] : in.readAllBytes();
        if (status >= 300) {
            if (new String(body, StandardCharsets.UTF_8).contains("ClientErrorNoImagesAvailable")) {
                throw new NoImagesException();
            }
            throw new IOException("HTTP status " + status);
        }
        return attachment(c.getContentType(), body);
    }

    /** The binary part of a multipart/related (MTOM) response: the part after the SOAP part. */
    private static byte[] attachment(String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            throw new IOException("not a multipart response");
        }
        String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int first = indexOf(body, delimiter, 0);
        int second = first < 0 ? -1 : indexOf(body, delimiter, first + delimiter.length);
        if (second < 0) {
            throw new IOException("no attachment");
        }
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, headerEnd, second) + headerEnd.length;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
        if (start < headerEnd.length || end < 0) {
            throw new IOException("broken attachment");
        }
        byte[] data = new byte[end - start];
        System.arraycopy(body, start, data, 0, data.length);
        return data;
    }

    private static String extension(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return ".jpg";
        } else if (data.length > 3 && data[0] == '%' && data[1] == 'P') {
            return ".pdf";
        } else if (data.length > 3 && (data[0] == 'I' || data[0] == 'M') && data[1] == data[0]) {
            return ".tif";
        } else if (data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return ".png";
        }
        return ".dat";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
