/*
 * Sends one spool file to a printer queue over a socket channel. openPrinter connects and keeps
 * the channel; sendSpoolFile hands that channel, with the address, queue, file and job name, to
 * NetworkPrintSender; disconnect and close release it. openPrinter must succeed first, since
 * sendSpoolFile returns false without a channel. close also drops the file, so the job cannot be
 * sent again afterwards.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

/**
 * A finished spool file on its way to one printer queue: the connection is opened first, then the
 * file is sent as an LPR job by NetworkPrintSender.
 */
class SpoolPrintJob {
    private static final String TAG = "PrintUtil.SpoolPrintJob";
    /**
     * Milliseconds, as Socket.connect takes its timeout.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final SocketAddress printerAddress;
    private final String queue;
    private final Context context;
    private final String jobName;
    private File spoolFile;
    private SocketChannel printerChannel;

    public SpoolPrintJob(SocketAddress address, String queue, Context context, String jobName, File spoolFile) {
        this.printerAddress = address;
        this.queue = queue;
        this.context = context;
        this.jobName = jobName;
        this.spoolFile = spoolFile;
    }

    public boolean openPrinter() {
        // An already open channel is reused, so a second call returns true without connecting
        // again.
        if (printerChannel == null) {
            if (printerAddress == null) {
                Log.e(TAG, "printerAddress == null.");
                return false;
            }
            SocketChannel channel = Util.openSocketChannel();
            if (channel == null) {
                return false;
            }
            try {
                channel.socket().connect(printerAddress, CONNECT_TIMEOUT);
            } catch (Throwable e) {
                Log.e(TAG, "openPrinter: connect() failed. " + e);
                Util.closeQuietly(channel);
                return false;
            }
            // Set only after connect succeeds, so a failed attempt leaves the field null.
            printerChannel = channel;
        }
        return true;
    }

    public boolean sendSpoolFile(Progress progress) {
        if (spoolFile == null || printerChannel == null) {
            return false;
        }
        NetworkPrintSender sender = new NetworkPrintSender(context, printerAddress, queue, spoolFile, jobName, progress);
        return sender.sendFile(printerChannel);
    }

    public void disconnect() {
        Util.closeQuietly(printerChannel);
        // Clearing the field lets a later openPrinter connect afresh.
        printerChannel = null;
    }

    public void close() {
        disconnect();
        spoolFile = null;
    }
}
