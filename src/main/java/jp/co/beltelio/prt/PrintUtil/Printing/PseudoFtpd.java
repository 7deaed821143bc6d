/*
 * Runs a minimal FTP server that accepts one client connection, checks its login against a given
 * user name and password, and writes each uploaded file under a root directory, adding the file's
 * uri to a list the caller supplies. start() binds the listening socket and waits for a single
 * client. It then runs a ClientSession on its own thread and joins it, so start() blocks for the
 * whole session and returns the session's ScanError. The session reads one command line at a time
 * and dispatches on the verb; STOR, DELE, RMD and MKD touch the file system, and most other verbs
 * get fixed replies. stop(), called from another thread, closes the listening socket and the
 * session's sockets, so any blocked accept or read throws and the session ends.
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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/********************************************************************************************
 * <p>Simple FTP server (A pseudo FTP daemon) for accepting scanned jobs.</p>
 *******************************************************************************************/
public class PseudoFtpd {
	
	/**
	 * Receives the transfer indicator text with the running file number, such as "(3)"; it is
	 * called on the session thread at the start of each STOR.
	 */
	public static interface ReportProgressCallback {
		public void reportProgress(String inMessage);
	}

	/***********************************************************
	 * callback handler for cancelling this job.
	 */
	public static interface IsCancelledCallback {
		/**
		 * Polled by the session before it blocks to read each command, so a cancel takes effect
		 * only once the next command line arrives or the read fails; true ends the session with
		 * scan_canceled.
		 */
		public boolean isCancelled();
	}
	
	/**
	 * Either callback may be null; reportProgress() then does nothing and isCancelled() reports
	 * false. inRootPath is the directory under which every client path is resolved.
	 */
	public PseudoFtpd(String inRootPath, ReportProgressCallback inReportProgressCallback, IsCancelledCallback inIsCancelledCallback) {
	    _rootPath = inRootPath;
	    _reportProgress = inReportProgressCallback;
	    _isCancelled = inIsCancelledCallback;
	}

    /*************************************************
     * boots the pseudo ftp server.
     * If the caller wants to abort, should call "stop()"
     * @param ioScannedFiles (output)resultant file list of uris
     * @param inPreferredUser acceptable user name
     * @param inPreferredPassword  acceptable password
     * @param inAcceptTimeoutMsec  timeout msec: waiting for a connection
     * @param inWhileFtpTimeoutMsec  timeout msec: during ftp session
	 * @param inPort waiting port
     * @return enumerated error code.
     */
	public ScanError start(Context inContext, ArrayList<Uri> ioScannedFiles, String inPreferredUser, String inPreferredPassword, int inAcceptTimeoutMsec, int inWhileFtpTimeoutMsec, int inPort) {
		// theErr stays no_error unless binding or accepting fails or the session reports an error;
		// an InterruptedException from join leaves it unchanged.
		ScanError theErr = ScanError.no_error;
		try {
	        int theCounter = 1;

	        try {
	        	Log.v(TAG, "Starting at port " + inPort + " (timeout=" + inAcceptTimeoutMsec + "msec)..");
	            // Binding throws IOException if the port cannot be opened, which gives
	            // scan_failed.
	            _serverSocket = new ServerSocket(inPort);

	            Log.v(TAG, "Succeed to create ServerSocket.");
	            // With a timeout of zero or less, accept keeps blocking until a client connects or
	            // stop() closes the socket.
	            if (inAcceptTimeoutMsec > 0) {
	            	_serverSocket.setSoTimeout(inAcceptTimeoutMsec);
	            }
	            // Only one connection is ever accepted; the finally block closes the listener
	            // after that session ends.
	            Socket theClientSocket = _serverSocket.accept();
	            Log.v(TAG, "Client connected.");

	            // This read timeout also carries over into handlePASV, which copies it to the
	            // passive listener and to the data socket.
	            if (inWhileFtpTimeoutMsec > 0) {
	            	theClientSocket.setSoTimeout(inWhileFtpTimeoutMsec);
	            }
	            // Kept in a field so that stop(), on another thread, can reach the live session
	            // and close its sockets.
	            _clientSession = new ClientSession(inContext, ioScannedFiles, theClientSocket, theCounter++, inPreferredUser, inPreferredPassword);
	            Thread theThread = new Thread(_clientSession);
	            theThread.start();
	            // join makes start() wait for the session, so exitCode() is read only after run()
	            // has stored its final value.
	            theThread.join();
	            ScanError theClientErr = _clientSession.exitCode();
	            _clientSession = null;
	            if(theClientErr != ScanError.no_error)
	            	theErr = theClientErr;
	        }
	        catch (SocketTimeoutException e) {
                // This catch must come before the IOException one because SocketTimeoutException
                // is a subclass of it; it fires when no client connects within
                // inAcceptTimeoutMsec.
                Log.v(TAG, "Timeout for waiting ftp connection.");
	        	theErr = ScanError.scan_Timeout;
			}
	        catch (IOException e) {
	            // Also reached when stop() closes the listening socket while accept is blocked.
	            Log.e(TAG, "IOException caught in start() " + e.toString() );
	            theErr = ScanError.scan_failed;
	        }
	        catch (InterruptedException e) {
	            Log.e(TAG, "InterruptedException caught in start() " + e.toString() );
	        }
	    }
		finally {
			// Runs on every exit path; disconnect() nulls the field, so a later stop() finds no
			// listener to close.
			disconnect();
			Log.v(TAG, "Terminate.");
		}


    	return theErr;
	}
	
	//-----------------------------------------
	public void stop() {
		Log.v(TAG, "stop().");
		// Closes the listener first, so a blocked accept in start() throws. It then closes the
		// session's control and passive sockets, so a blocked read ends run() with scan_failed.
		disconnect();
		if(_clientSession != null) {
			_clientSession.disconnect();
		}
	}

    private static final String TAG = "PrintUtil.PseudoFtpd";
    /**
     * Listening socket for the control connection; it is non-null only between the bind in start()
     * and the next disconnect().
     */
    private ServerSocket _serverSocket;
    /**
     * Base directory for every path that STOR, DELE, RMD and MKD resolve through
     * realPathWithVirtualPath.
     */
    private String _rootPath;
    private ClientSession _clientSession;
	private ReportProgressCallback _reportProgress;
	private IsCancelledCallback _isCancelled;
    
    /*****************************
     * ftp control session state
     */
    private enum FtpSessionState {
    	/**
    	 * USER always moves to FSS_AWAITPASS, a matching PASS to FSS_LOGGEDIN, a wrong PASS back
    	 * to FSS_AWAITUSER, and QUIT to FSS_QUITTING; only FSS_LOGGEDIN passes the login gate in
    	 * run().
    	 */
    	FSS_AWAITUSER,  //on connect or after a failed login
    	FSS_AWAITPASS,  //received USER command
    	FSS_LOGGEDIN,  //received good PASS command
    	FSS_QUITTING,  //received QUIT
    }

    /**********************************************
     * class ClientSession implements Runnable
     * dispatches ftp control commands.
     */
    private class ClientSession implements Runnable {
        private Context _context;
        private Socket _clientSocket;
        /**
         * The caller's result list: STOR appends the uri of each stored file and DELE removes the
         * uri of a deleted one.
         */
        private ArrayList<Uri> _scannedFiles;
        private PrintWriter _printWriter;
        private ScanError _exitCode;
        private String _preferredUser;
        private String _preferredPassword;
        private String _user;
        /**
         * Set only by handleSTOR, which runs on this same session thread.
         */
        private boolean _transferring;
        /**
         * volatile because disconnect() may read it on the thread calling stop() while handlePASV
         * blocks in accept on the session thread.
         */
        private volatile ServerSocket _pasvServerSocket;
        private FtpSessionState _ftpSessionState;
        private static final String TAG = "PrintUtil.ClientSession";
        
        /**
         * inCounter is not stored. A new session starts awaiting USER with no error recorded.
         */
        public ClientSession(Context inContext, ArrayList<Uri> ioScannedFiles, Socket inClientSocket, int inCounter, String inPreferredUser, String inPreferredPassword) {
        	_context = inContext;
        	_scannedFiles = ioScannedFiles;
            _clientSocket = inClientSocket;
            _exitCode = ScanError.no_error;
            _preferredUser = inPreferredUser;
            _preferredPassword = inPreferredPassword;
            _ftpSessionState = FtpSessionState.FSS_AWAITUSER;
        }
        
        /**
         * Read by start() after join, so the value set at the end of run() is visible.
         */
        public ScanError exitCode() {
        	return _exitCode;
        }
        
        @Override
        public void run() {
        	// STOR and MKD overwrite this with their own result each time they run, so the last
        	// one wins unless a cancel or an exception sets it afterwards.
        	ScanError theErr = ScanError.no_error;
        	try {
	            // Replaced by each PORT command; a malformed PORT sets it to 0. STOR uses it only
	            // when no passive socket is held.
	            int thePortNumber = 1; //dummy number until a PORT command is received
	            InetAddress theClientAddress = _clientSocket.getInetAddress();
	            String theHost = theClientAddress.toString();
	            int h1 = theHost.indexOf("/");
	            theHost = theHost.substring(h1 + 1);
	            BufferedReader theReader = new BufferedReader(new InputStreamReader(_clientSocket.getInputStream()));
	            // Autoflush is on, so each reply written by sendStatus is sent at once.
	            _printWriter = new PrintWriter(_clientSocket.getOutputStream(), true);
	            // Set by PASV, which returns an already accepted data socket or null on failure;
	            // later STORs use it instead of an active connection.
	            Socket thePasvSocket = null;
	            // The greeting must come before the first read, because the client waits for it.
	            sendStatus("220 Service ready.");
	            boolean isDone = false;
	            while(!isDone) {
	                // Checked once per command, before the blocking read.
	                if (isCancelled()) {
	                    theErr = ScanError.scan_canceled;
	                    break;
	                }
	                // Blocks for the next command. If the session timeout passes first, this
	                // throws SocketTimeoutException, which ends the session with scan_Timeout.
	                String theLine = theReader.readLine();
	                // the password is not written to the log
	                Log.v(TAG, ">> " + ((theLine != null && theLine.toUpperCase().startsWith("PASS ")) ? "PASS ****" : theLine));
	                String theVerb;
	                String theParam;
	                
	                /*******************************************
	                 * split theLine into the verb and parameter.
	                 */
	                int theIndexOfSpace = theLine.indexOf(" ");
	                // Only the first space splits the line, and the parameter is trimmed. For
	                // example, "stor  scan 1.jpg" gives the verb "STOR" and the parameter "scan
	                // 1.jpg". The verb is upper-cased so it matches in any case, while the
	                // parameter keeps its case.
	                if (theIndexOfSpace != -1) {
	                    theVerb = theLine.substring(0, theIndexOfSpace).toUpperCase();
	                    theParam = theLine.substring(theIndexOfSpace + 1).trim();
	                }
	                else {
	                    theVerb = theLine.toUpperCase();
	                    theParam = "";
	                }
	                
	                /**********************************
	                 * check for each ftp control verb.
	                 */
	                if (theVerb.equals("USER")) {
	                    // USER and PASS are tested before the login gate, so they work in any
	                    // state. The gate then answers 530 to the verbs listed in requiresLogin
	                    // until login succeeds; all other verbs are answered without a login.
	                    handleUSER(theParam);
	                }
	                else if (theVerb.equals("PASS")) {
	                    // Matching PASS is the only way into FSS_LOGGEDIN.
	                    handlePASS(theParam);
	                }
	                else if (_ftpSessionState != FtpSessionState.FSS_LOGGEDIN && requiresLogin(theVerb)) sendStatus(530, theVerb);
	                else if (theVerb.equals("ACCT")) sendStatus(202, theVerb);
	                else if (     theVerb.equals("CWD") || theVerb.equals("XCWD")) sendStatus(502, theVerb);
	                else if (     theVerb.equals("CDUP") || theVerb.equals("XCUP")) sendStatus(502, theVerb);
	                else if (theVerb.equals("SMNT")) sendStatus(502, theVerb);
	                else if (theVerb.equals("REIN")) sendStatus(502, theVerb);
	                else if (theVerb.equals("QUIT")) {
	                    handleQUIT();
	                    // Ends the loop after the 221 reply; no further lines are read.
	                    isDone = true;
	                }
	                else if (theVerb.equals("PORT")) thePortNumber = handlePORT(theLine);
	                else if (theVerb.equals("PASV")) thePasvSocket = handlePASV(theParam);
	                else if (theVerb.equals("TYPE")) handleTYPE(theParam);
	                else if (theVerb.equals("STRU")) handleSTRU(theParam);
	                else if (theVerb.equals("MODE")) handleMODE(theParam);
	                else if (theVerb.equals("RETR")) sendStatus(550, theVerb);
	                else if (theVerb.equals("STOR")) theErr = handleSTOR(theParam, theHost, thePortNumber, thePasvSocket);
	                else if (theVerb.equals("STOU")) sendStatus(502, theVerb);
	                else if (theVerb.equals("APPE")) sendStatus(502, theVerb);
	                else if (theVerb.equals("ALLO")) sendStatus(202, theVerb);
	                else if (theVerb.equals("REST")) sendStatus(502, theVerb);
	                else if (theVerb.equals("RNFR")) sendStatus(502, theVerb);
	                else if (theVerb.equals("RNTO")) sendStatus(502, theVerb);
	                else if (theVerb.equals("ABOR")) handleABOR(theParam);
	                else if (theVerb.equals("DELE")) handleDELE(theParam);
	                else if (     theVerb.equals("RMD") || theVerb.equals("XRMD")) handleRMD(theParam);
	                else if (     theVerb.equals("MKD") || theVerb.equals("XMKD")) theErr = handleMKD(theParam);
	                else if (     theVerb.equals("PWD") || theVerb.equals("XPWD")) sendStatus(502, theVerb);
	                else if (theVerb.equals("LIST")) sendStatus(502, theVerb);
	                else if (theVerb.equals("NLST")) sendStatus(502, theVerb);
	                else if (theVerb.equals("SITE")) sendStatus(202, theVerb);
	                else if (theVerb.equals("SYST")) sendStatus(502, theVerb);
	                else if (theVerb.equals("STAT")) sendStatus(502, theVerb);
	                else if (theVerb.equals("HELP")) sendStatus(502, theVerb);
	                else if (theVerb.equals("NOOP")) sendStatus(200, theVerb);
	                else sendStatus(500, theVerb);
	            }
	            // Reached only after QUIT. Closing streams taken from the socket also closes the
	            // socket, and the finally block then closes any passive listener.
	            theReader.close();
	            _printWriter.close();
	        }
	        catch (SocketTimeoutException e) {
	            // A read on the control socket outlasted the session timeout.
	            Log.e( TAG, "SocketTimeoutException caught in client session. " + e.toString() );
	            theErr = ScanError.scan_Timeout;
	        }
	        catch (Exception e) {
	            // Catches everything else: a read on a socket closed by stop(), a failed active
	            // data connection in STOR, or a NumberFormatException from a non-numeric PORT
	            // field.
	            Log.e( TAG, "Exception caught in client session. " + e.toString() );
	            theErr = ScanError.scan_failed;
	        }
			finally {
				// Runs on every exit path, so the control socket is always closed before the
				// result is published.
				disconnect();
			}
	        
	        // Published last, after the sockets are closed; start() reads it only after join.
	        _exitCode = theErr;
        }
        
        private boolean requiresLogin(String inVerb) {
            // Only these six verbs need a login, which covers each verb that changes the file
            // system.
            return inVerb.equals("STOR") || inVerb.equals("DELE")
                || inVerb.equals("RMD") || inVerb.equals("XRMD")
                || inVerb.equals("MKD") || inVerb.equals("XMKD");
        }

        /**
         * Called from run()'s finally block on the session thread and from stop() on another
         * thread. Closing a socket makes any read or accept blocked on it throw.
         */
        public void disconnect() {
        	try {
        		if(_clientSocket != null) {
        			_clientSocket.close();
        			// Nulling the field makes a second call skip the control socket.
        			_clientSocket = null;
        		}
        		// Copies the volatile field once, so the null check and the close act on the same
        		// object even if handlePASV clears the field meanwhile.
        		ServerSocket thePasvServerSocket = _pasvServerSocket;
        		if(thePasvServerSocket != null) {
        			thePasvServerSocket.close();
        		}
        	}
        	catch (IOException e) {
        		Log.e(TAG, "IOException caught in disconnect() " + e.toString() );
        	}
        }
        
        private void handleUSER(String inParam) {
			// Any USER, even one with an empty name, restarts the login and drops a previous
			// FSS_LOGGEDIN state.
			_ftpSessionState = FtpSessionState.FSS_AWAITPASS;
        	_user = inParam;
            sendStatus(String.format("331 Password required for %s", _user));
        }
        
        private void handlePASS(String inParam) {
        	// PASS is accepted only directly after USER, so _user is always set when it is
        	// compared; the user name and password must both match exactly, with case sensitivity.
        	if(_ftpSessionState != FtpSessionState.FSS_AWAITPASS) {
        		//USER failed, or wrong PASS sequence..
        		sendStatus("503 Login with USER first.");
        	}
        	else if(_user.equals(_preferredUser) && inParam.equals(_preferredPassword)) {
        		// The plain string given to format contains no specifiers, so the reply is sent as
        		// built.
        		_ftpSessionState = FtpSessionState.FSS_LOGGEDIN;
        		sendStatus(String.format("230 User " + _user + " logged in."));
        	}
        	else {
        		// A wrong password returns to FSS_AWAITUSER, so a retry must send USER again.
        		_ftpSessionState = FtpSessionState.FSS_AWAITUSER;
        		sendStatus("530 Login incorrect."); 
        	}
        }

        private void handleQUIT() {
        	// The state change has no further effect, because run() leaves its loop right after
        	// this.
        	_ftpSessionState = FtpSessionState.FSS_QUITTING;
            sendStatus("221 Goodbye.");
        }

        private int  handlePORT(String inLine) {
            // The whole line is split on commas, so "PORT 192,168,1,5,19,137" gives six tokens.
            // Only the last two numbers are parsed, and the host comes from the control
            // connection.
            StringTokenizer theStringTokenizer = new StringTokenizer(inLine, ",");
            if (theStringTokenizer.countTokens() == 6) {
                int len = inLine.length() - 1;
                int lastIndex = inLine.lastIndexOf(",");
                int lastIndexM1 = inLine.lastIndexOf(",", lastIndex - 1);
                String msw = "";
                String lsw = "";
                for (int i = lastIndexM1 + 1; i < lastIndex; i++) {
                    msw += inLine.charAt(i);
                }
                for (int i = lastIndex + 1; i <= len; i++) {
                    lsw += inLine.charAt(i);
                }
                int iMSW = Integer.parseInt(msw);
                int iLSW = Integer.parseInt(lsw);
                sendStatus("200 PORT command successful.");
                // High byte times 256 plus low byte; for 19 and 137 that is 19*256 + 137 = 5001.
                return iMSW * 16 * 16 + iLSW;
            }
            else {
                sendStatus("501 Bad address.");
                // 0 becomes the active port if a later STOR runs without PASV.
                return 0;
            }
        }

        private Socket handlePASV(String inParam) {
            Socket theSocket = null;
            ServerSocket theServerSocket = null;
            try {
                // Port 0 asks the system for a free port, and a backlog of 1 allows one pending
                // client. The listener is bound to the address the control connection arrived on,
                // so the reply below advertises an address the client already reached.
                theServerSocket = new ServerSocket(0, 1, _clientSocket.getLocalAddress());
                _pasvServerSocket = theServerSocket;
                byte[] theAddress = theServerSocket.getInetAddress().getAddress();
                int thePort = theServerSocket.getLocalPort();
                // Four address bytes, then the port split into high and low bytes; port 40000 is
                // sent as 156,64 because 156*256 + 64 = 40000. & 0xff turns negative Java bytes
                // into the range 0 to 255.
                sendStatus(String.format("227 Entering passive mode (%d,%d,%d,%d,%d,%d).",
                		theAddress[0] & 0xff, theAddress[1] & 0xff, theAddress[2] & 0xff, theAddress[3] & 0xff,
                		thePort / 256 & 0xff, thePort & 0xff));
                // A control timeout of 0 makes this accept wait with no limit.
                theServerSocket.setSoTimeout(_clientSocket.getSoTimeout());
                // PASV blocks here until the client opens the data connection, before the dispatch
                // loop reads another command.
                theSocket = theServerSocket.accept();
                int theTimeOut = _clientSocket.getSoTimeout();
                if (theTimeOut > 0) {
                	theSocket.setSoTimeout(theTimeOut);
                }
                // Only one data connection is taken per PASV.
                theServerSocket.close();
            }
            catch (IOException e) {
                // Timeout, bind failure, or a close by stop() all end here, and the method returns
                // null.
                sendStatus("425 Can't open passive connection.");
            }
            finally {
                // Cleared before returning, so disconnect() no longer sees a listener that is
                // already closed.
                _pasvServerSocket = null;
                if (theServerSocket != null) {
                    try {
                        theServerSocket.close();
                    }
                    catch (IOException e) {
                        Log.e(TAG, "IOException caught in handlePASV() " + e.toString() );
                    }
                }
            }
            return theSocket;
        }

        private void handleTYPE(String inParam) {
            String theType = inParam.toUpperCase();
            // These types are only acknowledged; STOR writes received bytes unchanged whatever
            // type was set.
            if (theType.equals("A") || theType.equals("A N")) {
                sendStatus(String.format("200 Type set to %s.", theType));
            }
            else if (theType.equals("I") || theType.equals("L 8")) {
                sendStatus(String.format("200 Type set to %s.", theType));
            }
            else {
                sendStatus(String.format("504 Type %s not implemented.", theType));
            }
        }

        private void handleSTRU(String inParam) {
            String theStructure = inParam.toUpperCase();
            // Only file structure is accepted; other structures get 504 and change nothing.
            if (theStructure.equals("F")) {
                sendStatus(String.format("200 Structure set to %s.", theStructure));
            }
            else {
                sendStatus(String.format("504 Structure %s not implemented.", theStructure));
            }
        }

        private void handleMODE(String inParam) {
            String theMode = inParam.toUpperCase();
            // Only stream mode is accepted, which matches STOR reading until the data connection
            // closes.
            if (theMode.equals("S")) {
                sendStatus(String.format("200 Mode set to %s.", theMode));
            }
            else {
                sendStatus(String.format("504 Mode %s not implemented.", theMode));
            }
        }
        
        private ScanError handleSTOR(String inParam, String inHost, int inPort, Socket inPasvSocket) throws IOException {
            // The 150 reply is sent before the path is checked, so a bad path is answered with 150
            // followed by 501.
            sendStatus("150 Opening data connection.");
            _transferring = true;
            ScanError theErr;
            // Returns null for a parameter with no path components, such as "" or "/", or for one
            // that climbs above the root with "..".
            String theVirtualPath = virtualPathWithFtpPath(inParam);
            if (theVirtualPath == null) {
                sendStatus("501 Bad pathname.");
                theErr = ScanError.scan_failed;
            }
            else {
                String theRealPath = realPathWithVirtualPath(theVirtualPath);
                Uri theImageUri;
                FileOutputStream theFileOutputStream;
                try {
                    File theFileToWrite = new File(theRealPath);
                    // createNewFile returns false for an existing file, and FileOutputStream then
                    // truncates it, so storing the same name again replaces the content.
                    theFileToWrite.createNewFile();
					theFileOutputStream = new FileOutputStream(theFileToWrite);
                    theImageUri = Uri.fromFile(theFileToWrite);
                }
                catch (IOException e) {
                    sendStatus("550 Can't create file.");
                    return ScanError.scan_failed;
                }

               	theErr = ScanError.no_error;		//no error yet.
               	// Removing first and adding after the transfer keeps one entry per file and moves
               	// a re-stored file to the end of the list.
               	_scannedFiles.remove(theImageUri);  //avoids a duplicate entry when the same file is stored again.
                // With two files already stored, the third STOR reports "(3)"; a re-stored file is
                // counted after its old entry is removed.
                reportProgress(_context.getString(R.string.indicator_Scan_Transfer) + "(" + (_scannedFiles.size() + 1) + ")");

                Socket theSocket;
                // A passive socket from PASV is preferred. Otherwise the server connects to the
                // client's host at the PORT port, and a failed connect throws out of this method
                // into run().
                if (inPasvSocket != null) theSocket = inPasvSocket;
                else theSocket = new Socket(inHost, inPort);
                InputStream theInputStream = theSocket.getInputStream();
                byte[] theBuffer = new byte[1024];
                try {
	                int theTotalBytes = 0;
	                for (;;) {
	                    // read blocks until data arrives, the peer closes, or the data socket's
	                    // timeout (copied from the control socket in PASV) passes.
	                    int theAmount = theInputStream.read(theBuffer);
	                    // In stream mode, end of stream means the client closed the data
	                    // connection, which ends the file; 226 is sent only on this clean end.
	                    if (theAmount == -1) {
	                        sendStatus(String.format("226 %d bytes transferred.", theTotalBytes));
	                        break;
	                    }
	                    theFileOutputStream.write(theBuffer, 0, theAmount);
	                    theTotalBytes += theAmount;
	                }
                }
                catch (SocketTimeoutException e) {
                	// No 226 is sent here; theErr records the timeout for run().
                	Log.v(TAG, "SocketTimeout " + e.toString());
                    theErr = ScanError.scan_Timeout;
				}
                catch (IOException e) {
                	Log.v(TAG, "IOException caught " + e.toString());
                	theErr = ScanError.scan_failed;
				}
				finally {
	                // Streams and the data socket are closed on every path out of the loop.
	                theInputStream.close();
	                theFileOutputStream.close();
                    if(theSocket != null)
                    	theSocket.close();
	                _transferring = false;
				}

               	// Reached after the finally block whatever theErr became, so the uri is listed for
               	// timed-out or failed transfers too.
               	_scannedFiles.add(theImageUri);
            }
            return theErr;
        }

        private void handleABOR(String inParam) {
            // Commands run one at a time on the session thread, so _transferring is read here only
            // when no STOR is running.
            if (!_transferring) {
                sendStatus("226 No transfer to abort.");
            }
            else {
                sendStatus("426 Transfer aborted.");
                sendStatus("226 ABOR command successful.");
                _transferring = false;
            }
        }

        private void handleDELE(String inParam) {
            // Uses the same path rules as STOR, so DELE can remove only files under the root.
            String theVirtualPath = virtualPathWithFtpPath(inParam);
            if (theVirtualPath == null) {
                sendStatus("501 Bad pathname.");
            }
            else {
                String theRealPath = realPathWithVirtualPath(theVirtualPath);
                File theRealPathFile = new File(theRealPath);
                // The directory check applies only to an existing path; a missing file fails the
                // delete and gets 550.
                if ((theRealPathFile.exists()) && (theRealPathFile.isDirectory())) {
                    sendStatus("550 Is a directory.");
                }
                else if (!theRealPathFile.delete()) {
                    sendStatus("550 Can't remove file.");
                }
                else {
                	// Keeps the result list in step with the disk when the client deletes a file
                	// it stored earlier.
                	_scannedFiles.remove(Uri.fromFile(theRealPathFile));
                    sendStatus("250 DELE command successful.");
                }
            }
        }

        private void handleRMD(String inParam) {
            // Any path that is not the root reaches File.delete, which removes only an empty
            // directory.
            String theVirtualPath = virtualPathWithFtpPath(inParam);
            if (theVirtualPath == null) {
                sendStatus("501 Bad pathname.");
            }
            else if (theVirtualPath.equals("/")) {
                // Refuses the root itself, which would map to the root directory.
                sendStatus("550 Can't remove /.");
            }
            else {
                String theRealPath = realPathWithVirtualPath(theVirtualPath);
                File theRealPathFile = new File(theRealPath);
                if ((theRealPathFile.exists()) && (!theRealPathFile.isDirectory())) {
                    sendStatus("550 Not a directory.");
                }
                else if (!theRealPathFile.delete()) {
                    sendStatus("550 Can't remove directory.");
                }
                else {
                    sendStatus("250 RMD command successful.");
                }
            }
        }

        private ScanError handleMKD(String inParam) {
            String theVirtualPath = virtualPathWithFtpPath(inParam);
            ScanError theErr;
            if (theVirtualPath == null) {
                sendStatus("501 Bad pathname.");
                theErr = ScanError.scan_failed;
            }
            else {
                String theRealPath = realPathWithVirtualPath(theVirtualPath);
                File theRealFile = new File(theRealPath);
                // mkdirs also returns false when the directory already exists, so a repeated MKD
                // reports 550 and scan_failed.
                if (theRealFile.mkdirs() == false) {
                    sendStatus("550 Can't create directory.");
	                Log.v(TAG, "Fail to create \"" + theRealPath + "\"");
                    theErr = ScanError.scan_failed;
                }
                else {
                    // A quote in the name is doubled inside the quoted 257 path; a"b is sent as
                    // "a""b".
                    String theQuoteDoubled = theVirtualPath.replace("\"", "\"\"");
                    sendStatus(String.format("257 \"%s\" directory created.", theQuoteDoubled));
                    theErr = ScanError.no_error;
                }
            }
            return theErr;
        }

        private void sendStatus(int inStatus, String inVerb) {
            // Codes not listed here send no reply at all.
            switch(inStatus) {
	            case 200:
	                sendStatus("200 " + inVerb + " command successful.");
	            	break;
	            	
	            case 202:
	                sendStatus("202 " + inVerb + " command not implemented.");
	            	break;
	            	
	            case 500:
	                sendStatus("500 " + inVerb + " command not understood.");
	            	break;
	            	
	            case 502:
	                sendStatus("502 " + inVerb + " command not implemented.");
	            	break;
	            	
	            case 530:
	                sendStatus("530 Please login first.");
	            	break;
	            	
	            case 550:
	                sendStatus("550 Access denied.");
	            	break;
            }
        }

        private void sendStatus(String inString) {
            Log.v(TAG, "<< " + inString);
            // println adds the line separator after the "\r", which gives CRLF on a platform whose
            // separator is "\n".
            _printWriter.println(inString + "\r");
        }

        private String virtualPathWithFtpPath(String inString) {
            String theFullPath = null;
            // Backslashes are treated as separators too, so "a\b" and "a/b" resolve alike.
            String s = inString.replace("\\", "/");
            // The tokenizer drops empty components, so "//a///b" gives just "a" and "b"; the "/"
            // comparison below never matches a token.
            StringTokenizer theStringTokenizer = new StringTokenizer(s, "/");
            while (theStringTokenizer.hasMoreTokens()) {
                String theComponent = theStringTokenizer.nextToken();
                if (theComponent.equals("/")) {
                    theFullPath = "/";
                }
                else {
                    if (theFullPath == null) {
                        theFullPath = "/";
                    }
                    if (theComponent.equals(".")) {
                        //current directory: nothing to add
                    }
                    else if (theComponent.equals("..")) {
                        // getParent of "/a" is "/"; of "/" it is null, so ".." as the last
                        // component at the root yields null and the caller answers 501.
                        File theFile = new File(theFullPath);
                        theFullPath = theFile.getParent();
                    }
                    else {
                        // For example "a/./b/../c" goes "/", "/a", "/a", "/a/b", "/a", and ends as
                        // "/a/c".
                        theFullPath = new File(theFullPath, theComponent).getPath();
                    }
                }
            }
            // Null when no component was seen, such as for "" or "/".
            return theFullPath;
        }

        private String realPathWithVirtualPath(String inString) {
            // "/" maps to the root itself and not to root + "/".
            if (inString.equals("/")) return rootPath();
            // The leading slash is joined as a child, so root "/data/scan" with "/a/c" gives
            // "/data/scan/a/c".
            return new File(rootPath(), inString).getPath();
        }
    }  //class ClientSession
    
    private String rootPath() {
    	// Shared by all sessions of this server; the path is used exactly as given to the
    	// constructor.
    	return _rootPath;
    }

	//---------------------------------------------------
	private void disconnect() {
    	// Called by start()'s finally block and by stop(); nulling the field makes the second call
    	// do nothing.
    	if(_serverSocket != null) {
			try {
				_serverSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "IOException caught in disconnect() " + e.toString() );
			}
			_serverSocket = null;
    	}
	}
	
	//---------------------------------------------------
	private void reportProgress(String inMessage) {
		// Tolerates a null callback so callers need not supply one.
		if(_reportProgress != null)
			_reportProgress.reportProgress(inMessage);
	}

	//---------------------------------------------------
	private boolean isCancelled() {
		// A null callback means the session is never cancelled this way.
		return (_isCancelled != null) ? _isCancelled.isCancelled() : false;
	}
}
