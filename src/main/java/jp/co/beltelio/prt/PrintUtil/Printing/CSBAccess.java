/*
 * Sends authenticated HTTPS requests to the broker service and returns the replies as strings,
 * streams, bitmaps or JSON arrays. Each transfer method first takes the single permit of a static
 * fair semaphore. It then gets a bearer token through refreshAndGetToken and opens the connection
 * with createUrlConnection from the base class. A 200 response body is read; any other status
 * becomes a CSBException built from the error body, unless mIsCanceled is set. Subclasses build
 * URLs with createUriBuilder, setDeviceIdAndLocation and the path constants, then parse the
 * replies with parseContent. Only the Context constructor sets mContext and certManager, which the
 * token and error paths rely on.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import jp.co.beltelio.prt.PrintUtil.CSBException;
import jp.co.beltelio.prt.PrintUtil.CloudCertificateException;
import jp.co.beltelio.prt.PrintUtil.CloudCertificateManager;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.SelectPrinterInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for accessing to Cloud Service Broker(CSB).
 * This class has the common processings and constant values between
 * the subclasses.
 */
public class CSBAccess extends BaseAccess {

    /**
     * Log tag used for this class's debug and error messages.
     */
    public static final String TAG = "CSBAccess";

    protected static final boolean ESCAPE_SELF_CERTIFICATE = false;

    // CSB
    protected static final String TARGET_HOST_QA2 = "qa2.broker-test.example";
    protected static final String TARGET_HOST_QA3 = "qa3.broker-test.example";
    /**
     * Not final, unlike the other host constants; createUriBuilder reads it on every call, but
     * LEIA_HOST keeps the value this field had when the class was initialized.
     */
    protected static String TARGET_HOST = "broker-host.example";
    public static final String LEIA_HOST = "https://" + TARGET_HOST;

    /**
     * Put in front of the access token to form the Authorization value that is handed to
     * createUrlConnection.
     */
    private static final String PROPERTY_AUTH_PREFIX = "Bearer ";

    protected static final String SCHEME = "https";

    // URI paths
    public static final String BASE_PATH = "/CSB_RS";
    /**
     * Each path is appended to BASE_PATH, so PATH_CONTAINER is "/CSB_RS/container".
     */
    public static final String PATH_CONTAINER = BASE_PATH + "/container";
    public static final String PATH_DOCUMENT = BASE_PATH + "/document";
    public static final String PATH_USER_VALIDATION = BASE_PATH + "/user/validation";
    public static final String PATH_AVAILPROCESSES = BASE_PATH + "/user/availableProcesses";
    public static final String PATH_SERVICES = BASE_PATH + "/services";
    public static final String PATH_SEARCH = BASE_PATH + "/search";
    public static final String PATH_URL = BASE_PATH + "/urls";
    public static final String PATH_TASKS = BASE_PATH + "/tasks";
    public static final String PATH_PROCESSORS = BASE_PATH + "/processors";

    // CSB Namespace
    public static String CSB_NAMESPACE = "http://www.beltelio.co.jp/2012/05/swpf/ws/csb";
    /**
     * Each attribute key is the namespace, a path, a colon and an attribute name, fixed at class
     * initialization; reassigning CSB_NAMESPACE afterwards leaves these keys unchanged.
     */
    public static final String DOCUMENTATTR_NAME =
    		CSB_NAMESPACE + "/document/attribute:NAME";
    public static final String DOCUMENTATTR_DATE =
    		CSB_NAMESPACE + "/document/attribute:UPDATED";
    public static final String DOCUMENTATTR_ICON =
    		CSB_NAMESPACE + "/document/attribute:FILE_TYPE_ICON_MEDIUM";
    public static final String DOCUMENTATTR_THUMBNAIL =
    		CSB_NAMESPACE + "/document/attribute:THUMBNAIL";
    public static final String DOCUMENTATTR_NUM_OF_PAGES =
    		CSB_NAMESPACE + "/document/attribute:NUM_OF_PAGES";
    public static final String DOCUMENTATTR_SIZE =
    		CSB_NAMESPACE + "/document/attribute:SIZE";
    public static final String DOCUMENTATTR_MEDIATYPE =
    		CSB_NAMESPACE + "/document/attribute:MEDIA_TYPE";
    
    public static final String SERVICE_ICON =
    		CSB_NAMESPACE + "/service/attribute:SERVICE_ICON_MEDIUM";

    /**
     * Boundary named in the multipart Content-Type header by postSendMultipartRequest; that method
     * writes only the closing delimiter itself, so every part in its list has to begin with its
     * own delimiter.
     */
    protected static final String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";

    public static final String PATH_SIGNUP = "/webui/signup/new";
    public static final String PATH_REGISTER_ACCOUNT = "/webui/signup/fxdirect";
    /*** Timeout values ***/
    public static int TIMEOUT_READ = 3000;
    public static int TIMEOUT_CONNECT = 5000;

    // Lets only one request run at a time
    private static final Semaphore available = new Semaphore(1, true);

    /**** Status of CONVENIENCE status ****/
	public int CONVENI_STATUS_READY = 0;
	public int CONVENI_STATUS_PROCESSING = 1;
	public int CONVENI_STATUS_ERROR = 2;
	public int CONVENI_STATUS_CANCELLED = 3;
	
    public int STATUS_NOERROR = 0;
    public int STATUS_EXCEPTION = -1;

    /**
     * When true, the transfer loops stop early and a non-200 status no longer raises a
     * CSBException, so requests return empty or partial results instead of failing.
     */
    protected boolean mIsCanceled = false;
    protected Context mContext;
    
    /**
     * Assigned only by the Context constructor; with the no-argument constructor it stays null, so
     * every method that fetches a token needs the other constructor.
     */
    private CloudCertificateManager certManager;
    
    /**
     * Leaves mContext and certManager null; error paths call mContext.getString and token requests
     * use certManager, so this instance suits only calls that touch neither.
     */
    public CSBAccess() {
    }

    public CSBAccess(Context context) {
        mContext = context;
        certManager = new CloudCertificateManager(mContext);
    }


    /**
     * retrieve a html page through https
     * @throws CSBException
     * @throws CloudCertificateException 
     */
    protected String getFetchContent(String urlString) throws CSBException, CloudCertificateException {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer("");
        try{
        	// Takes the one permit, so requests from all CSBAccess instances run one at a time;
        	// the finally block gives it back.
        	available.acquire();             
            // The token is fetched while the permit is held, so a refresh never runs alongside
            // another request from this class.
            String accessToken = refreshAndGetToken();
            conn = createUrlConnection(urlString, "GET", PROPERTY_AUTH_PREFIX + accessToken, "en-US", null);
            conn.connect();
            int statusCode = conn.getResponseCode();
            // Only 200 counts as success; any other code, including 201 or 204, goes to the error
            // branch.
            if(statusCode == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                // readLine strips line breaks, so a body of "a\nb" comes back as "ab".
                while ((inputLine = reader.readLine()) != null) {
                	response.append(inputLine);
                }
            } else if (!mIsCanceled) {
                CSBException ce = createCSBException(conn, statusCode);
                throw ce;
            }

        } catch (UnknownHostException e) {
            // An unknown host is reported with code -2; the next catch reports any other exception
            // with code 1.
            throw new CSBException(e, -2, mContext.getString(R.string.err_certificate_unknownHost));
        } catch (Exception e) {
            throw new CSBException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } finally {
        	// The permit is released before the connection and reader are closed, so the next
        	// queued request can start during this cleanup.
        	available.release();
            if (conn != null) {
            	conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }

    /**
     * retrieve a multimedia file (images, videos, etc) thru https
     * @throws CSBException
     * @throws CloudCertificateException 
     */
    protected void getFetchStream(String urlString, OutputStream os, boolean addContext) throws CSBException, CloudCertificateException {
        HttpURLConnection conn = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        try {
        	available.acquire();             
            String property = null;
            // With addContext false, no token is fetched and no Authorization value is passed.
            if (addContext) {
                String accessToken = refreshAndGetToken();
                property = PROPERTY_AUTH_PREFIX + accessToken;
            }
            conn = createUrlConnection(urlString, "GET", property, "en-US", null);
            conn.connect();
            int statusCode = conn.getResponseCode();
            if(statusCode == HttpURLConnection.HTTP_OK) {
                dis = new DataInputStream(conn.getInputStream());
                // Closing dos in the finally block also closes the caller's os, because the
                // wrapper streams close what they wrap.
                dos = new DataOutputStream(new BufferedOutputStream(os));
                int length;
                // Copies in chunks of 1024*1024 = 1,048,576 bytes.
                byte[] buffer = new byte[1024*1024];

                while (-1 != (length = dis.read(buffer))) {
                    // Cancellation is checked after each read, so the chunk just read is dropped;
                    // returning here still runs the finally block, which closes both streams.
                    if (mIsCanceled) {
                        return;
                    }
                    dos.write(buffer, 0, length);
                }

            } else if (!mIsCanceled) {
                CSBException ce = createCSBException(conn, statusCode);
                throw ce;
            }

        } catch (UnknownHostException e) {
            throw new CSBException(e, -2, mContext.getString(R.string.err_certificate_unknownHost));
        } catch (Exception e) {
            throw new CSBException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } finally {
        	available.release();
            if (conn != null) {
            	conn.disconnect();
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * retrieve an image thru https and get back its bitmap
     * @throws CSBException
     * @throws CloudCertificateException 
     */
    protected Bitmap getFetchBitmap(String urlString) throws CSBException, CloudCertificateException {
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
        try {
        	available.acquire();             
            String accessToken = refreshAndGetToken();
            conn = createUrlConnection(urlString, "GET", PROPERTY_AUTH_PREFIX + accessToken, "en-US", null);
            conn.connect();
            int statusCode = conn.getResponseCode();
            if(statusCode == HttpURLConnection.HTTP_OK) {
                // decodeStream returns null when the body is not a decodable image, so a null
                // bitmap can come back even on 200.
                bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            } else if (!mIsCanceled) {
                CSBException ce = createCSBException(conn, statusCode);
                throw ce;
            }

        } catch (UnknownHostException e) {
            throw new CSBException(e, -2, mContext.getString(R.string.err_certificate_unknownHost));
        } catch (Exception e) {
            throw new CSBException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } finally {
        	available.release();
            if (conn != null) {
            	conn.disconnect();
            }
        }

        return bitmap;
    }

    protected String postSendRequest(String urlString, byte[] data, String contentType) throws CloudCertificateException, CSBException {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream os = null;
        StringBuffer response = new StringBuffer("");
        try {
        	available.acquire();             
            String accessToken = refreshAndGetToken();            
            conn = createUrlConnection(urlString, "POST", PROPERTY_AUTH_PREFIX + accessToken, "en-US", contentType);
            // Adds the keep-alive, user agent and Accept headers and the long connect timeout;
            // this must happen before connect(), after which request properties can no longer be
            // set.
            setRequestPropertyForPost(conn);
            conn.setDoOutput(true);
            conn.connect();

            os = conn.getOutputStream();                        

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            int length;
            byte[] buffer = new byte[1024*1024]; // 1 MByte
            // The cancel flag is checked after each read, so a canceled upload stops between
            // chunks and sends a shortened body, yet the response code is still read below.
            while (-1 != (length = bais.read(buffer)) && !mIsCanceled) {
                os.write(buffer, 0, length);
                os.flush();
            }

            bais.close();
            // getResponseCode finishes sending the request and waits for the server's status line.
            int statusCode = conn.getResponseCode();

            
            // The debug log records the status only on success; other statuses are logged only
            // through the exception they produce.
            if(statusCode == HttpURLConnection.HTTP_OK) {
            	Log.d(TAG, "HTTP OK : " + statusCode);
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                
                String line;
                while ((line = reader.readLine()) != null) {
                	response.append(line);
                }
            } else if (!mIsCanceled) {
                CSBException ce = createCSBException(conn, statusCode);
                throw ce;
            }

        } catch (UnknownHostException e) {
            throw new CSBException(e, -2, mContext.getString(R.string.err_certificate_unknownHost));
        } catch (Exception e) {
            throw new CSBException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } finally {
        	available.release();
            if (conn != null) {
            	conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }


    protected String postSendMultipartRequest(String urlString, List<byte[]> data) throws CloudCertificateException, CSBException {

    	OutputStream os = null;
    	HttpURLConnection conn = null;
    	BufferedReader reader = null;
    	StringBuffer response = new StringBuffer("");
        // Closing boundary of the multipart body.
        final String boundary = "\r\n------------V2ymHFg03ehbqgZCaKO6jy--\r\n";

        try {
        	available.acquire();
        	
            String accessToken = refreshAndGetToken();            
            // The Content-Type names BOUNDARY, so the delimiters inside the parts must use the
            // same string.
            conn = createUrlConnection(urlString, "POST", PROPERTY_AUTH_PREFIX + accessToken, "en-US", "multipart/mixed; boundary=" + BOUNDARY);
            setRequestPropertyForPost(conn);
            conn.setDoOutput(true);
            conn.connect();
            os = conn.getOutputStream();            
            
            // Parts are sent in list order, each copied in 1 MiB chunks; an empty list sends only
            // the closing delimiter.
            for (int ix = 0; ix < data.size(); ix++) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data.get(ix));
                int length;
                byte[] data2send = new byte[1024*1024]; // 1 MByte
                // Once mIsCanceled is set, this loop exits at once for the current part and for
                // every later one, so nothing more is written.
                while (-1 != (length = bais.read(data2send)) && !mIsCanceled) {
                    os.write(data2send, 0, length);
                    os.flush();
                }
                bais.close();                
            }
            
            //If the send was canceled, it can be skipped
            if (!mIsCanceled) {
                //Closing boundary
                os.write(boundary.getBytes());
            }

            // Even after cancellation the status is read, and a non-200 reply is then ignored
            // because of the mIsCanceled check.
            int statusCode = conn.getResponseCode();            
            if(statusCode == HttpURLConnection.HTTP_OK) {
            	Log.d(TAG, "HTTP OK : " + statusCode);
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                
                String line;
                while ((line = reader.readLine()) != null) {
                	response.append(line);
                }                
            } else if (!mIsCanceled) {
                CSBException ce = createCSBException(conn, statusCode);
                throw ce;
            }

        } catch (UnknownHostException e) {
            throw new CSBException(e, -2, mContext.getString(R.string.err_certificate_unknownHost));
        } catch (Exception e) {
            throw new CSBException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } finally {
            available.release();
            if (conn != null) {
            	conn.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
       
        return response.toString();
    }

    /**
     * Uploads a file with PUT, passing no token and no language to createUrlConnection; it returns
     * true only on 200 and false on an unsupported extension or a canceled non-200 reply.
     */
    public boolean putSendData(String urlString, File file) throws CSBException, CloudCertificateException {

        FileInputStream fis = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
        	available.acquire();         
            String contentType = getContentTypeFromName(file.getName());
            // An unsupported extension returns false before any connection opens; the finally
            // block still releases the permit.
            if (contentType == null) {
                return false;
            }
            conn = createUrlConnection(urlString, "PUT", null, null, contentType);
            conn.setDoOutput(true);
            conn.connect();
            os = conn.getOutputStream();
            fis = new FileInputStream(file);

            // Send file
            int length;
            byte[] buffer = new byte[1024*1024]; // 1 MByte

            // Reads the file in 1 MiB chunks and stops between chunks when mIsCanceled is set,
            // leaving the upload incomplete.
            while (-1 != (length = fis.read(buffer)) && !mIsCanceled) {
                os.write(buffer, 0, length);
                os.flush();
            }

            int statusCode = conn.getResponseCode();

            if(statusCode == HttpURLConnection.HTTP_OK) {
                return true;
            } else if (!mIsCanceled) {
                CSBException ce = createCSBException(conn, statusCode);
                throw ce;
            }

        } catch (UnknownHostException e) {
            throw new CSBException(e, -2, mContext.getString(R.string.err_certificate_unknownHost));
        } catch (Exception e) {
            throw new CSBException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } finally {
        	available.release();
            // Streams are closed before disconnect here, unlike in the other request methods.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
            	conn.disconnect();
            }

        }
        return false;
    }

    /**
     * Each call returns a new builder with the https scheme and the current TARGET_HOST; callers
     * add the path and query.
     */
    protected static Uri.Builder createUriBuilder() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(TARGET_HOST);
        return builder;
    }

    /**
     * @return JSONArray
     * @throws CSBException
     */
    protected JSONArray parseContent(String content, String key) throws CSBException {
        // Returns null for null content, or when the JSON has neither key nor "retry". With key
        // "documents", {"documents":[...]} yields that array, while
        // {"retry":true,"faultstring":"busy"} throws code 0 with message "busy".
        JSONArray contents = null;
        if (content != null) {
            try {
                JSONObject jobj = new JSONObject(content);
                if (jobj.has(key)) {
                    contents = jobj.getJSONArray(key);
                } else if (jobj.has("retry")) {
                    CSBException ce = new CSBException(null, 0, mContext.getString(R.string.err_unexpected_error));
                    if (jobj.has("faultstring")) {
                        ce.setMessage(jobj.getString("faultstring"));
                    }
                    throw ce;
                } else {
                    Log.d(TAG, "no contents about key:" + key);
                }
            } catch (JSONException e) {
                // Malformed JSON, or a key whose value is not an array, raises code -1.
                throw new CSBException(e, -1, mContext.getString(R.string.err_unexpected_error));
            }
        }
        return contents;
    }

    /**
     * Adds the deviceId, the default locale's country code as location and its language code as
     * languages; for example, a Japanese locale gives location=JP and languages=ja.
     */
    protected void setDeviceIdAndLocation(Uri.Builder uri, boolean includeOid) {
        uri.appendQueryParameter("deviceId", getDeviceID(includeOid));
        uri.appendQueryParameter("location", Locale.getDefault().getCountry());
        uri.appendQueryParameter("languages", Locale.getDefault().getLanguage());
    }

    /**
     * Builds "PUAND" plus the app version, then ":" and the model, ":Android:" and the OS release,
     * with "(oid:...)" added when includeOid is set. For example, version 2.1, model M1 and
     * release 13 give "PUAND2.1:M1:Android:13".
     */
    private String getDeviceID(boolean includeOid) {
        String packageVersion = "";
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            packageVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed package lookup the version stays empty, giving for example
            // "PUAND:M1:Android:13".
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        StringBuffer buf = new StringBuffer();
        buf.append("PUAND" + packageVersion);
        buf.append(":" + Build.MODEL);
        buf.append(":Android");
        buf.append(":" + Build.VERSION.RELEASE);
        if (includeOid) {
        	String oid = SelectPrinterInfo.getSysOid(mContext);
            buf.append("(oid:" + oid + ")");
        }
        return buf.toString();
    }

    /**
     * Uses LEIA_HOST, so the host is the one fixed at class initialization, not the current
     * TARGET_HOST.
     */
    protected static String getDocListRequestUrl() {
        return LEIA_HOST + PATH_CONTAINER;
    }

    protected String getContentTypeFromName(String name) {

        // split drops trailing empty strings, so "report.final.PDF" gives "PDF", "a." gives "a",
        // and a name with no dot is used whole; unknown results map to null.
        String[] strArray2 = name.split("\\.");
        String extention = strArray2[strArray2.length - 1];


        return getContentType(extention);
    }

    /**
     * Matching ignores case, so "JPG" and "jpg" both give image/jpeg; anything not listed returns
     * null, which putSendData treats as unsupported.
     */
    protected String getContentType(String extention) {
        if (extention.equalsIgnoreCase("doc")) {
            return "application/msword";
        } else if (extention.equalsIgnoreCase("docx")) {
            return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (extention.equalsIgnoreCase("xls")) {
            return "application/vnd.ms-excel";
        } else if (extention.equalsIgnoreCase("xlsx")) {
            return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (extention.equalsIgnoreCase("ppt")) {
            return "application/vnd.ms-powerpoint";
        } else if (extention.equalsIgnoreCase("pptx")) {
            return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (extention.equalsIgnoreCase("pdf")) {
            return "application/pdf";
        } else if (extention.equalsIgnoreCase("jpeg") || extention.equalsIgnoreCase("jpg")) {
            return "image/jpeg";
        } else if (extention.equalsIgnoreCase("xdw")) {
            return "application/vnd.beltelio.docuworks";
        } else if (extention.equalsIgnoreCase("xbd")) {
            return "application/vnd.beltelio.docuworks.binder";
        } else if (extention.equalsIgnoreCase("json")) {
            return "application/json";
        } else {
        	//Unsupported extension
            return null;
        }
    }

    /**
     * Reads the error body as JSON and always uses code 0. The generic message is replaced by
     * faultstring only when both "retry" and "faultstring" exist. If reading or parsing fails, the
     * message is just the status code, for example "503".
     */
    private CSBException createCSBException(HttpURLConnection conn, int statusCode) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer("");
        CSBException ce = null;
        try {
            reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
            	response.append(inputLine);
            }

            ce = new CSBException(null, 0,
            		mContext.getString(R.string.err_unexpected_error));
            JSONObject jsonObj = new JSONObject(response.toString());
            if (jsonObj.has("retry") && jsonObj.has("faultstring")) {
                ce.setMessage(jsonObj.getString("faultstring"));
            }

        } catch (IOException | JSONException e) {
        	ce = new CSBException(null, 0,
            		String.valueOf(statusCode));
        }

        return ce;
    }

    /**
     * refreshToken runs only when the stored token is reported invalid, and the token is read
     * after any refresh so the new one is returned.
     */
    private String refreshAndGetToken() throws CloudCertificateException{
        // Refresh token if required
    	if (!certManager.isAccessTokenValid(mContext)) {    		
            certManager.refreshToken();
        }
    	
        return certManager.getAccessToken(mContext);   
    }
    
    /**
     * A connect timeout of 2,000,000 ms is 2,000 seconds, about 33 minutes, and it replaces any
     * connect timeout set earlier on this connection.
     */
    private void setRequestPropertyForPost(HttpURLConnection conn) {
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("User-Agent", "Android");
        conn.setRequestProperty("Accept","*/*");
        conn.setConnectTimeout(2000000);
    }
}
