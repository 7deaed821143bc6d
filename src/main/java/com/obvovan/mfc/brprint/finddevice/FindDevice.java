/*
 * Finds networked devices over UDP and fills a DevSet for each one, using SNMP-style get requests
 * built from OID varbinds. A broadcast pass in discoverDeviceModified collects responders into
 * mDevs by source address, then runs a series of per-device probes. Each probe adds what it learns
 * to that DevSet as varbinds, usually as 0/1 integer flags. Almost every probe follows one
 * pattern: open its own DatagramSocket, call setTimeout, encode a one-request packet, then send
 * and receive up to nDeviceInfoGetMaxCnt times until a reply arrives or getWhatErr reports a
 * positive value, and finally close the socket. The inherited destination field, the timeout and
 * the reply address from getFromIP are shared between calls. Several probes therefore rely on
 * reading a device's model name or model type before they run.
 */
package com.obvovan.mfc.brprint.finddevice;

import android.os.Build;

import com.obvovan.mfc.brprint.BrLibApp;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.PrinterModelType;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Gets send, receive, setTimeout, getWhatErr, encReqPacket, getFromIP and the destination field
 * from AbstractCommunication. Every probe below combines these the same way: encode once, then
 * send and receive in a bounded retry loop. Only checkDevice, discoverDeviceModified and
 * getBaseDevSet are synchronized. The other probes also write destination and call setTimeout, so
 * running them on one instance from several threads lets them change each other's settings.
 */
public class FindDevice extends AbstractCommunication implements MyOID {
    private static final String TAG = "FindDevice";
    protected static final int mTimeputforDiscoverNode = 1000;
    /**
     * Number of receive calls made after the discovery broadcast. Each successful receive yields
     * at most one device, so with 16 calls at most 16 replies are taken from the socket per
     * discovery run.
     */
    protected static final int mLoopCntforGetSocket = 16;
    /**
     * Upper bound on send/receive attempts for a single request. For example, a device that never
     * answers costs ten sends, each followed by one receive that waits for the timeout currently
     * set.
     */
    protected static final int nDeviceInfoGetMaxCnt = 10;
    /**
     * Collects the devices found by discoverDeviceModified, keyed in practice by IP address
     * through the duplicate check there. This class only adds to it, so devices from earlier
     * discovery runs stay in it and are probed again on each later run.
     */
    DevSets mDevs = new DevSets();

    /**
     * Returns true only when the device answers this OID with the integer 1. No reply, a positive
     * error code, another integer, or a non-integer value (a ClassCastException, which is caught)
     * all leave the result false.
     */
    private boolean hasAutoDocumentScan(String ip) {
        boolean ret = false;
        DevSet pkt = new DevSet();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            // The same OID is written into DevSets as a 0/1 flag by discoverDeviceModified,
            // getBaseDevSet and getDeviceParametersAtFinding, based on this method's result.
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.3.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] localVarbind = null;
            // The request is resent because UDP replies can be lost. The loop ends on the first
            // reply, or as soon as getWhatErr turns positive, so an error stops the retries before
            // all ten are used.
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                // Only the first varbind is read, because the request carries exactly one OID.
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                if (value == 1)
                    ret = true;
            }
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.w(TAG, "hasAutoDocumentScan", e);
        } finally {
            // The per-call socket is closed on the success path and after a caught exception
            // alike, so repeated probes do not accumulate open sockets.
            if (!sock.isClosed())
                sock.close();
        }
        return ret;
    }

    /**
     * multi feed error support information
     */
    private boolean hasMultiFeedErrorSupprtInformation(String ip) {
        // Same single-OID pattern as hasAutoDocumentScan: true only for an integer reply of 1. Its
        // result is stored under the same OID as a 0/1 flag by discoverDeviceModified,
        // getBaseDevSet and getDeviceParametersAtFinding.
        boolean ret = false;
        DevSet pkt = new DevSet();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.6.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                if (value == 1)
                    ret = true;
            }
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.w(TAG, "hasMultiFeedErrorSupprtInformation", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return ret;
    }

    /**
     * scan duplex
     */
    private boolean hasScanDuplex(String ip) {
        // Same single-OID pattern: true only for an integer reply of 1. checkDevice turns the
        // result into the 0/1 value it stores under this same OID.
        boolean ret = false;
        DevSet pkt = new DevSet();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.2.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                if (value == 1)
                    ret = true;
            }
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.w(TAG, "hasScanDuplex", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return ret;
    }

    /**
     * Rewrites, in place, every varbind whose OID matches the IP-address OID. Each one is replaced
     * with an octet string holding getFromIP, the source address of the last received packet. The
     * DevSet therefore carries the address the reply came from, not the one the device reports. If
     * getFromIP is null the entry is left as received. The same array that was passed in is
     * returned.
     */
    private varbind[] replaceIPAddressVarbindWithNetworkPacketResponse(varbind[] vb) {
        int vbsize = vb.length;
        for (int i = 0; i < vbsize; i++) {
            String oidString = vb[i].getOid().toString();
            if (oidString.equals("1.3.6.1.4.1.1240.2.3.4.5.2.3.0")) {
                try {
                    if (getFromIP() != null) {
                        // A failure building this replacement is only logged, and the loop goes on
                        // with the remaining varbinds, leaving this entry unchanged.
                        AsnOctets ip = new AsnOctets(getFromIP());
                        vb[i] = new varbind("1.3.6.1.4.1.1240.2.3.4.5.2.3.0", ip);
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "decodeToDevSet", e);
                }
            }
        }
        return vb;
    }

    /**
     * Queries four consecutive OIDs one at a time over one socket and writes each integer into
     * devSet under the same OID. A missing reply stores 0. An exception stops the sequence, so
     * values already written stay and later ones are not written at all. A reply that is not an
     * integer causes such an exception.
     */
    public void checkAdfWidthHeightMax(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;

        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.13.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                // The value is re-wrapped in a fresh AsnInteger, so devSet does not keep the
                // varbind object taken from the reply.
                devSet.setVarbind(oid, new AsnInteger(value));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            // Removing the OID keeps the next request to a single varbind. Without it, the second
            // packet would ask for both OIDs, and vb[0] would again hold the first OID's answer.
            pkt.removeVarbind(oid);

            oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.14.0";
            pkt.addVarbind(oid);
            temp = encReqPacket(pkt.getVarbinds());
            localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                devSet.setVarbind(oid, new AsnInteger(value));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);

            oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.15.0";
            pkt.addVarbind(oid);
            temp = encReqPacket(pkt.getVarbinds());
            localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                devSet.setVarbind(oid, new AsnInteger(value));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);

            oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.16.0";
            pkt.addVarbind(oid);
            temp = encReqPacket(pkt.getVarbinds());
            localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                devSet.setVarbind(oid, new AsnInteger(value));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);

        } catch (Exception e) {
            Logger.w(TAG, "checkAdfWidthHeightMax", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
    }

    /**
     * Same four-step sequence as checkAdfWidthHeightMax, for the next four OIDs of the same
     * branch. Each value is stored as received, with 0 for no reply; an exception leaves the
     * remaining entries unwritten.
     */
    public void checkAdfWidthHeightMin(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.17.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                devSet.setVarbind(oid, new AsnInteger(value));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            // As in checkAdfWidthHeightMax, this removal keeps each later request to exactly one
            // varbind, so vb[0] always answers the OID just added.
            pkt.removeVarbind(oid);

            oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.18.0";
            pkt.addVarbind(oid);
            temp = encReqPacket(pkt.getVarbinds());
            localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                devSet.setVarbind(oid, new AsnInteger(value));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);

            oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.19.0";
            pkt.addVarbind(oid);
            temp = encReqPacket(pkt.getVarbinds());
            localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                devSet.setVarbind(oid, new AsnInteger(value));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);

            oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.20.0";
            pkt.addVarbind(oid);
            temp = encReqPacket(pkt.getVarbinds());
            localVarbind = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                localVarbind = receive(sock);
                if (localVarbind != null || getWhatErr() > 0)
                    break;
            }
            if (localVarbind != null) {
                int value = ((AsnInteger) localVarbind[0].getValue()).getValue();
                devSet.setVarbind(oid, new AsnInteger(value));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.w(TAG, "checkAdfWidthHeightMin", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
    }

    /**
     * Always writes this OID as 0 or 1 unless an exception occurs first. The value is 1 only when
     * the device replies with the integer 1; no reply, another integer, or a positive error code
     * give 0.
     */
    public void checkCornerScanSupported(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.25.0";
            // The default is prepared before any network traffic, so the later setVarbind stores 0
            // when the retries end without a reply.
            AsnInteger ainteger = new AsnInteger(0);
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                vb = receive(sock);
                if (vb != null || getWhatErr() > 0)
                    break;
            }
            if (vb != null) {
                int value = ((AsnInteger) vb[0].getValue()).getValue();
                if (value == 1) {
                    ainteger = new AsnInteger(1);
                }
            }
            devSet.setVarbind(oid, ainteger);
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
    }

    /**
     * Check Device
     */
    public synchronized DevSet checkDevice(DevSet inDevice) {
        // Builds a new DevSet seeded with the input's varbinds and merges in one multi-OID reply
        // from inDevice's IP. Only if that reply arrives does it run the ADF, skew, corner and
        // duplex probes on the new set. It returns that new set, or null when there is no reply or
        // an exception occurs. inDevice's own varbinds are not updated here.
        DevSet devSet = new DevSet();
        DevSet pkt = new DevSet();
        byte[] temp;
        // Despite its name this is a boolean: true means the model type reports scan-only, which
        // decides whether the color OID joins the request.
        boolean printerModelType = inDevice.getPrinterModelType().supportScanOnly();
        DatagramSocket sock = null;
        boolean isok = false;
        try {
            devSet.set(inDevice.getVarbinds());
            /*mib-2 - Interfaces information.*/
            pkt.addVarbind("1.3.6.1.2.1.2.2.1.6.1");
            /*Serial Number*/
            pkt.addVarbind("1.3.6.1.4.1.11.2.3.9.1.1.3.0");
            /*Node Name*/
            pkt.addVarbind("1.3.6.1.4.1.1240.2.3.4.1.1.0");
            // All OIDs added above go into one packet, so a single reply fills them together.
            // Adding or removing OIDs here changes that one request.
            pkt.addVarbind("1.3.6.1.2.1.1.6.0");
            /*Color. tricolor: 4, none color: 1*/
            if (false == printerModelType) {
                Logger.d(TAG, inDevice.getModel());
                Logger.d(TAG, "MFC");
                pkt.addVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1");
            } else {
                Logger.d(TAG, inDevice.getModel());
                Logger.d(TAG, "only Scanner");
            }

            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            // The shared destination field is overwritten here, and the probes called later in
            // this method overwrite it again with the same IP.
            destination = inDevice.getIp();

            setTimeout(TIMEOUT);
            varbind[] vb;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                // Only this branch sets isok. If all ten attempts fail, or an error ends them
                // early, none of the follow-up probes run and the method returns null.
                if (vb != null) {
                    devSet.set(vb);
                    isok = true;
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }

            boolean isADFScanSupport = false;
            if (isok) {

                DevSet pkt2 = new DevSet();
                // Input-source entries are checked at indexes 1 through 5, because the loop bound
                // 6 is exclusive.
                int sourceInfoOffset = 1;
                int sourceInfoMaxCount = 6;
                // SourceInfo
                for (int i = sourceInfoOffset; i < sourceInfoMaxCount; i++) {
                    // Each request carries one indexed OID. The OID is removed again after the
                    // reply, so the next index is sent on its own.
                    String oid = "1.3.6.1.2.1.43.13.4.1.9.1." + i;
                    pkt2.addVarbind(oid);
                    temp = encReqPacket(pkt2.getVarbinds());
                    // Find value
                    vb = null;
                    for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {
                        send(sock, destination, temp);
                        vb = receive(sock);
                        if (vb != null || getWhatErr() > 0)
                            break;
                    }
                    if (vb != null) {
                        int value = ((AsnInteger) vb[0].getValue()).getValue();
                        // An integer reply of 3 or 4 at any index marks ADF support and ends the
                        // walk. For example, if index 1 answers 2 and index 2 answers 4, two
                        // requests are made and the flag becomes 1.
                        if ((value == 3) || (value == 4)) {
                            isADFScanSupport = true;
                            break;
                        }
                    }
                    pkt2.removeVarbind(oid);
                    // The walk stops at the first index that gets no reply, treating it as the end
                    // of the table. Later indexes are never asked.
                    if (vb == null)
                        break;
                }

                AsnInteger devSupport;
                if (isADFScanSupport) {
                    devSupport = new AsnInteger(1);
                } else {
                    devSupport = new AsnInteger(0);
                }


                // The summary flag is stored under the table OID without an index.
                // checkPrintDuplex writes its own result under this same key.
                devSet.setVarbind("1.3.6.1.2.1.43.13.4.1.9.1", devSupport);

                // ADF WidthHeight Max
                checkAdfWidthHeightMax(devSet);

                // ADF ReverseSkew
                checkSkewAdjustSupported(devSet);

                // ADF WidthHeight Min
                checkAdfWidthHeightMin(devSet);

                // ADF Check Scanner Support corner
                checkCornerScanSupported(devSet);

                /* Scan Duplex support-----------*/
                boolean hasScanDuplex = hasScanDuplex(devSet.getIp());
                // Converts hasScanDuplex's boolean into the 0/1 integer stored under the duplex
                // OID.
                if (hasScanDuplex) {
                    // Duplex_System is enable.
                    devSupport = new AsnInteger(1);
                } else {
                    // Duplex_System is disable.
                    devSupport = new AsnInteger(0);
                }

                devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.2.0", devSupport);

                // For one exact model name, the color entry is forced to 4. That is the same value
                // checkDeviceIsColor stores for a color device, and it replaces whatever the
                // initial reply supplied.
                if (devSet.getModel().equals(new String("Brother MFC-9420CN"))) {
                    devSupport = new AsnInteger(4);
                    devSet.setVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1", devSupport);
                }

                isok = true;
            }
        } catch (Exception e) {
            // Any exception discards the partly built set, so the caller gets null even if the
            // first reply had already arrived.
            isok = false;
            if (MyUtility.debug == 1)
                Logger.w(TAG, "checkDevice", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }

        if (isok)
            return devSet;
        return null;
    }

    /**
     * Reports whether the device answers a node-name request within ten attempts, using a 1000
     * timeout value. Any reply counts, including one whose value is null, because the varbind
     * content is not examined.
     */
    public boolean checkDeviceByIp(String ip) {
        boolean isok = false;
        DatagramSocket sock = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.4.1.1240.2.3.4.1.1.0");
            byte[] temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();
            destination = ip;
            varbind[] vb;
            final int timeout = 1000;
            setTimeout(timeout);
            /*DeviceInfo(information) iterator max is 10.*/
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    isok = true;
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            // The socket is closed here on success and again checked in finally, so the early
            // close is not required for correctness.
            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Walks indexes 1 through 45 of this table (CHECK_TIME 46 is exclusive) and returns true at
     * the first integer equal to PDL_VALUE. It stops early at the first index without a reply. A
     * device that answers every index with another value costs 45 requests before returning false.
     */
    public boolean checkDeviceHasPDL(String ip) {
        DevSet pkt = new DevSet();
        DatagramSocket sock = null;
        boolean ret = false;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            int PDLoffset = 1;
            int PDLMaxcount = CHECK_TIME;
            for (int i = PDLoffset; i < PDLMaxcount; i++) {
                String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2." + i;
                pkt.addVarbind(oid);
                byte[] temp = encReqPacket(pkt.getVarbinds());
                varbind[] vb = null;
                for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {

                    send(sock, ip, temp);

                    vb = receive(sock);
                    if (vb != null || getWhatErr() > 0)
                        break;
                }
                if (vb != null) {
                    int value = ((AsnInteger) vb[0].getValue()).getValue();
                    if (value == PDL_VALUE) {
                        ret = true;
                        break;
                    }
                }
                pkt.removeVarbind(oid);
                if (vb == null)
                    break;
            }
        } catch (Exception e) {
            Logger.w(TAG, "checkDeviceHasPDL", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return ret;
    }

    /*Scanner ColorSystem check*/
    public boolean checkDeviceIsColor(DevSet inDevSet) {
        // Sends one request for the color OID and the PDL OID together. It returns true only when
        // the color OID is present in the reply; the PDL result does not affect the return value.
        // Results are written into inDevSet: 4 for color and 1 for mono, and 1 or 0 for PDL
        // support.
        byte[] temp;
        DatagramSocket sock = null;
        boolean isok = false;
        String ip = inDevSet.getIp();
        Logger.d(TAG, ip);
        Logger.d(TAG, inDevSet.getModel());
        try {
            DevSet pkt = new DevSet();
            /*Printer ColorSet.*/
            pkt.addVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1");
            /*PDLImplementation*/
            pkt.addVarbind("1.3.6.1.4.1.2435.2.3.9.1.1.7.0");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip;
            setTimeout(TIMEOUT);
            varbind[] vb = null;
            DevSet devSet2 = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    // decodeToDevSet returns null when the first value is AsnNull, so such a reply
                    // is treated the same as no reply.
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null) {
                AsnInteger devSupport = null;

                // The color entry is written only when the reply contains this OID, so a device
                // that omits it keeps any color value inDevSet already had.
                if (devSet2.getVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1") != null) {
                    isok = true;
                    if (devSet2.getColor()) {
                        Logger.d(TAG, "Color");
                        devSupport = new AsnInteger(4);
                    } else {
                        Logger.d(TAG, "Mono");
                        devSupport = new AsnInteger(1);
                    }
                    inDevSet.setVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1", devSupport);
                }

                // check the supported PDLs
                varbind varbind = devSet2.getVarbind("1.3.6.1.4.1.2435.2.3.9.1.1.7.0");
                if (varbind != null) {
                    String pdl = varbind.getValue().toString();
                    if (pdl != null) {
                        // Takes the text between "CMD:" and the next semicolon. For example, a
                        // value containing "CMD:PCL,HBP;" yields "PCL,HBP", which contains PCL and
                        // so stores 1. If no semicolon follows, substring throws. The exception is
                        // swallowed below, and a color result already stored is kept.
                        int san = pdl.indexOf("CMD:") + "CMD:".length();
                        String pdlValue = pdl.substring(san, pdl.indexOf(";", san));
                        if (pdlValue != null) {
                            // Substring matches, so any listed name appearing anywhere in the
                            // extracted list counts. For example, "XL2HB,PJL" also stores 1.
                            if (pdlValue.contains("HBP") || pdlValue.contains("PCL")
                                    || pdlValue.contains("XL2HB")) {
                                devSupport = new AsnInteger(1);
                                inDevSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.1.1.7.0", devSupport);

                            } else {
                                devSupport = new AsnInteger(0);
                                inDevSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.1.1.7.0", devSupport);
                            }
                        }
                    }
                }
            }

            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Walks this table from index 0 up to 45, one index earlier than the other walks in this
     * class. It returns true at the first integer reply of 1, and stops at the first index with no
     * reply.
     */
    public boolean checkDeviceIsRotate(String ip) {
        DevSet pkt = new DevSet();
        DatagramSocket sock = null;
        boolean ret = false;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            int PDLoffset = 0;
            int PDLMaxcount = CHECK_TIME;
            for (int i = PDLoffset; i < PDLMaxcount; i++) {
                String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.2.1." + i;
                pkt.addVarbind(oid);
                byte[] temp = encReqPacket(pkt.getVarbinds());

                varbind[] vb = null;
                for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {

                    send(sock, ip, temp);

                    vb = receive(sock);
                    if (vb != null || getWhatErr() > 0)
                        break;
                }
                if (vb != null) {
                    int value = ((AsnInteger) vb[0].getValue()).getValue();
                    if (value == 1) {
                        ret = true;
                        break;
                    }
                }
                pkt.removeVarbind(oid);
                if (vb == null)
                    break;
            }
        } catch (Exception e) {
            Logger.w(TAG, "checkDeviceIsRotate", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return ret;
    }

    @SuppressWarnings("unused")
    public boolean checkDeviceModelName(DevSet devSet) {
        // Asks for the model-name OID and, when the reply contains it, writes it into devSet as an
        // octet string built from getModel of the decoded reply. Returns true only in that case.
        // No reply, a reply starting with AsnNull, or an exception leave devSet unchanged and
        // return false. Probes such as checkSkewAdjustSupported and checkDevice compare
        // devSet.getModel(), so this is called first.
        String ip = devSet.getIp();
        boolean isok = false;
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.2.1.25.3.2.1.3.1");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            setTimeout(TIMEOUT);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null) {
                if (devSet2.getVarbind("1.3.6.1.2.1.25.3.2.1.3.1") != null) {
                    // The value is rebuilt from getModel as a string, so devSet stores the text
                    // form rather than the raw varbind.
                    AsnOctets ret = new AsnOctets(devSet2.getModel());
                    devSet.set(new varbind("1.3.6.1.2.1.25.3.2.1.3.1", ret));
                    isok = true;
                }

            }
            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /*Check NodeName*/
    public boolean checkDeviceNodeName(DevSet devSet) {
        // Fetches the node name with a 1000 timeout value and copies getNode of the reply into
        // devSet as an octet string. Returns true only when the reply contains the node-name OID.
        // discoverDevicebyNodeName relies on this copy before it compares names.
        String ip = devSet.getIp();
        boolean isok = false;
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.4.1.1240.2.3.4.1.1.0");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            final int timeout = 1000;
            setTimeout(timeout);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null) {
                if (devSet2.getVarbind("1.3.6.1.4.1.1240.2.3.4.1.1.0") != null) {
                    AsnOctets nodename = new AsnOctets(devSet2.getNode());
                    devSet.set(new varbind("1.3.6.1.4.1.1240.2.3.4.1.1.0", nodename));
                    isok = true;
                }

            }
            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Get machine serial
     */
    @SuppressWarnings("unused")
    public boolean checkDeviceSerialNumber(DevSet devSet) {
        /*Check MachineSerialNumber*/
        String ip = devSet.getIp();
        // Fetches the machine serial number OID and copies getSerialNo of the reply into devSet as
        // an octet string. Returns true only when that OID is in the reply; otherwise devSet is
        // left unchanged.
        boolean isok = false;
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            setTimeout(TIMEOUT);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null) {
                if (devSet2.getVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0") != null) {
                    AsnOctets ret = new AsnOctets(devSet2.getSerialNo());
                    devSet.set(new varbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0", ret));
                    isok = true;
                }
            }
            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Checks whether the device reports the XL2HB emulation.
     */
    public void checkIfColorLaser(DevSet devSet) {
        // Walks indexes 1 through 99 of this table, flagging a match when any reply's text
        // contains "XL2HB". Unlike the early-exit walks, a match does not stop the loop; only an
        // index with no reply, or reaching 99, does. The 0/1 result goes under the base table OID,
        // the same key checkPDLs uses for its color-system flag.
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            int offset1 = 1;
            int max1 = 100;
            String oid_colorLaser = "1.3.6.1.2.1.43.15.1.1.5.1";
            boolean isColor = false;
            for (int i = offset1; i < max1; i++) {
                String oid = oid_colorLaser + "." + i;
                pkt.addVarbind(oid);
                byte[] temp = encReqPacket(pkt.getVarbinds());

                varbind[] vb = null;
                for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {
                    send(sock, ip, temp);
                    vb = receive(sock);
                    if (vb != null || getWhatErr() > 0)
                        break;
                }
                // The value is compared through toString, so integer and string replies are both
                // handled without a cast.
                if (vb != null && vb[0].getValue().toString().contains("XL2HB")) {
                    isColor = true;
                }
                pkt.removeVarbind(oid);
                if (vb == null)
                    break;
            }
            AsnInteger devSupport;
            if (isColor) {
                devSupport = new AsnInteger(1);
            } else {
                devSupport = new AsnInteger(0);
            }
            devSet.setVarbind(oid_colorLaser, devSupport);

        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
    }

    /**
     * if has scanner---y/n
     */
    public boolean checkIfHasDeviceScanner(DevSet devSet) {
        // Stores the scanner flag in all three outcomes unless an exception intervenes. It stores
        // 1 or 0 from getScanner when the OID is in the reply, and 0 when it is missing or no
        // reply arrives. The return value is true only in the first case, so callers can tell a
        // real answer from a default 0.
        String ip = devSet.getIp();
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        AsnInteger devSupport;
        boolean isok = false;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            setTimeout(TIMEOUT);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null) {
                if (devSet2.getVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0") != null) {
                    devSupport = devSet2.getScanner() ? new AsnInteger(1)
                            : new AsnInteger(0);
                    devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0", devSupport);
                    isok = true;
                } else {
                    devSupport = new AsnInteger(0);
                    devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0", devSupport);
                }
            } else {
                devSupport = new AsnInteger(0);
                devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0", devSupport);
            }
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Generic single-OID integer read. It returns the first reply value as received, or -1 after
     * no reply, a positive error code, or an exception such as a non-integer value. A device that
     * really reports -1 looks the same to callers as a failure.
     */
    public int checkInteger(DevSet devSet, String oid) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                vb = receive(sock);
                if (vb != null || getWhatErr() > 0)
                    break;
            }
            if (vb != null) {
                int value = ((AsnInteger) vb[0].getValue()).getValue();
                // Returning inside try still runs the finally block, so the socket is closed
                // before the value reaches the caller.
                return value;
            }
        } catch (Exception e) {
            Logger.e("brPrintAndScan", e.toString());
        } finally {
            if (!sock.isClosed())
                sock.close();
        }

        return -1;
    }

    // Check LAN Mac Address
    public boolean checkLANMacAddress(DevSet devSet) {
        // Requests two MAC OIDs in one packet but copies only the first, via getLANMac, into
        // devSet. The second OID is fetched separately by checkWLANMacAddress. Returns true only
        // when the first OID appears in the reply.
        String ip = devSet.getIp();
        boolean isok = false;
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.1");
            pkt.addVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            setTimeout(TIMEOUT);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null) {
                if (devSet2.getVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.1") != null) {
                    AsnOctets lanMac = new AsnOctets(devSet2.getLANMac());
                    devSet.set(new varbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.1", lanMac));
                    isok = true;
                }

            }
            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Returns getMessage from the reply when the message OID is present. An empty string is
     * returned when there is no reply, the OID is absent or an exception occurs, so callers cannot
     * tell an empty message from a failure. Uses a 1000 timeout value and writes nothing into
     * devSet.
     */
    public String checkMessage(DevSet devSet) {
        String ip = devSet.getIp();
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.2.1.43.16.5.1.2.1.1");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            final int timeout = 1000;
            setTimeout(timeout);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null) {
                if (devSet2.getVarbind("1.3.6.1.2.1.43.16.5.1.2.1.1") != null) {
                    String str = devSet2.getMessage();
                    return str;
                }
            }
            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return "";
    }

    // Check WIDI MAC address
    public boolean checkWIDIMacAddress(DevSet devSet) {
        // Copies the third MAC entry into devSet only when the reply contains it and getWIDIMac
        // does not return the literal "asnnull". A device that answers with a null value for this
        // OID is therefore treated as having none.
        String ip = devSet.getIp();
        boolean isok = false;
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.3");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            setTimeout(TIMEOUT);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null && !devSet2.getWIDIMac().equals("asnnull")) {
                if (devSet2.getVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.3") != null) {
                    AsnOctets lanMac = new AsnOctets(devSet2.getWIDIMac());
                    devSet.set(new varbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.3", lanMac));
                    isok = true;
                }
            }
            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    // Check WLAN Mac Address
    public boolean checkWLANMacAddress(DevSet devSet) {
        // Single-OID version of the MAC check for the second entry. It stores getWLANMac as an
        // octet string and returns true only when the OID is present in the reply.
        String ip = devSet.getIp();
        boolean isok = false;
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            setTimeout(TIMEOUT);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            if (devSet2 != null) {
                if (devSet2.getVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2") != null) {
                    AsnOctets lanMac = new AsnOctets(devSet2.getWLANMac());
                    devSet.set(new varbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2", lanMac));
                    isok = true;
                }

            }
            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Reads one status integer with the standard retry loop. It returns -1 on no reply, a positive
     * error code, or any exception, including a non-integer value.
     */
    public int checkStatusCode(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            pkt.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.6.0");
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                vb = receive(sock);
                if (vb != null || getWhatErr() > 0)
                    break;
            }
            if (vb != null) {
                int value = ((AsnInteger) vb[0].getValue()).getValue();
                return value;
            }
        } catch (Exception e) {
            Logger.e("brPrintAndScan", e.toString());
        } finally {
            if (!sock.isClosed())
                sock.close();
        }

        return -1;
    }

    /**
     * Same pattern as checkStatusCode for a different status OID. A value of -1 means no usable
     * reply.
     */
    public int checkStatusType(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            pkt.addVarbind("1.3.6.1.2.1.25.3.2.1.5.1");
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                vb = receive(sock);
                if (vb != null || getWhatErr() > 0)
                    break;
            }
            if (vb != null) {
                int value = ((AsnInteger) vb[0].getValue()).getValue();
                return value;
            }
        } catch (Exception e) {
            Logger.e("brPrintAndScan", e.toString());
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return -1;
    }

    /**
     * Turns a discovery reply into a DevSet holding only the IP varbind, taken from getFromIP.
     * Every other value in the reply is discarded. This must run right after the receive it
     * examines, since getFromIP reflects the last packet received. A null response or a first
     * value of AsnNull yields null, which callers treat as no device.
     */
    public DevSet createDevSetIfDeviceExists(varbind[] response) {
        DevSet newDevSet = null;

        if (response != null) {
            // Node Name
            if (!response[0].getValue().toString().equals("AsnNull")) {
                AsnOctets fromIPAsAnOctetString = null;
                // Use the source address of the reply as the device IP address.
                fromIPAsAnOctetString = new AsnOctets(getFromIP());

                varbind tempVB = new varbind(
                        "1.3.6.1.4.1.1240.2.3.4.5.2.3.0", fromIPAsAnOctetString);
                newDevSet = new DevSet();
                newDevSet.set(tempVB);
            }
        }
        return newDevSet;
    }

    /**
     * Wraps a non-null, non-empty reply in a new DevSet after rewriting its IP varbind to the
     * packet's source address. A reply whose first value is AsnNull becomes null. Only the first
     * varbind is checked, so OID order in the request decides which absence counts.
     */
    public DevSet decodeToDevSet(varbind[] vb) {
        DevSet devSet;
        if (vb[0].getValue().toString().equals("AsnNull")) {
            devSet = null;
        } else {
            /*For correct ip address by network byte packet.*/
            vb = replaceIPAddressVarbindWithNetworkPacketResponse(vb);
            devSet = new DevSet();
            devSet.set(vb);
        }
        return devSet;
    }

    /**
     * Broadcasts one discovery request to the given address and adds each new responder to mDevs.
     * Every device held in mDevs then goes through a fixed sequence of probe passes. Because mDevs
     * is never emptied here, devices from earlier calls are included and probed again. The
     * returned Vector is the one held in mDevs, so later runs change what a caller already holds.
     */
    public synchronized Vector discoverDeviceModified(String destination) {

        DevSet devSet;
        byte[] temp;
        DatagramSocket sock = null;

        try {
            DevSet pkt = new DevSet();
            /*Serial Number*/
            pkt.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
            /*machine sysoid*/
            pkt.addVarbind("1.3.6.1.2.1.1.2.0");
            pkt.addVarbind("1.3.6.1.4.1.11.2.3.9.1.1.3.0");
            /*mib-2*/
            pkt.addVarbind("1.3.6.1.2.1.2.2.1.6.1");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();
            // Broadcast must be enabled on the socket before a datagram can be sent to a broadcast
            // address; without it, send would fail.
            sock.setBroadcast(true);
            this.destination = destination;

            // wait 3 ms for each response
            final int timeout = 3;
            setTimeout(timeout);
            // send the broadcast request three times before receiving responses
            send(sock, this.destination, temp);
            send(sock, this.destination, temp);
            send(sock, this.destination, temp);

            // With 16 receive calls, each taking at most one reply, a network with more responders
            // than that reports only those whose replies arrive first.
            for (int i = 0; i < mLoopCntforGetSocket; i++) {
                devSet = createDevSetIfDeviceExists(receive(sock));

                if (devSet != null) {
                    boolean isAlreadyPresent = false;

                    // packet was already received
                    for (int j = 0; j < mDevs.vDev.size(); j++) {
                        // Duplicates are detected by IP string. The triple send above can make one
                        // device answer several times, and mDevs may already hold the device from
                        // a previous run.
                        if (((DevSet) mDevs.vDev.get(j)).getIp().equals(devSet.getIp())) {
                            isAlreadyPresent = true;
                            break;
                        }
                    }
                    if (isAlreadyPresent == false) {
                        mDevs.addElement(devSet);
                    }
                }
            }

            /* Get Model Name for all devices at once */
            for (int i = 0; i < mDevs.vDev.size(); i++) {
                devSet = (DevSet) mDevs.vDev.get(i);
                // Model name and printer model type must be filled before later passes. The color
                // pass reads getPrinterModelType, and the emulation pass compares getModel.
                checkDeviceModelName(devSet);
                checkLANMacAddress(devSet);
                checkWLANMacAddress(devSet);
                checkWIDIMacAddress(devSet);
                checkDeviceSerialNumber(devSet);
                checkIfHasDeviceScanner(devSet);
                checkPrinterModelType(devSet);
            }

            // Color and PDL-string checks run only for devices whose model type is not scan-only,
            // mirroring checkDevice.
            for (int i = 0; i < mDevs.vDev.size(); i++) {
                devSet = (DevSet) mDevs.vDev.get(i);
                if (false == devSet.getPrinterModelType().supportScanOnly()) {
                    Logger.d("bb", devSet.getModel());
                    Logger.d("bb", "MFC");
                    checkDeviceIsColor(devSet);
                } else {
                    Logger.d("bb", devSet.getModel());
                    Logger.d("bb", "only Scanner");
                }
            }

            boolean supportEmulation;
            for (int i = 0; i < mDevs.vDev.size(); i++) {
                devSet = (DevSet) mDevs.vDev.get(i);
                // hasEmulation walks up to 45 table indexes per device, so this pass can send many
                // requests on networks with several devices.
                supportEmulation = hasEmulation(devSet.getIp());
                // MFC-8520DN is treated as having no printer emulation.
                if (devSet.getModel().equals(new String("Brother MFC-8520DN"))) {
                    supportEmulation = false;
                }
                /*Has Printer support.*/
                devSet.addVarbind("1.3.6.1.2.1.43.15.1.1.2.1");
                AsnInteger devSupportEmulation;
                if (supportEmulation) {
                    devSupportEmulation = new AsnInteger(1);
                } else {
                    devSupportEmulation = new AsnInteger(0);
                }

                devSet.setVarbind("1.3.6.1.2.1.43.15.1.1.2.1", devSupportEmulation);
            }

            for (int i = 0; i < mDevs.vDev.size(); i++) {
                devSet = (DevSet) mDevs.vDev.get(i);
                // checkPDLs uses the model type set earlier to choose the color-system flag for
                // devices that support a PDL.
                checkPDLs(devSet, devSet.getPrinterModelType());
            }

            // mfc error system
            for (int i = 0; i < mDevs.vDev.size(); i++) {
                devSet = (DevSet) mDevs.vDev.get(i);
                boolean ret = hasMultiFeedErrorSupprtInformation(devSet.getIp());
                String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.6.0";
                devSet.addVarbind(oid);
                AsnInteger devSupport;
                if (ret) {
                    devSupport = new AsnInteger(1);
                } else {
                    devSupport = new AsnInteger(0);
                }
                devSet.setVarbind(oid, devSupport);
            }

            /* Get Phoenix version for all devices at once */
            for (int i = 0; i < mDevs.vDev.size(); i++) {
                devSet = (DevSet) mDevs.vDev.get(i);
                // These three run in this order for every device. Each writes its own OID into the
                // DevSet, 0 when there is no reply.
                checkPhoenixSupported(devSet);
                checkPhoenixEnable(devSet);
                checkPhoenixVersion(devSet);
            }

            for (int i = 0; i < mDevs.vDev.size(); i++) {
                devSet = (DevSet) mDevs.vDev.get(i);
                boolean hasAutoDocumentScan = hasAutoDocumentScan(devSet.getIp());
                String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.3.0";
                devSet.addVarbind(oid);
                AsnInteger devSupport;
                if (hasAutoDocumentScan) {
                    devSupport = new AsnInteger(1);
                } else {
                    devSupport = new AsnInteger(0);
                }
                devSet.setVarbind(oid, devSupport);
            }

            /*Node Name*/
            for (int i = 0; i < mDevs.vDev.size(); i++) {
                devSet = (DevSet) mDevs.vDev.get(i);

                // Node names are fetched last, after all capability flags, so a device whose
                // earlier probes all fail still gets its name if it answers this one.
                checkDeviceNodeName(devSet);
            }

            // An exception anywhere in the passes skips the remaining passes. The devices
            // collected so far are still returned, some without every field.
            sock.close();
        } catch (Exception e) {
            // ignored; the devices found so far are returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return mDevs.vDev;
    }

    /**
     * Looks for a device by node name on each broadcast address, returning its IP from the reply's
     * source address, or null if no device matches. For each address, one request is sent and up
     * to uMaxRetry replies are read. Each replying device gets a separate node-name query. The
     * break only leaves the receive loop for that address: later addresses are still tried, and a
     * later match replaces an earlier one.
     */
    public String discoverDevicebyNodeName(String NodeName, int uTimeout, int uMaxRetry) {
        DevSet devSet;
        byte[] temp;
        DatagramSocket sock = null;
        String foundIpAddress = null;
        try {
            DevSet pkt = new DevSet();
            /*Serial Number*/
            pkt.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
            /*machine sysoid*/
            pkt.addVarbind("1.3.6.1.2.1.1.2.0");
            pkt.addVarbind("1.3.6.1.4.1.11.2.3.9.1.1.3.0");
            /*mib-2*/
            pkt.addVarbind("1.3.6.1.2.1.2.2.1.6.1");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            sock.setBroadcast(true);

            List<String> broadcastAddresses = new ArrayList<String>();

            // From API level 17 the local Wi-Fi broadcast address is always used, and the Wi-Fi
            // Direct one is added only while a peer is connected. Older levels use a single
            // broadcast address from the Wi-Fi control object.
            if (Build.VERSION.SDK_INT >= 17) {
                broadcastAddresses.add(BrLibApp.getWifiControl().getWifiLocal()
                        .getBroadcastAdress().getHostAddress());

                if (BrLibApp.getWifiControl().getWifiDirect().isConnectedToPeer()) {
                    broadcastAddresses.add(BrLibApp.getWifiControl().getWifiDirect()
                            .getBroadcastAdress().getHostAddress());
                }
            } else {
                broadcastAddresses.add(BrLibApp.getWifiControl().getBroadcastAdress().getHostAddress());
            }

            // uTimeout applies to every receive in the search below.
            setTimeout(uTimeout);
            for (String address : broadcastAddresses) {
                destination = address;
                send(sock, destination, temp);

                // at least one receive attempt is made per address
                int i = 0;
                do {
                    // Each receive yields at most one candidate, so uMaxRetry also caps how many
                    // devices per address can be compared. With uMaxRetry 3, a fourth responder on
                    // that address is never checked.
                    devSet = createDevSetIfDeviceExists(receive(sock));

                    if (devSet != null) {

                        Logger.d(TAG, devSet.getIp());
                        checkDeviceNodeName(devSet);
                        // The comparison is exact and case-sensitive, against the name just copied
                        // in by checkDeviceNodeName. If that call fails, getNode gives whatever
                        // devSet held before.
                        if (devSet.getNode().equals(NodeName)) {
                            Logger.d(TAG, devSet.getNode());
                            foundIpAddress = devSet.getIp();
                            break;
                        }
                    }
                } while (++i < uMaxRetry);

            }

            sock.close();
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return foundIpAddress;
    }

    /**
     * Get Machine device information.
     *
     * @param inDevSet
     * @return
     */
    public synchronized DevSet getBaseDevSet(DevSet inDevSet) {
        // Fills the given DevSet in place and returns the same object. Steps run in order: model
        // name, scanner, model type, color, emulation, PDL with paper sizes, multi-feed, Phoenix
        // flags and ADS. Unlike checkPDLs, no color-system or rotate entries are written here. An
        // exception is printed and the partly filled set is still returned, not null.
        DevSet devSet = inDevSet;
        try {
            /*1. Get model name.*/
            checkDeviceModelName(devSet);

            /*2. Is scanner exist?*/
            checkIfHasDeviceScanner(devSet);
            /*3. Printer model type.*/
            checkPrinterModelType(devSet);

            /*Color*/
            if (false == devSet.getPrinterModelType().supportScanOnly()) {
                // The color query is skipped for scan-only types, so such devices keep whatever
                // color entry they already had.
                checkDeviceIsColor(devSet);
            }

            /*Has Printer support.*/
            boolean supportEmulation = hasEmulation(devSet.getIp());
            devSet.addVarbind("1.3.6.1.2.1.43.15.1.1.2.1");
            AsnInteger devSupport;
            if (supportEmulation) {
                devSupport = new AsnInteger(1);
            } else {
                devSupport = new AsnInteger(0);
            }
            devSet.setVarbind("1.3.6.1.2.1.43.15.1.1.2.1", devSupport);

            // Same PDL test as checkPDLs. When it succeeds, the paper-size flags come from
            // checkPDLDeviceIsA3's table walk; otherwise all four are set to 0.
            boolean checkPDL = checkDeviceHasPDL(inDevSet.getIp());
            String oid_PDL = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2";
            String oid_PDL_PaperSize_a3 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2";
            String oid_PDL_PaperSize_b4 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7";
            String oid_PDL_PaperSize_ledger = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6";
            String oid_PDL_PaperSize_Legal = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4";
            devSet.addVarbind(oid_PDL);
            devSet.addVarbind(oid_PDL_PaperSize_a3);
            devSet.addVarbind(oid_PDL_PaperSize_b4);
            devSet.addVarbind(oid_PDL_PaperSize_ledger);
            devSet.addVarbind(oid_PDL_PaperSize_Legal);
            if (checkPDL) {
                devSupport = new AsnInteger(1);
                devSet.setVarbind(oid_PDL, devSupport);
                checkPDLDeviceIsA3(devSet);
            } else {
                devSet.setVarbind(oid_PDL, new AsnInteger(0));
                devSet.setVarbind(oid_PDL_PaperSize_a3, new AsnInteger(0));
                devSet.setVarbind(oid_PDL_PaperSize_b4, new AsnInteger(0));
                devSet.setVarbind(oid_PDL_PaperSize_ledger, new AsnInteger(0));
                devSet.setVarbind(oid_PDL_PaperSize_Legal, new AsnInteger(0));
            }

            boolean hasMultiFeedErrorSupprtInformation = hasMultiFeedErrorSupprtInformation(devSet.getIp());
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.6.0";
            devSet.addVarbind(oid);
            if (hasMultiFeedErrorSupprtInformation) {
                devSupport = new AsnInteger(1);
                devSet.setVarbind(oid, devSupport);
            } else {
                devSupport = new AsnInteger(0);
                devSet.setVarbind(oid, devSupport);
            }

            checkPhoenixSupported(devSet);
            checkPhoenixEnable(devSet);
            checkPhoenixVersion(devSet);

            /* Auto Document Scan(ADS) support */
            boolean hasAds = hasAutoDocumentScan(devSet.getIp());
            oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.3.0";
            devSet.addVarbind(oid);
            if (hasAds) {
                devSupport = new AsnInteger(1);
                devSet.setVarbind(oid, devSupport);
            } else {
                devSupport = new AsnInteger(0);
                devSet.setVarbind(oid, devSupport);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devSet;
    }

    /**
     * getDevSetByIP
     *
     * @param ipAddress
     * @param ids
     */
    public DevSet getDevSetByIP(String ipAddress, String[] ids) {
        // Requests every OID in ids in a single packet to one address, using a 1000 timeout value.
        // It returns the decoded DevSet, or null when there is no reply, the first value is
        // AsnNull, or an exception occurs. The order of ids decides which value decodeToDevSet
        // tests for AsnNull.
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet = null;
        try {
            DevSet devSetParaRequest = new DevSet();
            for (String id : ids) {
                devSetParaRequest.addVarbind(id);
            }
            temp = encReqPacket(devSetParaRequest.getVarbinds());

            sock = new DatagramSocket();
            final int timeout = 1000;
            setTimeout(timeout);
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ipAddress, temp);

                varbind[] vb = receive(sock);
                if (vb != null) {
                    devSet = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }

            sock.close();
        } catch (Exception e) {
            // query failed; null is returned
        } finally {
            if (!sock.isClosed())
                sock.close();
        }

        return devSet;
    }

    /**
     * Get Machine device information.
     *
     * @param ipAddress
     * @return
     */
    public DevSet getDeviceParametersAtFinding(String ipAddress) {
        // Builds a fresh DevSet for one address and runs the full probe sequence on it. The order
        // matters: model name and model type come before the PDL and color checks that read them.
        // Most probes catch their own exceptions and store defaults, so the null result below only
        // arises from exceptions that escape them.
        DevSet devSet = new DevSet();
        try {
            devSet.setIp(ipAddress);
            /*1. Get model name.*/
            checkDeviceModelName(devSet);
            /*3. Get mac address
             */
            checkLANMacAddress(devSet);
            checkWLANMacAddress(devSet);
            checkWIDIMacAddress(devSet);

            /* 4. Get serial number */
            checkDeviceSerialNumber(devSet);

            /* 5. Get device node name */
            checkDeviceNodeName(devSet);

            /*6. Is scanner exist?*/
            checkIfHasDeviceScanner(devSet);

            /*Printer model type*/
            checkPrinterModelType(devSet);

            // BEGIN mfc error system
            boolean hasMultiFeedErrorSupprtInformation = hasMultiFeedErrorSupprtInformation(devSet.getIp());
            String mfcErrorSystemOid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.6.0";
            devSet.addVarbind(mfcErrorSystemOid);
            AsnInteger devSupport;
            if (hasMultiFeedErrorSupprtInformation) {
                devSupport = new AsnInteger(1);
                devSet.setVarbind(mfcErrorSystemOid, devSupport);
            } else {
                devSupport = new AsnInteger(0);
                devSet.setVarbind(mfcErrorSystemOid, devSupport);
            }
            // END mfc error system

            /* Auto Document Scan(ADS) support */
            boolean hasAds = hasAutoDocumentScan(devSet.getIp());
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.3.0";
            devSet.addVarbind(oid);
            if (hasAds) {
                devSupport = new AsnInteger(1);
                devSet.setVarbind(oid, devSupport);
            } else {
                devSupport = new AsnInteger(0);
                devSet.setVarbind(oid, devSupport);
            }

            /*Has Printer support.*/
            boolean supportEmulation = hasEmulation(devSet.getIp());
            devSet.addVarbind("1.3.6.1.2.1.43.15.1.1.2.1");
            if (supportEmulation) {
                devSupport = new AsnInteger(1);
                devSet.setVarbind("1.3.6.1.2.1.43.15.1.1.2.1", devSupport);
            } else {
                devSupport = new AsnInteger(0);
                devSet.setVarbind("1.3.6.1.2.1.43.15.1.1.2.1", devSupport);
            }

            // checkPDLs gets the type just stored by checkPrinterModelType. If that probe stored
            // its default, the laser check below depends on that default.
            checkPDLs(devSet, devSet.getPrinterModelType());

            if (false == devSet.getPrinterModelType().supportScanOnly()) {
                checkDeviceIsColor(devSet);
            }

            checkPhoenixSupported(devSet);
            checkPhoenixEnable(devSet);
            checkPhoenixVersion(devSet);
        } catch (Exception e) {
            /*When e occur, return devSet == null.*/
            e.printStackTrace();
            // Discards the partly filled set so callers see null for any failure that reached this
            // level.
            devSet = null;
        }
        return devSet;
    }

    /*
     * run hasEmulation command when device found
     */
    public boolean hasEmulation(String ip) {
        // Walks indexes 1 through 45 of this table and sets the result when any integer reply
        // equals 6. A match does not stop the walk; only an index with no reply, or the end of the
        // range, does. So a device that answers all indexes always costs 45 requests.
        boolean isok = false;
        DevSet pkt = new DevSet();
        DatagramSocket sock = null;
        byte[] temp;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            for (int i = 1; i < CHECK_TIME; i++) {
                String oid = "1.3.6.1.2.1.43.15.1.1.2.1." + i; // Get oid
                pkt.addVarbind(oid);
                temp = encReqPacket(pkt.getVarbinds());
                varbind[] vb = null;
                for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {

                    send(sock, ip, temp);

                    vb = receive(sock);
                    if (vb != null || getWhatErr() > 0)
                        break;
                }
                if (vb != null) {
                    int value = ((AsnInteger) vb[0].getValue()).getValue();
                    if (value == 6) {
                        isok = true;
                    }
                }
                pkt.removeVarbind(oid);
                if (vb == null)
                    break;
            }
        } catch (Exception e) {
            Logger.w(TAG, "hasEmulation", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }

        return isok;
    }

    /**
     * Sets each of four paper-size flags from one table value. An exact string match stores 1. A
     * non-match stores 0 only while the matching getIsPDL getter returns false, so a size reported
     * at an earlier index of checkPDLDeviceIsA3's walk can survive later non-matching indexes. The
     * A3 flag is kept at the base OID; the others use the suffixes 7, 6 and 4.
     */
    void setPDLPaperSize(DevSet devSet, String value) {
        AsnInteger devSupport;
        if ("iso_a3_297x420mm".equals(value)) {
            devSupport = new AsnInteger(1);
            devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2", devSupport);
        } else if (false == devSet.getIsPDLA3()) {
            devSupport = new AsnInteger(0);
            devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2", devSupport);
        }

        if ("na_ledger_11x17in".equals(value)) {
            devSupport = new AsnInteger(1);
            devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6", devSupport);
        } else if (false == devSet.getIsPDLLedger()) {
            devSupport = new AsnInteger(0);
            devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6", devSupport);
        }

        if ("jis_b4_257x364mm".equals(value)) {
            devSupport = new AsnInteger(1);
            devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7", devSupport);
        } else if (false == devSet.getIsPDLB4()) {
            devSupport = new AsnInteger(0);
            devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7", devSupport);
        }

        if ("na_legal_8.5x14in".equals(value)) {
            devSupport = new AsnInteger(1);
            devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4", devSupport);
        } else if (false == devSet.getIsPDLLegal()) {
            devSupport = new AsnInteger(0);
            devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4", devSupport);
        }
    }

    /**
     * Walks indexes 1 through 45 of the paper-size table and hands each reply's text to
     * setPDLPaperSize. The walk stops at the first index with no reply. Flags are written only for
     * indexes that answered, so with no answer at all the entries keep whatever value the caller
     * added beforehand.
     */
    public void checkPDLDeviceIsA3(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            int PDLoffset = 1;
            int PDLMaxcount = CHECK_TIME;
            for (int i = PDLoffset; i < PDLMaxcount; i++) {
                String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2." + i;
                pkt.addVarbind(oid);
                byte[] temp = encReqPacket(pkt.getVarbinds());
                varbind[] vb = null;
                for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {
                    send(sock, ip, temp);
                    vb = receive(sock);
                    if (vb != null || getWhatErr() > 0)
                        break;
                }
                if (vb != null) {
                    String value = vb[0].getValue().toString();
                    setPDLPaperSize(devSet, value);
                }
                pkt.removeVarbind(oid);
                if (vb == null)
                    break;
            }
        } catch (Exception e) {
            Logger.w(TAG, "checkPDLDeviceIsA3", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
    }

    /**
     * Walks indexes 1 through 45 and returns true at the first value equal to "XL2HB". This is an
     * exact match on the octet value, unlike checkIfColorLaser's substring test. A non-octet reply
     * throws ClassCastException, which ends the walk with the result so far.
     */
    public boolean checkPDLDeviceHasEmulation(String ip) {
        boolean isok = false;
        DevSet pkt = new DevSet();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            for (int i = 1; i < CHECK_TIME; i++) {
                String oid = "1.3.6.1.2.1.43.15.1.1.5.1." + i;// Get oid
                pkt.addVarbind(oid);
                byte[] temp = encReqPacket(pkt.getVarbinds());
                varbind[] vb = null;
                for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {

                    send(sock, ip, temp);

                    vb = receive(sock);
                    if (vb != null || getWhatErr() > 0)
                        break;
                }
                if (vb != null) {
                    if ("XL2HB".equals(((AsnOctets) vb[0].getValue()).getValue())) {
                        isok = true;
                        break;
                    }
                }
                pkt.removeVarbind(oid);
                if (vb == null)
                    break;
            }
        } catch (Exception e) {
            Logger.w(TAG, "checkPDLDeviceHasEmulation", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Adds seven PDL-related entries to devSet and sets them. With PDL support, it stores 1, the
     * paper-size flags from the table walk and a color-system flag from
     * printerModelType.isLaser(). Without it, the first six entries are all 0. The rotate flag is
     * always queried separately. The color-system key is the same one checkIfColorLaser writes.
     */
    public void checkPDLs(DevSet devSet, PrinterModelType printerModelType) {
        String ip = devSet.getIp();
        // This call alone may send up to 45 requests, each retried up to ten times, before any
        // flag is set.
        boolean checkPDL = checkDeviceHasPDL(ip);
        String oid_PDL = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2";
        String oid_PDL_colorSystem = "1.3.6.1.2.1.43.15.1.1.5.1";
        String oid_PDL_PaperSize_a3 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2";
        String oid_PDL_PaperSize_b4 = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7";
        String oid_PDL_PaperSize_ledger = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6";
        String oid_PDL_PaperSize_Legal = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4";
        final String oid_PDL_Rotate = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.2.1";

        devSet.addVarbind(oid_PDL);
        devSet.addVarbind(oid_PDL_colorSystem);
        devSet.addVarbind(oid_PDL_PaperSize_a3);
        devSet.addVarbind(oid_PDL_PaperSize_b4);
        devSet.addVarbind(oid_PDL_PaperSize_ledger);
        devSet.addVarbind(oid_PDL_PaperSize_Legal);
        devSet.addVarbind(oid_PDL_Rotate);

        AsnInteger devSupport;
        if (checkPDL) {
            /*3. check support pdl system has Emulation.*/
            devSupport = new AsnInteger(1);
            devSet.setVarbind(oid_PDL, devSupport);

            checkPDLDeviceIsA3(devSet);

            if (printerModelType.isLaser()) {
                devSupport = new AsnInteger(1);
                devSet.setVarbind(oid_PDL_colorSystem, devSupport);
            } else {
                devSupport = new AsnInteger(0);
                devSet.setVarbind(oid_PDL_colorSystem, devSupport);
            }
        } else {
            devSet.setVarbind(oid_PDL, new AsnInteger(0));
            devSet.setVarbind(oid_PDL_colorSystem, new AsnInteger(0));
            devSet.setVarbind(oid_PDL_PaperSize_a3, new AsnInteger(0));
            devSet.setVarbind(oid_PDL_PaperSize_b4, new AsnInteger(0));
            devSet.setVarbind(oid_PDL_PaperSize_ledger, new AsnInteger(0));
            devSet.setVarbind(oid_PDL_PaperSize_Legal, new AsnInteger(0));
        }

        // support rotate
        devSupport = checkDeviceIsRotate(ip) ? new AsnInteger(1)
                : new AsnInteger(0);
        devSet.setVarbind(oid_PDL_Rotate, devSupport);
    }

    /**
     * Copies the printer model-type varbind from the reply into devSet and returns true when the
     * device supplied it. If the reply lacks it, 4 is stored; if no reply arrives, -1 is stored.
     * Both defaults return false. Later calls to getPrinterModelType read the value stored here,
     * so this must run before supportScanOnly or isLaser is consulted.
     */
    public boolean checkPrinterModelType(DevSet devSet) {
        String ip = devSet.getIp();
        Logger.d(TAG, ip);
        Logger.d(TAG, devSet.getModel());
        boolean isok = false;
        byte[] temp;
        DatagramSocket sock = null;
        DevSet devSet2 = null;
        try {
            DevSet pkt = new DevSet();
            pkt.addVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1");
            temp = encReqPacket(pkt.getVarbinds());
            sock = new DatagramSocket();

            destination = ip; // set IP
            setTimeout(TIMEOUT);
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {

                send(sock, destination, temp);

                vb = receive(sock);
                if (vb != null) {
                    devSet2 = decodeToDevSet(vb);
                    break;
                }
                if (getWhatErr() > 0)
                    break;
            }
            AsnInteger devSupport = null;
            if (devSet2 != null) {
                if (devSet2.getVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1") != null) {
                    // The reply's own varbind object is stored, unlike the probes that re-wrap
                    // values in new Asn objects.
                    devSet.set(devSet2.getVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1"));
                    isok = true;
                } else {
                    /*missing type defaults to 4*/
                    devSupport = new AsnInteger(4);
                    devSet.setVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1", devSupport);
                }
            } else {
                devSupport = new AsnInteger(-1);
                devSet.setVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1", devSupport);
            }
        } catch (Exception e) {
            // ignored; the default result is returned
        } finally {
            if (sock != null && !sock.isClosed())
                sock.close();
        }
        return isok;
    }

    /**
     * Stores 1 under this OID only for an integer reply of 1. Any other integer, no reply or a
     * positive error code store 0. An exception, including a non-integer reply, leaves the entry
     * unwritten.
     */
    public void checkPhoenixEnable(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            String oid = "1.3.6.1.4.1.2435.2.4.3.2435.5.39.2.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                vb = receive(sock);
                if (vb != null || getWhatErr() > 0) {
                    break;
                }
            }
            if (vb != null) {
                int value = ((AsnInteger) vb[0].getValue()).getValue();
                if (value == 1) {
                    devSet.setVarbind(oid, new AsnInteger(1));
                } else {
                    devSet.setVarbind(oid, new AsnInteger(0));
                }
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.e("brPrintAndScan", e.toString());
        } finally {
            if (!sock.isClosed()) {
                sock.close();
            }
        }
    }

    /**
     * Same normalisation as checkPhoenixEnable for the neighbouring OID. discoverDeviceModified,
     * getBaseDevSet and getDeviceParametersAtFinding call it before the enable and version checks.
     */
    public void checkPhoenixSupported(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            String oid = "1.3.6.1.4.1.2435.2.4.3.2435.5.39.1.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                vb = receive(sock);
                if (vb != null || getWhatErr() > 0) {
                    break;
                }
            }
            if (vb != null) {
                int value = ((AsnInteger) vb[0].getValue()).getValue();
                if (value == 1) {
                    devSet.setVarbind(oid, new AsnInteger(1));
                } else {
                    devSet.setVarbind(oid, new AsnInteger(0));
                }
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.e("brPrintAndScan", e.toString());
        } finally {
            if (!sock.isClosed()) {
                sock.close();
            }
        }
    }

    /**
     * Unlike the two Phoenix flag checks, the version integer is stored as received, not collapsed
     * to 0/1. The value 0 stands for no reply, so a device reporting version 0 looks the same as a
     * silent one.
     */
    public void checkPhoenixVersion(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            String oid = "1.3.6.1.4.1.2435.2.4.3.2435.5.39.3.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] vb = null;
            for (int i = 0; i < nDeviceInfoGetMaxCnt; i++) {
                send(sock, ip, temp);
                vb = receive(sock);
                if (vb != null || getWhatErr() > 0) {
                    break;
                }
            }
            if (vb != null) {
                AsnInteger ainteger = (AsnInteger) vb[0].getValue();
                devSet.setVarbind(oid,
                        new AsnInteger(ainteger.getValue()));
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.e("brPrintAndScan", e.toString());
        } finally {
            if (!sock.isClosed()) {
                sock.close();
            }
        }
    }

    /**
     * Repeats checkDevice's input-source walk over indexes 1 through 5. It stores 1 when any index
     * answers 3 or 4, and 0 otherwise. The flag goes under the same table OID that checkDevice
     * uses for its ADF flag, so whichever runs last decides that entry.
     */
    public void checkPrintDuplex(DevSet devSet) {
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            int dosxSourceInfoOffset = 1;
            int dosxSourceInfoMaxCount = 6;
            boolean isDuplexSupported = false;
            /* Duplex_Supported */
            for (int i = dosxSourceInfoOffset; i < dosxSourceInfoMaxCount; i++) {
                String oid = "1.3.6.1.2.1.43.13.4.1.9.1." + i;
                pkt.addVarbind(oid);
                byte[] temp = encReqPacket(pkt.getVarbinds());
                varbind[] vb = null;
                for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {

                    send(sock, ip, temp);

                    vb = receive(sock);
                    if (vb != null || getWhatErr() > 0)
                        break;
                }
                if (vb != null) {
                    int value = ((AsnInteger) vb[0].getValue()).getValue();
                    if ((value == 3) || (value == 4)) {
                        isDuplexSupported = true;
                        break;
                    }
                }
                pkt.removeVarbind(oid);
                // As in the other walks, an index with no reply ends the search, so a gap before a
                // matching index hides the match.
                if (vb == null)
                    break;
            }
            AsnInteger devSupport;
            if (isDuplexSupported) {
                // Duplex_Supported_True is enable.
                devSupport = new AsnInteger(1);
            } else {
                // Duplex_Supported_True is disable.
                devSupport = new AsnInteger(0);
            }
            // Set DuplexSystem OID value.
            devSet.setVarbind("1.3.6.1.2.1.43.13.4.1.9.1", devSupport);
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        } finally {
            if (!sock.isClosed()) {
                sock.close();
            }
        }
    }

    /**
     * Stores the device's skew-adjust answer as 0 or 1, with 0 when there is no reply. An
     * exception from the network or from a null model name is logged; any flag already written
     * stays.
     */
    public void checkSkewAdjustSupported(DevSet devSet) {
        /*OID for Skew Adjust on device and App.*/
        DevSet pkt = new DevSet();
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.21.0";
            pkt.addVarbind(oid);
            byte[] temp = encReqPacket(pkt.getVarbinds());
            varbind[] vb = null;
            for (int j = 0; j < nDeviceInfoGetMaxCnt; j++) {
                send(sock, ip, temp);
                vb = receive(sock);
                if (vb != null || getWhatErr() > 0)
                    break;
            }
            if (vb != null) {
                int value = ((AsnInteger) vb[0].getValue()).getValue();
                if (value == 1) {
                    devSet.setVarbind(oid, new AsnInteger(1));
                } else {
                    devSet.setVarbind(oid, new AsnInteger(0));
                }
            } else {
                devSet.setVarbind(oid, new AsnInteger(0));
            }

            // Check whether the model name is MFC-J6920DW, MFC-J6520DW
            // or MFC-J6720DW.
            // If yes, Skew Adjust is not supported.
            String model = devSet.getModel();
            // The model-name override runs after the device's own answer, so for these names 0 is
            // stored whatever the device reported. It depends on checkDeviceModelName having
            // filled the model first.
            if (model.equals(new String("Brother MFC-J6920DW"))
                    || model.equals(new String("Brother MFC-J6520DW"))
                    || model.equals(new String("Brother MFC-J6720DW"))) {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            pkt.removeVarbind(oid);
        } catch (Exception e) {
            Logger.w(TAG, "checkSkewAdjustSupported", e);
        } finally {
            if (!sock.isClosed())
                sock.close();
        }
    }

    /**
     * Timeout value passed to setTimeout by most single-device probes. The node-name, message,
     * IP-check and getDevSetByIP paths use 1000 instead, and discovery uses 3.
     */
    private static final int TIMEOUT = 200;
    /**
     * Exclusive upper bound for the indexed table walks. Most start at 1 and so cover indexes 1
     * through 45, while checkDeviceIsRotate starts at 0.
     */
    private static final int CHECK_TIME = 46;
    /**
     * checkDeviceHasPDL compares each walked table integer against this value. The first equal
     * entry marks PDL support.
     */
    private static final int PDL_VALUE = 17;
    private static final String XL2HB = "XL2HB";

}
