package com.obvovan.mfc.brprint.finddevice;

import org.snmp4j.PDU;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.AssignableFromInteger;
import org.snmp4j.smi.AssignableFromLong;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * SNMPv1 GetRequest over UDP: encodes the request, sends it to a device (or a broadcast address)
 * and decodes one reply at a time into varbinds.
 */
public abstract class AbstractCommunication {
    private static final int SNMP_PORT = 161;
    /**
     * Sent as the community of every request; agents that do not accept it do not answer.
     */
    private static final String COMMUNITY = "public";
    /**
     * Shared by every instance and incremented under the class lock, so concurrent requests get
     * distinct IDs.
     */
    private static int sRequestId = 0;

    /** Address the requests go to. */
    protected String destination;
    private int mTimeout = 1000;
    private int mWhatErr = 0;
    private String mFromIP = null;

    /** Receive timeout in milliseconds. */
    public void setTimeout(int timeout) {
        // 0 waits without limit, as DatagramSocket.setSoTimeout defines it.
        mTimeout = timeout;
    }

    /** Error status of the last reply (0 when the last receive got a good reply or timed out). */
    public int getWhatErr() {
        return mWhatErr;
    }

    /** Address the last reply came from. */
    public String getFromIP() {
        return mFromIP;
    }

    /** Encodes a GetRequest for the OIDs of the given varbinds. */
    public byte[] encReqPacket(varbind[] vbs) throws IOException {
        PDU pdu = new PDU();
        pdu.setType(PDU.GET);
        synchronized (AbstractCommunication.class) {
            pdu.setRequestID(new Integer32(++sRequestId));
        }
        for (varbind vb : vbs) {
            // Only the OIDs are taken; each goes out with a NULL value, as a GetRequest asks for
            // values.
            pdu.add(new VariableBinding(new OID(vb.getOid())));
        }
        // Version 0 is SNMPv1.
        Integer32 version = new Integer32(0);
        OctetString community = new OctetString(COMMUNITY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The outer SEQUENCE length must equal the three parts' encoded lengths, so they are
        // measured before being written.
        BER.encodeHeader(out, BER.SEQUENCE,
                version.getBERLength() + community.getBERLength() + pdu.getBERLength());
        version.encodeBER(out);
        community.encodeBER(out);
        pdu.encodeBER(out);
        return out.toByteArray();
    }

    public void send(DatagramSocket sock, String address, byte[] packet) throws IOException {
        sock.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(address), SNMP_PORT));
    }

    /**
     * Waits up to the timeout for one reply. Returns its varbinds, or null on a timeout, an
     * unreadable packet or an error status (then getWhatErr() gives the status).
     */
    public varbind[] receive(DatagramSocket sock) throws IOException {
        // Reset first, so a timeout or an unreadable packet reports 0.
        mWhatErr = 0;
        // Bytes of a reply past 8192 are dropped.
        byte[] buf = new byte[8192];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        // Set on every call, so a new timeout applies to the next receive.
        sock.setSoTimeout(mTimeout);
        try {
            sock.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        PDU pdu = new PDU();
        try {
            BERInputStream in = new BERInputStream(ByteBuffer.wrap(buf, 0, packet.getLength()));
            // The message header, version and community are skipped unchecked, so replies of any
            // version or community are accepted.
            BER.decodeHeader(in, new BER.MutableByte());
            new Integer32().decodeBER(in);
            new OctetString().decodeBER(in);
            pdu.decodeBER(in);
        } catch (IOException e) {
            return null;
        }
        // Set for every packet that decoded, including one with an error status.
        mFromIP = packet.getAddress().getHostAddress();
        if (pdu.getErrorStatus() != 0) {
            mWhatErr = pdu.getErrorStatus();
            return null;
        }
        // One varbind per binding of the reply, in reply order.
        varbind[] ret = new varbind[pdu.size()];
        for (int i = 0; i < ret.length; i++) {
            VariableBinding vb = pdu.get(i);
            ret[i] = new varbind(vb.getOid().toDottedString(), toAsn(vb.getVariable()));
        }
        return ret;
    }

    private static AsnObject toAsn(Variable v) {
        if (v instanceof Null || v == null) {
            return new AsnNull();
        }
        if (v instanceof OctetString) {
            return new AsnOctets(((OctetString) v).getValue());
        }
        if (v instanceof AssignableFromInteger || v instanceof AssignableFromLong) {
            // The cast keeps the low 32 bits, so unsigned values above Integer.MAX_VALUE come out
            // negative.
            return new AsnInteger((int) v.toLong());
        }
        // Other types, such as OIDs and IP addresses, keep their SNMP4J text form.
        return new AsnOctets(v.toString());
    }
}
