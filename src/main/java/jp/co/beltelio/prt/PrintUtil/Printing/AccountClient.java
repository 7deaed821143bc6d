package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import jp.co.beltelio.prt.PrintUtil.AuthException;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * Posts form requests to the sign-in server's OAuth2 endpoints and turns its error replies into
 * AuthException codes: -5 for a rejected grant ("invalid_grant" / "grant is invalid"), -7 for
 * "server_error" / "server_error" (the client certificate is no longer accepted), -6 for an unknown host, 0 for any other error reply and 1 when the reply
 * cannot be read.
 */
public class AccountClient extends HttpRequestHelper {

    /**
     * Default authority; baseUriBuilder uses it whenever the system property is not set.
     */
    protected static String accountHost = "auth.example";

    protected Context context;

    public AccountClient(Context context) {
        super();
        this.context = context;
    }

    protected static Uri.Builder baseUriBuilder() {
        Uri.Builder builder = new Uri.Builder();
        // Always HTTPS, whichever host is chosen.
        builder.scheme("https");
        // The system property "printutil.signin.host" (host[:port]) points requests elsewhere;
        // runs and tests set it to the stand-in on 127.0.0.1.
        builder.encodedAuthority(System.getProperty("printutil.signin.host", accountHost));
        return builder;
    }

    /**
     * Posts the URL-encoded form body and returns the reply body of a 200 response. Any other
     * status is read as an OAuth2 error body and thrown through toServiceError.
     */
    protected String sendRequest(String url, byte[] body) throws AuthException {
        HttpURLConnection conn = null;
        try {
            // Form-encoded POST; the request carries the tag from getLocaleTag.
            conn = openConnection2(url, "POST", null, getLocaleTag(), "application/x-www-form-urlencoded");
            // Must come before writeBody so that the connection accepts a request body.
            conn.setDoOutput(true);
            writeBody(conn, body);

            // getResponseCode sends the request and waits; any status other than 200 is read as an
            // error body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // An empty or non-JSON error body makes the JSONObject constructor throw, and the
                // call ends with code 1.
                throw toServiceError(new JSONObject(readAll(conn.getErrorStream())));
            }
            // Lines are joined without separators, which a JSON reply does not need.
            return readAll(conn.getInputStream());
        } catch (UnknownHostException e) {
            // This catch must stay ahead of the IOException one, since UnknownHostException is a
            // subclass of it.
            throw new AuthException(e, -6, context.getString(R.string.err_certificate_unknownHost));
        } catch (IOException | JSONException e) {
            throw new AuthException(e, 1, context.getString(R.string.err_unexpected_error));
        } finally {
            // conn is still null when openConnection2 threw, so there is nothing to disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Maps an OAuth2 error body ("error", "error_description") to an exception. A body without
     * both fields gives code 0.
     */
    protected AuthException toServiceError(JSONObject json) {
        try {
            // Both fields are required; a body with only one of them still gives code 0.
            if (!json.has("error") || !json.has("error_description")) {
                return new AuthException(null, 0, context.getString(R.string.err_unexpected_error));
            }
            String errorCode = json.getString("error");
            String errorDesc = json.getString("error_description");

            // The code and the exact description must both match; either one alone falls through
            // to code 0.
            if (errorCode.equals("invalid_grant") && errorDesc.equals("grant is invalid")) {
                return new AuthException(-5, errorCode, errorDesc, context.getString(R.string.err_unexpected_error));
            } else if (errorCode.equals("server_error") && errorDesc.equals("server_error")) {
                return new AuthException(-7, errorCode, errorDesc, context.getString(R.string.err_certificate_invalid_pk));
            } else {
                return new AuthException(0, errorCode, errorDesc, context.getString(R.string.err_unexpected_error));
            }
        } catch (JSONException e) {
            // A field that cannot be read gives code 1, the same as an unreadable reply.
            return new AuthException(e, 1, context.getString(R.string.err_unexpected_error));
        }
    }

    private static String readAll(InputStream stream) throws IOException {
        StringBuilder text = new StringBuilder();
        // A null stream, such as one with no error body, reads as "" and is then rejected by the
        // JSON parse.
        if (stream == null) {
            return "";
        }
        // Decoded as UTF-8, with line breaks dropped; the reader closes the stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        }
        return text.toString();
    }
}
