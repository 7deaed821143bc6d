/*
 * Walks one SNMP v1 subtree on a device and returns every variable binding found under a root OID.
 * snmpWalk sends GETNEXT requests in a loop, each asking for the OID after the last one returned,
 * and stops at the first reply that is missing, reports an error, or falls outside the root
 * prefix. The open session is kept in a field, so close() can end a walk that is blocked waiting
 * for a reply.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class MibTreePicker{

    private static final String TAG = "MibTreePicker";
    
    /**
     * Default UDP port, used unless the system property printutil.snmp.port is set.
     */
    private static final String snmpPort = "161";
    /**
     * Milliseconds to wait for each reply before retrying.
     */
    private static final long timeout = 2000;
    private static final int retries = 2;

    // Session of the walk in progress, so that close() can break it off from another thread.
    private Snmp session;
        
    // Walks the MIB subtree under _oid with GETNEXT requests
    protected ArrayList<VariableBinding> snmpWalk(String _oid, String _ip, String _community){
        
        OID rootOID = new OID(_oid);
        PDU reqPdu = new PDU();
        PDU resPdu;
        ArrayList<VariableBinding> vbList = new ArrayList<VariableBinding>();
        OctetString community = new OctetString(_community);
        
        try{
            UdpAddress address = new UdpAddress(_ip + "/" + System.getProperty("printutil.snmp.port", snmpPort));
            CommunityTarget target = new CommunityTarget();

            target.setVersion(SnmpConstants.version1);
            target.setAddress(address);
            target.setCommunity(community);
            target.setTimeout(timeout);
            target.setRetries(retries);

            VariableBinding oidvb = new VariableBinding(rootOID);
            reqPdu.add(oidvb);
            reqPdu.setType(PDU.GETNEXT);

            TransportMapping transport = new DefaultUdpTransportMapping();
            Snmp snmp = new Snmp(transport);
            session = snmp;
            snmp.listen();

            while(true){

                // Blocks for the timeout and retries; when no reply comes, the response is null
                // and the walk ends.
                ResponseEvent response = snmp.getNext(reqPdu, target);
                resPdu = response.getResponse();

                if (resPdu != null && resPdu.getErrorStatus() == 0){

                    VariableBinding nextvb = new VariableBinding();
                    nextvb = (VariableBinding) resPdu.get(0);

                    OID currentOID = nextvb.getOid();

                    // With root 1.3.6.1.2.1.1, a reply of 1.3.6.1.2.1.2.1.0 differs in its seventh
                    // arc, so the walk stops there.
                    if(!nextvb.isException() && isSubTree(rootOID, currentOID)){
                        vbList.add(nextvb);
                    }
                    else{
                        break;
                    }

                    // The next request starts from the OID just returned, which moves the walk
                    // forward one step.
                    reqPdu = new PDU();
                    reqPdu.setType(PDU.GETNEXT);

                    nextvb = new VariableBinding(currentOID);
                    reqPdu.addOID(nextvb);

                }
                else {
                    break;
                }

            }
            snmp.close();
        } catch (IOException e) {
            Log.e(TAG,e.toString());
        } catch (IllegalArgumentException e) {
            Log.e(TAG,e.toString());        
        }        
        // After an error this holds the bindings gathered so far; it is empty if the first reply
        // fails.
        return vbList;
    }
    
    // Closes the session of the walk in progress; its pending request then ends without a response.
    protected void close() {
        Snmp snmp = session;
        if (snmp != null) {
            try {
                snmp.close();
            } catch (IOException e) {
                Log.e(TAG,e.toString());
            }
        }
    }

    private boolean isSubTree(OID rootOID, OID currentOID){

        boolean isSub = true;
        // Only the first rootOID.size() arcs of currentOID are compared, so any deeper OID under
        // the root counts.
        if(rootOID.leftMostCompare(rootOID.size(), currentOID) != 0)
            isSub = false;
        
        return isSub;
    }
}
