/*
 * Keeps varbinds in a map keyed by OID, so storing one under an existing OID replaces its value
 * while the order of first insertion stays as it was for getVarbinds(). Typed getters look values
 * up by exact OID. Text getters throw when an OID is absent; integer and flag getters return 0 or
 * false when it is absent or not an integer; MAC getters return null when it is absent.
 */
package com.obvovan.mfc.brprint.finddevice;

import com.obvovan.mfc.brprint.generic.PrinterModelType;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A device as the SNMP queries describe it: its varbinds by OID, in the order they were added.
 * Used both as a request (the OIDs to ask for) and as the answer; the getters read the values the
 * FindDevice checks store under each OID.
 */
public class DevSet {
    private static final String OID_IP = "1.3.6.1.4.1.1240.2.3.4.5.2.3.0";
    private static final String OID_NODE = "1.3.6.1.4.1.1240.2.3.4.1.1.0";
    private static final String OID_MODEL = "1.3.6.1.2.1.25.3.2.1.3.1";
    private static final String OID_SERIAL = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0";
    private static final String OID_MAC = "1.3.6.1.2.1.2.2.1.6.1";
    private static final String OID_LAN_MAC = "1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.1";
    private static final String OID_WLAN_MAC = "1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2";
    private static final String OID_WIDI_MAC = "1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.3";
    private static final String OID_LOCATION = "1.3.6.1.2.1.1.6.0";
    private static final String OID_MESSAGE = "1.3.6.1.2.1.43.16.5.1.2.1.1";
    private static final String OID_COLOR = "1.3.6.1.2.1.43.10.2.1.6.1.1";
    private static final String OID_MODEL_TYPE = "1.3.6.1.2.1.43.10.2.1.2.1.1";
    private static final String OID_SCANNER = "1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0";
    private static final String OID_EMULATION = "1.3.6.1.2.1.43.15.1.1.2.1";
    private static final String OID_HBP = "1.3.6.1.4.1.2435.2.3.9.1.1.7.0";
    private static final String OID_PDL = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2";
    private static final String OID_PDL_LASER = "1.3.6.1.2.1.43.15.1.1.5.1";
    private static final String OID_ROTATE = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.2.1";
    private static final String OID_PDL_A3 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2";
    private static final String OID_PDL_LEGAL = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4";
    private static final String OID_PDL_LEDGER = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6";
    private static final String OID_PDL_B4 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7";
    private static final String OID_DUPLEX = "1.3.6.1.2.1.43.13.4.1.9.1";
    /**
     * Prefix of a table of scanner values; the getters append the entry number and ".0".
     */
    private static final String OID_SCAN_69 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.";
    /**
     * Prefix that the Phoenix getters complete with "1.0", "2.0" or "3.0".
     */
    private static final String OID_PHOENIX = "1.3.6.1.4.1.2435.2.4.3.2435.5.39.";

    /**
     * LinkedHashMap keeps the first insertion position when a key is put again, so replacements do
     * not reorder the varbinds.
     */
    private final LinkedHashMap<String, varbind> mVarbinds = new LinkedHashMap<String, varbind>();

    /** Clears every varbind. */
    public void set() {
        mVarbinds.clear();
    }

    /** Adds the varbind, or replaces the one with its OID. */
    public void set(varbind vb) {
        mVarbinds.put(vb.getOid(), vb);
    }

    public void set(varbind[] vbs) {
        // Later entries with the same OID win; a null array throws NullPointerException.
        for (varbind vb : vbs) {
            set(vb);
        }
    }

    /** Adds the OID with a null value unless it is there already. */
    public void addVarbind(String oid) {
        // A value already stored under the OID is kept, not reset to a null value.
        if (!mVarbinds.containsKey(oid)) {
            set(new varbind(oid));
        }
    }

    public void removeVarbind(String oid) {
        mVarbinds.remove(oid);
    }

    public void setVarbind(String oid, AsnObject value) {
        set(new varbind(oid, value));
    }

    public varbind getVarbind(String oid) {
        return mVarbinds.get(oid);
    }

    public varbind[] getVarbinds() {
        // A new array in insertion order; the varbind objects themselves are shared with this set.
        return mVarbinds.values().toArray(new varbind[0]);
    }

    public void setIp(String ip) {
        // Stored as octet text, which getIp returns unchanged.
        setVarbind(OID_IP, new AsnOctets(ip));
    }

    // A missing OID makes the text getters throw, as a device that never answered has no value.
    private String getString(String oid) {
        // A value of AsnNull reads as the text "AsnNull", not as null.
        return mVarbinds.get(oid).getValue().toString();
    }

    private int getInt(String oid) {
        varbind vb = mVarbinds.get(oid);
        // Only AsnInteger counts: an octet string such as "1", or AsnNull, gives 0.
        if (vb != null && vb.getValue() instanceof AsnInteger) {
            return ((AsnInteger) vb.getValue()).getValue();
        }
        return 0;
    }

    private boolean getFlag(String oid) {
        // Any value other than exactly 1, including 2, reads as false.
        return getInt(oid) == 1;
    }

    // Six raw octets are written as "aa:bb:cc:dd:ee:ff"; an address already in text (or AsnNull)
    // is returned in lower case. Null when the OID is missing.
    private String getMacString(String oid) {
        varbind vb = mVarbinds.get(oid);
        if (vb == null) {
            return null;
        }
        if (vb.getValue() instanceof AsnOctets) {
            byte[] b = ((AsnOctets) vb.getValue()).getBytes();
            // Only exactly six raw bytes take the colon form; any other length goes to the text
            // path.
            if (b.length == 6) {
                // For a Byte argument %x adds 256 to negative values, so 0xAB prints as "ab", not
                // "ffffffab".
                return String.format("%02x:%02x:%02x:%02x:%02x:%02x", b[0], b[1], b[2], b[3], b[4], b[5]);
            }
        }
        // Octets are decoded as UTF-8, so text "AA-BB" becomes "aa-bb"; AsnNull gives "asnnull"
        // and an integer gives its digits.
        return vb.getValue().toString().toLowerCase(Locale.US);
    }

    public String getIp() {
        // Throws NullPointerException until setIp or a reply has stored a value under this OID.
        return getString(OID_IP);
    }

    public String getNode() {
        return getString(OID_NODE);
    }

    public String getModel() {
        return getString(OID_MODEL);
    }

    public String getSerialNo() {
        return getString(OID_SERIAL);
    }

    public String getLocation() {
        return getString(OID_LOCATION);
    }

    public String getMessage() {
        return getString(OID_MESSAGE);
    }

    public String getMac() {
        return getMacString(OID_MAC);
    }

    public String getLANMac() {
        return getMacString(OID_LAN_MAC);
    }

    public String getWLANMac() {
        return getMacString(OID_WLAN_MAC);
    }

    public String getWIDIMac() {
        return getMacString(OID_WIDI_MAC);
    }

    /** Colorants of the marker: 1 for mono, more for colour. */
    public boolean getColor() {
        // A missing or non-integer value gives 0, so this reads false.
        return getInt(OID_COLOR) > 1;
    }

    public PrinterModelType getPrinterModelType() {
        varbind vb = mVarbinds.get(OID_MODEL_TYPE);
        // Absent or non-integer entries give UNDEFINED without calling fromValue.
        if (vb == null || !(vb.getValue() instanceof AsnInteger)) {
            return PrinterModelType.UNDEFINED;
        }
        return PrinterModelType.fromValue(((AsnInteger) vb.getValue()).getValue());
    }

    public boolean getScanner() {
        return getFlag(OID_SCANNER);
    }

    public boolean getEmulation() {
        return getFlag(OID_EMULATION);
    }

    public boolean getHBP() {
        return getFlag(OID_HBP);
    }

    public boolean getPDL() {
        return getFlag(OID_PDL);
    }

    public boolean getPDLLaser() {
        return getFlag(OID_PDL_LASER);
    }

    public boolean getColorLaser() {
        // Reads the same OID and flag as getPDLLaser.
        return getFlag(OID_PDL_LASER);
    }

    public boolean getIsRotate() {
        return getFlag(OID_ROTATE);
    }

    public boolean getIsPDLA3() {
        // OID_PDL_A3 is a prefix of the Legal, Ledger and B4 OIDs, but the map matches whole keys,
        // so each flag is read on its own.
        return getFlag(OID_PDL_A3);
    }

    public boolean getIsPDLB4() {
        return getFlag(OID_PDL_B4);
    }

    public boolean getIsPDLLedger() {
        return getFlag(OID_PDL_LEDGER);
    }

    public boolean getIsPDLLegal() {
        return getFlag(OID_PDL_LEGAL);
    }

    public boolean getDuplex() {
        return getFlag(OID_DUPLEX);
    }

    public boolean getScanDuplex() {
        // Resolves to the prefix plus "2.0"; the scanner getters below differ only in that suffix.
        return getFlag(OID_SCAN_69 + "2.0");
    }

    public boolean getAutoDocummentScan() {
        return getFlag(OID_SCAN_69 + "3.0");
    }

    public boolean getMultiFeedErrorSupport() {
        return getFlag(OID_SCAN_69 + "6.0");
    }

    public int getScanADFSXWidthMax() {
        // These limits read 0 when the OID is absent or not an integer, so 0 cannot be told apart
        // from an unreported value.
        return getInt(OID_SCAN_69 + "13.0");
    }

    public int getScanADFSXHeightMax() {
        return getInt(OID_SCAN_69 + "14.0");
    }

    public int getScanADFDXWidthMax() {
        return getInt(OID_SCAN_69 + "15.0");
    }

    public int getScanADFDXHeightMax() {
        return getInt(OID_SCAN_69 + "16.0");
    }

    public int getScanADFSXWidthMin() {
        return getInt(OID_SCAN_69 + "17.0");
    }

    public int getScanADFSXHeightMin() {
        return getInt(OID_SCAN_69 + "18.0");
    }

    public int getScanADFDXWidthMin() {
        return getInt(OID_SCAN_69 + "19.0");
    }

    public int getScanADFDXHeightMin() {
        return getInt(OID_SCAN_69 + "20.0");
    }

    public boolean getScanSkewAdjustSupported() {
        return getFlag(OID_SCAN_69 + "21.0");
    }

    public boolean getCornerScanSupported() {
        return getFlag(OID_SCAN_69 + "25.0");
    }

    public boolean getPhoenixSupported() {
        return getFlag(OID_PHOENIX + "1.0");
    }

    public boolean getPhoenixEnable() {
        return getFlag(OID_PHOENIX + "2.0");
    }

    public int getPhoenixVersion() {
        return getInt(OID_PHOENIX + "3.0");
    }
}
