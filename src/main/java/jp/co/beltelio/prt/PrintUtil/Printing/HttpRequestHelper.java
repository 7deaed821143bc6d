/*
 * Builds HTTPS connections with optional auth, language and content-type headers and fixed
 * timeouts, and writes request bodies.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestHelper {
    /**
     * Joins language and country as, for example, "ja-JP" for a Japanese-Japan locale; an empty
     * country gives a tag ending in "-".
     */
    protected String getLocaleTag() {
        Locale l = Locale.getDefault();
        String country = l.getCountry();
        String tag = l.getLanguage().toLowerCase(l) + "-" + country.toUpperCase(l);
        return tag;
    }

    public HttpURLConnection openConnection2(String url, String method, String authHeader, String localeTag, String contentType) throws IOException {
        // The cast means the URL must open an HttpsURLConnection; any other connection type throws
        // ClassCastException here.
        HttpURLConnection con = (HttpsURLConnection) new URL(url).openConnection();
        if (authHeader != null) {
            con.setRequestProperty("Authorization", authHeader);
        }
        if (localeTag != null) {
            con.setRequestProperty("Accept-Language", localeTag);
        }
        if (contentType != null) {
            con.setRequestProperty("Content-Type", contentType);
        }
        // Gives up after 5 seconds if the connection cannot be made, but waits up to 300 seconds
        // for response data.
        con.setConnectTimeout(5000);
        con.setReadTimeout(300000);
        con.setRequestMethod(method);

        return con;
    }

    /**
     * The connection must already allow output and not yet be connected for reading; the stream is
     * closed after one write, so the whole body goes in a single call.
     */
    protected void writeBody(HttpURLConnection con, byte[] body) throws IOException {
        OutputStream out = con.getOutputStream();

        out.write(body);
        out.flush();
        out.close();
    }
}
