/*
 * Builds scanner command byte strings in fixed-size buffers and writes them through a
 * device-access object, while tracking whether a scan start and a cancel have been sent. Each
 * Makeup and Execute method copies fixed-length fragments from m_cMfcScnCmdStr one byte at a time
 * and returns the next write position, so fragments can be chained. InitializeScannerCmdClass has
 * to run before any Send or Execute method, because those call m_cScnDevAcs. The two paper-source
 * methods write their command and then block on ReadCmdResult, and they return 0 when the write or
 * the read fails.
 */
package com.obvovan.mfc.brprint.scan;

import com.obvovan.mfc.brprint.Logger;

import java.io.IOException;

public class MfcScnrCmd {
    /**
     * Only 3 changes what MakeupCompressTypeCommand writes; every other value, including 1 and 2,
     * produces the no-compression fragment.
     */
    public static final int COMPTYPE_JPEG = 3;
    public static final int COMPTYPE_MH = 2;
    public static final int COMPTYPE_NONE = 0;
    public static final int COMPTYPE_PACKBITS = 1;
    /**
     * These match the paper methods' switch cases: 1 and 2 pick their own fragments, and every
     * other value gets the auto fragment.
     */
    public static final int DOCHANDLING_ADF = 1;
    public static final int DOCHANDLING_AUTO = 0;
    public static final int DOCHANDLING_FB = 2;
    /**
     * Size of every buffer this class allocates; the copy loops stop copying fragment bytes once
     * they reach the buffer size they are given.
     */
    public static final int MFCMAXCMDLENGTH = 256;
    /**
     * These match the resolution switch cases; any other wResoX is encoded with the 100 fragment.
     */
    public static final int RESOLUTION_100 = 100;
    public static final int RESOLUTION_200 = 200;
    public static final int RESOLUTION_300 = 300;
    /**
     * Source of every fixed byte fragment; it is created in the constructor and never replaced.
     */
    MfcScnCmdStr m_cMfcScnCmdStr = null;
    /**
     * Null until InitializeScannerCmdClass stores a non-null value; every Send method and both
     * Execute methods call through it.
     */
    ScanDevAccs m_cScnDevAcs = null;
    DeviceProp m_cDeviceProp = null;
    MfcSKeyRes m_cMfcSkeyRes = null;
    /**
     * Set only when a scan-start write reports more than 0 bytes, and nothing in this class clears
     * it; it gates the next-page and cancel commands.
     */
    boolean m_bTxScanCmd = false;
    /**
     * Ensures at most one cancel per scan; only ClearSendCancelCmd re-arms it.
     */
    boolean m_bTxCancelCmd = false;

    /**
     * Only the fragment holder and key-result object are created here; the device access and
     * properties stay null until InitializeScannerCmdClass.
     */
    public MfcScnrCmd() {
        this.m_cMfcScnCmdStr = new MfcScnCmdStr();
        this.m_cMfcSkeyRes = new MfcSKeyRes();
    }

    /**
     * Builds the select-source command at position 0 of a fresh 256-byte buffer and returns the
     * device's reply, or 0 on failure.
     */
    public int SelectSourceCommand(int DocumentHandling, long lWaitHomePosTime) {
        return ExecutePaperSourceCommand(new byte[MFCMAXCMDLENGTH], MFCMAXCMDLENGTH, 0, DocumentHandling, lWaitHomePosTime);
    }

    public int CheckDocumentCommand(int nHopperState, long lWaitHomePosTime) {
        byte[] byMCdBuff = new byte[MFCMAXCMDLENGTH];
        // A zero hopper state is sent as 1, so a zero request gets the ADF fragment rather than
        // the auto fragment in ExecutePaperCommand.
        if (nHopperState == 0) {
            nHopperState = 1;
        }
        return ExecutePaperCommand(byMCdBuff, MFCMAXCMDLENGTH, 0, nHopperState, lWaitHomePosTime);
    }

    public void SendScanNextCommand() {
        // No-op until a scan start has been written successfully; sends the 4-byte next-page
        // fragment.
        if (this.m_bTxScanCmd) {
            this.m_cScnDevAcs.WriteDeviceCommand(this.m_cMfcScnCmdStr.BYMFCMD_SCANNEXTPAGE, 4);
        }
    }

    /**
     * The device access is stored before the properties check, so a null pcDeviceProp returns
     * false but still leaves m_cScnDevAcs set.
     */
    public boolean InitializeScannerCmdClass(ScanDevAccs pcScnDevAcs, DeviceProp pcDeviceProp) {
        if (pcScnDevAcs == null) {
            return false;
        }
        this.m_cScnDevAcs = pcScnDevAcs;
        if (pcDeviceProp == null) {
            return false;
        }
        this.m_cDeviceProp = pcDeviceProp;
        return true;
    }

    public void SendGetColorTableCommand() {
        this.m_cScnDevAcs.WriteDeviceCommand(this.m_cMfcScnCmdStr.BYMFCMD_GETCOLORTABLE, 4);
    }

    public void SendQueryDevInfoCommand() {
        this.m_cScnDevAcs.WriteDeviceCommand(this.m_cMfcScnCmdStr.BYMFCMD_QUERYDEVINFO, 4);
    }

    public void SendQueryScanInfoCommand(ScanCmdParam pCmdParam, int nFeatureLevel) {
        byte[] bMCmdBuff = new byte[MFCMAXCMDLENGTH];
        // The length passed is the builder's return value, which equals the byte count because the
        // command starts at 0.
        this.m_cScnDevAcs.WriteDeviceCommand(bMCmdBuff, MakeupScanQueryCmd(pCmdParam, bMCmdBuff, MFCMAXCMDLENGTH, 0, nFeatureLevel));
    }

    public void SendQueryDocSizeInfoCommand(ScanCmdParam pCmdParam) {
        byte[] bMCmdBuff = new byte[MFCMAXCMDLENGTH];
        this.m_cScnDevAcs.WriteDeviceCommand(bMCmdBuff, MakeupDocSizeQueryCmd(pCmdParam, bMCmdBuff, MFCMAXCMDLENGTH, 0));
    }

    /**
     * Layout: 3-byte header, 2-byte resolution key, 7-byte resolution value, LF, color field,
     * terminator. For 300 dpi and scan type 0 starting at 0: 3+2+7 = 12, LF makes 13, color 2+5
     * makes 20, the terminator sits at 20 and 21 is returned. With a null parameter or buffer it
     * returns nCmdStartPos unchanged.
     */
    public int MakeupDocSizeQueryCmd(ScanCmdParam pCmdParam, byte[] pbyCmdBuff, int nBuffSize, int nCmdStartPos) {
        if (pCmdParam == null || pbyCmdBuff == null) {
            return nCmdStartPos;
        }
        int nWritePos = nCmdStartPos;
        int nStart = nWritePos;
        // The fragment index is nWritePos - nStart, so each loop reads from the start of its
        // fragment whatever the buffer offset.
        while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_QUERYDOCINFO[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        // Every resolution value fragment is 7 bytes, so the later positions do not depend on
        // which branch runs.
        switch (pCmdParam.wResoX) {
            case 200:
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION200[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 300:
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION300[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 100:
            default:
                // Unsupported resolutions are sent as 100 dpi
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION100[nWritePos - nStart];
                    nWritePos++;
                }
                break;
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_LF[0];
        nWritePos++;
        // The color field starts right after the LF, and its returned end position becomes the
        // next write position.
        nWritePos = MakeupColorTypeCommand(pCmdParam.wScanType, pbyCmdBuff, nBuffSize, nWritePos);
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_TERMINATOR[0];
        // Returns one past the terminator, which is the total length when the command began at 0.
        return nWritePos + 1;
    }

    public void SendScanStartCommand(ScanCmdParam pCmdParam, int nFeatureLevel) {
        byte[] bMCmdBuff = new byte[MFCMAXCMDLENGTH];
        // Only a positive write count marks the scan as started, which then enables
        // SendScanNextCommand and SendCancelCommand.
        if (this.m_cScnDevAcs.WriteDeviceCommand(bMCmdBuff, MakeupScanStartCmd(pCmdParam, bMCmdBuff, MFCMAXCMDLENGTH, 0, nFeatureLevel)) > 0) {
            this.m_bTxScanCmd = true;
        }
    }

    public void SendCancelCommand() {
        // Cancel needs a prior successful scan start and is sent once; later calls do nothing
        // until ClearSendCancelCmd.
        if (this.m_bTxScanCmd && !this.m_bTxCancelCmd) {
            this.m_cScnDevAcs.WriteDeviceCommand(this.m_cMfcScnCmdStr.BYMFCMD_CANCELSCAN, 2);
            this.m_bTxCancelCmd = true;
        }
    }

    /**
     * Re-arms SendCancelCommand so that another cancel can be written.
     */
    public void ClearSendCancelCmd() {
        this.m_bTxCancelCmd = false;
    }

    /**
     * Writes a check-document command made of a 3-byte header, a source fragment (ADF 4, FB 3,
     * auto 5 bytes) and a terminator. For nDocHandling 2 from position 0 that is 3+3 = 6, with the
     * terminator at 6, so 7 bytes are written. A device result of 0 cannot be told apart from a
     * failed write or an IOException, since both also return 0.
     */
    public int ExecutePaperCommand(byte[] pbyCmdBuff, int nBuffSize, int nCmdStartPos, int nDocHandling, long lWaitHomePosTime) {
        if (pbyCmdBuff == null) {
            return 0;
        }
        int nWritePos = nCmdStartPos;
        int nStart = nWritePos;
        while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_CHECKDOCUMENT[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        switch (nDocHandling) {
            case 1:
                while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_PSOURCE_ADF[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 2:
                while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_PSOURCE_FB[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            default:
                while (nWritePos - nStart < 5 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_PSOURCE_AUTO[nWritePos - nStart];
                    nWritePos++;
                }
                break;
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_TERMINATOR[0];
        nWritePos++;
        // A write count of 0 or less means nothing was sent, so the read is skipped rather than
        // waiting up to lWaitHomePosTime for a reply.
        if (this.m_cScnDevAcs.WriteDeviceCommand(pbyCmdBuff, nWritePos) <= 0) {
            return 0;
        }
        try {
            return this.m_cScnDevAcs.ReadCmdResult(lWaitHomePosTime);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Same layout as ExecutePaperCommand but with the select-source header. ADF (1) from position
     * 0 gives 3+4 = 7 bytes plus the terminator, so 8 bytes are written.
     */
    public int ExecutePaperSourceCommand(byte[] pbyCmdBuff, int nBuffSize, int nCmdStartPos, int nDocHandling, long lWaitHomePosTime) {
        if (pbyCmdBuff == null) {
            return 0;
        }
        int nWritePos = nCmdStartPos;
        int nStart = nWritePos;
        while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_SELECTPSOURCE[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        switch (nDocHandling) {
            case 1:
                while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_PSOURCE_ADF[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 2:
                while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_PSOURCE_FB[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            default:
                while (nWritePos - nStart < 5 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_PSOURCE_AUTO[nWritePos - nStart];
                    nWritePos++;
                }
                break;
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_TERMINATOR[0];
        nWritePos++;
        if (this.m_cScnDevAcs.WriteDeviceCommand(pbyCmdBuff, nWritePos) <= 0) {
            return 0;
        }
        try {
            return this.m_cScnDevAcs.ReadCmdResult(lWaitHomePosTime);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A plain substring test; a null strBuff throws NullPointerException.
     */
    public boolean SearchStrInBuff(String strBuff, String strSearch) {
        return strBuff.contains(strSearch);
    }

    /**
     * String.split drops trailing empty strings, so "a\nb\n" gives two elements, and any carriage
     * return before a line feed stays on its line.
     */
    public String[] GetLineFin(String strBuff) {
        return strBuff.split("\n");
    }

    /**
     * Same layout as MakeupDocSizeQueryCmd with the scan-info header, plus a duplex field at
     * feature level 7 and above. For 200 dpi, scan type 1, level 7 and duplex on: 13 bytes up to
     * the LF, color 2+6 gives 21, duplex key 23, DUP_DUP 27, LF 28, terminator at 28, so 29 is
     * returned. Below level 7 the same input returns 22.
     */
    public int MakeupScanQueryCmd(ScanCmdParam pCmdParam, byte[] pbyCmdBuff, int nBuffSize, int nCmdStartPos, int nFeatureLevel) {
        if (pCmdParam == null || pbyCmdBuff == null) {
            return nCmdStartPos;
        }
        int nWritePos = nCmdStartPos;
        int nStart = nWritePos;
        while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_QUERYSCANINFO[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        switch (pCmdParam.wResoX) {
            case 200:
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION200[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 300:
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION300[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 100:
            default:
                // Unsupported resolutions are sent as 100 dpi
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION100[nWritePos - nStart];
                    nWritePos++;
                }
                break;
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_LF[0];
        nWritePos++;
        nWritePos = MakeupColorTypeCommand(pCmdParam.wScanType, pbyCmdBuff, nBuffSize, nWritePos);
        // Feature levels below 7 get no duplex field at all, so bDupScanType is ignored there.
        if (nFeatureLevel >= 7) {
            nStart = nWritePos;
            while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
                pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_DUPLEX[nWritePos - nStart];
                nWritePos++;
            }
            nStart = nWritePos;
            if (pCmdParam.bDupScanType) {
                while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_DUP_DUP[nWritePos - nStart];
                    nWritePos++;
                }
            } else {
                while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_DUP_SIN[nWritePos - nStart];
                    nWritePos++;
                }
            }
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_LF[0];
            nWritePos++;
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_TERMINATOR[0];
        return nWritePos + 1;
    }

    /**
     * Appends resolution, color, compression, brightness, contrast, scan area, duplex and special
     * fields in that order, with extra mode fields at feature level 9 and above. The logging
     * dereferences sScanArea, so a null area throws before anything is written. Returns one past
     * the terminator, or nCmdStartPos unchanged when the parameter or buffer is null.
     */
    public int MakeupScanStartCmd(ScanCmdParam pCmdParam, byte[] pbyCmdBuff, int nBuffSize, int nCmdStartPos, int nFeatureLevel) {
        if (pCmdParam == null || pbyCmdBuff == null) {
            return nCmdStartPos;
        }
        Logger.d("brPrintAndScan", "MakeupScanStartCmd  Scan Parameter is ");
        Logger.d("brPrintAndScan", "Resolution          " + String.valueOf(pCmdParam.wResoX));
        Logger.d("brPrintAndScan", "Scan Type           " + String.valueOf(pCmdParam.wScanType));
        Logger.d("brPrintAndScan", "Starting Position X " + String.valueOf(pCmdParam.sScanArea.left));
        Logger.d("brPrintAndScan", "Ending Position X   " + String.valueOf(pCmdParam.sScanArea.right));
        Logger.d("brPrintAndScan", "Starting Position Y " + String.valueOf(pCmdParam.sScanArea.top));
        Logger.d("brPrintAndScan", "Ending Position Y   " + String.valueOf(pCmdParam.sScanArea.bottom));
        int nWritePos = nCmdStartPos;
        int nStart = nWritePos;
        while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_STARTSCANNING[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        switch (pCmdParam.wResoX) {
            case 200:
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION200[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 300:
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION300[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 100:
            default:
                // Unsupported resolutions are sent as 100 dpi
                while (nWritePos - nStart < 7 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_RESOLUTION100[nWritePos - nStart];
                    nWritePos++;
                }
                break;
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_LF[0];
        nWritePos++;
        // The color field is written first, and its end position is passed on as the start of the
        // compression field.
        nWritePos = MakeupCompressTypeCommand(pbyCmdBuff, nBuffSize, MakeupColorTypeCommand(pCmdParam.wScanType, pbyCmdBuff, nBuffSize, nWritePos), pCmdParam.nCompType, pCmdParam.nJpegParam);
        nStart = nWritePos;
        while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_BRIGHTNESS[nWritePos - nStart];
            nWritePos++;
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_LF[0];
        nWritePos++;
        nStart = nWritePos;
        while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_CONTRAST[nWritePos - nStart];
            nWritePos++;
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_LF[0];
        nWritePos++;
        nStart = nWritePos;
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_SCANNIGAREA[nWritePos - nStart];
            nWritePos++;
        }
        // The coordinates go out as left, top, right, bottom; the first three end in a separator
        // and the last in LF. For 0, 0, 850, 1100 that is 1+1+1+1+3+1+4+1 = 13 bytes.
        nWritePos = MakeDotStr(pCmdParam.sScanArea.left, pbyCmdBuff, nBuffSize, nWritePos, true);
        nWritePos = MakeDotStr(pCmdParam.sScanArea.top, pbyCmdBuff, nBuffSize, nWritePos, true);
        nWritePos = MakeDotStr(pCmdParam.sScanArea.right, pbyCmdBuff, nBuffSize, nWritePos, true);
        nWritePos = MakeDotStr(pCmdParam.sScanArea.bottom, pbyCmdBuff, nBuffSize, nWritePos, false);
        nStart = nWritePos;
        // Unlike the scan query, the duplex key is always written here; only its value depends on
        // the feature level.
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_DUPLEX[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        // Levels 6 and below always get the single-sided fragment, even when bDupScanType is true.
        if (!pCmdParam.bDupScanType || nFeatureLevel <= 6) {
            while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
                pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_DUP_SIN[nWritePos - nStart];
                nWritePos++;
            }
        } else {
            while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
                pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_DUP_DUP[nWritePos - nStart];
                nWritePos++;
            }
        }
        // The 2-byte special key is always written; below level 9 it is followed directly by the
        // terminator.
        nStart = nWritePos;
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_SPECIAL[nWritePos - nStart];
            nWritePos++;
        }
        if (nFeatureLevel >= 9) {
            nStart = nWritePos;
            // Corner mode needs both bEnableCornerScan and bAutoDoc and takes precedence; skew
            // mode needs mIsSkewAdjusted and mIsAdf; otherwise the normal fragment is used. Each
            // of the three is 12 bytes.
            if (pCmdParam.bEnableCornerScan && pCmdParam.bAutoDoc) {
                while (nWritePos - nStart < 12 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_CORNER[nWritePos - nStart];
                    nWritePos++;
                }
            } else if (pCmdParam.mIsSkewAdjusted && pCmdParam.mIsAdf) {
                while (nWritePos - nStart < 12 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_SKEW[nWritePos - nStart];
                    nWritePos++;
                }
            } else {
                while (nWritePos - nStart < 12 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_NORMAL[nWritePos - nStart];
                    nWritePos++;
                }
            }
        }
        // At level 9 and above the 4-byte fragment is always added, and the two 3-byte ground
        // fragments are added only when bgColorRemove is set.
        if (nFeatureLevel >= 9) {
            nStart = nWritePos;
            while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
                pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_ERROR_SOMEPAPER_FEED[nWritePos - nStart];
                nWritePos++;
            }
            if (pCmdParam.bgColorRemove) {
                nStart = nWritePos;
                while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_GROUND[nWritePos - nStart];
                    nWritePos++;
                }
                nStart = nWritePos;
                while (nWritePos - nStart < 3 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_GROUNDLEVEL[nWritePos - nStart];
                    nWritePos++;
                }
            }
        }
        pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_TERMINATOR[0];
        return nWritePos + 1;
    }

    /**
     * Writes a 2-byte key followed by a 5-byte text fragment for type 0, or a 6-byte 24-bit color
     * fragment for any other value, including negatives. No LF or terminator is added here.
     * Starting at 13 with type 0 it returns 20.
     */
    public int MakeupColorTypeCommand(short wScanType, byte[] pbyCmdBuff, int nBuffSize, int nCmdStartPos) {
        if (pbyCmdBuff == null) {
            return nCmdStartPos;
        }
        int nWritePos = nCmdStartPos;
        int nStart = nWritePos;
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_COLORTYPE[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        switch (wScanType) {
            case 0:
                while (nWritePos - nStart < 5 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_CTYPE_TEXT[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 1:
            default:
                while (nWritePos - nStart < 6 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_CTYPE_24BITC[nWritePos - nStart];
                    nWritePos++;
                }
                break;
        }
        return nWritePos;
    }

    /**
     * Writes a 2-byte key and a 5-byte value; JPEG (3) adds a 2-byte parameter key and a 4-byte
     * value. From start s, the result is s+7 without JPEG and s+13 with it.
     */
    public int MakeupCompressTypeCommand(byte[] pbyCmdBuff, int nBuffSize, int nCmdStartPos, int nCompType, int nJpegParam) {
        int nWritePos = nCmdStartPos;
        int nStart = nWritePos;
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_COMPRESSION[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        switch (nCompType) {
            default:
                while (nWritePos - nStart < 5 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_COMP_NONE[nWritePos - nStart];
                    nWritePos++;
                }
                break;
            case 3:
                while (nWritePos - nStart < 5 && nWritePos < nBuffSize) {
                    pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_COMP_JPEG[nWritePos - nStart];
                    nWritePos++;
                }
                break;
        }
        // Non-JPEG types end after the compression value, with no parameter field.
        if (nCompType != 3) {
            return nWritePos;
        }
        nStart = nWritePos;
        while (nWritePos - nStart < 2 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_JPEGPARAM[nWritePos - nStart];
            nWritePos++;
        }
        nStart = nWritePos;
        while (nWritePos - nStart < 4 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_JPEG_MID[nWritePos - nStart];
            nWritePos++;
        }
        return nWritePos;
    }

    /**
     * Writes the decimal digits of nDot as single bytes, with a leading minus sign for negatives,
     * then one separator or one LF byte. For -5 that is 2 digit bytes plus 1, so it returns the
     * start plus 3.
     */
    public int MakeDotStr(int nDot, byte[] pbyCmdBuff, int nBuffSize, int nCmdStartPos, boolean bSeparator) {
        String strBuff = String.valueOf(nDot);
        if (pbyCmdBuff == null) {
            return nCmdStartPos;
        }
        int nWritePos = nCmdStartPos;
        int nStart = nWritePos;
        while (nWritePos - nStart < strBuff.length() && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = (byte) strBuff.charAt(nWritePos - nStart);
            nWritePos++;
        }
        nStart = nWritePos;
        if (bSeparator) {
            while (nWritePos - nStart < 1 && nWritePos < nBuffSize) {
                pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_SEPARATOR[nWritePos - nStart];
                nWritePos++;
            }
            return nWritePos;
        }
        while (nWritePos - nStart < 1 && nWritePos < nBuffSize) {
            pbyCmdBuff[nWritePos] = this.m_cMfcScnCmdStr.BYMFCMD_LF[nWritePos - nStart];
            nWritePos++;
        }
        return nWritePos;
    }

    public void MakePercentStr(int nPercent, String strBuff, long lLength) {
        // Returns at once for a null string or a length below 5.
        if (strBuff == null || lLength < 5) {
            return;
        }
        // Shifts the value by 50 and clamps it to 0..100: -70 becomes 0, 30 becomes 80, and 60
        // becomes 100.
        nPercent = nPercent + 50;
        if (nPercent < 0) {
            nPercent = 0;
        } else if (nPercent > 100) {
            nPercent = 100;
        }
        strBuff.concat(String.valueOf(nPercent));
        strBuff.concat("\n");
    }
}
