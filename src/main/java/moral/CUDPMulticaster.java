/*
 * Sends one text payload to a multicast (or unicast) address and port several times, while a
 * background thread collects replies and hands each one to a listener. start sets the listener,
 * opens a socket with time-to-live 1 and joins the group when the address is multicast. It then
 * starts the receive loop and the repeated sends. The listener field also acts as the run flag:
 * both threads stop looping once stop clears it. stop then leaves the group and closes the socket,
 * which makes a pending receive fail with SocketException.
 */
package moral;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketException;

class CUDPMulticaster {
    /**
     * DatagramPacket truncates any datagram longer than this buffer to the buffer size.
     */
    private final static int RECV_BUFFER_SIZE = 32768;
    /**
     * Milliseconds to wait between repeated sends of the same payload.
     */
    private final static int SEND_SPAN = 100;
    /**
     * Total sends per start, counting the first immediate one; for example, 4 means one send now
     * and three more, 100 ms apart.
     */
    private final static int SEND_TIMES = 4;

    private final InetAddress mMulticastAddress;
    private final int mPort;
    private MulticastSocket mMultiSocket = null;
    private CUDPMulticaster$IUDPMulticastListener mListener = null;

    CUDPMulticaster(InetAddress multicastAddress, int port) {
        mMulticastAddress = multicastAddress;
        mPort = port;
    }

    /**
     * Blocks until one datagram arrives and forwards it. The receive thread calls this repeatedly.
     */
    private void receive() {
        byte[] buffer = new byte[RECV_BUFFER_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            mMultiSocket.receive(packet);

            SocketAddress sockAddr = packet.getSocketAddress();
            int length = packet.getLength();
            // Decodes only the received length of the buffer, using the platform default charset.
            String str = new String(buffer, 0, length);

            CLog.v(length + "byte receive by " + sockAddr.toString());

            // stop clears the listener under this same lock. So stop cannot finish clearing while
            // a callback runs, and no callback starts after it has cleared.
            synchronized (this) {
                if (mListener != null) {
                    if (sockAddr instanceof InetSocketAddress) {
                        mListener.onMessageReceived(((InetSocketAddress)sockAddr).getAddress(), str);
                    } else {
                        CLog.e("Received socket address is not InetSocketAddress. [" + sockAddr.toString() + "]");
                    }
                }
            }
        } catch (SocketException e) {
            // This includes the exception raised when stop closes the socket during a blocked
            // receive, so it is logged only at verbose level.
            CLog.v(e.getMessage());
        } catch (IOException e) {
            CLog.e(e.getMessage(), e);
        }
    }

    /**
     * Encodes the text as UTF-8 and sends it as one datagram to the configured address and port.
     * Failures are logged, not thrown.
     */
    private void send(String str) {
        try {
            byte[] buffer = str.getBytes("UTF-8");
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, mMulticastAddress, mPort);
            mMultiSocket.send(packet);

            CLog.v(buffer.length + "byte send to " + mMulticastAddress.toString() + "#" + mPort);
        } catch (SocketException e) {
            CLog.v(e.getMessage());
        } catch (IOException e) {
            CLog.e(e.getMessage(), e);
        }
    }

    private void startReceive() {
        new Thread(() -> {
            CLog.d("Start receiving MulticastSocket. [" + mMulticastAddress.toString() + "#" + mPort + "]");
            // Each receive blocks, so the loop notices a cleared listener only after the blocked
            // receive returns or fails.
            while (mListener != null) {
                receive();
            }
        }).start();
    }

    private void startSend(String str) {
        // The first copy goes out on the calling thread, before start returns.
        send(str);
        new Thread(() -> {
            // Sends the remaining SEND_TIMES - 1 copies and stops early once the listener has been
            // cleared.
            for (int i = 0; i < SEND_TIMES - 1 && mListener != null; i++) {
                try {
                    Thread.sleep(SEND_SPAN);
                } catch (InterruptedException e) {
                    CLog.e(e.getMessage(), e);
                }
                send(str);
            }
        }).start();
    }

    synchronized void start(String str, CUDPMulticaster$IUDPMulticastListener listener) {
        // Must be set before the threads start, since both loops test it to keep running.
        mListener = listener;

        try {
            mMultiSocket = new MulticastSocket();
            // A unicast address (set in place of the multicast group for runs on this machine) has
            // no group to join.
            if (mMulticastAddress.isMulticastAddress()) {
                mMultiSocket.joinGroup(mMulticastAddress);
            }
            // A TTL of 1 keeps the datagrams on the local network segment.
            mMultiSocket.setTimeToLive(1);
            startReceive();
            startSend(str);
        } catch(IOException e) {
            // If opening or joining fails, no thread is started, but the listener stays set.
            CLog.e(e.getMessage(), e);
        }
    }

    void stop() {
        synchronized (this) {
            mListener = null;
        }

        // Checks for null in case start never created a socket.
        if (mMultiSocket != null) {
            try {
                if (mMulticastAddress.isMulticastAddress()) {
                    mMultiSocket.leaveGroup(mMulticastAddress);
                }
            } catch (SocketException e) {
                CLog.v(e.getMessage());
            } catch (IOException e) {
                CLog.e(e.getMessage(), e);
            }
            mMultiSocket.close();
            CLog.d("MulticastSocket was closed. [" +  mMulticastAddress.toString() + "#" + mPort + "]");
        }
    }
}
