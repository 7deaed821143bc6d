/*
 * A background Runnable that resolves the owning fragment's ipAddress with InetAddress.getByName.
 * It posts ShowIpConnectRunnable on success or InvalidIpRunnable otherwise to the given handler,
 * so the resulting UI work runs on the handler's thread.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;

import java.net.InetAddress;

class HostReachabilityTask implements Runnable {
    final IpAddressFragment owner;
    final Handler handler;
    final String address;
    final String queue;

    HostReachabilityTask(IpAddressFragment owner, Handler handler, String address, String queue) {
        this.owner = owner;
        this.handler = handler;
        this.address = address;
        this.queue = queue;
    }

    @Override
    public void run() {
        boolean isValidIpAddress = false;
        // IPアドレスの存在確認
        try {
            if (InetAddress.getByName(owner.ipAddress) != null) {
                isValidIpAddress = true;
                handler.post(new ShowIpConnectRunnable(this));
            }
        } catch (Exception e) {
            // Any resolution exception, such as UnknownHostException, leaves isValidIpAddress
            // false, so the invalid-address path runs.
            e.printStackTrace();
        }
        if (!isValidIpAddress) {
            handler.post(new InvalidIpRunnable(this));
        }
    }
}
