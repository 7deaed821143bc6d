/*
 * Sends one HTTP POST at a time through Apache HttpClient and keeps that call's outcome in fields:
 * whether a response arrived, its HTTP status, and either a parsed JSON body or an unread octet
 * stream. sendPost wraps sendPostDo, which calls clear() first, so each call replaces everything
 * the previous one left. While a request runs, mHttppost holds it so abort() can cancel it.
 * Afterwards callers read the outcome through getStatus, getInt, getString, getJSONObject or
 * getOctetStream; getStatus folds the fields into one code.
 */
package com.obvovan.mfc.brprint.cloudprint;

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
import org.apache.http.client.HttpClient;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerControl {

    public static final String TAG = "ServerControl";

    public static final int PORT_HTTP = 80;
    public static final int PORT_HTTPS = 443;
    public static final String MIME_JSON = "application/json";
    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_STREAM = "application/octet-stream";

    /**
     * Negative codes report local failures; getStatus also produces -8 for status values it treats
     * as out of range.
     */
    public static final int RC_OK = 0;
    public static final int RC_UNKNOWN = -1;
    public static final int RC_JSONFORMATERR = -6;
    public static final int RC_POSTERR = -7;

    /**
     * Socket read timeout in milliseconds (30 s); the connection timeout below is 8 s.
     */
    private static final int TIMOUT_SOCKET = 30000;
    private static final int TIMEOUT_CONNECTION = 8000;

    // Locale tag sent as Accept-Language.
    private final String SELF_LOCALE = Locale.getDefault().toString().replace('_', '-');

    /**
     * Becomes RC_OK once any response arrives, RC_POSTERR when execute throws, and
     * RC_JSONFORMATERR when a JSON body fails to parse.
     */
    private int mFuncStatus = RC_UNKNOWN;
    private int mHttpStatus = -1;
    private String mCmd = "";
    private JSONObject mJSONStatus;
    /**
     * Not read or closed here; whoever takes it through getOctetStream has to consume it.
     */
    private InputStream mContentOctetStream;
    /**
     * Non-null only while sendPost is running.
     */
    private HttpPost mHttppost = null;

    /**
     * Returns the body stream only when the Content-Type value contains mimeType as a substring,
     * so "application/json; charset=utf-8" matches MIME_JSON; a missing header, a mismatch or a
     * failure to open the body gives null.
     */
    private InputStream getContentByType(final HttpResponse res, final String mimeType){
        final Header contentHeader = res.getEntity().getContentType();
        if (contentHeader == null) {
            return null;
        }

        final String headerValue = contentHeader.getValue();
        if (headerValue == null) {
            return null;
        }

        if (!headerValue.contains(mimeType)) {
            return null;
        }

        final HttpEntity httpEntity = res.getEntity();
        if (httpEntity == null) {
            return null;
        }

        InputStream is;
        try {
            is = httpEntity.getContent();
        } catch (IllegalStateException e) {
            Logger.w(TAG, e);
            return null;
        } catch (IOException e) {
            Logger.w(TAG, e);
            return null;
        }

        if (is == null) {
            return null;
        }
        return is;
    }

    private String mUAString = null;

    /**
     * Built on first use and cached; on an Android 9 device the string ends "(9)
     * Application/iPSLibrary (1.0)".
     */
    private String getUA() {
        if (mUAString != null) {
            return mUAString;
        }

        mUAString = String.format("Protocol/1.0 Vendor/BIL Device/android (%s) Application/iPSLibrary (%s)",
                Build.VERSION.RELEASE, "1.0");
        return mUAString;
    }

    /**
     * Joins all lines without separators and parses them as one JSON object; a read or parse error
     * gives null, and closing the reader in finally also closes the stream.
     */
    private JSONObject createJSONObject(InputStream is) {
        if (is == null) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String jsonStr = "";
        JSONObject json = null;

        try {
            while ((line = reader.readLine()) != null) {
                jsonStr += line;
            }

            json = new JSONObject(jsonStr);
        } catch (IOException e) {
            Logger.w(TAG, e);
        } catch (JSONException e) {
            Logger.w(TAG, e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }

        return json;
    }

    /**
     * Each call builds a new client, so connections are not reused between posts.
     */
    private void sendPostDo(HttpPost httppost, String cmdString) {
        Logger.d(TAG, "sendPostDo(" + cmdString + ")");
        // Runs before anything else so that results from an earlier post can never leak into this
        // one.
        clear();

        httppost.addHeader("User-Agent", getUA());
        httppost.addHeader("Accept-Language", SELF_LOCALE);

        mCmd = cmdString;

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), PORT_HTTP));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), PORT_HTTPS));

        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMOUT_SOCKET);

        HttpClient httpClient = new DefaultHttpClient(
                new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);

        HttpResponse response;
        try {
            response = httpClient.execute(httppost);
        } catch (ClientProtocolException e) {
            Logger.w(TAG, "sendPostDo break@1.", e);
            mFuncStatus = RC_POSTERR;
            return;
        } catch (IOException e) {
            Logger.w(TAG, "sendPostDo break@2.", e);
            mFuncStatus = RC_POSTERR;
            return;
        }

        // RC_OK here means only that a response arrived; a non-200 code is reported through
        // mHttpStatus instead.
        mFuncStatus = RC_OK;
        mHttpStatus = response.getStatusLine().getStatusCode();
        if (mHttpStatus != HttpStatus.SC_OK) {
            Logger.w(TAG, "cmd@NG(" + mCmd + ") statusCode=" + mHttpStatus);
            return;
        }

        // JSON is checked first; a JSON response never fills mContentOctetStream.
        InputStream is = getContentByType(response, MIME_JSON);
        if (is != null) {
            mJSONStatus = createJSONObject(is);
            if (mJSONStatus == null) {
                Logger.w(TAG, "JSON@NG(" + mCmd + "):" + is.toString());
                mFuncStatus = RC_JSONFORMATERR;
            } else {
                Logger.v(TAG, "JSON@OK(" + mCmd + "): " + mJSONStatus.toString());
            }
            return;
        }

        is = getContentByType(response, MIME_STREAM);
        mContentOctetStream = is;
        Logger.v(TAG, "cmd@OK(" + mCmd + ")" + "  statusCode=" + mHttpStatus + " mContentOctetStream=" + ((mContentOctetStream != null) ? true : false));
    }

    public void abort() {
        if (mHttppost != null) {
            mHttppost.abort();
        }
    }

    /**
     * Restores the initial values, so getStatus returns RC_UNKNOWN until the next post completes.
     */
    public void clear() {
        mFuncStatus = RC_UNKNOWN;
        mHttpStatus = -1;
        mJSONStatus = null;
        mContentOctetStream = null;
        mCmd = "";
    }

    /**
     * Returns -1 when the key is missing or not numeric, or when no JSON body exists; the
     * NullPointerException catch covers mJSONStatus being null.
     */
    public int getInt(String key) {
        int ret = -1;
        try {
            ret = mJSONStatus.getInt(key);
        } catch (JSONException e) {
            ret = -1;
        } catch (NullPointerException e) {
            ret = -1;
        }

        return ret;
    }

    public JSONObject getJSONObject() {
        return mJSONStatus;
    }

    public InputStream getOctetStream() {
        return mContentOctetStream;
    }

    /**
     * Precedence is local failure, then HTTP code, then JSON errorCode, then RC_OK; e.g. HTTP 503
     * gives 503, a JSON errorCode of 9 gives 9, and an errorCode of 150 gives -8.
     */
    public int getStatus() {
        if (mFuncStatus != ServerControl.RC_OK) {
            return mFuncStatus;
        }
        if (mHttpStatus != HttpStatus.SC_OK) {
            if (mHttpStatus < 100) {
                return -8;
            }
            return mHttpStatus;
        }
        if (mJSONStatus != null) {
            // A JSON body without errorCode makes getInt return -1, which is then mapped to -8.
            int errorCode = getInt("errorCode");
            if (errorCode < 0) {
                return -8;
            }
            if (errorCode > 99) {
                return -8;
            }
            return errorCode;
        }
        return ServerControl.RC_OK;
    }

    /**
     * Returns "" for a missing key or when there is no JSON body.
     */
    public String getString(String key) {
        String ret = "";
        try {
            ret = mJSONStatus.getString(key);
        } catch (JSONException e) {
            return "";
        } catch (NullPointerException e) {
            return "";
        }

        return ret;
    }

    /**
     * Publishes the request before sending so abort() can reach it; the finally block clears it
     * even when sendPostDo throws a runtime exception.
     */
    public int sendPost(HttpPost httppost, String cmdString) {
        try {
            mHttppost = httppost;
            sendPostDo(httppost, cmdString);
            mHttppost = null;
        } finally {
            mHttppost = null;
        }
        return getStatus();
    }

}
