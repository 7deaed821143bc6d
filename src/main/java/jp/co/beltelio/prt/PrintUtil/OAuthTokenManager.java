/*
 * Runs the OAuth authorization-code flow against an account server and keeps the resulting tokens
 * in default shared preferences. Callers open the authorize URL, then pass the returned code to
 * exchangeAuthCode; later, refreshAccessToken trades the stored refresh token for new tokens. Both
 * exchanges sign a JWT client assertion, build a form-encoded body, POST it to the token endpoint
 * and save the access token, refresh token and absolute expiry time. Failures surface as
 * AuthException with code -3 for missing input, -2 for a signing failure and 1 for an unreadable
 * response.
 */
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
import jp.co.beltelio.prt.PrintUtil.Printing.AccountClient;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthTokenManager extends AccountClient {
    /**
     * Context kept for string resources, preferences and system services, used by methods that
     * take no context argument.
     */
    private Context context2;

    public OAuthTokenManager(Context context) {
        super(context);
        context2 = context;
    }

    // POSTリクエストボディ作成(認可コード用)
    private String buildAuthCodeParams(String authCode, Context context) throws AuthException {
        // 秘密鍵での署名を行う
        JwtTokenSigner jwtSigner = new JwtTokenSigner(context);

        // A null token gets one retry after storeKeyStore; a second null aborts with code -2.
        String clientAssertion = jwtSigner.createToken();
        if (clientAssertion == null) {
            jwtSigner.storeKeyStore();
            clientAssertion = jwtSigner.createToken();
        }
        if (clientAssertion == null) {
            throw new AuthException(null, -2, context2.getString(R.string.err_unexpected_error));
        }

        // メッセージパラメータ作成
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("grant_type", "authorization_code");
        // OAuth requires this to match the redirect_uri sent in the authorize request.
        builder.appendQueryParameter("redirect_uri", "jp.co.beltelio.prt.printutil.oauth2://callback");
        builder.appendQueryParameter("code", authCode);
        builder.appendQueryParameter("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
        builder.appendQueryParameter("client_assertion", clientAssertion);
        // Uri.Builderの戻り値の頭に付く'?'を取り除く
        return builder.toString().substring(1);
    }

    // POSTリクエストボディ作成(リフレッシュトークン用)
    // contents: POSTデータBuilder
    //              "grant_type","refresh_token"
    //              "refresh_token",lastRefreshToken
    //              "client_assertion_type","urn:ietf:params:oauth:client-assertion-type:jwt-bearer"
    //              "client_assertion",preToken
    private String buildRefreshParams(String lastRefreshToken, Context context) throws AuthException {
        // JWT生成
        // 秘密鍵での署名を行う
        JwtTokenSigner jwtSigner = new JwtTokenSigner(context);

        // Same one-retry rule as the authorization-code body.
        String preToken = jwtSigner.createToken();
        if (preToken == null) {
            jwtSigner.storeKeyStore();
            preToken = jwtSigner.createToken();
        }
        if (preToken == null) {
            throw new AuthException(null, -2, context2.getString(R.string.err_unexpected_error));
        }

        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter("grant_type", "refresh_token");
        builder.appendQueryParameter("refresh_token", lastRefreshToken);
        builder.appendQueryParameter("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
        builder.appendQueryParameter("client_assertion", preToken);

        // Uri.Builderの戻り値の頭に付く'?'を取り除く
        return builder.toString().substring(1);
    }

    // トークン取得リクエストを送信し、結果を保存する
    private void postTokenRequest(String uriString, byte[] postData) throws AuthException {
        // Taken before the request, so network delay is not added to the token lifetime and the
        // stored expiry errs early.
        long currentTime = System.currentTimeMillis();
        try {
            // トークン取得リクエスト送信
            String responseBody = sendRequest(uriString, postData);

            JSONObject json = new JSONObject(responseBody);
            // A reply missing any one of the three fields is treated as an error reply and turned
            // into an exception by toServiceError.
            if (!json.has("expires_in") || !json.has("refresh_token") || !json.has("access_token")) {
                throw toServiceError(json);
            }

            // JSONから各パラメータの取得
            long expireTime = json.getLong("expires_in") * 1000L; // 秒をミリ秒に
            // Converts the relative lifetime to an absolute time; for example, expires_in 3600 at
            // time T stores T + 3,600,000 ms.
            expireTime += currentTime;
            String refreshToken = json.getString("refresh_token");
            String accessToken = json.getString("access_token");

            // トークンの保存
            saveTokens(accessToken, refreshToken, expireTime, context2);
        } catch (JSONException e) {
            // Only JSONException is mapped here, to code 1; other failures propagate unchanged.
            throw new AuthException(e, 1, context2.getString(R.string.err_unexpected_error));
        }
    }

    // OAuthトークンURL取得
    private String getTokenUrl() {
        // エンドポイントの取得
        Uri.Builder builder = baseUriBuilder();
        // path replaces any path on the base builder and keeps its scheme and authority.
        builder.path("/amserver/oauth2/access_token");
        return builder.toString();
    }

    // アクセストークンを取得する
    public String getAccessToken(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when nothing is stored or after clearTokens.
        return pref.getString("CSH_ACCESS_TOKEN", "");
    }

    // 認証コードを交換してトークンを取得する
    public void exchangeAuthCode(String authCode) throws AuthException {
        // A null or empty code fails fast with -3, before any signing or network work.
        if (TextUtils.isEmpty(authCode)) {
            throw new AuthException(null, -3, context2.getString(R.string.err_unexpected_error));
        }
        // AuthCode交換
        String tokenUrlString = getTokenUrl();
        String postBody = buildAuthCodeParams(authCode, context2);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        postTokenRequest(tokenUrlString, postBody.getBytes());
    }

    // トークンを保存する
    public void saveTokens(String accessToken, String refreshToken, long expireTime, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("CSH_ACCESS_TOKEN", accessToken);
        editor.putString("CSH_REFRESH_TOKEN", refreshToken);
        editor.putLong("CSH_EXPIRE_TIME", expireTime);
        // commit writes synchronously, so the tokens are on disk before the call returns.
        editor.commit();
    }

    // リフレッシュトークンを取得する
    public String getRefreshToken(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("CSH_REFRESH_TOKEN", "");
    }

    // OAuth認可要求のURLを作成する
    public String getAuthorizeUrl() {
        Uri.Builder builder = baseUriBuilder();
        builder.path("/amserver/oauth2/authorize");
        builder.appendQueryParameter("client_id", "YOUR_CLIENT_ID");
        builder.appendQueryParameter("redirect_uri", "jp.co.beltelio.prt.printutil.oauth2://callback");
        builder.appendQueryParameter("scope", "CSHUB.ANY");
        builder.appendQueryParameter("response_type", "code");
        return builder.toString();
    }

    // アクセストークンの有効性を取得する
    public boolean isAccessTokenValid(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing expiry reads as 0, and clearTokens stores 0, so both cases count as invalid.
        // For example, an expiry of 100,000 ms is valid only while the current time is below
        // 70,000.
        long time = pref.getLong("CSH_EXPIRE_TIME", 0L);
        // 有効期限の30秒前から無効とみなす
        return time - 30000L > System.currentTimeMillis();
    }

    // リフレッシュトークン有無
    public boolean hasRefreshToken() {
        // True only for a non-empty stored refresh token.
        return !TextUtils.isEmpty(getRefreshToken(context2));
    }

    // ネットワークの接続状態を確認する
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context2.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is reported as unavailable; a network that is still
        // connecting already counts as available.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isConnectedOrConnecting();
        }
    }

    // 保管している全トークンをクリアする
    public void clearTokens() {
        // Blank tokens and a zero expiry make hasRefreshToken and isAccessTokenValid both return
        // false.
        saveTokens("", "", 0L, context2);
        // SSO Token Cookie クリア
        CookieManager cookieManager = CookieManager.getInstance();

        // Before API 21 only the synchronous removeAllCookie exists; newer versions use the
        // asynchronous call with no completion callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeAllCookies(null);
        }
    }

    // リフレッシュトークンを使用して新しいアクセストークンを取得する
    // リフレッシュトークンが保存されていない場合は、AuthExceptionが発行される
    public void refreshAccessToken() throws AuthException {
        String refreshToken = getRefreshToken(context2);
        // Checked here so an empty token never reaches the server; throws -3.
        if (TextUtils.isEmpty(refreshToken)) {
            throw new AuthException(null, -3, context2.getString(R.string.err_unexpected_error));
        }
        String tokenUrlString = getTokenUrl();
        String postBody = buildRefreshParams(refreshToken, context2);
        postTokenRequest(tokenUrlString, postBody.getBytes());
    }
}
