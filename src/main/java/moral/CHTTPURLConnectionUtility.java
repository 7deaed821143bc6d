package moral;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/*
 * The utility for the HTTP connection using {@link java.net.HttpURLConnection}.
 */
class CHTTPURLConnectionUtility {

    /** The character set of messages. */
    static final String CHARSET_NAME = "UTF-8";

    /**
     * Constructor of {@code CHTTPURLConnectionUtility}.
     */
    private CHTTPURLConnectionUtility() {
    }

    /**
     * Creates {@link CHTTPResponse} from a {@link HttpURLConnection}.
     *
     * @param connection The {@link HttpURLConnection}.
     * @return The response.
     */
    private static CHTTPResponse createHTTPResponse(final HttpURLConnection connection) {

        // The response code is read first so it is known even when the body comes from the error
        // stream; an IOException from getResponseCode falls to the catches below.
        CLog.v("<HTTP POST response>");

        try {

            // gets response code
            int code = connection.getResponseCode();
            CLog.v(" [Code  ] " + code);

            InputStream inputStream;

            // gets input stream
            try {

                // getInputStream throws for error status codes, so the error stream is read
                // instead and the body is still returned with its code.
                inputStream = connection.getInputStream();

            } catch (IOException exception) {

                inputStream = connection.getErrorStream();

            }

            // getErrorStream may return null when there is no error body, so a null stream becomes
            // a generic failure response.
            if (inputStream == null) {

                CAssert.fail("getStream returned null");

                return new CHTTPResponse("The operation failed by an unexpected reason.");

            }

            // reads message and creates the response
            return new CHTTPResponse(code, toString(new BufferedInputStream(inputStream)));

        } catch (SocketException exception) {

            CLog.e(exception.toString());

            return new CHTTPResponse("Could not connect to the device.", exception);

        } catch (SocketTimeoutException exception) {

            CLog.e(exception.toString());

            return new CHTTPResponse("The connection timed out.", exception);

        } catch (EOFException exception) {

            CLog.e(exception.toString());

            return new CHTTPResponse("The operation failed by an unexpected reason.", exception);

        } catch (IOException exception) {

            CLog.e(exception.toString());

            // Only a plain IOException is expected here; any subclass not caught above trips the
            // assertion before the generic failure is returned.
            CAssert.assertTrue("unexpected exception", exception.getClass() == IOException.class);

            return new CHTTPResponse("The operation failed by an unexpected reason.", exception);

        }

    }

    /**
     * POSTs an HTTP request with given URL, headers and message.
     * <p>
     * This is a blocking method.<br/>
     * The below is the procedure of this method.
     * </p>
     * <ol>
     * <li>make and open a connection</li>
     * <li>set connection parameters and headers</li>
     * <li>make an HTTP request</li>
     * <li>post the message</li>
     * <li>get the response</li>
     * <li>close the connection</li>
     * <li>return the result</li>
     * </ol>
     *
     * @param url     The URL of the destination.
     * @param headers The headers.
     * @param message The message.
     * @param timeout The timeout in seconds.
     * @return The response.
     */
    static CHTTPResponse post(final URL url, final Map headers, final String message, final int timeout) {
        // Passing null for both leaves the platform's default TLS trust and hostname checks in
        // place.
        return post(url, headers, message, timeout, null, null);

    }

    /**
     * POSTs an HTTP request with given URL, headers and message.
     * <p>
     * This is a blocking method.<br/>
     * The below is the procedure of this method.
     * </p>
     * <ol>
     * <li>make and open a connection</li>
     * <li>set connection parameters and headers</li>
     * <li>make an HTTP request</li>
     * <li>post the message</li>
     * <li>get the response</li>
     * <li>close the connection</li>
     * <li>return the result</li>
     * </ol>
     *
     * @param url          The URL of the destination.
     * @param headers      The headers.
     * @param message      The message.
     * @param timeout      The timeout in seconds.
     * @param trustManager The instance of {@link TrustManager}.
     * @param hostnameVerifier The instance of {@link HostnameVerifier}.
     * @return The response.
     */
    static CHTTPResponse post(final URL url, final Map headers, final String message, final int timeout, final TrustManager trustManager, final HostnameVerifier hostnameVerifier) {

        CLog.v("<HTTP POST request>");
        CLog.v(" [URL   ] " + url.toString());

        // Kept outside the try so the finally block can disconnect whatever was opened, and so the
        // FileNotFoundException branch can still read its response.
        HttpURLConnection connection = null;

        try {

            // sets custom TrustManager
            final SSLContext sslcontext;

            final SSLSocketFactory factory;

            // makes a connection
            connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

            CAssert.assertFalse(connection.usingProxy());

            // sets HTTP connection parameters
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // A chunk length of 0 asks for the default chunk size, so the body is streamed without
            // setting a Content-Length.
            connection.setChunkedStreamingMode(0);
            // The timeout is in seconds; for example 30 becomes 30000 milliseconds for both
            // connect and read.
            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);

            // sets headers
            for (final Iterator iterator = headers.entrySet().iterator(); iterator.hasNext(); ) {

                final Map.Entry entry = (Map.Entry) iterator.next();

                // Keys and values are cast to String, so a map holding other types fails with
                // ClassCastException and ends in the generic Exception branch.
                CLog.v(" [Header] " + ((String) entry.getKey()) + ": " + ((String) entry.getValue()));

                connection.addRequestProperty(((String) entry.getKey()), ((String) entry.getValue()));

            }

            // Below API 19 the request asks the server to close the connection instead of keeping
            // it alive for reuse.
            if (Build.VERSION.SDK_INT < 19) {

                CLog.v(" [Header] Connection: close");

                connection.addRequestProperty("Connection", "close");
            }

            // Only https URLs are cast to HttpsURLConnection; for http the trust manager and
            // hostname verifier are ignored.
            if (url.getProtocol().equals("https")) {
                final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;

                if (trustManager != null) {
                    CLog.d("using app TrustManager.");

                    final TrustManager[] trustManagers = {trustManager};

                    // The custom trust manager applies to this connection only, through its own
                    // TLS socket factory, not as a process-wide default.
                    sslcontext = SSLContext.getInstance("TLS");

                    sslcontext.init(null, trustManagers, null);

                    factory = sslcontext.getSocketFactory();

                    httpsURLConnection.setSSLSocketFactory(factory);
                }

                if (hostnameVerifier != null) {
                    CLog.d("using moral HostnameVerifier.");

                    httpsURLConnection.setHostnameVerifier(hostnameVerifier);
                }
            }

            // posts the message
            for (final String line : message.split("\n")) {

                CLog.v(" [Body  ] " + line);

            }

            // Requesting the output stream is what sends the request, so connection and TLS errors
            // surface from here.
            final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream(), CHTTPURLConnectionUtility.CHARSET_NAME);

            final BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);

            bufferedWriter.write(message);

            bufferedWriter.flush();

            // The writer must be closed before the response is read so the chunked body is ended.
            bufferedWriter.close();

            // receives the response
            return createHTTPResponse(connection);

        } catch (UnsupportedEncodingException exception) {

            // If an exception is generated in the above process, it is a software error.
            CAssert.fail(exception.toString());

            // UTF-8 is always supported, so reaching this branch is treated as a software error.
            return new CHTTPResponse("The operation failed by an unexpected reason.", exception);

        } catch (SocketException exception) {

            // expected
            CLog.e(exception.toString());

            return new CHTTPResponse("Could not connect to the device.", exception);

        } catch (SocketTimeoutException exception) {

            // expected
            CLog.e(exception.toString());

            return new CHTTPResponse("The connection timed out.", exception);
        } catch (SSLHandshakeException exception) {

            CLog.e(exception.toString());

            return new CHTTPResponse("The certificate is invalid.", exception);
        } catch (SSLPeerUnverifiedException exception) {

            CLog.e(exception.toString());

            return new CHTTPResponse("The certificate is invalid.", exception);
        } catch (FileNotFoundException exception) {

            // expected
            CLog.e(exception.toString());

            // A FileNotFoundException still means a response arrived, so the status and error body
            // are read the normal way.
            return createHTTPResponse(connection);

        } catch (UnknownHostException exception) {

            CLog.e(exception.toString());

            return new CHTTPResponse("The operation failed by an unexpected reason.", exception);

        } catch (IOException exception) {

            // If an exception is generated in the above process, it is a software error.
            CLog.e(exception.toString());

            CAssert.assertTrue("unexpected exception", exception.getClass() == IOException.class);

            return new CHTTPResponse("The operation failed by an unexpected reason.", exception);

        } catch (Exception exception) {

            // If an exception is generated in the above process, it is a software error.
            CLog.e(exception.toString());

            CAssert.fail("unexpected exception");

            return new CHTTPResponse("The operation failed by an unexpected reason.", exception);

        } finally {

            // closes the connection
            if (connection != null) {

                // Runs on every path, after any response body has been read into a string, so no
                // stream is read after disconnect.
                connection.disconnect();

            }

        }

    }

    /**
     * Converts a stream into a string.
     *
     * @param inputStream The stream.
     * @return The string.
     */
    private static String toString(final InputStream inputStream) throws IOException {

        // Lines are joined without separators, so newlines in the body are lost: "a\nb" becomes
        // "ab".
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, CHTTPURLConnectionUtility.CHARSET_NAME));

        final StringBuilder stringBuilder = new StringBuilder();

        // reads message and parses it
        for (String line; (line = bufferedReader.readLine()) != null; ) {

            CLog.v(" [Body  ] " + line);

            stringBuilder.append(line);

        }

        bufferedReader.close();

        return stringBuilder.toString();

    }

}
