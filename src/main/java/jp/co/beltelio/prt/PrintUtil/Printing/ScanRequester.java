/*
 * Asks a device to scan through a one-shot TCP exchange. request connects to a fixed port on the
 * address's IP, writes the command as one JSON line, reads one JSON line back, and judges the
 * reply by its Result field. The steps share the socket and streams stored in fields. Each step
 * runs only if the one before it succeeded, and disconnect runs last in every case. cancel closes
 * the same socket from another thread, which makes a blocked read fail.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;

import org.json.JSONObject;

/*
 *  Send a SCAN command to the printer and get its response
 *
 */

public class ScanRequester {

    private Socket socket;
    private OutputStream output;
    private InputStream input;
    private Context context;

    public ScanRequester(Context context) {
        this.context = context;
    }

    private ScanError connect(InetSocketAddress address, int port) {
        ScanError ret = ScanError.no_error;

        try {
            // Only the host IP is used. The port carried by the address is ignored in favour of
            // the port argument.
            final String serverName = address.getAddress().getHostAddress().toString();

            Log.v("PrintUtil.ScanRequester", "Connectting to " + serverName + " (port:" + port + ")...");
            socket = new Socket(serverName, port);
            Log.v("PrintUtil.ScanRequester", "Connected.");

        } catch (Throwable e) {
            // Any connection failure is reported as scan_not_supported rather than scan_failed.
            Log.e("PrintUtil.ScanRequester", "Exception caught when connectting to scan-command-port. " + e);
            ret = ScanError.scan_not_supported;
        }
        return ret;
    }

    private ScanError sendCommand(JSONObject scanCommand) {
        ScanError ret = ScanError.no_error;

        try {
            output = socket.getOutputStream();
            if (output != null) {
                // The command is encoded with the platform default charset. The trailing newline
                // ends the line, matching the single-line reply that readResponse reads back.
                output.write(scanCommand.toString().getBytes());
                output.write('\n');

                Log.v("PrintUtil.ScanRequester", "<< " + scanCommand);
            }
        } catch (Throwable e) {
            Log.e("PrintUtil.ScanRequester", "Exception caught when send scan-request. " + e);
            ret = ScanError.scan_not_supported;
        }
        return ret;
    }

    private ScanError disconnect() {
        ScanError ret = ScanError.no_error;

        try {
            if (socket != null) {
                PrintingHelper.closeQuietly(output);
                PrintingHelper.closeQuietly(input);

                socket.close();
                socket = null;

                Log.v("PrintUtil.ScanRequester", "Disconnected.");
            }
        } catch (Throwable e) {
            Log.e("PrintUtil.ScanRequester", "Exception caught when disconnectiong scan command pipe. " + e);
            ((PrintUtilApp)context.getApplicationContext()).getPrintHelper().sendDetailEvent("ERR_SCAN_SOCKET_CLOSE", e.toString());
            ret = ScanError.scan_failed;
        }
        return ret;
    }

    private ScanError readResponse() {
        ScanError ret = ScanError.no_error;

        try {
            input = socket.getInputStream();
            if (input != null) {
                BufferedReader buffer = new BufferedReader(new InputStreamReader(input));

                // readLine blocks until a full line arrives. If the peer closes first, it returns
                // null, the length call throws, and the catch turns that into scan_not_supported.
                String response = buffer.readLine();
                if (response.length() > 0) {
                    Log.v("PrintUtil.ScanRequester", ">> " + response);

                    JSONObject scanResult = new JSONObject(response);

                    // Both keys are required, because getString throws when either is missing.
                    // {"Result":"true","Reason":"ok"} succeeds, while
                    // {"Result":"false","Reason":"busy"} logs busy and gives scan_failed.
                    String result = scanResult.getString("Result");
                    String reason = scanResult.getString("Reason");
                    if (!result.equals("true")) {
                        Log.e("PrintUtil.ScanRequester", "Can't scan: \"" + reason + "\".");
                        ((PrintUtilApp)context.getApplicationContext()).getPrintHelper().sendDetailEvent("ERR_SCAN_RESPONSE_EMPTY", reason);
                        ret = ScanError.scan_failed;
                    }
                } else {
                    // A blank first line is treated as an unsupported device.
                    Log.e("PrintUtil.ScanRequester", "## fail to read response.");
                    ret = ScanError.scan_not_supported;
                }
                buffer.close();
            }
        } catch (Throwable e) {
            Log.e("PrintUtil.ScanRequester", "Exception caught when recieve responce. " + e);
            ret = ScanError.scan_not_supported;
        }
        return ret;
    }

    public ScanError request(InetSocketAddress address, JSONObject scanCommand) {
        final int SCAN_COMMAND_PORT = 50000;
        ScanError ret, tmp;

        // Scan commands go to port 50000 whatever port the address holds.
        ret = connect(address, SCAN_COMMAND_PORT);

        if (ret == ScanError.no_error)
            ret = sendCommand(scanCommand);

        if (ret == ScanError.no_error)
            ret = readResponse();

        // Runs even after a failed step. A close error replaces the earlier result, even a
        // successful one.
        tmp = disconnect();
        if (tmp != ScanError.no_error)
            ret = tmp;

        return ret;
    }

    /**
     * Closes the socket of a running request, so a read blocked on it fails and is reported as
     * scan_not_supported.
     */
    public void cancel() {
        Log.v("PrintUtil.ScanRequester", "cancel.");
        disconnect();
    }

}
