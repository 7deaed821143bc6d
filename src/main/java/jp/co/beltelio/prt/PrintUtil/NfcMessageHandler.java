/*
 * Handles messages posted during an NFC printer connection and dispatches on arg1. The none mode
 * starts an SNMP printer lookup on the infrastructure network. The infra and direct modes connect
 * using the stored NFC tag info. Known error codes are logged and turned into a result status
 * passed to the connector's onAcquisitionResult. The connector is held only weakly, so a message
 * that arrives after it is gone is dropped.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message handler used by NFC connection.
 */
class NfcMessageHandler extends Handler {
	/**
	 * Weak so that queued messages do not keep the connector alive; a null from get() ends
	 * handling.
	 */
	private WeakReference targetRef;
	
	NfcMessageHandler(NfcPrinterConnector c) {
		targetRef = new WeakReference(c);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		int mode = msg.arg1;
		Object printData;
		String printerName;
		int code;
		NfcPrinterConnector owner;
		
		owner = (NfcPrinterConnector) targetRef.get();
		if (owner == null) {
			return;
		}
		
		// In this mode msg.obj must be a String host address, because it is cast for the lookup.
		if (mode == NfcPrinterConnector.MODE_NONE) {
			// Look up the printer on the infrastructure network.
			int port = 515;
			String queueName = "";
			printerName = null;
			
			owner.connectionType = ConnectionType.Infra;
			printData = msg.obj;
			// The printer name stays null unless tag info with a job name is present.
			if ((NfcPrinterConnector.nfcTagInfo != null) && (NfcPrinterConnector.nfcTagInfo.getJobName() != null)) {
				printerName = NfcPrinterConnector.nfcTagInfo.getJobName();
			}
			
			// The lookup always uses port 515, an empty queue name and the tag's job name as the
			// display name.
			owner.startSnmpLookup(PrinterSelectMode.By_NFC_infra, (String) printData, Integer.toString(port), queueName, 1, null, printerName);
			
		} else if ((mode == NfcPrinterConnector.MODE_INFRA) || (mode == NfcPrinterConnector.MODE_DIRECT)) {
			owner.connectToPrinter(mode, NfcPrinterConnector.nfcTagInfo);
			
		} else {
			// Error handling
			int resultStatus = 0;
			// Same value as mode, since both come from arg1.
			code = msg.arg1;
			if (code == NfcPrinterConnector.ERROR_FOURTH) {
				if (owner.printerSettings != null) {
					owner.printerSettings.sendDetailEvent("ERR_NFC_FAILED_CONNECT_BY", "CONNECT_BY_INFRASTRUCTURE");
				}
				NfcPrinterConnector.connectionLog.setErrorCode("NFC_INFRA_NOT_FOUND");
				// ERROR_FOURTH and ERROR_FIFTH log the same event and error code, but report
				// different statuses: found here, error for the fifth.
				resultStatus = PrinterRegisterHelper.RESULT_FOUND;
				
			} else if (code == NfcPrinterConnector.ERROR_FIFTH) {
				if (owner.printerSettings != null) {
					owner.printerSettings.sendDetailEvent("ERR_NFC_FAILED_CONNECT_BY", "CONNECT_BY_INFRASTRUCTURE");
				}
				NfcPrinterConnector.connectionLog.setErrorCode("NFC_INFRA_NOT_FOUND");
				resultStatus = PrinterRegisterHelper.RESULT_ERROR;
				
			} else if (code == NfcPrinterConnector.ERROR_ADD_NETWORK) {
				if (owner.printerSettings != null) {
					owner.printerSettings.sendDetailEvent("ERR_NFC_FAILED_CONNECT_BY", "CONNECT_NDEF_ERROR");
				}
				NfcPrinterConnector.connectionLog.setErrorCode("NFC_UNKNOWN");
				resultStatus = PrinterRegisterHelper.RESULT_FOUND;
				
			} else if (code == NfcPrinterConnector.STATE_UNKNOWN) {
				NfcPrinterConnector.connectionLog.setErrorCode("NFC_CANCELLED");
				resultStatus = PrinterRegisterHelper.RESULT_INVALID;
				
			} else {
				// Unknown error.
				return;
			}
			
			// Reached only for the four recognized error codes; any other code returned earlier,
			// so the connector gets no result.
			owner.onAcquisitionResult(resultStatus, null);
		}
	}
}
