/*
 * Serves one FTP client for a scan upload. start2 blocks its caller: it listens on the given port,
 * accepts one connection, runs an FtpClientSession for it on a separate thread, waits for that
 * thread, and returns the session's result. stop2, called from another thread, closes the
 * listening socket and disconnects any running session through the shared session field. The
 * listener, canceller and root path are exposed at package level to collaborators, such as the
 * session, which is handed this server.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;

/*
 *  Pseudo-FTP daemon (server-side component)
 *
 */

public class PseudoFtpServer {

    final void reportStatus(String message) {
        if (listener != null)
            listener.onMessage(message);
    }

    private void closeServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                Log.e("PrintUtil.PseudoFtpd", "IOException caught in disconnect() " + e.toString());
            }
            // Nulling the field means that when both stop2 and start2's finally block call this,
            // the socket is closed only once.
            serverSocket = null;
        }
    }

    final boolean isCancelled() {
        if (canceller != null)
            return canceller.isCancelled();
        else
            return false;
    }

    final String getRootPath() {
        return rootPath;
    }

    public PseudoFtpServer(String rootPath, MessageListener listener, Cancelable canceller) {
        this.rootPath = rootPath;
        this.listener = listener;
        this.canceller = canceller;
    }

    public ScanError start2(Context context, ArrayList scanned,
                            String username, String password, int serverTimeout,
                            int socketTimeout, int port) {
        ScanError ret = ScanError.no_error;
        Socket clientSocket;

        try {
            Log.v("PrintUtil.PseudoFtpd", "Starting at port " + port + " (timeout=" + serverTimeout + "msec)..");
            serverSocket = new ServerSocket(port);
            Log.v("PrintUtil.PseudoFtpd", "Succeed to create ServerSocket.");

            // wait for the client socket to connect
            if (serverTimeout > 0)
                serverSocket.setSoTimeout(serverTimeout);
            // Accepts only one client. A timeout of zero or less leaves accept waiting without a
            // limit. Closing the socket from stop2 makes accept throw, which lands in the
            // IOException branch as scan_failed.
            clientSocket = serverSocket.accept();
            Log.v("PrintUtil.PseudoFtpd", "Client connected.");
            if (socketTimeout > 0)
                clientSocket.setSoTimeout(socketTimeout);

            session = new FtpClientSession(this, context, scanned, clientSocket, 1, username, password);
            Thread thread = new Thread(session);
            thread.start();
            // Joining means start2 returns only after the session finishes.
            thread.join();

            ScanError result = session.getResult();
            // Cleared so that a later stop2 does not disconnect a session that has already
            // finished.
            session = null;

            if (result != ScanError.no_error)
                ret = result;

        } catch (SocketTimeoutException e) {
            // Reached when serverTimeout elapses with no client connected, which gives
            // scan_Timeout.
            Log.v("PrintUtil.PseudoFtpd", "Timeout for waiting ftp connection.");
            ret = ScanError.scan_Timeout;

        } catch (IOException e) {
            Log.e("PrintUtil.PseudoFtpd", "IOException caught in start() " + e.toString());
            ((PrintUtilApp)context.getApplicationContext()).getPrintHelper().sendDetailEvent("ERR_FTP_SCAN_IOEXCEPTION", e.toString());
            ret = ScanError.scan_failed;

        } catch (InterruptedException e) {
            Log.e("PrintUtil.PseudoFtpd", "InterruptedException caught in start() " + e.toString());

        } finally {
            closeServer();
            Log.v("PrintUtil.PseudoFtpd", "Terminate.");
        }

        return ret;
    }

    public void stop2() {
        Log.v("PrintUtil.PseudoFtpd", "stop().");
        closeServer();

        if (session != null)
            session.disconnect2();
    }

    private String rootPath;
    private ServerSocket serverSocket;

    private FtpClientSession session;
    private MessageListener listener;
    private Cancelable canceller;
}
