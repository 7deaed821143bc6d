/*
 * Holds one network entry's settings and converts them to and from a nested type-length-value
 * block. parse takes the entry's TLV, keeps its type as svcNwType, and walks its value as a run of
 * sub-TLVs (1 SSID, 2 BSSID, 3 pass, 4 IPv4, 5 node), storing each in a public field. toTLV goes
 * the other way, with toByteValue writing each non-null field as a sub-TLV with a two-byte type
 * and a two-byte length. isValidateRecivedData accepts an entry only if it has an IP address or a
 * non-empty node name.
 */
package com.obvovan.mfc.brprint.bbeam;

import com.obvovan.mfc.brprint.Logger;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Network Information.
 */
public class NdefBBeam$NwInfo {
    /**
     * The network type.
     */
    public int svcNwType = -1;
    /**
     * The SSID.
     */
    public String apSSID = null;
    /**
     * The BSSID.
     */
    public byte[] apBSSID = null;
    /**
     * The pass.
     */
    public String apPass = null;
    /**
     * The IP Address.
     */
    public Inet4Address ipAddr = null;
    /**
     * The node.
     */
    public String nodeName = null;

    /**
     * Check whether it is an appropriate NDEF.
     *
     * @return If there was an error, false. Otherwise true.
     */
    final boolean isValidateRecivedData() {
        if ((ipAddr != null)
                || (nodeName != null && nodeName.length() != 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Throws on the first sub-TLV that is truncated, has an unknown type, or holds an address that
     * cannot be read as IPv4; a later sub-TLV of the same type overwrites an earlier one.
     */
    static NdefBBeam$NwInfo parse(NdefBBeam$TLV svcDataTLV)
            throws NdefBBeam$NdefParseException {
        NdefBBeam$NwInfo nwInfo = new NdefBBeam$NwInfo();

        nwInfo.svcNwType = svcDataTLV.type;
        String str = null;
        NdefBBeam$TLV data = null;
        ByteBuffer payload = ByteBuffer.wrap(svcDataTLV.value).order(NdefBBeam.BBEAM_ENDIAN);

        while (payload.position() < payload.limit()) {
            data = NdefBBeam$TLV.parse(payload);
            if (data == null) {
                throw new NdefBBeam$NdefParseException("Invalid TLV length");
            }
            switch (data.type) {
                case 1: // SSID
                    str = new String(data.value);
                    // Strings carry a trailing terminator byte, as toByteValue writes one, so the
                    // last character is dropped: bytes 'A','B',0 give "AB". A one-character string
                    // is kept whole, so a lone zero byte stays a one-character string.
                    if (str.length() >= 2) {
                        str = str.substring(0, str.length() - 1);
                    }
                    nwInfo.apSSID = str;
                    break;
                case 2: // BSSID
                    nwInfo.apBSSID = data.value;
                    break;
                case 3: // pass
                    str = new String(data.value);
                    if (str.length() >= 2) {
                        str = str.substring(0, str.length() - 1);
                    }
                    nwInfo.apPass = str;
                    break;
                case 4: // IPv4
                    try {
                        nwInfo.ipAddr = (Inet4Address) Inet4Address.getByAddress(data.value);
                    } catch (UnknownHostException e) {
                        throw new NdefBBeam$NdefParseException("Invalid ipaddress");
                    } catch (Exception e) {
                        // Logs each address byte as a signed decimal before failing.
                        for (int j = 0; j < data.value.length; j++) {
                            Logger.d(NdefBBeam.class.getSimpleName(),
                                    String.valueOf(data.value[j]));
                        }
                        throw new NdefBBeam$NdefParseException("Invalid ipaddress");
                    }
                    break;
                case 5: // node
                    str = new String(data.value);
                    if (str.length() >= 2) {
                        str = str.substring(0, str.length() - 1);
                    }
                    nwInfo.nodeName = str;
                    break;
                default:
                    throw new NdefBBeam$NdefParseException("Invalid Svctype=" + data.type);
            }
        }

        return nwInfo;
    }

    /**
     * Writes the set fields in fixed order 1 to 5 into a 128-byte scratch buffer and returns only
     * the written prefix. Strings get a length of their byte count plus one for a zero terminator,
     * so SSID "AB" becomes 00 01 00 03 41 42 00. Fields that need more than 128 bytes in total
     * raise BufferOverflowException.
     */
    private byte[] toByteValue() {
        byte[] base = new byte[128];
        ByteBuffer bb = ByteBuffer.wrap(base).order(NdefBBeam.BBEAM_ENDIAN);
        byte[] str = null;

        if (apSSID != null) {
            str = apSSID.getBytes();
            bb.putShort((short) (1));
            bb.putShort((short) (str.length + 1));
            bb.put(str);
            bb.put((byte) 0);
        }

        if (apBSSID != null) {
            bb.putShort((short) (2));
            bb.putShort((short) (apBSSID.length));
            bb.put(apBSSID);
        }

        if (apPass != null) {
            str = apPass.getBytes();
            bb.putShort((short) (3));
            bb.putShort((short) (str.length + 1));
            bb.put(str);
            bb.put((byte) 0);
        }

        if (ipAddr != null) {
            byte[] data = ipAddr.getAddress();
            bb.putShort((short) (4));
            bb.putShort((short) (data.length));
            bb.put(data);
        }

        if (nodeName != null) {
            str = nodeName.getBytes();
            bb.putShort((short) (5));
            bb.putShort((short) (str.length + 1));
            bb.put(str);
            bb.put((byte) 0);
        }

        return Arrays.copyOf(bb.array(), bb.position());
    }


    /**
     * The TLV type is svcNwType, so an entry read by parse re-encodes under the same network type.
     */
    final NdefBBeam$TLV toTLV() {
        NdefBBeam$TLV tlv = null;
        byte[] tlvValue = toByteValue();

        tlv = new NdefBBeam$TLV();
        if (tlv != null) {
            tlv.type = svcNwType;
            tlv.length = tlvValue.length;
            tlv.value = tlvValue;
        }
        return tlv;
    }
}
