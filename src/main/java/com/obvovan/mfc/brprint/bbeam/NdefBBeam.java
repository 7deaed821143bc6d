package com.obvovan.mfc.brprint.bbeam;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import com.obvovan.mfc.brprint.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses & creates Brother original NDEF used for BBeam.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NdefBBeam {
    /**
     * The constant define for invalid Integer.
     */
    public static final int INVALID = -1;

    /**
     * Written into the cmd payload. A received value equal to this, together with an empty svc
     * payload, marks an unsupported model in parse.
     */
    private static final int CMD_MAGIC_NUMBER = 0x55;

    /**
     * The constant define for Command Type for BroadcomImprepmentation.
     */
    public static final int CMD_TYPE_RESPONSE = 0x40;
    /**
     * The constant define for Command Type for BroadcomImprepmentation.
     */
    public static final int CMD_TYPE_REQUEST = 0x80;
    /**
     * The constant define for Command Function for Broadcom Implementation. Used for Master/Slave.
     */
    public static final int CMD_FUNCTION_UNKNOWN = 0;
    /**
     * The constant define for Command Function for Broadcom Implementation. Used for Master/Slave.
     */
    public static final int CMD_FUNCTION_MFP = 1;
    /**
     * The constant define for Command Function for Broadcom Implementation. Used for Master/Slave.
     */
    public static final int CMD_FUNCTION_IPS = 2;
    /**
     * The constant define for status of Android.
     */
    public static final int STATUS_UNKNOWN = 0x00;
    /**
     * The constant define for status of Android.
     */
    public static final int STATUS_OK = 0x01;
    /**
     * The constant define for status of Android.
     */
    public static final int STATUS_ERR_NFC = 0x02;
    /**
     * The constant define for platform.
     */
    public static final int PLATFORM_UNKNOWN = 0;
    /**
     * The constant define for platform.
     */
    public static final int PLATFORM_ANDROID = 1;
    /**
     * The constant define for platform.
     */
    public static final int PLATFORM_WIN8 = 2;
    /**
     * The constant define for platform.
     */
    public static final int PLATFORM_IOS = 3;
    /**
     * The constant define for platform.
     */
    public static final int PLATFORM_BROADCOM = 128;

    /**
     * The constant define for unsupply model for IPS.
     */
    private static final int VERSION_SAFE_FOR_NFC_IPS_UNSUPPORTED_MODEL = 2;

    /**
     * The constant define for SvcCmdMFP.
     */
    public static final int SVCCMD_REQUEST_HANDOVERONLY = 1;
    /**
     * The constant define for SvcCmdMFP.
     */
    public static final int SVCCMD_REQUEST_PRINT = 2;
    /**
     * The constant define for SvcCmdMFP.
     */
    public static final int SVCCMD_REQUEST_SCAN = 3;
    /**
     * The constant define for SvcCmdMFP.
     */
    public static final int SVCCMD_REQUEST_INVALID_PARAMETER = 0;
    /**
     * The constant define for SvcCmdMFP.
     */
    public static final int SVCCMD_RESPONSE_OK_NOHANDOVER = 0x01;
    /**
     * The constant define for SvcCmdMFP.
     */
    public static final int SVCCMD_RESPONSE_OK_HANDOVER = 0x02;
    /**
     * The constant define for SvcCmdMFP.
     */
    public static final int SVCCMD_RESPONSE_ERR_ARGS = 0x03;
    /**
     * The constant define for SvcCmdMFP.
     */
    public static final int SVCCMD_RESPONSE_ERR_MFP = 0x04;

    /**
     * The constant define for network type.
     */
    public static final int SVCNWTYPE_ADHOC = 0x8000;
    /**
     * The constant define for network type.
     */
    public static final int SVCNWTYPE_INFRASTRUCTURE = 0x8001;
    /**
     * The constant define for network type.
     */
    public static final int SVCNWTYPE_WIFIDIRECT = 0x8002;

    /**
     * The constant define for svcNwType of NWInfo.
     */
    private static final int SVCTYPE_NWINFO__START = 0x8000;
    /**
     * The constant define for svcNwType of NWInfo.
     */
    public static final int SVCTYPE_NWINFO_ADHOC = 0x8000;
    /**
     * The constant define for svcNwType of NWInfo.
     */
    public static final int SVCTYPE_NWINFO_INFRASTRUCTURE = 0x8001;
    /**
     * The constant define for svcNwType of NWInfo.
     */
    public static final int SVCTYPE_NWINFO_WIDI = 0x8002;
    /**
     * The constant define for svcNwType of NWInfo.
     */
    private static final int SVCTYPE_NWINFO__END = 0x8004;
    /**
     * isValidNwType uses exclusive bounds, so only 0x8000 to 0x8002 pass.
     */
    private static final int SVCNWTYPE_RANGE_MIN = 0x7FFF;
    private static final int SVCNWTYPE_RANGE_MAX = 0x8003;
    private static final int SVCTYPE_ITEMS = 0;
    private static final int SVCTYPE_SSID = 1;
    private static final int SVCTYPE_BSSID = 2;
    private static final int SVCTYPE_PASS = 3;
    private static final int SVCTYPE_IPV4 = 4;
    private static final int SVCTYPE_NODE = 5;

    // Error
    /**
     * The constant define for SvcType of Error.
     */
    private static final int SVCTYPE_ERROR__START = 0x0100;
    /**
     * The constant define for error type of system.
     */
    public static final int SVCTYPE_ERROR_SYSTEMERR = 0x0100;
    /**
     * The constant define for error type of print.
     */
    public static final int SVCTYPE_ERROR_PRINTERROR = 0x0101;
    /**
     * The constant define for error type of scan.
     */
    public static final int SVCTYPE_ERROR_SCANERROR = 0x0102;
    /**
     * The constant define for error type of WiDi.
     */
    public static final int SVCTYPE_ERROR_WIDIERROR = 0x0103;
    private static final int SVCTYPE_ERROR__END = 0x01FF;

    /**
     * MB and ME are the message-begin and message-end flags in the first byte of a serialized
     * record. They are cleared so that two records can be concatenated into one body.
     */
    private static final byte NDEF_BIT_MB = (byte) 0x80;
    private static final byte NDEF_BIT_ME = (byte) 0x40;
    private static final int BIT_NDEF_SR = 0x10;
    private static byte[] NULL_BYTE_ARRAY = new byte[0];
    private static String TAG = "NdefBBeam";
    static final ByteOrder BBEAM_ENDIAN = ByteOrder.BIG_ENDIAN;
    private static final int PROTOCOL_VERSION = 0x02;

    // Encode
    private static final int SIZEOF_SHORT = Short.SIZE / Byte.SIZE;

    /**
     * cmdMagicNumber.
     */
    public int cmdMagicNumber = CMD_MAGIC_NUMBER;
    /**
     * cmdType.
     */
    public int cmdType = CMD_TYPE_REQUEST;
    /**
     * cmdFunctionMaster.
     */
    public int cmdFunctionMaster = CMD_FUNCTION_UNKNOWN;
    /**
     * cmdFunctionSlave.
     */
    public int cmdFunctionSlave = CMD_FUNCTION_UNKNOWN;
    /**
     * platform.
     */
    public int platform = PLATFORM_ANDROID;
    /**
     * status.
     */
    public int status = STATUS_UNKNOWN;
    /**
     * svccmd.
     */
    public int svccmd = SVCCMD_REQUEST_HANDOVERONLY;
    /**
     * NwInfo.
     */
    public List nwInfos = new ArrayList<NdefBBeam$NwInfo>();
    /**
     * error.
     */
    public Map errors = new HashMap<Integer, Integer>();

    /**
     * PrintErrorIdTable.
     */
    String[] mPrintErrorIdTable = {"No Defined Error",
            "NFCPRINTSFL", "NFCPRINTSFLCOPYMAX", "NFCPRINTMFCERROR", "NFCPRINTMEMORYSECURITY"};

    /**
     * ScanErrorIdTable.
     */
    String[] mScanErrorIdTable = {"No Defined Error",
            "NFCSCANSFL", "NFCSCANRESOURCE", "NFCSCANOPENADF", "NFCSCANOPENTOP",
            "NFCSCANMEMORYSECURITY"};

    /**
     * WIDIErrorIdTable.
     */
    String[] mWIDIErrorIdTable = {"No Defined Error",
            "NFCWIDICONNECTINGASCLIENT", "NFCWIDICONNECTIONMAX", "NFCWIDIFAILTOREADSETTING",
            "NFCWIDIFAILTOWRITESETTING", "NFCWIDICONNECTING", "NFCWIDICREATINGGO",
            "NFCWIDIADHOCMODE", "NFCWIDINETWORK", "NFCWIDIINVALIDWIFIIP",
            "NFCWIDIWLAN_BUSY"};

    /**
     * Writes the 9-byte cmd payload from index 0 of base, then returns a copy. base may be reused
     * afterwards. Layout: version(2), magic(1), type(1), master(1), slave(1), platform(2),
     * status(1).
     */
    private byte[] createCmdPayload(byte[] base) {
        if (base == null) {
            return null;
        }

        ByteBuffer bb = ByteBuffer.wrap(base).order(BBEAM_ENDIAN);
        if (bb == null) {
            return null;
        }

        bb.putShort((short) PROTOCOL_VERSION);
        bb.put((byte) cmdMagicNumber);
        bb.put((byte) cmdType);
        bb.put((byte) cmdFunctionMaster);
        bb.put((byte) cmdFunctionSlave);
        bb.putShort((short) platform);
        bb.put((byte) status);

        byte[] tmpCmdPayload = Arrays.copyOf(bb.array(), bb.position());
        NdefRecord cmdNdefRecord = new NdefRecord(NdefRecord.TNF_UNKNOWN, NULL_BYTE_ARRAY, NULL_BYTE_ARRAY, tmpCmdPayload);
        byte[] cmdPayload = cmdNdefRecord.toByteArray();
        // 0bit6 NDEF_BIT_ME   -> 0
        cmdPayload[0] &= ~(NDEF_BIT_ME);
        return cmdPayload;
    }

    /**
     * Writes svccmd(1) and then an ITEMS TLV (type 0, length 2, value = count), followed by one
     * TLV per NwInfo. It also starts at index 0 of base, overwriting whatever the cmd step left
     * there.
     */
    private byte[] createSvcPayload(byte[] base) {
        if (base == null) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.wrap(base).order(BBEAM_ENDIAN);
        if (bb == null) {
            return null;
        }

        // svcCmd1
        bb.put((byte) svccmd);
        Logger.e(TAG, " svccmd is " + String.valueOf(svccmd));
        if (svccmd == SVCCMD_REQUEST_INVALID_PARAMETER) {
            // An invalid-parameter request always sends a count of 0 and no NwInfo TLVs.
            bb.putShort((short) SVCTYPE_ITEMS);
            bb.putShort((short) 2);
            bb.putShort((short) 0x0000);
        } else {
            NdefBBeam$NwInfo nwInfo = null;
            NdefBBeam$TLV nwInfoTLV = null;
            bb.putShort((short) SVCTYPE_ITEMS);
            bb.putShort((short) 2);
            // The count includes null entries and entries whose toTLV returned null, even though
            // no TLV is written for them.
            bb.putShort((short) nwInfos.size());

            int nwSize = nwInfos.size();
            for (int i = 0; i < nwSize; i++) {
                nwInfo = (NdefBBeam$NwInfo) nwInfos.get(i);
                if (nwInfo != null) {
                    nwInfoTLV = nwInfo.toTLV();
                    if (nwInfoTLV != null) {
                        bb.putShort((short) nwInfoTLV.type);
                        bb.putShort((short) nwInfoTLV.length);
                        bb.put(nwInfoTLV.value);
                    }
                }
            }
        }
        byte[] tmpSvcPayload = Arrays.copyOf(bb.array(), bb.position());
        NdefRecord ndefRecord = new NdefRecord(NdefRecord.TNF_UNKNOWN,
                NULL_BYTE_ARRAY,
                NULL_BYTE_ARRAY,
                tmpSvcPayload);
        byte[] svcPayload = ndefRecord.toByteArray();
        // This is the second chained record, so its message-begin flag must be off.
        svcPayload[0] &= ~NDEF_BIT_MB; // 0bit7 --> 0
        return svcPayload;
    }

    /**
     * Expects one outer record whose payload holds two serialized records, cmd then svc, as
     * toNdefMessage builds. Any structural problem throws NdefParseException.
     */
    public static NdefBBeam parse(NdefMessage msg)
            throws NdefBBeam$NFCUnsupportedBrotherDevice, NdefBBeam$NdefParseException {
        if (msg == null) {
            throw new NdefBBeam$NdefParseException("msg=null");
        }

        NdefRecord[] records = msg.getRecords();
        if (records == null || records.length < 1) {
            throw new NdefBBeam$NdefParseException("no record found");
        }

        byte[] payload = records[0].getPayload();
        if (payload == null || payload.length < 1) {
            throw new NdefBBeam$NdefParseException("no payload");
        }

        ByteBuffer bb = ByteBuffer.wrap(payload).order(BBEAM_ENDIAN);
        if (bb == null || bb.array().length < 1) {
            throw new NdefBBeam$NdefParseException("Payload is 0");
        }

        NdefBBeam$NdefHeader ndefCmdHeader = NdefBBeam$NdefHeader.parse(bb);
        if (ndefCmdHeader == null) {
            throw new NdefBBeam$NdefParseException("no ndefCmdHeader");
        }
        // This bound keeps the wrap and the position skip inside the payload array.
        if (ndefCmdHeader.payloadLength < 0 || ndefCmdHeader.payloadLength > bb.remaining()) {
            throw new NdefBBeam$NdefParseException("invalid cmd payload length");
        }

        ByteBuffer cmdPayload =
                ByteBuffer.wrap(bb.array(), bb.position(), ndefCmdHeader.payloadLength)
                        .order(BBEAM_ENDIAN);
        if (cmdPayload == null) {
            throw new NdefBBeam$NdefParseException("There is no CMD_PAYLOAD");
        }

        bb.position(bb.position() + ndefCmdHeader.payloadLength);

        NdefBBeam$NdefHeader ndefSvcHeader = NdefBBeam$NdefHeader.parse(bb);
        if (ndefSvcHeader == null) {
            throw new NdefBBeam$NdefParseException("no ndefSvcHeader");
        }
        if (ndefSvcHeader.payloadLength < 0 || ndefSvcHeader.payloadLength > bb.remaining()) {
            throw new NdefBBeam$NdefParseException("invalid svc payload length");
        }

        ByteBuffer svcPayload =
                ByteBuffer.wrap(bb.array(), bb.position(), ndefSvcHeader.payloadLength)
                        .order(BBEAM_ENDIAN);

        // cmd payload parse
        NdefBBeam data = new NdefBBeam();
        if (data == null) {
            throw new NdefBBeam$NdefParseException("NdefBBeam alloc is failed");
        }

        // 9 is the fixed cmd payload size written by createCmdPayload.
        if (cmdPayload.remaining() < 9) {
            throw new NdefBBeam$NdefParseException("cmd payload too short");
        }

        int version = 0;
        // The version is read as a signed short. Only versions above PROTOCOL_VERSION are
        // rejected, so older and negative values pass.
        version = cmdPayload.getShort();
        if (version > PROTOCOL_VERSION) {
            throw new NdefBBeam$NdefParseException("invalid protocol version=" + version);
        }
        data.cmdMagicNumber = cmdPayload.get();
        data.cmdType = cmdPayload.get() & 0xFF;
        data.cmdFunctionMaster = cmdPayload.get();
        data.cmdFunctionSlave = cmdPayload.get();
        data.platform = cmdPayload.getShort();
        data.status = cmdPayload.get();

        // A model without iPrint&Scan NFC support sends an empty service payload.
        if (ndefSvcHeader.payloadLength == 0 && data.cmdMagicNumber == CMD_MAGIC_NUMBER) {
            // This exception is thrown only after the cmd fields are read, so the magic number can
            // be checked against a device sending an empty svc payload.
            throw new NdefBBeam$NFCUnsupportedBrotherDevice("The model doesn't support iPrint&Scan with NFC.");
        }

        // svc payload parse
        // SvcCmd
        if (svcPayload.remaining() < 1) {
            throw new NdefBBeam$NdefParseException("There is no SVC_PAYLOAD");
        }
        data.svccmd = svcPayload.get();
        // ServiceDataItems
        NdefBBeam$TLV serviceDataItemsTLV = NdefBBeam$TLV.parse(svcPayload);
        if (serviceDataItemsTLV == null) {
            throw new NdefBBeam$NdefParseException("There is no serviceDataItemsTLV");
        }

        // The count is a signed short, and INVALID (-1) is used if the ITEMS value is shorter than
        // 2 bytes. A count of zero or less reads no items.
        int serviceDataItemsSize = serviceDataItemsTLV.getShortValue(INVALID);
        parseServiceDataArrays(data, svcPayload, serviceDataItemsSize);

        return data;
    }

    /**
     * Reads dataSize TLVs. Error-range types go into errors (a later duplicate overwrites),
     * NwInfo-range types are appended, and all other types are skipped.
     */
    private static NdefBBeam parseServiceDataArrays(NdefBBeam dst, ByteBuffer payload, int dataSize)
            throws NdefBBeam$NdefParseException {
        NdefBBeam$TLV serviceDataTLV = null;
        NdefBBeam$NwInfo nwInfo = null;
        int errorId = INVALID;

        for (int i = 0; i < dataSize; i++) {
            serviceDataTLV = NdefBBeam$TLV.parse(payload);
            if (serviceDataTLV == null) {
                throw new NdefBBeam$NdefParseException("invalid serviceDataTLV");
            }
            if (serviceDataTLV != null) {
                if (isTypeError(serviceDataTLV.type)) {
                    errorId = serviceDataTLV.getShortValue(INVALID);
                    dst.errors.put(serviceDataTLV.type, errorId);
                } else if (isTypeNwInfo(serviceDataTLV.type)) {
                    nwInfo = NdefBBeam$NwInfo.parse(serviceDataTLV);
                    dst.nwInfos.add(nwInfo);
                }
            }
        }

        return dst;
    }

    /**
     * Return to error ID.
     *
     * @return If there was an error, corresponding error ID. Otherwise null.
     */
    public String getErrorId() {
        // Print is checked first, then scan, then WiDi, so only the first error present is
        // reported.
        if (hasPrintError()) {
            return getPrintErrorId();
        }

        if (hasScanError()) {
            return getScanErrorId();
        }

        if (hasWIDIError()) {
            return getWIDIErrorId();
        }
        return null;
    }

    /**
     * Return to error of Print.
     *
     * @return the error value.
     */
    public int getPrintError() {
        // Call only when hasPrintError is true, because unboxing a missing entry throws
        // NullPointerException.
        return (Integer) errors.get(SVCTYPE_ERROR_PRINTERROR);
    }

    /**
     * Return to error ID of Print.
     *
     * @return corresponding error ID, or "Cannot get Error Id" if the value is out of range.
     */
    public String getPrintErrorId() {
        int errorCode = getPrintError();
        // Index 0 ("No Defined Error") is excluded, so a code of 0 also gives "Cannot get Error
        // Id".
        return (errorCode > 0 && errorCode < mPrintErrorIdTable.length) ?
                mPrintErrorIdTable[errorCode] : "Cannot get Error Id";
    }

    /**
     * Return to error of scan.
     *
     * @return the error value.
     */
    public int getScanError() {
        // Call only when hasScanError is true, because a missing entry cannot be unboxed.
        return (Integer) errors.get(SVCTYPE_ERROR_SCANERROR);
    }

    /**
     * Return to error ID of scan.
     *
     * @return corresponding error ID, or "Cannot get Error Id" if the value is out of range.
     */
    public String getScanErrorId() {
        int errorCode = getScanError();
        return (errorCode > 0 && errorCode < mScanErrorIdTable.length) ?
                mScanErrorIdTable[errorCode] : "Cannot get Error Id";
    }

    /**
     * Return to error of WIDI.
     *
     * @return the error value.
     */
    public int getWIDIError() {
        // Call only when hasWIDIError is true, because a missing entry cannot be unboxed.
        return (Integer) errors.get(SVCTYPE_ERROR_WIDIERROR);
    }

    /**
     * Return to error ID of WIDI.
     *
     * @return corresponding error ID, or "Cannot get Error Id" if the value is out of range.
     */
    public String getWIDIErrorId() {
        int errorCode = getWIDIError();
        return (errorCode > 0 && errorCode < mWIDIErrorIdTable.length) ?
                mWIDIErrorIdTable[errorCode] : "Cannot get Error Id";
    }

    private static boolean isTypeError(int svcType) {
        if ((svcType < SVCTYPE_ERROR__START) || (svcType > SVCTYPE_ERROR__END)) {
            return false;
        }
        return true;
    }

    /**
     * Check if there is an error.
     *
     * @return If there was an error, true. Otherwise false.
     */
    public boolean hasError() {
        if (hasPrintError()) {
            return true;
        }
        if (hasScanError()) {
            return true;
        }
        if (hasWIDIError()) {
            return true;
        }
        return false;
    }

    /**
     * Check if there is an Print error.
     *
     * @return If there was an error, true. Otherwise false.
     */
    public boolean hasPrintError() {
        return (Integer) errors.get(SVCTYPE_ERROR_PRINTERROR) != null;
    }

    /**
     * Check if there is an Scan error.
     *
     * @return If there was an error, true. Otherwise false.
     */
    public boolean hasScanError() {
        return (Integer) errors.get(SVCTYPE_ERROR_SCANERROR) != null;
    }

    /**
     * Check if there is an WiDi error.
     *
     * @return If there was an error, true. Otherwise false.
     */
    public boolean hasWIDIError() {
        return (Integer) errors.get(SVCTYPE_ERROR_WIDIERROR) != null;
    }

    private static boolean isTypeNwInfo(int svcType) {
        // The bounds are inclusive, 0x8000 to 0x8004, which is wider than the range isValidNwType
        // accepts.
        if ((svcType < SVCTYPE_NWINFO__START) || (svcType > SVCTYPE_NWINFO__END)) {
            return false;
        }
        return true;
    }

    private boolean isValidNwType(int svcType) {
        if ((svcType <= SVCNWTYPE_RANGE_MIN) || (svcType >= SVCNWTYPE_RANGE_MAX)) {
            return false;
        }
        return true;
    }

    /**
     * Check whether it is an appropriate NDEF.
     *
     * @return If there was an error, false. Otherwise true.
     */
    public boolean isValidateRecivedData() {
        // Any error entry fails validation, including errors of types outside print, scan and
        // WiDi.
        if (errors.size() > 0) {
            return false;
        }

        // Only handover-only and print requests are accepted. Every NwInfo must also pass its own
        // check.
        if (svccmd != SVCCMD_REQUEST_HANDOVERONLY && svccmd != SVCCMD_REQUEST_PRINT) {
            return false;
        }

        Iterator it = nwInfos.iterator();
        NdefBBeam$NwInfo nwInfo = null;
        while (it.hasNext()) {
            nwInfo = (NdefBBeam$NwInfo) it.next();
            if (nwInfo.isValidateRecivedData() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Convert to NdefMessage.
     *
     * @return Converted NdefMessage.
     */
    public NdefMessage toNdefMessage() {
        Logger.d(TAG, "toNdefMessage()");
        // The total serialized size must fit in 2048 bytes, or ByteBuffer throws
        // BufferOverflowException.
        final int SIZEOF_MSG_PAYLOAD = 2048;
        byte[] serializedObj = new byte[SIZEOF_MSG_PAYLOAD];

        // cmd payload create
        byte[] cmdPayload = createCmdPayload(serializedObj);

        // svc payload create
        byte[] svcPayload = createSvcPayload(serializedObj);

        ByteBuffer bb = ByteBuffer.wrap(serializedObj).order(BBEAM_ENDIAN);
        if (cmdPayload != null) {
            bb.put(cmdPayload);
        }
        if (svcPayload != null) {
            bb.put(svcPayload);
        }

        byte[] body = Arrays.copyOf(bb.array(), bb.position());

        NdefRecord[] records = new NdefRecord[1];
        records[0] = new NdefRecord(NdefRecord.TNF_UNKNOWN, NULL_BYTE_ARRAY, NULL_BYTE_ARRAY, body);
        NdefMessage msg = new NdefMessage(records);
        return msg;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("cmdType=" + cmdType + "\n");
        sb.append("cmdFunctionMaster=" + cmdFunctionMaster + "\n");
        sb.append("cmdFunctionSlave=" + cmdFunctionSlave + "\n");
        sb.append("platform=" + platform + "\n");
        sb.append("status=" + status + "\n");
        sb.append("svccmd=" + svccmd + "\n");

        Iterator it = nwInfos.iterator();
        NdefBBeam$NwInfo nwInfo = null;

        while (it.hasNext()) {
            nwInfo = (NdefBBeam$NwInfo) it.next();
            sb.append("svcNwType=" + nwInfo.svcNwType + "\n");
            sb.append("apSSID=" + (nwInfo.apSSID != null ? "[" + nwInfo.apSSID + "]" : "(null)") + "\n");
            // Assumes apBSSID holds at least 6 bytes.
            sb.append("apBSSID=" + (nwInfo.apBSSID != null ?
                    String.format("[%02x:%02x:%02x:%02x:%02x:%02x]", nwInfo.apBSSID[0],
                            nwInfo.apBSSID[1], nwInfo.apBSSID[2], nwInfo.apBSSID[3],
                            nwInfo.apBSSID[4], nwInfo.apBSSID[5]) : "(null)") + "\n");
            sb.append("apPass=" + (nwInfo.apPass != null ? "[" + nwInfo.apPass + "]" : "(null)") + "\n");
            sb.append("ip=" + (nwInfo.ipAddr != null ? "[" + nwInfo.ipAddr.getHostAddress() + "]" : "(null)") + "\n");
            sb.append("node=" + (nwInfo.nodeName != null ? "[" + nwInfo.nodeName + "]" : "(null)") + "\n");
        }
        sb.append("errors.length=" + errors.size() + "\n");
        if (errors.get(SVCTYPE_ERROR_PRINTERROR) != null) {
            sb.append("SVCTYPE_ERROR_PRINTERROR=" + errors.get(SVCTYPE_ERROR_PRINTERROR) + "\n");
        }
        if (errors.get(SVCTYPE_ERROR_SCANERROR) != null) {
            sb.append("SVCTYPE_ERROR_SCANERROR=" + errors.get(SVCTYPE_ERROR_SCANERROR) + "\n");
        }
        if (errors.get(SVCTYPE_ERROR_WIDIERROR) != null) {
            sb.append("SVCTYPE_ERROR_WIDIERROR=" + errors.get(SVCTYPE_ERROR_WIDIERROR) + "\n");
        }

        return sb.toString();
    }
}
