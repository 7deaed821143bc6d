/*
 * Queries an MFC scanner for its device and scan limits and keeps the answers for the rest of the
 * scan code. InitializeScannerProperties must succeed first, because later calls use the stored
 * device properties, device access and command objects without null checks. QueryDeviceInfo runs
 * the Q-command through ReadDeviceInfo and fills m_DevInfoHead and m_DevInfoData. The protocol
 * type in that header then decides whether SelectPaperSource sends anything, and it is passed on
 * by ReadScannerInfo. ReadScannerInfo (I-command) and ReadDocSizeInfo (E command) send a query,
 * retry the read, decode the length header and hand the text reply to a comma-field parser.
 * SetDefaultScannerInfo fills fallback limits chosen by resolution.
 */
package com.obvovan.mfc.brprint.scan;

import com.obvovan.mfc.brprint.Logger;

import java.io.IOException;

public class MfcScnrProp {
    /**
     * Colour-type values that QueryDeviceInfo writes in place of a reported type 5, chosen by
     * whether DeviceProp says the model is colour.
     */
    public static final int MFCDEVINFMONO  = 7;
    public static final int MFCDEVINFCOLOR = 31;
    public static final int MFC2000MONO    = 7;
    public static final int MFC2000COLOR   = 63;
    public static final int MFCSCANSRC_ADF = 0x01; // for ADF
    public static final int MFCSCANSRC_FB = 0x02; // for flatbed
    public static final int MFCSCANMAXWIDTH = 2080;    /* max scanning width (B4 =2064, A4+1cm = 2080) in case of scanning by flatbed */
    public static final int MFCSCANMAXHEIGHT = 3476;   /* max scanning heigit (B4 + Professional Software) in case of scanning by flatbed */
    public static final int MFCSCANFBHEIGHT = 2910;    /* max scanning heigit (A4 + Software(A4+1cm)) (not 0) ADF:0 requires interation */
    /* High reso */
    public static final int MFCSCAN100MAXPIXEL = 816;  /* max scanning width (B4 =812, A4+1cm = 816) */
    public static final int MFCSCAN200MAXPIXEL = 1664; /* max scanning width (B4 =1632, A4+1cm = 1664) */
    public static final int MFCSCAN300MAXPIXEL = 2464; /* max scanning width (B4 =2456, A4+1cm = 2464) */
    public static final int MFCSCAN400FBRASTER = 4582; /* max scanning heigit en flatbed, en pixels */
    public static final int MFCSCAN600FBRASTER = 6874; /* max scanning heigit en flatbed, en pixels = 1ADA#h */
    public static final int MFCSCANMAXWIDTHINCH = 8189;    /* max scanning width inch unit for HLP MFC (x100) Use for DupScanCap command (B4 = 8126, A4+1cm = 8189)  */
    public static final int MFCSCANMAXWIDTHMM =  20800;    /* max scanning width mm unit for HLP MFC (x100) Use for DupScanCap command (B4 = 20645, A4+1cm = 20800)*/

    /**
     * Protocol type value for which ParseIcmdResponse checks the reported max pixels against the
     * reported max width.
     */
    private static int PROTCOL_VER_2013 = 10;
    /**
     * Multiplier of about 1/25.4, turning width times dots-per-inch into pixels when the width is
     * taken in millimetres.
     */
    private static double  INCH_MM = 0.03937;
    private static double  MM_INCH = 25.4;
    /**
     * Largest difference, in the same unit as lMaxScanWidth, allowed between the reported width
     * and the width implied by the pixel count before the pixel count is recomputed.
     */
    private static int MN_DIFF_LIMIT = 3;

    /**
     * Filled by ReadDeviceInfo; its protocol type gates SelectPaperSource and is passed to the
     * I-command and its parser.
     */
    MfcDeviceHead m_DevInfoHead = new MfcDeviceHead();
    MfcDeviceInfo m_DevInfoData = new MfcDeviceInfo();
    /**
     * These three stay null until InitializeScannerProperties stores non-null values.
     */
    DeviceProp m_cDevProp = null;
    ScanDevAccs m_cScnDevAcs = null;
    MfcScnrCmd m_cScnrCmd = null;
    MfcScnRes m_cScnRes = null;

    public MfcScnrProp(){
        if (m_cScnRes == null){
            m_cScnRes = new MfcScnRes();
        }
    }
    /**
     * Stores the collaborators only when all three are non-null. Otherwise it returns false and
     * leaves the fields as they were.
     */
    public boolean InitializeScannerProperties(DeviceProp Dvp, ScanDevAccs ScDc, MfcScnrCmd scCom){
        boolean bRet = false;
        if ((Dvp != null) && (ScDc != null) && (scCom != null)){
            bRet = true;
            m_cDevProp = Dvp;
            m_cScnDevAcs = ScDc;
            m_cScnrCmd = scCom;
        }
        return bRet;
    }
    /**
     * When the Q-command is not supported, m_DevInfoData keeps whatever it already holds and is
     * still pushed to DeviceProp below.
     */
    public boolean QueryDeviceInfo(DeviceConnectionInfo Inf ){
        boolean nret = true;

        if (m_cDevProp.IsQcmdSupported()){
            nret = ReadDeviceInfo( Inf );
        }else {
            SetDefaultDeviceInfo();
        }
        if (nret)
        {
            // A reported colour type of 5 is replaced by the mono or colour value for the model,
            // so DeviceProp never receives 5.
            if (m_DevInfoData.nColorType == 5) {
                if (m_cDevProp.IsColorMfcModel()) {
                    m_DevInfoData.nColorType = MFCDEVINFCOLOR;
                }else {
                    m_DevInfoData.nColorType = MFCDEVINFMONO;
                }
            }
            m_cDevProp.UpdateDeviceInfo(m_DevInfoData.nMainScanDpi, m_DevInfoData.nColorType);
        }
        return nret;
    }
    public boolean QueryScannerInfo(ScanCmdParam scCmd , DevScanInfo DsCI , byte nScanSource) {
        Logger.d("brPrintAndScan", "Query scanner info");
        return ReadScannerInfo(scCmd, DsCI, nScanSource);
    }
    public int CheckExistenceDocument(int cmdSource ){
        long defaultTimeout = m_cDevProp.GetQueryTimeout();
        return m_cScnrCmd.CheckDocumentCommand(cmdSource, defaultTimeout);
    }
    /**
     * Returns 128 without sending anything when the protocol type read from the Q-command header
     * is below 3.
     */
    public int SelectPaperSource(int Source ) {
        int rtn_status = 128;
        if (m_DevInfoHead.nProtcolType >= 3 ) {
            long defaultTimeout = m_cDevProp.GetQueryTimeout();
            rtn_status = m_cScnrCmd.SelectSourceCommand(Source , defaultTimeout);
        }
        return rtn_status;
    }
    /**
     * Reads seven comma-separated decimal fields after the length header: X and Y resolution,
     * source, max width, max pixels, max height and max raster. Returns true only when both
     * resolutions, the width and the pixel count are nonzero. A missing comma or a non-numeric
     * field throws from substring or parseInt, and nothing here catches it.
     */
    public boolean ParseIcmdResponse(byte [] InData , long nInlen , DevScanInfo DsCI, int protcolType){
        String CmdResult;
        String subStr;
        int nindex1;
        int nindex2;
        int ncheckBrk;
        boolean bTmp = false;

        if (InData != null) {
            // A leading zero byte means a 3-byte header (0, low length, high length); otherwise a
            // 2-byte length. The text starts just after the header.
            int nStrStartPos = ((InData[0] == 0)? 3 : 2);
            CmdResult = new String(InData);

            // Rejects a negative length or one that would run past the decoded string. For
            // example, a length of 30 with a 3-byte header needs at least 33 characters.
            if ((nInlen < 0) || (nInlen + nStrStartPos > CmdResult.length())) {
                return false;
            }
            CmdResult = CmdResult.substring(nStrStartPos, (int) (nInlen + nStrStartPos));

            if (CmdResult != null) {
                nindex2 = nindex1 = CmdResult.indexOf(',');
                subStr = CmdResult.substring(0, nindex1);

                if (subStr != null) {
                    /* Reso X */
                    DsCI.wResoX = (short)Integer.parseInt(subStr);
                    nindex1 = nindex2 + 1;
                    nindex2 = CmdResult.indexOf(",", nindex1 );
                    subStr = CmdResult.substring(nindex1, nindex2);

                    /* Reso Y */
                    DsCI.wResoY = (short)Integer.parseInt(subStr);
                    bTmp = ! ((DsCI.wResoX == 0) || (DsCI.wResoY == 0)) ;

                    nindex1 = nindex2 + 1;
                    nindex2 = CmdResult.indexOf(",", nindex1);
                    subStr = CmdResult.substring(nindex1, nindex2);

                    /* Scan Source */
                    DsCI.wScanSource = (short)Integer.parseInt(subStr);

                    nindex1 = nindex2 + 1;
                    nindex2 = CmdResult.indexOf(",", nindex1);
                    subStr = CmdResult.substring(nindex1, nindex2);

                    /* Max Scan Width */
                    DsCI.lMaxScanWidth = (short)Integer.parseInt(subStr);

                    nindex1 = nindex2 + 1;
                    nindex2 = CmdResult.indexOf(",", nindex1);
                    subStr = CmdResult.substring(nindex1, nindex2);

                    /* Max Scan Pixels */
                    DsCI.lMaxScanPixels = (short)Integer.parseInt(subStr);

                    // For protocol version 2013, recalculate the max scan pixels
                    // when they do not fit the max scan width.
                    if(protcolType == PROTCOL_VER_2013){
                        // Example: 2400 pixels at 300 dpi gives 8 in, or 203.2 mm. A width of 216
                        // differs by 12 after truncation, which is above 3, so the pixel count
                        // becomes 216*300*0.03937 = 2551.
                        double tempScanPixels = (double)DsCI.lMaxScanPixels/DsCI.wResoX;
                        tempScanPixels = (tempScanPixels*MM_INCH);
                        int tmpMaxWidth = (int)(DsCI.lMaxScanWidth - tempScanPixels);
                        if (tmpMaxWidth > MN_DIFF_LIMIT){
                            tempScanPixels = (double)(DsCI.lMaxScanWidth * DsCI.wResoX);
                            tempScanPixels = (tempScanPixels*INCH_MM);
                            DsCI.lMaxScanPixels = (long)tempScanPixels;
                        }
                    }

                    // Keeps the result from the resolution check only when width and pixels are
                    // both nonzero.
                    bTmp = (!(DsCI.lMaxScanWidth == 0) && !(DsCI.lMaxScanPixels == 0)) ? bTmp : false;

                    nindex1 = nindex2 + 1;
                    nindex2 = CmdResult.indexOf(",", nindex1);
                    subStr = CmdResult.substring(nindex1, nindex2);

                    /* Max Scan Height */
                    DsCI.lMaxScanHeight = (short)Integer.parseInt(subStr);

                    nindex1 = nindex2 + 1;
                    ncheckBrk = CmdResult.indexOf(",", nindex1);
                    // The raster field is last, so it ends at the next comma if there is one, or
                    // else at the end of the text.
                    nindex2 = (ncheckBrk != -1) ? ncheckBrk : CmdResult.length();
                    subStr = CmdResult.substring(nindex1, nindex2);

                    /* Max Scan Raster */
                    DsCI.lMaxScanRaster = (short)Integer.parseInt(subStr);
                } else {
                    bTmp = true;
                }
            }
        }
        return bTmp;
    }
    /**
     * Unlike ReadDeviceInfo, this does not open the device; it returns false at once when the
     * device is closed.
     */
    public boolean ReadScannerInfo(ScanCmdParam scCmd , DevScanInfo DsCI , byte nScanSource) {
        int nRet = 0;
        int nRetrCount = 0;
        byte[] InData = new byte[256];
        long nInlen =0L;
        long Temp;
        long defaultTimeout;
        boolean ret = false;

        Logger.d("brPrintAndScan", "Start I-command proc");

        if (m_cScnDevAcs.IsDeviceOpened() == true){
            /* 3. send I-command */
            m_cScnrCmd.SendQueryScanInfoCommand(scCmd, m_DevInfoHead.nProtcolType);
            defaultTimeout = m_cDevProp.GetQueryTimeout();
            // 4. read MFC response message & return
            do {
                try {
                    nRet = m_cScnDevAcs.ReadCmdResult(InData, defaultTimeout, 1);
                } catch (IOException | InterruptedException E) {
                    nRetrCount++;
                }
            } while ((nRet <= 0) && (nRetrCount < 12));

            // Replies of 16 bytes or fewer, or with a negative first byte, are treated as failure.
            if (nRet > 16) {
                if (InData[0] >= 0) {
                    if (InData[0] == 0) { /* header comment */
                        // The length is little-endian. For example, bytes 0, 0x1E, 0x00 give a
                        // header comment with a length of 30.
                        nInlen = InData[1];
                        Temp = ((long) InData[2]) << 8;
                        nInlen = nInlen + Temp;
                    } else { /* there is no comment */
                        nInlen = InData[0];
                        Temp = ((long) InData[1]) << 8;
                        nInlen = nInlen + Temp;
                    }
                    if ((nInlen > 0) && (nRet > 0)) {
                        ret = ParseIcmdResponse(InData, nInlen, DsCI, m_DevInfoHead.nProtcolType);
                    }else ret = false;
                }
            }
        }
        return ret;
    }
    /**
     * Returns a status byte: the first reply byte whenever anything was read, -48 when nothing was
     * read, and 0 when the device is not open. Only a reply whose first byte is 0 has a length and
     * is parsed into ScSi.
     */
    public byte ReadDocSizeInfo( ScanCmdParam scCmd , ScanSizeInfo ScSi){
        int nRet = 0;
        int nRetrCount = 0;
        byte[] InData = new byte[256];
        long nInlen =0L;
        long Temp;
        long defaultTimeout;

        Logger.d("brPrintAndScan", "Start I-command proc");

        if (m_cScnDevAcs.IsDeviceOpened() == true){
            /* 3. send I-command */
            m_cScnrCmd.SendQueryDocSizeInfoCommand(scCmd);
            defaultTimeout = m_cDevProp.GetQueryTimeout();
            // 4. read MFC response message & return
            do {
                try {
                    nRet = m_cScnDevAcs.ReadCmdResult(InData, defaultTimeout, 1);
                } catch (IOException | InterruptedException E) {
                    nRetrCount++;
                }
            } while ((nRet <= 0) && (nRetrCount < 12));
            if (nRet > 3) {
                if (InData[0] >= 0) {
                    if (InData[0] == 0) { /* header comment */
                        nInlen = InData[1];
                        // Here the high byte is masked to 0..255 after the shift, so the length's
                        // high part cannot go negative.
                        Temp = (((long) InData[2]) << 8) & 0x0000ff00;
                        nInlen = nInlen + Temp;
                    } else { /* there is no comment */
                        nInlen = 0;
                    }
                    if ((nInlen > 0) && (nRet > 0)) {
                        ParseEcmdResponse(InData, nInlen, ScSi);
                    }
                }
                // The first byte is returned as the status whether or not parsing ran, and parse
                // failures are not reported.
                return (InData[0]);
            } else if (nRet > 0) {
                return (InData[0]);
            } else return (byte)-48;
        }else {
            return 0;/* ID_NOK */
        }
    }
    /**
     * Opens the device if needed, sends the Q-command and reads up to 128 bytes with the same
     * retry rule as the I-command. More than 4 bytes fill the header; at least 12 also fill the
     * device info, using the protocol type just read. A 5 to 11 byte reply updates the header but
     * returns false.
     */
    boolean ReadDeviceInfo( DeviceConnectionInfo Inf){
        byte[] InData = new byte[128];
        int nRet = 0; int RetrCount;
        boolean bOpend = false;

        Logger.d("brPrintAndScan", "Start Q-command proc");

        if(m_cScnDevAcs.IsDeviceOpened() == false) {
            bOpend = m_cScnDevAcs.OpenDevice(Inf, true);
            Logger.d("brPrintAndScan", "Open Scan Device for Q-command");
        }else bOpend = true;
        if (bOpend) {
            Logger.d("brPrintAndScan", "Opened Scan Device for Q-command");
            m_cScnrCmd.SendQueryDevInfoCommand();
            Logger.d("brPrintAndScan", "Send Q-command");
            RetrCount = 0;
            nRet = 0;
            do {
                try {
                    nRet = m_cScnDevAcs.ReadDeviceData(InData);
                }catch (IOException | InterruptedException E) {
                    RetrCount++;
                }
            } while ((nRet <= 0) && (RetrCount < 12));
            if (nRet > 4) {
                /* Header information. */
                m_DevInfoHead.setMfcDeviceHead(InData, nRet);
                if (nRet >= 12) {
                    m_DevInfoData.setMfcDeviceInfo(InData, nRet, m_DevInfoHead.getnProtcolType());
                    Logger.d("brPrintAndScan", "Q-command proc completed.");
                }else {
                    Logger.d("brPrintAndScan", "  Invalid size of information. size is " +
                            String.valueOf(nRet));
                    bOpend = false;
                }
            }else {
                Logger.d("brPrintAndScan", "  Read information failed!");
                bOpend = false;
            }
        }
        return bOpend;
    }
    /**
     * Fixed capability answers: the P-command is never offered, and the I-command and JPEG are
     * offered for every source. Only K-command support comes from the device properties.
     */
    public boolean IsPcmdSupported(){
        return false;
    }
    public boolean IsKcmdSupported(){
        return m_cDevProp.GetDupScanInfo();
    }
    public boolean IsIcmdSupported(){
        return true;
    }
    public boolean IsJpegSupported(short docSource){
        return true;
    }
    /**
     * Parses the E command reply in three lines: resolution X,Y, then X1,Y1, then X2,Y2. Each
     * later line starts three characters past the previous newline. Returns true only when both
     * resolutions and X1, Y1 are nonzero, and false when InData is null.
     */
    public boolean ParseEcmdResponse(byte [] InData,long nInlen, ScanSizeInfo ScSi){
        String CmdResult;
        String subStr;
        int nindex1;
        int nindex2;
        boolean bTmp = false;
        if (InData != null) {
            // E command response value is " XCMD,-1,-1,-1"
            CmdResult = new String(InData);
            // skip the 5-character response prefix
            CmdResult = CmdResult.substring(5 , (int) Math.min(CmdResult.length(), nInlen + 3));
            if (CmdResult != null) {
                nindex2 = nindex1 = CmdResult.indexOf(',');
                subStr = CmdResult.substring(0, nindex1);
                if (subStr != null) {
                    /* Reso X */
                    ScSi.wResoX = (short) Integer.parseInt(subStr);
                    nindex1 = nindex2 + 1;
                    nindex2 = CmdResult.indexOf("\n", nindex1);
                    subStr = CmdResult.substring(nindex1, nindex2);
                    /* Reso Y */
                    ScSi.wResoY = (short) Integer.parseInt(subStr);
                    bTmp = !((ScSi.wResoX == 0) || (ScSi.wResoY == 0));
                    // Steps over the newline plus three characters. If the newline is at index 10,
                    // the next number is read from index 14.
                    nindex1 = nindex2 + 4;
                    nindex2 = CmdResult.indexOf(",", nindex1);
                    subStr = CmdResult.substring(nindex1, nindex2);
                    /* Scan X1 */
                    ScSi.lScanX1 = (short) Integer.parseInt(subStr);
                    nindex1 = nindex2 + 1;
                    nindex2 = CmdResult.indexOf("\n", nindex1);
                    subStr = CmdResult.substring(nindex1, nindex2);
                    /* Scan Y1 */
                    ScSi.lScanY1 = (short) Integer.parseInt(subStr);
                    bTmp = !((ScSi.lScanX1 == 0) || (ScSi.lScanY1 == 0)) ? bTmp : false;
                    nindex1 = nindex2 + 4;
                    nindex2 = CmdResult.indexOf(",", nindex1);
                    subStr = CmdResult.substring(nindex1, nindex2);
                    /* Scan X2 */
                    ScSi.lScanX2 = (short) Integer.parseInt(subStr);
                    nindex1 = nindex2 + 1;
                    nindex2 = CmdResult.indexOf("\n", nindex1);
                    // Y2 is the last field, so it may end at the end of the text instead of at a
                    // newline.
                    if (nindex2 == -1) {
                        nindex2 = CmdResult.length();
                    }
                    subStr = CmdResult.substring(nindex1, nindex2);
                    /* Scan Y2 */
                    ScSi.lScanY2 = (short) Integer.parseInt(subStr);
                    return bTmp;
                }
            }
            bTmp = true;
        }
        return bTmp;
    }
    /**
     * Reads and discards nParam bytes so they do not stay in the stream. A value of zero or less
     * does nothing.
     */
    public void IgnoreRemainData(short nParam){
        if (nParam > 0){
            byte []InData = new byte[nParam];

            long lCurrentTime = System.currentTimeMillis();
            long lTimeOutValue = m_cDevProp.GetQueryTimeout();

            // Turns the timeout into an absolute deadline by adding it to currentTimeMillis, so it
            // is taken as milliseconds.
            lCurrentTime = lCurrentTime + lTimeOutValue;

            m_cScnDevAcs.ReadFixedData( InData, nParam, lCurrentTime);
        }
    }
    public void GetDeviceInfo( MfcDeviceInfo Dinf){
        Dinf.CopyMfcDeviceInfo(m_DevInfoData);
    }
    public void SetDeviceInfo(){
    }
    public void SetDefaultDeviceInfo() {
        m_cDevProp.IsColorMfcModel();
    }
    /**
     * Fills fallback limits from the resolutions already in DsCI: ADF source, flatbed width and
     * height, and pixel and raster limits by resolution. A resolution not listed leaves its limit
     * field unchanged.
     */
    public void SetDefaultScannerInfo(ScanCmdParam scCmd , DevScanInfo DsCI){
        /* 1mm = 100 / 2.54 = 39.37 */
        DsCI.wScanSource = MFCSCANSRC_ADF;
        // The 32-bit mask widens the positive constant unchanged.
        DsCI.lMaxScanWidth = (long)(MFCSCANMAXWIDTH & 0x00000000ffffffffL);

        switch(DsCI.wResoX){
            case 100:
                DsCI.lMaxScanPixels = 832L;
                break;
            case 150:
                DsCI.lMaxScanPixels = 1232L;
                break;
            case 200:
                DsCI.lMaxScanPixels = (long)(MFCSCAN200MAXPIXEL & 0x00000000ffffffffL);
                break;
            case 300:
                DsCI.lMaxScanPixels = (long)(MFCSCAN300MAXPIXEL & 0x00000000ffffffffL);
                break;
            case 400:
                // 400 dpi doubles the 200 dpi limit: 1664*4/2 = 3328. Likewise 600 dpi gives
                // 2464*2 = 4928, and 1200 dpi gives 2464*4 = 9856.
                DsCI.lMaxScanPixels = (long)(MFCSCAN200MAXPIXEL*4/2);
                break;
            case 600:
                DsCI.lMaxScanPixels = (long)(MFCSCAN300MAXPIXEL*4/2);
                break;
            case 1200:
                DsCI.lMaxScanPixels = (long)(MFCSCAN300MAXPIXEL*8/2);
                break;
        }
        DsCI.lMaxScanHeight = (long)(MFCSCANFBHEIGHT & 0x00000000ffffffffL);

        switch(DsCI.wResoY){
            case 100:
                DsCI.lMaxScanRaster = 1145L;
                break;
            case 150:
                DsCI.lMaxScanRaster = 1718L;
                break;
            case 200:
                DsCI.lMaxScanRaster = 2291L;
                break;
            case 300:
                DsCI.lMaxScanRaster = 3437L;
                break;
            case 400:
                DsCI.lMaxScanRaster = (long)(MFCSCAN400FBRASTER & 0x00000000ffffffffL);
                break;
            case 600:
                DsCI.lMaxScanRaster = (long)(MFCSCAN600FBRASTER & 0x00000000ffffffffL);
                break;
            case 1200:
                // 1200 dpi doubles the 600 dpi raster: 6874*2 = 13748.
                DsCI.lMaxScanRaster = (long)(MFCSCAN600FBRASTER * 2 & 0x00000000ffffffffL);
                break;
        }
    }
}
