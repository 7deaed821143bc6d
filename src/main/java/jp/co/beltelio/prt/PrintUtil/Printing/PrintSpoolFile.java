/*
 * Buffers a print job in a temporary spool file and then sends it to a network printer over a
 * socket channel. A caller writes job data through getOutputStream, may open the connection with
 * openPrinter, and then calls transferToPrinter. That call closes the spool stream and hands the
 * file, job name and channel to LPRPrinting. The spool file, its stream and the channel are held
 * in fields and released together by delete, which finalize also calls.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

public class PrintSpoolFile {
    private static final String TAG = "PrintSpoolFile";
    private static final String _spoolFilePrefix = "PrintSpool";
    private File _spoolFile;
    private OutputStream _fileOutputStream;
    private SocketAddress _printerSocketAddress;
    private SocketChannel _printerChannel;
    /**
     * Connect deadline in milliseconds, polled by openPrinter.
     */
    private final int connectTimeout = 5000;
    /**
     * Idle write deadline in milliseconds; writeToPrinter restarts it whenever bytes go out, so it
     * bounds a stall rather than the whole transfer.
     */
    private final int writeTimeout = 300000;
    private Context _context;
    private String _jobName;

    public PrintSpoolFile(SocketAddress printerSocketAddress, Context contex, String jobName) {
        _printerSocketAddress = printerSocketAddress;
        _context = contex;
        // An empty name falls back to a default label; a null name throws here because length() is
        // called on it.
        if(jobName.length() == 0) {
            _jobName = "Print Utility for Android";
        } else {
            _jobName = jobName;
        }
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Closes the channel, then the stream, and deletes the file last; each step clears its field,
     * so a later getOutputStream starts a new spool file.
     */
    public void delete() {
        closePrinter();
        closeSpoolFileOutputStream();
        deleteSpoolFile();
    }

    /**
     * Creates the spool file on first use and opens one stream for it; later calls return that
     * same stream until it is closed, and the result is null when the temp file could not be
     * created.
     */
    public OutputStream getOutputStream() {
        return createSpoolFile() ? openSpoolFileOutputStream() : null;
    }

    /**
     * Returns true at once if a channel is already open; otherwise it connects in non-blocking
     * mode, keeps the channel only on success and closes it on every failure path.
     */
    public boolean openPrinter() {
        if(_printerChannel == null) {
            if(_printerSocketAddress == null) {
                Log.e(TAG, "_printerSocketAddress == null.");
                return false;
            }
            SocketChannel printerChannel = Util.openSocketChannel();
            if(printerChannel == null) {
                return false;
            }
            if(!Util.configureBlocking(printerChannel, false)) {
                Util.close(printerChannel);
                return false;
            }
            try {
                // Polls finishConnect every 10 ms; with connectTimeout 5000 the loop gives up
                // about 5 s after connect was first called.
                long timeout = System.currentTimeMillis() + connectTimeout;
                boolean connected = printerChannel.connect(_printerSocketAddress);
                while(!connected) {
                    if(System.currentTimeMillis() >= timeout) {
                        Log.e(TAG, "openPrinter: connect timeout.");
                        Util.close(printerChannel);
                        return false;
                    }
                    Util.sleep(10);
                    connected = printerChannel.finishConnect();
                }
            } catch(Throwable e2) {
                Log.e(TAG, "openPrinterChannel: printerChannel.connect() failed. " + e2);
                Util.close(printerChannel);
                return false;
            }
            _printerChannel = printerChannel;
        }
        return true;
    }

    public void closePrinter() {
        Util.close(_printerChannel);
        _printerChannel = null;
    }

    /**
     * Fails if getOutputStream was never called. The result comes from LPRPrinting.print, and the
     * channel passed to it is null when openPrinter was not called or failed.
     */
    public boolean transferToPrinter(Progress progress) {
        if(_spoolFile == null) {
            Log.e(TAG, "_spoolFile == null.");
            return false;
        }
        // The write stream is closed before the file is handed on, so writing has ended when
        // LPRPrinting reads it; any further writing needs a new getOutputStream call.
        if(!closeSpoolFileOutputStream()) {
            Log.e(TAG, "closeSpoolFileOutputStream() failed.");
            return false;
        }

        LPRPrinting LPR = new LPRPrinting(_context, _printerSocketAddress, _spoolFile, _jobName, progress);
        boolean ret = LPR.print(_printerChannel);

        return ret;
    }

    private boolean createSpoolFile() {
        if(_spoolFile == null) {
            _spoolFile = FileManager.createTempFile(_spoolFilePrefix, null, null, _context);
        }
        return (_spoolFile != null);
    }

    private void deleteSpoolFile() {
        if(_spoolFile != null) {
            _spoolFile.delete();
            _spoolFile = null;
        }
    }

    /**
     * Copies the current spool file to test.prn in the app's external cache directory, replacing
     * any earlier copy, and returns false on an I/O error.
     */
    private Boolean copyTestPrnFile(File spoolFile) {
        File oFile = new File(_context.getExternalCacheDir(), "test.prn");

        if(oFile.exists()) {
            oFile.delete();
        }

        try {
            oFile.createNewFile();

            FileInputStream fis = new FileInputStream(_spoolFile);
            FileOutputStream fos = new FileOutputStream(oFile);

            FileChannel iChannel = fis.getChannel();
            FileChannel oChannel = fos.getChannel();

            iChannel.transferTo(0, iChannel.size(), oChannel);

            iChannel.close();
            oChannel.close();

            fis.close();
            fos.close();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private OutputStream openSpoolFileOutputStream() {
        if(_fileOutputStream == null) {
            _fileOutputStream = Util.createFileOutputStream(_spoolFile);
        }
        return _fileOutputStream;
    }

    /**
     * The field is cleared even when closing fails, so a later getOutputStream opens a new stream.
     */
    private boolean closeSpoolFileOutputStream() {
        boolean rv = Util.close(_fileOutputStream);
        _fileOutputStream = null;
        return rv;
    }

    /**
     * Writes buffer[offset, offset+length) to the open channel, looping because a non-blocking
     * write may take only some or none of the bytes; returns false on cancel, write error, timeout
     * or no open channel.
     */
    private boolean writeToPrinter(byte[] buffer, int offset, int length, Progress progress) {
        if(_printerChannel != null) {
            long timeout = System.currentTimeMillis() + writeTimeout;
            ByteBuffer bBuffer = ByteBuffer.wrap(buffer, offset, length);
            while(bBuffer.hasRemaining()) {
                if(progress != null && progress.isCancelled()) {
                    Log.i(TAG, "writeToPrinter: cancelled.");
                    return false;
                }
                if(System.currentTimeMillis() >= timeout) {
                    Log.e(TAG, "writeToPrinter: timeout.");
                    return false;
                }
                int size = 0;
                try {
                    size = _printerChannel.write(bBuffer);
                } catch(Throwable e) {
                    Log.e(TAG, "writeToPrinter: _printerChannel.write() failed. " + e);
                    return false;
                }
                // A write that moved bytes restarts the 300000 ms deadline, while a zero-byte
                // write waits 10 ms, so only five minutes without progress ends the loop.
                if(size != 0) {
                    timeout = System.currentTimeMillis() + writeTimeout;
                } else {
                    Util.sleep(10);
                }
            }
        } else {
            Log.e(TAG, "writeToPrinter: printer not open.");
            return false;
        }
        return true;
    }
}
