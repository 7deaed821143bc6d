/*
 * Sends one file to a network printer over a TCP socket using the LPR job exchange. It first sends
 * a receive-job command carrying the user name, then a control file announced with its byte
 * length, then a data file announced with its size and streamed in chunks. After each command and
 * each file the printer must answer with one zero byte; any other answer, or an I/O error, makes
 * sendFile return false. The f and U lines of the control file and both announced file names share
 * one suffix of process id plus host name, so they refer to the same job. Progress and
 * cancellation go through the optional Progress listener.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Each sendFile call opens its own socket; the stream fields are reassigned on each call and
 * closed when it ends.
 */
class NetworkPrintSender {
    private BufferedInputStream inputStream = null;
    private BufferedOutputStream outputStream = null;
    private SocketAddress printerAddress;
    private File sourceFile;
    private Context context;
    private Progress progressListener;

    private final int headerVersion = 2;
    /**
     * Sent as the first byte of both the receive-job command and the control-file subcommand.
     */
    private final int protocolVersion = 2;
    private final int processId;
    /**
     * First byte of the data-file subcommand.
     */
    private final int dataFlag = 3;
    /**
     * Every acknowledgement byte read from the printer must equal this value.
     */
    private final int statusOk = 0;
    private final String controlPrefix = "cfA"; // format control file:cfA000Hostname
    private final String dataPrefix = "dfA"; // format data file:dfA000Hostname

    // header
    private String localHostName; // H host name
    private final String clientId; // P From who
    private String jobName; // N the name of the source file
    private String userName;

    public NetworkPrintSender(final Context context, final SocketAddress dst,
                              String userName,
            final File file, final String jobName, Progress progressListener) {
        this.context = context;
        this.printerAddress = dst;
        this.sourceFile = file;
        this.progressListener = progressListener;
        // Empty when the local host name cannot be resolved, which leaves the H line and the file
        // names without a host part.
        this.localHostName = getLocalHostName();
        this.jobName = jobName;
        this.clientId = JobInfoWriter.getDeviceName();
        this.processId = android.os.Process.myPid();
        this.userName = userName;
    }

    private String getLocalHostName() {
        String localHost;
        try {
            localHost = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            localHost = "";
        }
        return localHost;
    }

    /**
     * Builds one command: a byte holding the low 8 bits of prefix, then length, then fName, with
     * nothing added between them, so callers supply the leading space and the trailing newline.
     * Both strings use the platform default charset. Example: prefix 2, length "57" and name "
     * cfA1234host\n" give 0x02 followed by "57 cfA1234host\n".
     */
    private byte[] buildPacket(final int prefix, final String length, final String fName) {
        byte[] lengthBytes = length.getBytes();
        byte[] nameBytes = fName.getBytes();
        int cnt = lengthBytes.length + nameBytes.length;
        ByteBuffer send = ByteBuffer.allocate(1 + cnt);
        byte[] prefixHex = {(byte) prefix};
        send.put(prefixHex);
        send.put(lengthBytes);
        send.put(nameBytes);
        return send.array();
    }

    /**
     * Builds the control file text and encodes it as Shift-JIS. The length announced for it is
     * taken from these bytes, so each double-byte character in a job name counts as two. Example
     * with pid 1234 and host "host": the lines are Hhost, P<device>, fdfA1234host, UdfA1234host
     * and N<job>, each ending in a newline.
     */
    private byte[] buildHeaderBytes() {
        StringBuilder headerStringBuilder = new StringBuilder();
        headerStringBuilder.append("H" + localHostName + "\n");
        headerStringBuilder.append("P" + clientId + "\n");
        // f names the data file to print and U the file to remove afterwards; both match the dfA
        // name announced in sendFile.
        headerStringBuilder.append("f" + dataPrefix + String.valueOf(processId) + localHostName + "\n");
        headerStringBuilder.append("U" + dataPrefix + processId + localHostName + "\n");
        headerStringBuilder.append("N" + jobName + "\n");
        byte[] hdrBytes = null;
        try {
            hdrBytes = headerStringBuilder.toString().getBytes("Shift-JIS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hdrBytes;
    }

    /**
     * Returns true only when all four printer acknowledgements are zero; the passed channel is
     * only closed, never used for sending.
     */
    public boolean sendFile(SocketChannel mSelector) {

        FileInputStream stream = null;
        Util.closeQuietly(mSelector);
        boolean end = false;

        try {

            if (this.progressListener != null) {
                this.progressListener.setProgress(0);
            }

            Socket s = new Socket();
            // The connect waits at most 5 s, and each later status read blocks at most 30 s before
            // throwing an IOException.
            s.connect(printerAddress, 5000);
            s.setSoTimeout(30000);

            byte[] hdrBytes = buildHeaderBytes();
            String hdrLength = String.valueOf(hdrBytes.length);

            // Closing these socket streams in the finally block also closes the socket.
            inputStream = new BufferedInputStream(s.getInputStream());
            outputStream = new BufferedOutputStream(s.getOutputStream());

            // send user name
            byte[] sendPacket = buildPacket(protocolVersion, "", userName+'\n');
            this.outputStream.write(sendPacket);
            this.outputStream.flush();

            // receive status
            int receiveOK = this.inputStream.read();

            // read() returns -1 when the printer closes the connection, which fails this check
            // like any non-zero byte.
            if (receiveOK == statusOk) {
                // send command
                sendPacket = buildPacket(protocolVersion, hdrLength, " " + controlPrefix
                        + processId + localHostName + "\n");
                // Example: a 57-byte header is announced as 0x02 followed by "57 cfA1234host\n".
                this.outputStream.write(sendPacket);
                this.outputStream.flush();

                // receive status
                receiveOK = inputStream.read();
                if (receiveOK == statusOk) {
                    // send header
                    this.outputStream.write(hdrBytes);
                    // A single zero byte after the control file marks its end before the printer
                    // acknowledges it.
                    this.outputStream.write("\0".getBytes());
                    this.outputStream.flush();

                    // receive status
                    receiveOK = inputStream.read();
                    if (receiveOK == statusOk) {
                        end = true;
                        stream = new FileInputStream(this.sourceFile);
                    }
                }
            }

            // Here end only records whether the control phase passed; it is cleared and later
            // reused for the final acknowledgement.
            if (!end) {
                Log.e("print", "Error!!");
                return false;
            } else {
                end = false;
            }

            FileInputStream fis = Util.openFileInput(this.sourceFile);

            // If the data file cannot be opened, nothing of it is sent.
            if (fis == null) {
                return false;
            }

            long fileSize = this.sourceFile.length();

            int totalRead = 0;

            if (this.progressListener != null) {
                this.progressListener.setProgress(0);
            }

            // send command
            sendPacket = buildPacket(dataFlag,
                    String.valueOf(fileSize), " " + dataPrefix + processId
                    + localHostName + "\n");
            // Example: a 262144-byte file is announced as 0x03 followed by "262144 dfA1234host\n".
            this.outputStream.write(sendPacket);
            this.outputStream.flush();

            // receive status
            receiveOK = inputStream.read();
            if (receiveOK != statusOk) {
                Log.e("print", "Error!!");
                return false;
            }

            while (true) {
                byte[] buf = new byte[65536];

                if (this.progressListener != null) {
                    // Cancellation is checked before each chunk and only ends the loop, so the
                    // terminator and the final status read below still run.
                    final boolean isCancelled = this.progressListener.isCancelled();
                    if (isCancelled) {
                        break;
                    }
                }

                int read = Util.readBuffer(fis, buf);

                if (read == -2) {
                    break;
                }

                // Any negative result from readBuffer, including -2, ends the loop.
                if (read < 0) {
                    break;
                }

                totalRead += read;

                if (this.progressListener != null) {
                    // Example: after 65536 of 262144 bytes the listener receives 0.25.
                    float progress = (float) totalRead / (float) fileSize;
                    this.progressListener.setProgress(progress);
                }

                this.outputStream.write(buf, 0, read);
            }

            // send 0 for data termination
            this.outputStream.write("\0".getBytes());
            this.outputStream.flush();

            // receive status
            receiveOK = this.inputStream.read();
            if (receiveOK != statusOk) {
                Log.e("print", "Error!!");
                return false;
            } else {
                end = true;
            }

            // Full progress is reported only after the printer has acknowledged the data file.
            if (end && this.progressListener != null) {
                this.progressListener.setProgress(1);
            }

            return true;

        } catch (IOException e) {
            // Timeouts and refused connections arrive here as IOExceptions and become false.
            e.printStackTrace();
            return false;

        } finally {
            Util.closeQuietly(stream);
            Util.closeQuietly(inputStream);
            Util.closeQuietly(outputStream);
        }
    }
}
