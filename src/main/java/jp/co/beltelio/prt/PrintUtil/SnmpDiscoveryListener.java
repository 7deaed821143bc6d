/*
 * SNMP response handler for a discovery search. A response with a peer address and an error-free
 * PDU is reduced to the bindings whose OIDs fall under one of the search's requested OIDs. That
 * reduced set is reported as an SnmpDiscoveryResult. A response without a peer address is treated
 * as a timeout and stops the search.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import java.util.ArrayList;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.AssignableFromByteArray;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

class SnmpDiscoveryListener implements ResponseListener {

    final SearchTask discoverer;
    final ResultCallback4 listener;

    SnmpDiscoveryListener(SearchTask discoverer, ResultCallback4 listener) {
        this.discoverer = discoverer;
        this.listener = listener;
    }

    @Override
    public void onResponse(ResponseEvent event) {
        AssignableFromByteArray byteArray = event.getPeerAddress();
        if (byteArray != null) {
            byte[] address = byteArray.toByteArray();
            // Reads the first four address bytes as dotted IPv4; & 0xff maps signed bytes to
            // 0..255, so byte -64 prints as 192.
            String ipAddr = String.format("%d.%d.%d.%d",
                    address[0] & 0xff,
                    address[1] & 0xff,
                    address[2] & 0xff,
                    address[3] & 0xff);

            PDU pdu = event.getResponse();

            ArrayList<VariableBinding> targetValues = new ArrayList<>();

            // A null PDU or a non-zero error status drops the response without reporting it, and
            // the search keeps running.
            if (pdu != null) {
                final int status = pdu.getErrorStatus();
                if (status == PDU.noError) {
                    final int count = pdu.size();

                    // keep only the bindings whose OID matches one of the requested ones
                    for (int i = 0; i < count; ++i) {
                        VariableBinding vb = pdu.get(i);
                        // Exception values such as noSuchObject are skipped.
                        if (!vb.isException()) {
                            OID oid = vb.getOid();
                            for (OID oidToMatch : discoverer.oids) {
                                // The break adds each binding at most once, at the first requested
                                // OID that prefixes it.
                                if (SearchTask.isOidPrefix(oidToMatch, oid)) {
                                    targetValues.add(vb);
                                    break;
                                }
                            }
                        }
                    }

                    // Reported even when no binding matched, in which case the list is empty.
                    listener.onResult(new SnmpDiscoveryResult(discoverer, ipAddr, targetValues));
                }
            }
        } else {
            Log.d("SnmpBroadcastDetector", "Snmp discovery timeout.");
            discoverer.stop();
        }
    }
}
