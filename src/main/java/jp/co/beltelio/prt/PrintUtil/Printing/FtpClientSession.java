/*
 * Serves one FTP control connection so a client can upload scanned files into the scan job's root
 * folder. run reads one command line at a time and dispatches on the upper-cased verb. STOR, DELE,
 * RMD and MKD need a USER followed by a matching PASS first. Data arrives either over a PASV
 * listener or over an outgoing connection to the client's address and the port from the last PORT.
 * Each stored file's Uri is kept in the shared list, and progress text goes to scanJob. When run
 * ends it stores a ScanError that getResult returns, and disconnect2 closes the control socket and
 * any passive listener still waiting.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import jp.co.beltelio.prt.PrintUtil.AnalyticsTracker2;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;

class FtpClientSession implements Runnable
{
	private static final String TAG = "PrintUtil.ClientSession";

	private Socket controlSocket;
	private PrintWriter writer;
	private Context context;
	/**
	 * Supplies the root folder, the cancellation flag polled between commands, and status
	 * reporting.
	 */
	final PseudoFtpServer scanJob;
	/**
	 * Shared list of uploaded file Uris: storeFile removes a path before the transfer and appends
	 * it afterwards, so a re-sent file moves to the end, and deleteFile drops its entry.
	 */
	private ArrayList fileUris;
	/**
	 * Starts at FSS_AWAITUSER and reaches FSS_LOGGEDIN only through checkPassword.
	 */
	private FtpSessionState sessionState;
	private String userName;
	private String expectedUser;
	private String expectedPassword;
	/**
	 * True while storeFile copies data; abort reads it to pick its reply.
	 */
	private boolean transferring;
	/**
	 * Volatile and non-null only while openPassiveSocket waits, so disconnect2 can close the
	 * listener and end a blocked accept with an IOException, which becomes a 425 reply.
	 */
	private volatile ServerSocket passiveServerSocket;
	
	/**
	 * Stays no_error until run finishes and overwrites it.
	 */
	private ScanError result;
	
	public FtpClientSession(PseudoFtpServer sv, Context ctx, ArrayList list, Socket ctrlSocket, int port, String user, String password)
	{
		scanJob = sv;
		context = ctx;
		fileUris = list;
		controlSocket = ctrlSocket;
		result = ScanError.no_error;
		expectedUser = user;
		expectedPassword = password;
		sessionState = FtpSessionState.FSS_AWAITUSER;
	}
	
	
	/**
	 * Turns backslashes into slashes and resolves "." and ".." to give a path rooted at "/".
	 * Example: "a/./b/../c" gives "/a", then "/a/b", back to "/a", then "/a/c". An empty or
	 * all-slash input yields no tokens and returns null, which callers answer with 501.
	 */
	private String normalizePath(String sourcePath)
	{
		String newPath = null, next;
		sourcePath = sourcePath.replace("\\", "/");
		StringTokenizer tokenizer = new StringTokenizer(sourcePath, "/");
		
		while(tokenizer.hasMoreTokens())
		{
			next = tokenizer.nextToken();
			if (next.equals("/"))
			{	newPath = "/";
				continue; }
			
			// paths are rooted at "/"
			if (newPath == null)
			{	newPath = "/"; }
			
			if (!next.equals("."))
			{	
				if(next.equals(".."))
				{	File tmpFile = new File(newPath);
					// The parent of "/" is null, and the next segment resets it to "/", so "../a"
					// clamps to "/a"; a trailing ".." at the root leaves null.
					newPath = tmpFile.getParent();
				}
				else
				{	File tmpFile = new File(newPath, next);
					newPath = tmpFile.getPath();
				}
			}
		}
		
		return newPath;
	}
	
	
	 /**
	  * Places the normalized client path under the job's root. Example: root "/data/scan" and
	  * "/a/c" give "/data/scan/a/c"; "/" maps to the root itself.
	  */
	 private String resolvePath(String path)
	 {
		String rootDir = scanJob.getRootPath();
		
		if (path.equals("/"))
		{	return rootDir; }
		
		File newPath = new File(rootDir, path);
	    return newPath.getPath();
	 }
	
	private void acceptUserName(String user)
	{
		sessionState = FtpSessionState.FSS_AWAITPASS;
		userName = user;
		writeLine(String.format("331 Password required for %s", userName));
	}
	
	/**
	 * Only answers the client and stores nothing, so every accepted type gives the same
	 * byte-for-byte copy in storeFile.
	 */
	private void setType(String type)
	{
		String reply, newType = type.toUpperCase();
		
		if (newType.equals("A") || newType.equals("A N"))
		{	reply = String.format("200 Type set to %s.", newType); }
		else if (newType.equals("I") || newType.equals("L 8"))
		{	reply = String.format("200 Type set to %s.", newType); }
		else
		{	reply = String.format("504 Type %s not implemented.", newType); }
		
		writeLine(reply);
	}
	
	private void setStructure(String structure)
	{
		String reply, newStruct = structure.toUpperCase();
		if (newStruct.equals("F"))
		{	reply = String.format("200 Structure set to %s.", newStruct); }
		else
		{	reply = String.format("504 Structure %s not implemented.", newStruct); }

		writeLine(reply);
	}
	
	private void setMode(String mode)
	{
		String reply, newMode = mode.toUpperCase();
		
		if (newMode.equals("S"))
		{	reply = String.format("200 Mode set to %s.", newMode); }
		else
		{	reply = String.format("504 Mode %s not implemented.", newMode); }

		writeLine(reply);
	}
	
	/**
	 * Gets the whole command line, so the first comma-separated token is "PORT h1". Only the last
	 * two fields are used, and the port is p1*256+p2: "PORT 10,0,0,5,19,137" gives 19*256+137 =
	 * 5001. The host fields are ignored, because storeFile connects to the control connection's
	 * peer. It returns 0 after a 501 reply when there aren't six fields. A non-numeric field
	 * throws NumberFormatException, which run's catch ends as scan_failed.
	 */
	private int parsePortCommand(String arguments)
	{
		int p1, p2;
		String token2="", token3="";
		
		StringTokenizer tokenizer = new StringTokenizer(arguments, ",");
		if (tokenizer.countTokens() != 6)
		{	writeLine("501 Bad address.");
			return 0; }
		
		int last = arguments.length() - 1;
		int lastComma = arguments.lastIndexOf(",");	// (last comma)
		// Searches back from just before the last comma, so start points at the first character of
		// p1.
		int start = arguments.lastIndexOf(",", lastComma-1) + 1;	// find second last comma
		
		for (int i=start; i<lastComma; i++)
		{	token2 += arguments.charAt(i); }
		
		for (int i=lastComma+1; i<=last; i++)
		{	token3 += arguments.charAt(i); }

		p1 = Integer.parseInt(token2);
		p2 = Integer.parseInt(token3);
		
		writeLine("200 PORT command successful.");
		return p1*256 + p2;
	}
	
	/**
	 * Listens on an ephemeral port with a backlog of 1 on the control connection's local address.
	 * It announces the port in the 227 reply and then waits, up to the control socket's timeout,
	 * for the client to connect. Returns null after replying 425 on failure.
	 */
	private  Socket openPassiveSocket(String arguments)
	{
		Socket dataSocket = null;
		ServerSocket serverSocket = null;
		int dataPort;
		byte[] address;
		
		try
		{	serverSocket = new ServerSocket(0, 1, controlSocket.getLocalAddress());
			// Published before the blocking accept so disconnect2 can close it.
			passiveServerSocket = serverSocket;
			address = serverSocket.getInetAddress().getAddress();
			dataPort = serverSocket.getLocalPort();
			
			// Splits the port into high and low bytes: 50001 is sent as 195,81 (195*256+81).
			writeLine(String.format("227 Entering passive mode (%d,%d,%d,%d,%d,%d).",
					address[0] & 255, address[1] & 255, address[2] & 255, address[3] & 255,
					(dataPort / 256) & 255 ,dataPort & 255));

			// Uses the control socket's timeout for accept. A value of 0 waits with no limit, and
			// an expired wait throws SocketTimeoutException, which is an IOException and gets a
			// 425 reply.
			serverSocket.setSoTimeout(controlSocket.getSoTimeout());
			dataSocket = serverSocket.accept();
			int timeout = controlSocket.getSoTimeout();
			if (timeout > 0)
			{	dataSocket.setSoTimeout(timeout); }
			
			serverSocket.close();
		}
		catch (IOException e)
		{
			writeLine("425 Can't open passive connection.");
		}
		finally
		{	passiveServerSocket = null;
			Util.closeQuietly(serverSocket); }
		
		return dataSocket;
	}
	
	/**
	 * Codes outside the switch send nothing. For 550 and 530 the command name is ignored.
	 */
	private void sendReply(int errCode, String arguments)
	{
		String reply;
		
		switch (errCode)
		{
			case 200:
				reply = "200 " + arguments + " command successful."; break;
			case 202:
				reply = "202 " + arguments + " command not implemented."; break;
			case 500:
				reply = "500 " + arguments + " command not understood."; break;
			case 502:
				reply = "502 " + arguments + " command not implemented."; break;
			case 550:
				reply = "550 Access denied."; break;
			case 530:
				reply = "530 Please login first."; break;
			default:
				return;
		}
		
		writeLine(reply);
	}
	
	/**
	 * Sends 150 before the path is checked, then writes the incoming bytes to the resolved file
	 * and replies 226 with the byte count. The data socket is the passive one if present, else a
	 * new connection to clientAddr:port. A timeout or read error only sets the return value. The
	 * Uri goes back into fileUris whatever the outcome, so the return value is the only sign of
	 * whether the copy finished.
	 */
	private ScanError storeFile(String arguments, String clientAddr, int port, Socket passiveSocket) throws IOException
	{
		writeLine("150 Opening data connection.");
		transferring = true;
		
		String newPath = normalizePath(arguments);
		if (newPath == null)
		{	writeLine("501 Bad pathname.");
			AnalyticsTracker2 logger = ((PrintUtilApp)context.getApplicationContext()).getPrintHelper();
			logger.sendDetailEvent("ERR_FTP_SCAN_PATHNAME", arguments);
			return ScanError.scan_failed;
		}
		
		ScanError returnVal = ScanError.no_error;
		Socket clientSocket = null;
		newPath = resolvePath(newPath);
		FileOutputStream outputStream;
		Uri uri = null;
		
		try
		{
			File outputFile = new File(newPath);
			// createNewFile returns false for an existing file and FileOutputStream then truncates
			// it, so a repeated upload overwrites the old file.
			outputFile.createNewFile();
			outputStream = new FileOutputStream(outputFile);
			uri = Uri.fromFile(outputFile);
		}
		catch (IOException e)
		{
			writeLine("550 Can't create file.");
			AnalyticsTracker2 logger = ((PrintUtilApp)context.getApplicationContext()).getPrintHelper();
			logger.sendDetailEvent("ERR_FTP_SCAN_FILE_OUTPUT", newPath);
			return ScanError.scan_failed;
		}

		fileUris.remove(uri);
		// The count shown is this file's position, one more than the list size after its own entry
		// was removed.
		scanJob.reportStatus(context.getString(R.string.indicator_Scan_Transfer) + "(" + (fileUris.size() + 1) + ")");

		int totalLength = 0;
		if (passiveSocket != null) {
			clientSocket = passiveSocket;
		} else {
			// Connection errors here are not caught locally; the IOException goes up to run, which
			// ends the session.
			clientSocket = new Socket(clientAddr, port);
		}
		InputStream dataStream = clientSocket.getInputStream();
		byte[] buffer = new byte[1024];
		
		try
		{	int readCount;
			// A read of -1 means the client closed the data connection, which marks the end of the
			// file.
			while ((readCount = dataStream.read(buffer)) != -1)
			{	outputStream.write(buffer, 0, readCount);
				totalLength += readCount;
			}
			
			String reply = String.format("226 %d bytes transferred.", totalLength);
			writeLine(reply);
		}
		catch (SocketTimeoutException e1)
		{
			Log.v(TAG, "SocketTimeout " + e1.toString());
			// A timeout sends no 226, so the client gets no completion reply for this transfer.
			returnVal = ScanError.scan_Timeout;
		}
		catch (IOException e2)
		{	
			Log.v(TAG, "IOException caught " + e2.toString());
			AnalyticsTracker2 logger = ((PrintUtilApp)context.getApplicationContext()).getPrintHelper();
			logger.sendDetailEvent("ERR_FTP_SCAN_FI_IO_EXCEPTION", e2.toString());
			returnVal = ScanError.scan_failed;
		}
		finally
		{
			dataStream.close();
			outputStream.close();
			if (clientSocket != null) {
				clientSocket.close();
			}
			
			transferring = false;
		}
		
		// Appended after the finally block, so the file is listed even if the copy stopped early.
		fileUris.add(uri);
		return returnVal;
	}
	
	private ScanError makeDirectory(String arguments)
	{
		String newDir = normalizePath(arguments);
		if (newDir == null)
		{	writeLine("501 Bad pathname.");
			AnalyticsTracker2 logger = ((PrintUtilApp)context.getApplicationContext()).getPrintHelper();
			logger.sendDetailEvent("ERR_FTP_SCAN_PATHNAME", arguments);
			return ScanError.scan_failed;
		}
		
		String fullPath = resolvePath(newDir);
		File newFile = new File(fullPath);
		// mkdirs also returns false when the directory already exists, so an existing path gets
		// 550 and scan_failed.
		if (!newFile.mkdirs())
		{	writeLine("550 Can't create directory.");
			Log.v(TAG, "Fail to create \"" + fullPath + "\"");
			AnalyticsTracker2 logger = ((PrintUtilApp)context.getApplicationContext()).getPrintHelper();
			logger.sendDetailEvent("ERR_FTP_SCAN_FAIL_MKDIR", fullPath);
			return ScanError.scan_failed;
		}
		
		// Embedded quotes are doubled inside the quoted name: a"b is reported as "a""b".
		String reply = String.format("257 \"%s\" directory created.", newDir.replace("\"", "\"\""));
		writeLine(reply);
		return ScanError.no_error;
	}
	
	private void removeDirectory(String arguments)
	{
		String rmDir = normalizePath(arguments);
		if (rmDir == null)
		{	writeLine("501 Bad pathname.");
			return; }

		// Checked before resolving, because "/" would map to the job root itself.
		if (rmDir.equals("/"))
		{	writeLine("550 Can't remove /.");
			return; }
		
		rmDir = resolvePath(rmDir);
		File newFile = new File(rmDir);
		if (newFile.exists() && !newFile.isDirectory())
		{	writeLine("550 Not a directory.");
			return; }
		
		// File.delete removes only empty directories; a missing or non-empty one gets 550.
		if (!newFile.delete())
		{	writeLine("550 Can't remove directory."); }
		else
		{	writeLine("250 RMD command successful."); }
	}
	
	private void deleteFile(String arguments)
	{
		String rmFile = normalizePath(arguments);
		if (rmFile == null)
		{	writeLine("501 Bad pathname.");
			return; }

		rmFile = resolvePath(rmFile);
		File newFile = new File(rmFile);
		if (newFile.exists() && newFile.isDirectory())
		{	writeLine("550 Is a directory.");
			return; }
		
		if (!newFile.delete())
		{	writeLine("550 Can't remove file."); }
		else
		{	fileUris.remove(Uri.fromFile(newFile)); 
			writeLine("250 DELE command successful."); }
	}
	
	/**
	 * Only changes the replies and resets the flag; it does not touch any socket or stream.
	 */
	private void abort(String arguments)
	{
		if (!transferring)
		{	writeLine("226 No transfer to abort."); }
		else
		{	writeLine("426 Transfer aborted.");
			writeLine("226 ABOR command successful.");
			transferring = false;
		}
	}
	
	private void checkPassword(String password)
	{
		String reply;

		// userName is set whenever the state is FSS_AWAITPASS, because only acceptUserName sets
		// that state.
		if (sessionState != FtpSessionState.FSS_AWAITPASS)
		{	reply = "503 Login with USER first."; }
		else if (userName.equals(expectedUser) && password.equals(expectedPassword))
		{	sessionState = FtpSessionState.FSS_LOGGEDIN;
			reply = String.format("230 User " + userName + " logged in."); }
		else
		{	sessionState = FtpSessionState.FSS_AWAITUSER;
			reply = "530 Login incorrect."; }

		writeLine(reply);
	}
	
	private void quit()
	{
		// run sets doExit together with this call, which ends the command loop.
		sessionState = FtpSessionState.FSS_QUITTING;
		writeLine("221 Goodbye.");
	}
	
	private boolean checkLoggedIn(String command)
	{
		if (sessionState == FtpSessionState.FSS_LOGGEDIN)
		{	return true; }
		
		sendReply(530, command);
		return false;
	}
	
	/**
	 * writer is created in run, so replies can only go out once run has started. println adds the
	 * platform line separator after the "\r", which on Android is "\n", giving the CRLF that FTP
	 * replies end with.
	 */
	private void writeLine(String s)
	{
		Log.v(TAG, "<< " + s);
		writer.println(s + "\r");
	}
	
    /**
     * Closing the control socket makes a readLine blocked in run fail, and closing the passive
     * listener ends a pending accept. run also calls this from its finally block.
     */
    public void disconnect2()
    {
        try
        {	if (controlSocket != null)
        	{	controlSocket.close();
        		controlSocket = null;
        	}
        }
        catch(IOException e)
        {	Log.e(TAG, "IOException caught in disconnect() " + e.toString()); }
        // Reads the volatile field once; it is null unless a PASV is waiting.
        Util.closeQuietly(passiveServerSocket);
    }
    
    public ScanError getResult()
    {
    	return result;
    }
    
    @Override
    public void run()
    {
		BufferedReader reader;
		boolean doExit = false;
		String arguments;
		ScanError err = ScanError.no_error;
		Socket dataSocket = null;
		// Data port used by STOR when neither PORT nor PASV came first.
		int port = 1;
		
		try
		{
			// InetAddress.toString() gives "hostname/address"; keep only the part after the slash.
			String clientAddr = controlSocket.getInetAddress().toString();
			clientAddr = clientAddr.substring(clientAddr.indexOf("/") + 1);

			reader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
			writer = new PrintWriter(controlSocket.getOutputStream(), true);
			writeLine("220 Service ready.");
			
			while (!doExit)
			{
				// Checked only between commands; a readLine that is still waiting is not cut short
				// by cancellation.
				if(scanJob.isCancelled())
				{	err = ScanError.scan_canceled;
					break;
				}
				
				String textCommand = reader.readLine();
				// never write the password to the log
				boolean isPassword = textCommand != null && textCommand.toUpperCase().startsWith("PASS");
				Log.v(TAG, ">> " + (isPassword ? "PASS ****" : textCommand));
				
				// Splits at the first space: the verb is upper-cased and the rest is trimmed, so
				// "stor  a.pdf" gives STOR and "a.pdf".
				int delimiter = textCommand.indexOf(" ");
				String command;
				if (delimiter != -1)
				{	command = textCommand.substring(0, delimiter).toUpperCase();
					arguments = textCommand.substring(delimiter + 1).trim();
				}
				else
				{	command = textCommand.toUpperCase();
					arguments = "";
				}
				
				if (command.equals("USER"))
				{	acceptUserName(arguments); }
				else if (command.equals("PASS"))
				{	checkPassword(arguments); }
				else if (command.equals("ACCT"))
				{	sendReply(202, command); }
				else if (command.equals("CWD") || command.equals("XCWD"))
				{   sendReply(502, command); }
				else if (command.equals("CDUP") || command.equals("XCUP"))
				{   sendReply(502, command); }
				else if (command.equals("SMNT"))
				{   sendReply(502, command); }
				else if (command.equals("REIN"))
				{	sendReply(502, command); }
				else if (command.equals("QUIT"))
				{	doExit = true;
					quit(); }
				else if (command.equals("PORT"))
				{	port = parsePortCommand(textCommand); }
				else if (command.equals("PASV"))
				{	dataSocket = openPassiveSocket(arguments); }
				else if (command.equals("TYPE"))
				{	setType(arguments); }
				else if (command.equals("STRU"))
				{	setStructure(arguments); }
				else if (command.equals("MODE"))
				{	setMode(arguments); }
				else if (command.equals("RETR"))
				{	sendReply(550, command); }
				else if (command.equals("STOR"))
				{	if (checkLoggedIn(command))
					{	err = storeFile(arguments, clientAddr, port, dataSocket); }
				}
				else if (command.equals("STOU"))
				{	sendReply(502, command); }
				else if (command.equals("APPE"))
				{	sendReply(502, command); }
				else if (command.equals("ALLO"))
				{	sendReply(202, command); }
				else if (command.equals("REST"))
				{   sendReply(502, command); }
				else if (command.equals("RNFR"))
				{   sendReply(502, command); }
				else if (command.equals("RNTO"))
				{   sendReply(502, command); }
				else if (command.equals("ABOR"))
				{	abort(arguments);}
				else if (command.equals("DELE"))
				{	if (checkLoggedIn(command))
					{	deleteFile(arguments); }
				}
				else if (command.equals("RMD") || command.equals("XRMD"))
				{	if (checkLoggedIn(command))
					{	removeDirectory(arguments); }
				}
				else if (command.equals("MKD") || command.equals("XMKD"))
				{	if (checkLoggedIn(command))
					{	err = makeDirectory(arguments); }
				}
				else if (command.equals("PWD") || command.equals("XPWD"))
				{   sendReply(502, command); }
				else if (command.equals("LIST"))
				{	sendReply(502, command); }
				else if (command.equals("NLST"))
				{	sendReply(502, command); }
				else if (command.equals("SITE"))
				{	sendReply(202, command); }
				else if (command.equals("SYST"))
				{   sendReply(502, command); }
				else if (command.equals("STAT"))
				{   sendReply(502, command); }
				else if (command.equals("HELP"))
				{   sendReply(502, command); }
				else if (command.equals("NOOP"))
				{	sendReply(200, command); }
				else
				{	sendReply(500, command); }
			}
			
			reader.close();
			writer.close();
		}
		catch(SocketTimeoutException e)
		{
			// Catches the control socket's read timeout as well as a timeout thrown up from
			// storeFile.
			Log.e(TAG, "SocketTimeoutException caught in client session. " + e.toString());
			err = ScanError.scan_Timeout;
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception caught in client session. " + e.toString());
			AnalyticsTracker2 logger = ((PrintUtilApp)context.getApplicationContext()).getPrintHelper();
			logger.sendDetailEvent("ERR_FTP_SCAN_CLIENTSESSIONEXCEPTION", e.toString());
			err = ScanError.scan_failed;
		}
		finally
		{	disconnect2(); }

		// Set after disconnect2, so getResult gives the final value only once run has returned.
		result = err;
		return;
    }
}
