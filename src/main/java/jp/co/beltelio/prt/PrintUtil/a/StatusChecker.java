/*
 * Checks whether the saved printer answers, either by opening a TCP connection to the configured
 * port or by reading its model name through the print library. check starts a StatusCheckTask on a
 * new thread with a StatusHandler created on the caller's thread, and cancel may be called from
 * another thread meanwhile. The socket, the SNMP printer and the resolving flag are kept in fields
 * so cancel can close, abort or reset whichever step is running.
 */
package jp.co.beltelio.prt.PrintUtil.a;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.prt.PrintUtil.AnalyticsTracker2;
import jp.co.beltelio.prt.PrintUtil.DeviceManager;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.PrinterPreferences;

public class StatusChecker {
	public static String TAG = "StatusChecker";

	Context context = null;
	PrintUtilApp app = null;

	private Socket socket = null;
	private OutputTargetNetworkPrinter snmpPrinter = null;

	/**
	 * True only while resolveHost waits on the Bonjour resolver, which tells cancel to reset it.
	 */
	private boolean resolving = false;

	boolean cancelled = false;

	public StatusChecker(Context ctx) {
		context = ctx;
		app = (PrintUtilApp) ctx.getApplicationContext();
	}

	String resolveHost(Application application) {
		resolving = true;
		InetSocketAddress address = DeviceManager.resolveBonjourAddress(application);
		resolving = false;
		String result = null;
		if (address != null) {
			// The result stays null when the resolver gives no address.
			result = address.getHostName();
		}
		return result;
	}

	PrinterStatus checkLpd(String address) {
		PrinterStatus status = PrinterStatus.Undefined;

		int portnum = PrinterPreferences.getPortNumber(context);
		try {
			Log.d(TAG, "Check connection(Print) : " + address + "/" + portnum);
			socket = new Socket();
			InetAddress addres = InetAddress.getByName(address);
			InetSocketAddress socketaddress = new InetSocketAddress(
					addres, portnum);
			// Waits at most 5000 ms. An IOException, including a timeout or a socket closed by
			// cancel, means NotFound.
			socket.connect(socketaddress, 5000); // timeout as 5 seconds
			status = PrinterStatus.Ready;
		} catch (IOException e) {
			status = PrinterStatus.NotFound;
		} catch (Throwable e) {
			new AnalyticsTracker2(context).sendDetailEvent("ERR_STATUS_CHECKER_LPD", e.toString());
			status = PrinterStatus.NotFound;
		} finally {
			// Read into a local because cancel may set the field to null meanwhile.
			Socket s = socket;
			if (s != null) {
				try {
					Log.d(TAG, "socket is closed");
					s.close();
					socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	@SuppressWarnings("deprecation")
	final PrinterStatus checkSnmp(String address) {
		PrinterStatus status = PrinterStatus.Undefined;
		try {
			Log.d(TAG, "Check connection(Scan) : " + address);
			snmpPrinter = new OutputTargetNetworkPrinter(address,
					515, "");
			// An empty model name counts as NotFound, any other name as Ready.
			if (snmpPrinter.getModelName().length() == 0)
			{
				status = PrinterStatus.NotFound;
			}
			else
			{
				status = PrinterStatus.Ready;
			}
		} catch (Throwable e) {
			new AnalyticsTracker2(context).sendDetailEvent("ERR_STATUS_CHECKER_SNMP", e.toString());
			status = PrinterStatus.NotFound;
		}
		return status;
	}

	public void cancel() {
		try {
			cancelled = true;

			if(socket != null) {
				socket.close();
				socket = null;
				Log.d(TAG, "Print status is cancelled");
			}
			if (snmpPrinter != null) {
				snmpPrinter.cancelPrinterInfoAcquisition();
				snmpPrinter = null;
				Log.d(TAG, "Scan status is cancelled");
			}

			if (resolving) {
				cancelResolve(app);
				Log.d(TAG, "Resolving device is cancelled");
			}
		} catch (Throwable e) {
			new AnalyticsTracker2(context).sendDetailEvent("ERR_STATUS_CHECKER_CLOSE", e.toString());
		}
	}

	private void cancelResolve(PrintUtilApp app) {
		DeviceManager.resetResolver(app);
	}

	public void check(StatusListener listener, boolean isPrinting) {
		// Cleared for each new check so an earlier cancel does not suppress this result. The
		// Handler needs the calling thread to have a Looper.
		cancelled = false;
		StatusHandler handler = new StatusHandler(this, listener);
        Thread thread = new Thread(new StatusCheckTask(this, isPrinting, handler));
        thread.start();
	}
}
