/*
 * Login states of one FTP session, in order: awaiting USER, awaiting PASS, logged in, quitting.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

enum FtpSessionState {
	FSS_AWAITUSER,
	FSS_AWAITPASS,
	FSS_LOGGEDIN,
	FSS_QUITTING
}
