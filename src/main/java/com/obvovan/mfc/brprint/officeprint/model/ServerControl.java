package com.obvovan.mfc.brprint.officeprint.model;

import android.os.Build;

import com.obvovan.mfc.brprint.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends HTTP POST requests and holds the parsed response.
 */
public class ServerControl {

    /**	log tag. (access level : public) */
    public static final String TAG = "ServerControl";

    /**	Status: No error. (access level : public) */
    public static final int RC_OK = 0;
    /**	Status: Error undefined. (access level : public) */
    public static final int RC_UNKNOWN = -1;
    /**	Status: JSON format data error. (access level : public) */
    public static final int RC_JSONFORMATERR = -6;
    /**	Status: Post error. (access level : public) */
    public static final int RC_POSTERR = -7;

    /**	MIME:json. (access level : public) */
    public static final String MIME_JSON = "application/json";
    /**	MIME:stream. (access level : public) */
    public static final String MIME_STREAM = "application/octet-stream";
    /** MIME:pdf */
    public static final String MIME_PDF = "application/pdf";

    /**	Port Number : HTTP. (access level : public) */
    public static final int PORT_HTTP = 80;
    /**	Port Number : HTTPS. (access level : public) */
    public static final int PORT_HTTPS = 443;

    /**	Timeout of connection(ms). (access level : private) */
    private static final int TIMEOUT_CONNECTION = 8000;
    /**	Socket timeout. (access level : private) */
    private static final int TIMOUT_SOCKET = 30000;

    /**	Self Locale String. (access level : private) */
    private final String SELF_LOCALE = Locale.getDefault().toString().replace('_', '-');

    /**	API execution value. (access level : private) */
    private int mFuncStatus = RC_UNKNOWN;
    /**	Http Response. (access level : private) */
    private int mHttpStatus = RC_UNKNOWN;
    /**	Command to execute. (access level : private) */
    private String mCmd = "";
    /**	JSON object. (access level : private) */
    private JSONObject mJSONStatus;
    /**	HttpEntity Contents(octet-stream). (access level : private) */
    private InputStream mContentOctetStream;

    /**	HttpPost. (access level : private) */
    private HttpPost mHttppost = null;

    /**	HttpClient. (access level : private) */
    private DefaultHttpClient mDefaultHttpClient = null;

    /** User Agent */
    private String mUAString = null;

    /**
     * Is a constructor.
     */
    public ServerControl() {
    }

    /**
     * Create a JSON object from the stream.
     * @param is InputStream
     * @return JSON object, or null on failure
     */
    private JSONObject createJSONObject(InputStream is) {
        if (is == null) {
            return null;
        }
        JSONObject json = null;

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        String jsonstr = new String();
        try {
            // readLine drops line breaks, so a multi-line body is joined into one string before
            // parsing. That is harmless for JSON, where newlines are only whitespace.
            while((line = br.readLine()) != null) {
                jsonstr += line;
            }
            // An empty body throws JSONException here and ends as a null result.
            json = new JSONObject(jsonstr);
        } catch (IOException e) {
            Logger.w(TAG, e);
        } catch (JSONException e) {
            Logger.w(TAG, e);
        } finally {
            try {
                // Closing the reader also closes the entity stream it wraps.
                br.close();
            } catch (IOException e) {
            }
        }
        return json;
    }

    /**
     * Get the specified Type contents.
     * @param response Http response
     * @param mimetype MIME type (matched if the Content-Type header contains it) (ex. application/json ===> "application/json")
     * @return If it doesn't respond with the specified type, null. Otherwise the contents.
     */
    private InputStream getContentByType(HttpResponse response, String mimetype) {
        final Header header = response.getEntity().getContentType();
        if (header == null) {
            return null;
        }
        final String h = header.getValue();

        if (h == null) {
            return null;
        }
        // Uses a substring match, so a header such as "application/json; charset=UTF-8" still
        // counts as JSON.
        if (h.contains(mimetype) == false) {
            return null;
        }

        final HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        InputStream contents = null;
        try {
            contents = entity.getContent();
        } catch (IllegalStateException e) {
            Logger.w(TAG, e);
            return null;
        } catch (IOException e) {
            Logger.w(TAG, e);
            return null;
        }
        if (contents == null) {
            return null;
        }
        return contents;
    }

    /**
     * Consume the response contents so the connection goes back to the pool.
     * @param response Http response
     */
    private void consumeEntity(HttpResponse response) {
        final HttpEntity entity = response.getEntity();
        if (entity == null) {
            return;
        }
        try {
            entity.consumeContent();
        } catch (IOException e) {
            Logger.w(TAG, e);
        }
    }

    /**
     * Get the http client.
     * @return DefaultHttpClient
     */
    private synchronized DefaultHttpClient getHttpClient() {
        // One client, and its thread-safe connection pool, is built lazily and shared by every
        // request on this instance. This method is synchronized so that two threads cannot each
        // build one.
        if (mDefaultHttpClient != null) {
            return mDefaultHttpClient;
        }

        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), PORT_HTTP));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), PORT_HTTPS));
        final HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        // The socket timeout is the longest wait for data on an open connection; the connection
        // timeout above only covers setting it up.
        HttpConnectionParams.setSoTimeout(httpParams, TIMOUT_SOCKET);

        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, registry);
        mDefaultHttpClient = new DefaultHttpClient(manager, httpParams);
        return mDefaultHttpClient;
    }

    /**
     * Get the Use Agent.
     * @return User Agent
     */
    private String getUA() {
        if (mUAString != null) {
            return mUAString;
        }
        // Built once and cached, since every part of the string is fixed for the life of the
        // process.
        mUAString = String.format("Protocol/%s Vendor/%s Device/%s (%s) Application/%s (%s)", "1.0", "BIL",
                "android", android.os.Build.VERSION.RELEASE, "iPSLibrary", "1.0");
        return mUAString;
    }

    /**
     * Send post data. Response receives only 200 OK or null.
     * @param httppost HttpPost
     * @param cmd command string
     */
    private void sendPostDo(HttpPost httppost, String cmd) {
        Logger.d(TAG, "sendPostDo(" + cmd + ")");

        HttpResponse response = null;
        DefaultHttpClient httpClient = null;

        // Resets the previous result first, so a failed send never leaves an earlier response's
        // JSON or stream behind.
        this.clear();
        httppost.addHeader("User-Agent", getUA());
        httppost.addHeader("Accept-Language", SELF_LOCALE);
        mCmd = cmd;

        httpClient = getHttpClient();
        try {
            response = httpClient.execute(httppost);
        } catch (final ClientProtocolException e) {
            Logger.w(TAG, "sendPostDo break@1.", e);
            mFuncStatus = RC_POSTERR;
            return;
        } catch (final IOException e) {
            Logger.w(TAG, "sendPostDo break@2.", e);
            mFuncStatus = RC_POSTERR;
            return;
        }
        mFuncStatus = RC_OK;

        mHttpStatus = response.getStatusLine().getStatusCode();
        // A non-200 response is not parsed, so getJSONObject() and getOctetStream() stay null for
        // it.
        if (mHttpStatus != HttpStatus.SC_OK) {
            // If return value is not 200, have the JSON format contents unparsed.
            Logger.w(TAG, "cmd@NG(" + mCmd + ") statusCode=" + mHttpStatus);
            consumeEntity(response);
            return;
        }

        // Create JSON.
        InputStream isaJSON = getContentByType(response, ServerControl.MIME_JSON);
        // Only JSON or octet-stream content is kept. Any other Content-Type leaves both results
        // null and still counts as RC_OK.
        if (isaJSON != null) {
            mJSONStatus = createJSONObject(isaJSON);
            if (mJSONStatus == null) {
                Logger.w(TAG, "JSON@NG(" + cmd + "):" + isaJSON.toString());
                // A JSON body that cannot be parsed marks the call as failed, even though the HTTP
                // exchange succeeded.
                mFuncStatus = RC_JSONFORMATERR;
                return;
            }
            else {
                Logger.v(TAG, "JSON@OK(" + cmd + "): " + mJSONStatus.toString());
            }
            return;
        }
        // Not JSON: keep the octet-stream contents, if any.
        mContentOctetStream = getContentByType(response, ServerControl.MIME_STREAM);
        if (mContentOctetStream == null) {
            consumeEntity(response);
        }
        Logger.v(TAG, "cmd@OK(" + mCmd + ")  statusCode=" + mHttpStatus + " mContentOctetStream=" + (mContentOctetStream != null));
    }


    public void abort() {
        if (mHttppost != null) {
            mHttppost.abort();
        }
    }

    /**
     * Clear internal data.
     */
    public void clear() {
        mFuncStatus = RC_UNKNOWN;
        mHttpStatus = RC_UNKNOWN;
        mJSONStatus = null;
        mContentOctetStream = null;
        mCmd = "";
    }

    /**
     * Get the float object.
     * @param param Param name
     * @return JSON Param of float
     *          Specified value is null, does not exist, or cannot be parsed as float, -1.
     */
    public float getFloat(String param) {
        float rc = -1;
        try {
            // The value is read as a string and then parsed, so a JSON number and a numeric string
            // both work. With no JSON loaded this throws NullPointerException, which is caught and
            // yields -1.
            Object v = mJSONStatus.getString(param);
            rc = Float.valueOf((String) v).floatValue();
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        } catch (NumberFormatException e) {
        }
        return rc;
    }

    /**
     * Get the int object.
     * @param param Param name
     * @return JSONのparamの値. Specified value is null, does not exist, or cannot be read as int, RC_UNKNOWN(=-1).
     */
    public int getInt(String param) {
        int rc = RC_UNKNOWN;
        try {
            // A missing key, a value that is not a number, or no JSON at all all give RC_UNKNOWN.
            // This means a real value of -1 cannot be told apart from an error.
            rc = mJSONStatus.getInt(param);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return rc;
    }

    /**
     * Get the JSONObject.
     * @return json data
     */
    public JSONObject getJSONObject() {
        return mJSONStatus;
    }

    /**
     * Get the InputStream.
     * @return stream data
     */
    public InputStream getOctetStream() {
        return mContentOctetStream;
    }

    /**
     * Get the return value for the API function execution last time api/ws.
     * @return 	Return value.
     */
    public int getStatus() {
        // Transport and parse failures come first. The HTTP status and the JSON body are only
        // looked at once the POST itself went through.
        if (mFuncStatus != RC_OK) {
            return mFuncStatus;
        }
        if (mHttpStatus != HttpStatus.SC_OK) {
            switch (mHttpStatus) {
                default:
                    // Any non-200 status folds into one negative code below RC_UNKNOWN, e.g. 404
                    // gives -1 - 999 - 404 = -1404 and 500 gives -1500. Statuses from 1000 up wrap
                    // by the modulo, so the result always stays between -1000 and -1999 and never
                    // collides with RC_POSTERR or RC_JSONFORMATERR.
                    return RC_UNKNOWN - 999 - (mHttpStatus % 1000);
            }
        }

        if (mJSONStatus != null) {
            int code = getInt("errorCode");
            int fd = getInt("errorDetail");
            // A missing or negative errorDetail counts as 0, so it cannot lower the packed code.
            if (fd < 0) {
                fd = 0;
            }
            if (code < 0) {
                // An errorCode outside 0..99 returns -8. A missing errorCode lands here too,
                // because getInt gives RC_UNKNOWN for it.
                return -8;
            }
            if (code > 99) {
                return -8;
            }
            // Packs both JSON fields into one code, e.g. errorCode 3 with errorDetail 42 gives
            // 3042. The 0..99 range check above keeps the result under 100000, and the modulo
            // keeps only the last three digits of the detail, so 1042 is read as 42.
            return (code * 1000) + (fd % 1000);
        }

        return RC_OK;
    }

    /**
     * Get String object.
     * @param param Param name
     * @return JSON Param of String
     *          "" if there is no JSON data or the value cannot be read.
     */
    public String getString(String param) {
        String rc = "";
        try {
            // Gives "" when there is no JSON or the key is missing.
            rc = mJSONStatus.getString(param);
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return rc;
    }

    /**
     * Send post data. Response receives only 200 OK or null.
     * @param httppost HttpPost
     * @param cmd command string
     * @return API execution value
     */
    public int sendPost(HttpPost httppost, String cmd) {
        try {
            mHttppost = httppost;
            // mHttppost is kept only while the request runs, so abort() from another thread can
            // stop it. The finally block clears it even if sendPostDo throws.
            sendPostDo(httppost, cmd);
            mHttppost = null;
        } finally {
            mHttppost = null;
        }
        // The return value is worked out from the fields just set, so it matches what getStatus()
        // gives until the next send or clear().
        return getStatus();
    }


}
