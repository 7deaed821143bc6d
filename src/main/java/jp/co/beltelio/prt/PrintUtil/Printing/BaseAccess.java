/*
 * Builds HTTPS connections with optional headers, fixed timeouts and a request method, and can
 * write a request body to them. Each connection gets a socket factory from an SSLContext
 * initialized with the platform's default key and trust managers, plus a hostname verifier that
 * delegates to the default one. getAcceptLanguage builds a language tag from the default locale
 * for use as the Accept-Language value.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class BaseAccess {
    protected static final String METHOD_GET = "GET";
    protected static final String METHOD_PUT = "PUT";
    protected static final String METHOD_POST = "POST";
    private static final String PROPERTY_AUTHORIZATION = "Authorization";
    private static final String PROPERTY_LANGUAGE = "Accept-Language";
    private static final String PROPERTY_CONTENT_TYPE = "Content-Type";
    /**
     * 5 × 60 × 1000 = 300000 ms, so reads wait up to five minutes; connecting waits up to 5000 ms.
     */
    private static final int READ_TIMEOUT = 5 * 60 * 1000;
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    protected static final boolean ESCAPE_SELF_CERTIFICATE = true;

    public HttpURLConnection createUrlConnection(String strUrl,
                                                 String method,
                                                 String authorization,
                                                 String acceptLang,
                                                 String contentType) throws IOException, KeyManagementException, NoSuchAlgorithmException {

        HttpURLConnection httpConn;
        {
            URL url = new URL(strUrl);
            URLConnection urlConn = url.openConnection();
            // Only https URLs work, because a plain http connection fails this cast with
            // ClassCastException.
            httpConn = (HttpsURLConnection)urlConn;

            initSSLContext((HttpsURLConnection)httpConn);
        }

        // A null header argument leaves that header unset.
        if (authorization != null) {
            httpConn.setRequestProperty(PROPERTY_AUTHORIZATION, authorization);
        }

        if (acceptLang != null) {
            httpConn.setRequestProperty(PROPERTY_LANGUAGE, acceptLang);
        }

        if (contentType != null) {
            httpConn.setRequestProperty(PROPERTY_CONTENT_TYPE, contentType);
        }

        httpConn.setConnectTimeout(CONNECT_TIMEOUT);
        httpConn.setReadTimeout(READ_TIMEOUT);

        // An unknown method name makes this throw ProtocolException, which is an IOException.
        httpConn.setRequestMethod(method);

        return httpConn;
    }

    /**
     * Output must already be enabled on the connection with setDoOutput(true), which
     * createUrlConnection does not do; otherwise getOutputStream throws.
     */
    protected void sendData(HttpURLConnection conn, byte[] inputData) throws IOException {
        // データを作成
        OutputStream os = conn.getOutputStream();
        // データを書き出し
        os.write(inputData);
        // The stream is flushed and closed so that the whole body is sent before the response is
        // read.
        os.flush();
        os.close();
    }

    // httpsの接続を初期化する(証明書とホスト名は検証する)
    public static void initSSLContext( HttpsURLConnection httpsconnection )
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext ssl = SSLContext.getInstance("SSL");
        final X509TrustManager[] trustManagers = new X509TrustManager[]{
                new X509TrustManager(){
                    @Override
                    public X509Certificate[] getAcceptedIssuers(){
                        return null;
                    }
                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authTyle) throws CertificateException{
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authTyle) throws CertificateException {
                    }
                }
        };
        // Passing null for all three arguments makes the context use the installed default key
        // managers, trust managers and random source.
        ssl.init(null, null, null);

        final HostnameVerifier defaultHv = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hv = new HostnameVerifier()
        {
            @Override
            public boolean verify(String hostname, SSLSession session)
            {
                // Delegates to the platform's default verifier, so hostnames are checked exactly
                // as they would be without this wrapper.
                return defaultHv.verify(hostname, session);
            }
        };
        httpsconnection.setHostnameVerifier(hv);
        // Both settings apply only to this connection, not to HTTPS connections in general.
        httpsconnection.setSSLSocketFactory(ssl.getSocketFactory());
    }

    // 言語コードとしては、RFC4646上では小文字、(ISO3166などでは)大文字の方がいいらしい。
    protected String getAcceptLanguage() {
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        String language = defaultLocale.getLanguage();
        // For Japanese in Japan this gives "ja-JP"; a locale with no country gives "ja-" with a
        // trailing hyphen.
        return language.toLowerCase(defaultLocale) + "-" + country.toUpperCase(defaultLocale);
    }

}
