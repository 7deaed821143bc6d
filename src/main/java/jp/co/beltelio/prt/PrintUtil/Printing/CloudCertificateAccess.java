/*
 * Talks to an OAuth2-style account server over HTTPS. The constants hold the host, the authorize
 * and token paths, and the form and JSON keys. createUriBuilder starts a URL on that host, and
 * postFetchString posts form-encoded bytes and returns the response body. A non-200 reply has its
 * body parsed as JSON, and createCertificateException turns it into a CloudCertificateException
 * whose number and localized message depend on the error and error_description values.
 * Unknown-host, I/O, TLS setup and JSON failures are also converted into
 * CloudCertificateException, so callers handle one exception type.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import jp.co.beltelio.prt.PrintUtil.CloudCertificateException;
import jp.co.beltelio.prt.PrintUtil.PCL.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCertificateAccess extends BaseAccess {

    //: ~ endpoint to get certification info
    public static final String CERTIFICATE_HOST = "https://account.printservice.example";
    public static final String TARGET_HOST = "account.printservice.example";


    //: escape the certificate verification because of self-certificate?
    protected static final boolean ESCAPE_SELF_CERTIFICATE = false;

    //////////////////////////////////////////////////////////////////////////////////////////
    //: Constants for connection of certification.  ////
    public static final String SCHEME = "https";
    /**
     * Prefix shared by the authorize and token paths, so the token path becomes
     * /amserver/oauth2/access_token.
     */
    public static final String BASE_PATH = "/amserver";

    //: ~ endpoint to authorize
    public static final String PATH_AUTHORIZE              = BASE_PATH + "/oauth2/authorize";
    //: ~ get tokens
    public static final String PATH_ACESS_TOKEN            = BASE_PATH + "/oauth2/access_token";

    //: ~ parameters about the responce
    public static final String PARAM_RESPONCE_TYPE_KEY     = "response_type";
    public static final String PARAM_RESPONCE_TYPE_VALUE   = "code";
    public static final String PARAM_ERROR_CODE_KEY        = "error";
    //: ~ ~ alias
    public static final String JSON_KEY_ERROR_CODE = PARAM_ERROR_CODE_KEY;
    /**
     * Alternative key names for the error code and description; createCertificateException reads
     * only the primary keys error and error_description.
     */
    public static final String JSON_KEY_ERROR_CODE_ALT  = "code";

    public static final String PARAM_ERROR_DESC_KEY        = "error_description";
    public static final String JSON_KEY_ERROR_DESC = PARAM_ERROR_DESC_KEY;
    public static final String JSON_KEY_ERROR_DESC_ALT = "reason";
    public static final String PARAM_SCOPE_KEY             = "scope";
    public static final String PARAM_SCOPE_VALUE           = "CSHUB.ANY";
    //: ~ ~ alias
    public static final String JSON_KEY_SCOPE              = PARAM_SCOPE_KEY;

    //: ~ parameters about the URL to authorize
    public static final String PARAM_CID_KEY               = "client_id";
    public static final String PARAM_CID_VALUE             = "YOUR_CLIENT_ID";
    public static final String PARAM_REDIRECT_URL_KEY      = "redirect_uri";
    public static final String PARAM_REDIRECT_URL_SHCEME   = "jp.co.beltelio.prt.printutil.oauth2";
    public static final String PARAM_REDIRECT_URL_HOST     = "callback";
    /**
     * Equals PARAM_REDIRECT_URL_SHCEME and PARAM_REDIRECT_URL_HOST joined with ://, so a redirect
     * built from those parts matches this value.
     */
    public static final String PARAM_REDIRECT_URL_VALUE    = "jp.co.beltelio.prt.printutil.oauth2://callback";

    //: ~ parameters about the refreshing the access token
    public static final String PARAM_GRANT_TYPE_KEY        = "grant_type";
    public static final String PARAM_GRANT_TYPE_VALUE_REFRESH  = "refresh_token";
    public static final String PARAM_GRANT_TYPE_VALUE_AUTHCODE = "authorization_code";
    public static final String PARAM_REFRESH_TOKEN_KEY     = "refresh_token";
    //: ~ ~ alias
    public static final String JSON_KEY_REFRESH_TOKEN      = PARAM_REFRESH_TOKEN_KEY;
    //: ~ parameters about the code get used to get an access token
    public static final String PARAM_CODE_KEY              = "code";

    //: ~ ~ client assertion
    public static final String PARAM_CLIENT_ASSERTION_TYPE_KEY   = "client_assertion_type";
    /**
     * OAuth JWT-bearer assertion type, sent together with client_assertion when the client proves
     * its identity with a signed JWT.
     */
    public static final String PARAM_CLIENT_ASSERTION_TYPE_VALUE = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
    public static final String PARAM_CLIENT_ASSERTION_KEY        = "client_assertion";
    public static final String JSON_KEY_ACCESS_TOKEN      = "access_token";
    public static final String JSON_KEY_EXPIRE            = "expires_in";
    //////////////////////////////////////////////////////////////////////////////////////////

    public static final String TAG = "CloudCertificateActivity";



    /**
     * Used to resolve the localized message of every CloudCertificateException built here.
     */
    protected Context mContext;


    public CloudCertificateAccess(Context context) {
        mContext = context;
    }


    ///// helper method to create "Uri.Builder" to authorize /////
    protected static Uri.Builder createUriBuilder() {

        // Sets only the https scheme and the TARGET_HOST authority; callers append a path such as
        // PATH_AUTHORIZE and query parameters before building.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(SCHEME);
        builder.authority(TARGET_HOST);

        return builder;
    }


    /**
     * @brief post the query and fetch the response as a string
     *
     * @param [in]  url         uri
     * @param [in]  inputData   data to be posted as query
     *
     * @return      String data getting from the remote server
     *
     */
    public String postFetchString(String url, byte[] inputData) throws CloudCertificateException {

        HttpURLConnection urlConnection=null ;
        BufferedReader buffReader = null;
        // Collects the body lines; readLine strips line terminators, so the returned string is the
        // lines joined with nothing between them.
        StringBuffer buff = new StringBuffer("");
        try {

            String cl = getAcceptLanguage();

            // Builds a POST connection with the form-urlencoded content type; the null argument
            // and the language value cl are handled by createUrlConnection in the base class.
            urlConnection = createUrlConnection(url, "POST", null, cl, "application/x-www-form-urlencoded");

            // A null body is allowed, and the request is then sent without posted data.
            if (inputData != null) {
                sendData(urlConnection, inputData);
            }

            urlConnection.connect();

            //: server error
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                // Reached for any status other than 200, including other 2xx codes; the error body
                // must be JSON, otherwise the JSONException branch reports code 1.
                buffReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                String line;
                while ((line = buffReader.readLine()) != null) {
                    buff.append(line);
                }
                JSONObject json = new JSONObject(buff.toString());

                // Ends the call with the server-reported error, and no body is returned.
                throw createCertificateException(json);
            }
            //: no server error
            else {
                buffReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line ;
                while((line = buffReader.readLine()) != null){
                    buff.append(line);
                }
            }

        } catch (UnknownHostException e) {
            // This catch must stay before the IOException catch because UnknownHostException is an
            // IOException; DNS failures get their own code -6 and message.
            throw new CloudCertificateException(e, -6, mContext.getString(R.string.err_certificate_unknownHost));
        } catch (IOException e) {
            throw new CloudCertificateException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } catch (JSONException e) {
            //: this is invalid JSON
            throw new CloudCertificateException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } catch (KeyManagementException e) {
            // Key management and algorithm errors raised while creating the connection map to the
            // same generic code 1 as I/O and JSON failures.
            throw new CloudCertificateException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } catch (NoSuchAlgorithmException e) {
            throw new CloudCertificateException(e, 1, mContext.getString(R.string.err_unexpected_error));
        } finally {
            // Runs on success, on a server error and on any failure. A failure while closing the
            // reader is only logged, so it cannot replace the exception already in flight.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (buffReader != null) {
                try {
                    buffReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return buff.toString();
    }

    /**
     * Maps a server error body to an exception, and both error and error_description must be
     * present; otherwise the result is code 0 with the generic message. Example: invalid_grant
     * with grant is invalid gives -5, and server_error with server_error gives -7 and the
     * invalid-private-key message. Any other pair keeps the server values with code 0.
     */
    protected CloudCertificateException createCertificateException(JSONObject json) {
        try {
            if ( (!json.has(JSON_KEY_ERROR_CODE)) || (!json.has(JSON_KEY_ERROR_DESC)) ) {
                //: the response carries no error code or description
                return new CloudCertificateException(null, 0, mContext.getString(R.string.err_unexpected_error));
            }

            String errorCode = json.getString(JSON_KEY_ERROR_CODE);
            String errorDesc = json.getString(JSON_KEY_ERROR_DESC);

            // Both strings must match exactly, case included; invalid_grant with any other
            // description falls through to code 0.
            if (errorCode.equals("invalid_grant") && errorDesc.equals("grant is invalid")) {
                return new CloudCertificateException(-5, errorCode, errorDesc, mContext.getString(R.string.err_unexpected_error));
            }
            else if (errorCode.equals("server_error") && errorDesc.equals("server_error")) {
                return new CloudCertificateException(-7, errorCode, errorDesc, mContext.getString(R.string.err_certificate_invalid_pk));
            }
            else {
                return new CloudCertificateException(0, errorCode, errorDesc, mContext.getString(R.string.err_unexpected_error));
            }
        }
        catch (JSONException e) {
            // A JSONException while reading the values becomes code 1 instead of escaping the
            // method.
            return new CloudCertificateException(e, 1, mContext.getString(R.string.err_unexpected_error));
        }
    }

}
