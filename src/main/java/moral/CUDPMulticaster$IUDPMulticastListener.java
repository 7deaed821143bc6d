/*
 * Callback that receives each datagram's sender address and its decoded text.
 */
package moral;

import java.net.InetAddress;

interface CUDPMulticaster$IUDPMulticastListener {
    void onMessageReceived(InetAddress from, String echo);
}
