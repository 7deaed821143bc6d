/*
 * Sends an SNMP version 1 request for a prepared set of OIDs to one address and delivers the
 * response to an SnmpDiscoveryListener. prepareRequest must come first, since start silently
 * returns while the PDU or listener is missing. start also returns while a session is open, and
 * stop cancels the pending request and closes the session so start can run again. The static lock
 * guards session creation and teardown across all instances.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import java.io.IOException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SearchTask {
    // Guards the snmp session.
    private static final Object lock = new Object();

    private Snmp snmp = null;
    private ResponseListener listener = null;
    private PDU pdu = null;
    OID[] oids = null;

    public SearchTask() {
    }

    /**
     * Check if oid1 is prefix of oid2.
     * @param oid1
     * @param oid2
     * @return true: oid1 is prefix, false: neither.
     */
    public static boolean isOidPrefix(OID oid1, OID oid2) {
        // Compares only the first oid1.size() sub-identifiers; for example, 1.3.6 against
        // 1.3.6.1.2 gives 0, so the result is true.
        int matchlen = oid1.size();
        return oid1.leftMostCompare(matchlen, oid2) == 0;
    }

    public void stop() {
        synchronized (lock) {
            if (snmp != null) {
                try {
                    snmp.cancel(pdu, listener);
                    snmp.close();
                    snmp = null;
                    Log.d("SnmpBroadcastDetector", "Stop snmp discovery.");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void start(String addr, String community) {
        if (null != snmp) return;
        if (listener == null || pdu == null) return;
        OctetString comm = new OctetString(community);
        Address targetAddress;
        String error = null;
        try {
            // The port comes from the printutil.snmp.port system property, defaulting to 161, and
            // is joined to the address as host/port.
            targetAddress = new UdpAddress(addr + "/" + System.getProperty("printutil.snmp.port", "161"));
            CommunityTarget target = new CommunityTarget();
            target.setVersion(SnmpConstants.version1);
            target.setAddress(targetAddress);
            target.setCommunity(comm);
            // Each try waits 20000 ms and two retries follow the first send, so an unanswered
            // request gives up after three attempts.
            target.setTimeout(20000L);
            target.setRetries(2);
            synchronized (lock) {
                TransportMapping transport = new DefaultUdpTransportMapping();
                snmp = new Snmp(transport);
                snmp.listen();
                // The request is sent asynchronously; the response or timeout reaches listener,
                // not this method.
                snmp.getNext(pdu, target, null, listener);
                Log.d("SnmpBroadcastDetector", "Start snmp discovery.");
            }
        } catch (IOException ex) {
            error = ex.toString();
        } catch (IllegalArgumentException ex) {
            error = ex.toString();
        } catch (NullPointerException ex) {
            error = ex.toString();
        }
        // Failures are only logged, so callers get no signal that start did not open a session.
        if (null != error) {
            Log.e("SnmpBroadcastDetector", error);
        }
    }

    public void prepareRequest(OID[] oids, ResultCallback4 callback) {
        // Each call replaces the PDU and listener, binding every OID in order with an empty value
        // for a GET request.
        pdu = new PDU();
        this.oids = oids;
        for (OID oid : oids) {
            pdu.add(new VariableBinding(oid));
        }
        pdu.setType(PDU.GET);
        listener = new SnmpDiscoveryListener(this, callback);
    }

}
