/*
 * Wraps one TCP connection to a given address and port, with two I/O paths: a blocking
 * java.net.Socket with Data streams, or a non-blocking SocketChannel driven by polling loops. The
 * mb16 flag, set in BrSocketOpen, decides which pair of helpers the public read, write and
 * isConnected calls go to. The constructor opens the connection at once, and setSoTimeout only
 * stores a value that later reads and writes apply. Time spent in reads and writes, and the number
 * of write back-offs, build up in fields that BrSocketOpen resets and close logs.
 */
package com.obvovan.mfc.brprint.generic;

import android.os.Build;

import com.obvovan.mfc.brprint.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class BrSocket {
    /**
     * The linger time in seconds passed to setSoLinger on the blocking path; the channel path uses
     * 10 instead.
     */
    static final int SO_LINGER_TIMEOUT = 120;

    /**
     * Zero means the read polling loop calls Thread.sleep(0) between attempts, so it gives up
     * almost no time between polls.
     */
    private static final long msSleepMillisec = 0;
    /**
     * The pause after a partial channel write, before the rest of the buffer is tried again.
     */
    private static final long msWriteSleepMillisec = 50;
    private static final long msOpenSleepMillisec = 10;
    /**
     * Bounds the channel connect wait, and is also the starting value of mTimeoutMillisec.
     */
    private static final long msConnectionTimeoutMillisec = 10000; //10sec

    // 1.6以外
    InetSocketAddress minetSocketAddress = null;
    SocketChannel mChannel = null;

    // 1.6
    Socket m_socketScan = null;
    OutputStream m_sOut = null;
    InputStream m_iOut = null;
    DataOutputStream m_dsOut = null;
    DataInputStream m_diOut = null;

    /**
     * Per-call limit: SO_TIMEOUT on the blocking path, and the loop deadline on the channel path.
     */
    long mTimeoutMillisec = msConnectionTimeoutMillisec;

    boolean mb16 = false;

    /**
     * These three accumulators are cleared when the connection opens and written to the log in
     * close.
     */
    long mspentMillisec = 0;	//Write消費時間
    long mReadspentMillisec = 0;	//Read消費時間
    int nSleepCnt = 0;	//Sleep発生回数

    /**
     * The boolean result of BrSocketOpen is discarded here, so callers learn of a failed open only
     * through an exception or by calling isConnected.
     */
    public BrSocket(InetAddress pAddres, int nPort) throws IOException,InterruptedException  {
        BrSocketOpen(pAddres, nPort);
    }

    /**
     * Returns true only if this call also created the input wrappers; if m_iOut or m_diOut is
     * already set, the socket is still opened but false is returned.
     */
    private boolean BrSocketOpen16(InetAddress pAddres, int nPort) throws IOException {
        m_socketScan = new Socket(pAddres, nPort);
        if(m_socketScan != null) {
            // Closing will block for up to SO_LINGER_TIMEOUT seconds while unsent data drains.
            m_socketScan.setSoLinger(true, BrSocket.SO_LINGER_TIMEOUT);
            if(m_sOut == null){
                m_sOut = m_socketScan.getOutputStream();
                if(m_dsOut == null && m_sOut != null){
                    m_dsOut = new DataOutputStream(m_sOut);
                }
            }
            // 入力ストリームを今回生成できた場合のみ成功とする
            if(m_iOut == null){
                m_iOut = m_socketScan.getInputStream();
                if(m_diOut == null && m_iOut != null){
                    m_diOut = new DataInputStream(m_iOut);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Starts a non-blocking connect, then polls finishConnect every 10 ms for up to 10 seconds; a
     * refused connection surfaces as an IOException from finishConnect.
     */
    private boolean BrSocketOpenOver2(InetAddress pAddres, int nPort) throws IOException,InterruptedException {
        minetSocketAddress = new InetSocketAddress(pAddres, nPort);
        if( minetSocketAddress != null ) {
            mChannel = SocketChannel.open();
            if(mChannel != null ){
                // ソケット情報を取得する
                Socket wSocket = mChannel.socket();
                if( wSocket != null ) {
                    // ソケット停止時の接続
                    wSocket.setSoLinger(true, 10);
                }

                // Blockingモードを設定する(非ブロッキングモードにセットする)
                mChannel.configureBlocking(false);

                // 接続
                mChannel.connect(minetSocketAddress);
                long startMillisecond = System.currentTimeMillis();
                long currentMillisecond = startMillisecond;
                boolean bexit = false;

                // The elapsed time is checked before currentMillisecond is refreshed, so the loop
                // makes one more poll after the 10000 ms mark is reached.
                while( ! bexit ) {
                    bexit = mChannel.finishConnect();
                    if(bexit) break;
                    if( currentMillisecond-startMillisecond >= msConnectionTimeoutMillisec ) break;
                    currentMillisecond = System.currentTimeMillis();
                    Thread.sleep(msOpenSleepMillisec);
                }
            }else{
                return false;
            }
        }else{
            return false;
        }

        // Still false if the connect is pending after the wait; the channel is left open, and
        // close releases it.
        return mChannel.finishConnect();
    }

    /**
     * A single blocking read: it returns the number of bytes read, or -1 at end of stream, and 0
     * when there is no stream or no buffer. A read that waits past mTimeoutMillisec throws
     * SocketTimeoutException.
     */
    private int read16(byte[] btData) throws IOException {
        int rState = 0;

        if(m_diOut != null) {
            if(btData != null) {
                m_socketScan.setSoTimeout((int)mTimeoutMillisec);
                long TotalMillisec = System.currentTimeMillis();
                long spentMillisec = 0;

                rState = m_diOut.read(btData);
                spentMillisec = System.currentTimeMillis() - TotalMillisec;
                mReadspentMillisec += spentMillisec;
            }
        }
        return rState;
    }

    /**
     * Polls the non-blocking channel until some bytes arrive or mTimeoutMillisec runs out; it
     * returns as soon as any data is read, so the count may be less than btData.length. It returns
     * 0 on timeout or end of stream.
     */
    private int readOver2(byte[] btData) throws IOException {
        int rState = 0;
        long startMillisecond = System.currentTimeMillis();

        if(btData != null) {
            ByteBuffer wrap = ByteBuffer.allocate(btData.length);	//未使用領域に0を埋める対応。
            if( wrap != null ) {
                long currentMillisecond = 0;
                long TotalMillisec = System.currentTimeMillis();
                long spentMillisec = 0;

                while ((currentMillisecond - startMillisecond) < mTimeoutMillisec) {		//タイムアウト時間に達するか、データを読めるまでループ
                    // read returns -1 at end of stream, so the count is pulled back to 0 here to
                    // keep position valid; a peer that has closed therefore keeps the loop running
                    // until the timeout.
                    if(rState < 0){
                        rState = 0;
                    }
                    wrap.position(rState);
                    rState += mChannel.read(wrap);
                    if( rState > 0)	break;
                    try {Thread.sleep(msSleepMillisec);} catch (InterruptedException e) {}

                    currentMillisecond = System.currentTimeMillis();
                }
                spentMillisec = System.currentTimeMillis() - TotalMillisec;
                mReadspentMillisec += spentMillisec;
                if(rState > 0) {
                    wrap.position(0);
                    // Only the bytes actually received are copied; the rest of btData keeps its
                    // earlier contents.
                    wrap.get(btData, 0, rState);
                }
            }
        }
        return rState;
    }

    // DataOutputStream
    // BufferdWrite
    private int write16(byte[] btData, int begin, int end) throws IOException {
        int wRState = end;

        if(m_dsOut != null && btData != null) {
            // SO_TIMEOUT governs blocking reads on the socket, so the value set here applies to
            // the next read16 rather than to this write.
            m_socketScan.setSoTimeout((int)mTimeoutMillisec);

            long TotalMillisec = System.currentTimeMillis();
            long spentMillisec = 0;

            m_dsOut.write(btData, begin, end);
            spentMillisec = System.currentTimeMillis() - TotalMillisec;
            mspentMillisec += spentMillisec;

            m_dsOut.flush();
        }

        return wRState;
    }

    /**
     * Here the third argument is an exclusive end index: (data, 10, 100) sends the 90 bytes at
     * indices 10 to 99. Both paths agree only when begin is 0.
     */
    private int writeOver2(byte[] btData, int begin, int end, boolean timeForDebugMenu) throws IOException {
        int rState = 0;
        long startMillisecond = 0;
        long currentMillisecond = 0;
        boolean bputback = false;

        int len = end - begin;
        byte[] btDataBuf = new byte[len];
        if(btData != null) {
            try {
                System.arraycopy(btData, begin, btDataBuf, 0, len);
                ByteBuffer wrap = ByteBuffer.wrap(btDataBuf);
                if( wrap != null ) {
                    startMillisecond = System.currentTimeMillis();
                    long TotalMillisec = System.currentTimeMillis();
                    long spentMillisec = 0;

                    while ((currentMillisecond - startMillisecond) < mTimeoutMillisec) {
                        // Once a write has been partial, the position is not reset, so the next
                        // write continues from where the last one stopped instead of resending
                        // from the start.
                        if(!bputback)	wrap.position(0);
                        mChannel.write(wrap);
                        // Counts the bytes sent so far. For example, with len 1000, a first write
                        // of 600 leaves 400 remaining, so rState is 600, the loop sleeps 50 ms and
                        // nSleepCnt becomes 1. A second write of 400 brings rState to 1000 and
                        // ends the loop.
                        rState = len - wrap.remaining();
                        if ( wrap.remaining() > 0 ) {
                            Thread.sleep(msWriteSleepMillisec);
                            nSleepCnt++;
                            bputback = true;
                        }
                        if (rState >= len) {
                            break;
                        }

                        currentMillisecond = System.currentTimeMillis();
                    }

                    spentMillisec = System.currentTimeMillis() - TotalMillisec;
                    mspentMillisec += spentMillisec;

                    wrap.clear();
                }
            } catch (IOException e) {
                Logger.w("brPrintAndScan", e.toString());
                throw e;
            } catch (InterruptedException e) {
                // 割り込み時はそこまでの書き込み量を返す
            }
        }

        // Only in debug-timing mode is -1 returned, and only if the last measured elapsed time is
        // past mTimeoutMillisec.
        if(timeForDebugMenu){
            if(currentMillisecond - startMillisecond > mTimeoutMillisec){
                rState = -1;
            }
        }

        return rState;
    }

    public boolean BrCheckAndroidVer16() {
        return mb16;
    }

    /**
     * Both branches set mb16 to true, so the blocking socket path is the one taken; the branches
     * differ only in that the second also resets nSleepCnt. A null address returns false and
     * leaves all state unchanged.
     */
    public boolean BrSocketOpen(InetAddress pAddres, int nPort) throws IOException,InterruptedException {
        if(pAddres != null) {
            if (Build.VERSION.RELEASE.equals("1.6")) {
                mb16 = true;
                mspentMillisec = 0;
                mReadspentMillisec = 0;
            } else {
                mb16 = true;
                mspentMillisec = 0;
                mReadspentMillisec = 0;
                nSleepCnt = 0;
            }

            if (mb16) {
                return BrSocketOpen16(pAddres, nPort);
            } else {
                return BrSocketOpenOver2(pAddres, nPort);
            }
        }
        return false;
    }

    /**
     * Closes the wrappers before the raw streams and the socket, and sets each field to null, so a
     * second call only logs again.
     */
    public void close() throws IOException {
        Logger.w("brPrintAndScan", "Spent Time is " + String.valueOf(mspentMillisec)
                + " Read Spent Time is " + String.valueOf(mReadspentMillisec)
                + " Sleep Count is " + String.valueOf(nSleepCnt)
        );

        if(mChannel != null) {
            mChannel.close();
            mChannel = null;
        }

        if(m_dsOut != null) {
            m_dsOut.close();
            m_dsOut = null;
        }
        if(m_diOut != null) {
            m_diOut.close();
            m_diOut = null;
        }
        if(m_iOut != null) {
            m_iOut.close();
            m_iOut = null;
        }
        if(m_sOut != null) {
            m_sOut.close();
            m_sOut = null;
        }
        if(m_socketScan != null) {
            m_socketScan.close();
            m_socketScan = null;
        }
        if(minetSocketAddress != null) {
            minetSocketAddress = null;
        }
    }

    /**
     * Socket.isConnected stays true after a connection has once been made, even if the peer later
     * closes; it becomes false here only after close sets the fields to null.
     */
    public boolean isConnected() {
        boolean bret = false;
        if (mb16) {
            if(m_socketScan != null) {
                bret = m_socketScan.isConnected();
            }
        } else {
            if(mChannel != null) {
                bret = mChannel.isConnected();
            }
        }
        return bret;
    }

    public int read(byte[] btData) throws IOException {
        int nret = 0;
        if (mb16) {
            nret = read16(btData);
        } else {
            nret = readOver2(btData);
        }
        return nret;
    }

    /**
     * Takes effect from the next read or write, since both helpers read mTimeoutMillisec on each
     * call.
     */
    public void setSoTimeout(long timeoutMillisec) {
        mTimeoutMillisec = timeoutMillisec;
    }

    /**
     * The len parameter is passed on as the third argument, which write16 treats as a length and
     * writeOver2 treats as an end index.
     */
    public int write(byte[] btData, int start, int len, boolean timeForDebugMenu) throws IOException {
        int nret = 0;
        if (mb16) {
            nret = write16(btData, start, len);
        } else {
            nret = writeOver2(btData, start, len, timeForDebugMenu);
        }
        return nret;
    }
}
