/*
 * Sends a spool file to a network printer over the LPD line printer protocol on a fresh socket.
 * The constructor collects the local host name, the queue name from shared preferences, the user
 * ID and the process ID as job number, which build the control file and the cfA/dfA file names.
 * print runs the protocol steps in a fixed order: receive-job command, control file header and
 * body, then data file header and streamed body. Each step must be answered by a zero
 * acknowledgement byte, and progress is reported through the optional Progress object.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class LPRPrinting {
	private final int op_ReceivePrintJob = 2;
	/**
	 * Same value as the receive-job command, because LPD uses code 2 again as the
	 * receive-control-file subcommand inside a job.
	 */
	private final int op_ReceiveControlFile = 2;
	private final int op_ReceiveDataFile = 3;
	private final int oct_acknowledgement = 0;
	private final String cfA_str = "cfA";
	private final String dfA_str = "dfA";

	private SocketAddress _socketAddress = null;
	private File _spoolFile = null;
	private BufferedInputStream in = null;
	private BufferedOutputStream out = null;
	private String _hostname;
	private final String _user;
	private final int _jobID;
	private String _docname;
	private String _queueName;
	private Context _context;
	private Progress _progress;

	public LPRPrinting(Context context, SocketAddress socketaddress, File spoolFile, String docName, Progress progress) {
		_context = context;
		_socketAddress = socketaddress; 
		_spoolFile = spoolFile;
		_progress = progress;
		_hostname = getHostName();
		_docname = docName;
		_queueName = getQueueName();
		_user = FXPJLWriter.getUserID();
		// The process ID serves as the job number in the cfA and dfA file names, so every job sent
		// from one process uses the same names.
		_jobID = android.os.Process.myPid();
	}

	public boolean print(SocketChannel _printerChannel) {
		FileInputStream fis = null;
		InputStream is = null;
		boolean result = true;
		try {
			// The channel passed in is closed first. The job goes over a new Socket with a 5
			// second connect timeout and a 30 second read timeout.
			Util.close(_printerChannel);
			if (_progress != null) _progress.setProgress(0);
			Socket socket = new Socket();
			socket.connect(_socketAddress, 5000);
			socket.setSoTimeout(30000);
			
			byte[] cfA = makeCfA();
			// The length comes from the encoded bytes, not the string, so it matches what is
			// written after the header.
			String cfAlen = String.valueOf(cfA.length);

			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());

			String queueName = _queueName + "\n";
			byte[] cmd_21 = createLPDCommand(op_ReceivePrintJob, "", queueName);
			out.write(cmd_21);
			out.flush();
			// Any acknowledgement byte other than zero, including -1 at end of stream, aborts the
			// job with false.
			if (in.read() != oct_acknowledgement) {
				Log.e("print", "Error!!");
				return false;
			}
			String cfACntlFileName = " " + cfA_str + _jobID + _hostname + "\n";
			byte[] cmd_22 = createLPDCommand(op_ReceiveControlFile, cfAlen, cfACntlFileName);
			out.write(cmd_22);
			out.flush();
			if (in.read() != oct_acknowledgement) {
				Log.e("print", "Error!!");
				return false;
			}
			out.write(cfA);
			// A zero byte after the control file body marks its end; the server acknowledges only
			// after it.
			out.write("\0".getBytes());
			out.flush();
			if (in.read() != oct_acknowledgement) {
				Log.e("print", "Error!!");
				return false;
			}
			fis = new FileInputStream(_spoolFile); // opened only to check that the spool file can be read
			is = Util.createFileInputStream(_spoolFile);
			
			if (is == null) return false;
			if (fis == null) return false;
			long total = _spoolFile.length();

			if (_progress != null) _progress.setProgress(0);
			String l_data = String.valueOf(total);
			String dfACntlFileName = " " + dfA_str + _jobID + _hostname + "\n";
			byte[] cmd_30 = createLPDCommand(op_ReceiveDataFile, l_data,
					dfACntlFileName);
			out.write(cmd_30);
			out.flush();
			if (in.read() != oct_acknowledgement) {
				Log.e("print", "Error!!");
				return false;
			}

			byte[] readBuffer;
			int bRead;
			int count = 0;
			// Copies the spool file in 64 KB chunks. A negative result from Util.read ends the
			// loop, as does cancellation through Progress, and in both cases the terminating zero
			// byte is still sent and acknowledged.
			while (true) {
				readBuffer = new byte[1024 * 64];
				bRead = 0;
				if (_progress != null) {
					if (_progress.isCancelled()) break;
				}
				bRead = Util.read(is, readBuffer);
				count += bRead;
				if (bRead == -2) break;
				if (bRead < 0) break;
				if (_progress != null) {
					// Progress is bytes read over file length; for example 32768 of 131072 bytes
					// gives 0.25.
					_progress.setProgress((float) count / (float) total);
				}
				out.write(readBuffer, 0, bRead);
			}
			out.write("\0".getBytes());
			out.flush();
			if (in.read() != oct_acknowledgement) {
				Log.e("print", "Error!!");
				return false;
			}

			if (_progress != null) _progress.setProgress(1);
			// print ok
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			Util.close(fis);
			Util.close(is);
			Util.close(in);
			Util.close(out);
		}
		return result;
	}

	/**
	 * Builds an LPD command as one opcode byte followed by the length text and the parameter. For
	 * example, type 3 with "1024" and " dfA1234host\n" gives byte 3 then "1024 dfA1234host\n".
	 */
	private byte[] createLPDCommand(int type, String l_parameter,
			String parameter) {
		ByteBuffer bBuf = ByteBuffer.allocate(l_parameter.length()
				+ parameter.length() + 1);
		byte[] data_1 = new byte[1];
		data_1[0] = (byte) type;
		bBuf.put(data_1);
		bBuf.put(l_parameter.getBytes());
		bBuf.put(parameter.getBytes());
		return bBuf.array();
	}

	private String getHostName() {
		String hostname = "";
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// Returns an empty string when the local host cannot be resolved, leaving the file names
		// without a host part.
		return hostname;
	}
	
	private String getQueueName() {
		// Reads the queue name from the "printer_queue" preference, or empty if unset.
		return PreferenceManager.getDefaultSharedPreferences(_context).getString("printer_queue", "");
	}

	/**
	 * Control file lines: H host, P user, f data file to print, U data file to remove afterwards,
	 * N document name. The data file name here must match the one sent in the data file header.
	 */
	private byte[] makeCfA() {
		StringBuilder cfA = new StringBuilder();
		cfA.append("H" + _hostname + "\n");
		cfA.append("P" + _user + "\n");
		cfA.append("f" + dfA_str + String.valueOf(_jobID) + _hostname + "\n");
		cfA.append("U" + dfA_str + _jobID + _hostname + "\n");
		cfA.append("N" + _docname + "\n");
		byte[] ret = null;
		try {
			// Encoded as Shift-JIS; if that charset is unsupported the result is null.
			ret = cfA.toString().getBytes("Shift-JIS");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
