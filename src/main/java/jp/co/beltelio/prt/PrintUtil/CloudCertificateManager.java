package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.CloudCertificateAccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudCertificateManager.<BR>
 */
public class CloudCertificateManager extends CloudCertificateAccess {

  /**
   * Token state lives in the default SharedPreferences under these keys. logout overwrites them
   * with empty strings and 0.
   */
  private static final String PREF_ACCESS_TOKEN = "CSH_ACCESS_TOKEN";
  private static final String PREF_REFRESH_TOKEN = "CSH_REFRESH_TOKEN";
  private static final String PREF_EXPIRE_TIME = "CSH_EXPIRE_TIME";

  private Context mContext;

  /** Constructor for CloudCertificateManager. */
  public CloudCertificateManager(Context context) {
    super(context);
    mContext = context;
  }

  /** Get Token.
   * Get First Authorization Code, and get Access token.
   * This method must call by background task.
   * @param  authCode Authorization code to exchange for tokens.
   * @throws CloudCertificateException Error information
   */
  public void getToken(String authCode) throws CloudCertificateException {
    // A null or empty code is rejected before any network call.
    if (TextUtils.isEmpty(authCode)) {
      throw new CloudCertificateException(null, CloudCertificateException.ERR_AUTH_EMPTY, mContext.getString(R.string.err_unexpected_error));
    }
    String url = createTokenUrl();
    byte[] param = createAccessTokenParam(authCode, mContext).getBytes();
    postFetchToken(url, param);
  }

  /** Refresh Token.
   * Get access token using refresh token.
   * This method must call by background task.
   * @throws CloudCertificateException Error information
   */
  public void refreshToken() throws CloudCertificateException {
    String refreshToken = getRefreshToken(mContext);
    // A missing refresh token, as before login or after logout, is reported as ERR_AUTH_EMPTY.
    if (TextUtils.isEmpty(refreshToken)) {
      throw new CloudCertificateException(null, CloudCertificateException.ERR_AUTH_EMPTY, mContext.getString(R.string.err_unexpected_error));
    }
    String url = createTokenUrl();
    byte[] param = createRefreshTokenParam(refreshToken, mContext).getBytes();
    postFetchToken(url, param);
  }

  /** Logout.
   * Logout, Remove access/refresh token and all cookies.
   */
  public void logout() {
    // Expire time 0 makes isAccessTokenValid false, and the empty refresh token makes isLogined
    // false.
    saveToken("", "", 0, mContext);

    CookieManager cookieManager = CookieManager.getInstance();
    // Before API 21 only removeAllCookie exists. On 21 and later removeAllCookies runs
    // asynchronously, and null means no callback.
    if (Build.VERSION.SDK_INT < 21) {
      cookieManager.removeAllCookie();
    } else {
      cookieManager.removeAllCookies(null);
    }
  }

  /** Is Network Connected.
   * Return network connected state.
   * @return true or false.
   */
  public boolean isNetworkConnected() {
    ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();

    // Also true while the connection is still being set up, so a request can still fail.
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  /** Check already logined state.
   * Check logined or not.
   * @return true or false.
   */
  public boolean isLogined() {
    // Login state depends only on the refresh token, not on access token expiry.
    String refreshToken = getRefreshToken(mContext);
    return (!TextUtils.isEmpty(refreshToken));
  }

  /** Save Tokens to Shared Preference.
   * @param accessToken Access Token for REST API
   * @param refreshToken Refresh Token for Access Token
   * @param expireTimePoint Expire Time Date of Access Token in milliseconds
   * @param context Application Context (PreferenceManager)
   */
  public void saveToken(String accessToken, String refreshToken, long expireTimePoint, Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PREF_ACCESS_TOKEN, accessToken);
    editor.putString(PREF_REFRESH_TOKEN, refreshToken);
    editor.putLong(PREF_EXPIRE_TIME, expireTimePoint);
    // commit writes to storage before returning, so the tokens are saved when postFetchToken
    // finishes.
    editor.commit();
  }

  /** Get Access Tokens from Shared Preference.
   * @param context Application Context (PreferenceManager)
   * @return Access Token
   */
  public String getAccessToken(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_ACCESS_TOKEN, "");
  }

  /** Get Refresh Token from Shared Preference.
   * @param context Application Context (PreferenceManager)
   * @return Refresh Token
   */
  public String getRefreshToken(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_REFRESH_TOKEN, "");
  }

  /** Check Access Token is valid.
   * @param context Application Context (PreferenceManager)
   * @return true to valid, false to invalid. If Access token expires within 30 seconds return false.
   */
  public boolean isAccessTokenValid(Context context) {
    long expireTimePointMillis = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_EXPIRE_TIME, 0);

    long currentTimePointMillis = System.currentTimeMillis();
    // 30-second margin. With expiry 100000 ms and now 70001 ms, 70000 > 70001 is false, so the
    // token counts as invalid.
    return (expireTimePointMillis - (30 * 1000)) > currentTimePointMillis;
  }

  /**
   * Post Fetch Token(implement in background task)
   * @param url target url
   * @param param request param
   */
  private void postFetchToken(String url, byte[] param) throws CloudCertificateException {
    // Taken before the request, so network delay can only shorten the stored lifetime, never
    // lengthen it.
    long cerrentTimePointMillis = System.currentTimeMillis();

    try {
      String response = postFetchString(url, param);
      JSONObject responseJson = new JSONObject(response);

      // A body missing any of the three fields is treated as an error response and turned into an
      // exception.
      if (!responseJson.has("expires_in") || !responseJson.has("refresh_token")
          || !responseJson.has("access_token")) {
        // certificate error
        throw createCertificateException(responseJson);
      }
      // expires_in is in seconds. For example, 3600 adds 3,600,000 ms to the request start time.
      long expireTimeIntervalMillis = responseJson.getLong("expires_in") * 1000;
      long expireTimePointMillis = cerrentTimePointMillis + expireTimeIntervalMillis;
      String refreshToken = responseJson.getString("refresh_token");
      String accessToken = responseJson.getString("access_token");
      saveToken(accessToken, refreshToken, expireTimePointMillis, mContext);

    } catch (JSONException e) {
      // Malformed JSON, or an expires_in that is not numeric, both map to ERR_INTERNAL_NETWORK.
      throw(new CloudCertificateException(e,
          CloudCertificateException.ERR_INTERNAL_NETWORK,
          mContext.getString(R.string.err_unexpected_error)));
    }
  }

  /**
   * Create Authorization Code request URL
   * This URL is used by WebView
   */
  public String createAuthUrl() {
    // Opened in a WebView. The redirect_uri must match the one sent in createAccessTokenParam, or
    // the code exchange is refused.
    Uri.Builder uriBuilder = createUriBuilder();
    uriBuilder.path("/amserver/oauth2/authorize");
    uriBuilder.appendQueryParameter("client_id", "YOUR_CLIENT_ID");
    uriBuilder.appendQueryParameter("redirect_uri", "jp.co.beltelio.prt.printutil.oauth2://callback");
    uriBuilder.appendQueryParameter("scope", "CSHUB.ANY");
    uriBuilder.appendQueryParameter("response_type", "code");
    return uriBuilder.toString();
  }

  /**
   * Create access token request URL
   */
  private String createTokenUrl() {
    Uri.Builder uriBuilder = createUriBuilder();
    uriBuilder.path("/amserver/oauth2/access_token");
    return uriBuilder.toString();
  }

  /**
   * Create Post parameter for access token.
   */
  private String createAccessTokenParam(String code, Context context) throws CloudCertificateException {
    PKManager pkManager = new PKManager(context);
    String jwt = pkManager.getJWT();
    // With no JWT yet, savePK runs once and the JWT is read again. A second null raises ERR_JWT.
    if (jwt == null) {
      pkManager.savePK();
      jwt = pkManager.getJWT();
    }
    if (jwt == null) {
      throw new CloudCertificateException(null, CloudCertificateException.ERR_JWT, mContext.getString(R.string.err_unexpected_error));
    }

    // A builder with no scheme or path gives "?k=v&...", with values percent-encoded.
    Uri.Builder uriBuilder = new Uri.Builder();
    uriBuilder.appendQueryParameter("grant_type", "authorization_code");
    uriBuilder.appendQueryParameter("redirect_uri", "jp.co.beltelio.prt.printutil.oauth2://callback");
    uriBuilder.appendQueryParameter("code", code);
    // The signed JWT authenticates this client in place of a client secret.
    uriBuilder.appendQueryParameter("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
    uriBuilder.appendQueryParameter("client_assertion", jwt);
    // drop the leading '?' to get a form body
    return uriBuilder.toString().substring(1);
  }

  /**
   * Create Post parameter for refresh token.
   */
  private String createRefreshTokenParam(String refreshToken, Context context) throws CloudCertificateException {
    PKManager pkManager = new PKManager(context);
    String jwt = pkManager.getJWT();
    // Same single savePK retry as for the access token. A second null raises ERR_JWT.
    if (jwt == null) {
      pkManager.savePK();
      jwt = pkManager.getJWT();
    }
    if (jwt == null) {
      throw new CloudCertificateException(null, CloudCertificateException.ERR_JWT, mContext.getString(R.string.err_unexpected_error));
    }

    Uri.Builder uriBuilder = new Uri.Builder();
    // No redirect_uri is sent here, since a refresh is not tied to an authorization code.
    uriBuilder.appendQueryParameter("grant_type", "refresh_token");
    uriBuilder.appendQueryParameter("refresh_token", refreshToken);
    uriBuilder.appendQueryParameter("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
    uriBuilder.appendQueryParameter("client_assertion", jwt);
    // drop the leading '?' to get a form body
    return uriBuilder.toString().substring(1);
  }

}
