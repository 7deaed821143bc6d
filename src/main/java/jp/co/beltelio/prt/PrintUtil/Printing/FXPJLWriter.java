/*
 * Writes Fuji Xerox-specific PJL job headers to an output stream, building on the inherited
 * putSET, putCOMMENT and put of PJLWriter. Most methods map a PrintJob or an enum setting to a
 * JOBATTR attribute or a SET command, and every @-attribute goes through putSET_JOBATTR, which
 * wraps name=value in quotes and ends the line with CRLF. putOutputInfo writes a FXJOBINFO comment
 * block from BEGIN to END using the job's language, color, N-up, copy, duplex and page data.
 * createPageInfo and createEmptyPageInfo build per-page strings in a
 * SIZE/MODE/COLORS/INTRAY/DUPLEX layout. The application, user, host and auth ID names are each
 * written twice: once plain, and once under an @U-prefixed attribute as a value from
 * Util.getHashedDirective.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.os.Build;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.beltelio.print.DesEncrypt;

/**
 * Fuji Xerox PJL
 * Fuji Xerox specifications of PJL class. <BR>
 */
public class FXPJLWriter extends PJLWriter {
    @SuppressWarnings("unused")
    private final static String TAG = FXPJLWriter.class.getCanonicalName();

	private static final byte[] bytes_null = new byte[0];

    public FXPJLWriter(OutputStream os)
    {
        super(os);
    }

    public void putACNA()
    {
        String ACNAstr = "Print Utility for Android";
        putSET_JOBATTR("@ACNA", ACNAstr);
        
        putSET_JOBATTR("@UACN", Util.getHashedDirective(ACNAstr, ACNAstr));
    }

    /**
     * Overloaded putACNA
     * @param docName : Docname
     */
    public void putACNA(String docName)
    {
        // docName must not be null, because both truncation helpers dereference it; truncate
        // limits the Shift-JIS encoding to 24 bytes, while truncateUTF8 limits the first
        // hashed-directive argument to 24 chars.
        putSET_JOBATTR("@ACNA", truncate(docName));
        
        putSET_JOBATTR("@UACN", Util.getHashedDirective(truncateUTF8(docName), truncate(docName)));
    }

    /**
     * PJL FXJOBINFO
     * @param job : Print Job
     */
    public void putOutputInfo(PrintJob job)
    {
       // The VERSION and BEGIN lines open the block and the END line at the bottom closes it, so
       // every comment written in between belongs to this FXJOBINFO block.
       putCOMMENT("FXJOBINFO VERSION=1.3.0");
       putCOMMENT("FXJOBINFO BEGIN");

       //PDL情報
       ePrintLanguageType LangType = job.getPrintJobLanguageType();
       String PDLTypeStr;
       String PDLVersion;
       // Only PDF and XDW_XBD get their own PDL name with version 0; every other language, PCL
       // included, is reported as PCLXL version 1.0.0.
       if (LangType == ePrintLanguageType.PDF){
           PDLTypeStr = "PDF";
           PDLVersion = "0";
       }
	   //XDW
	   else if (LangType == ePrintLanguageType.XDW_XBD){
		   PDLTypeStr = "XDW";
		   PDLVersion = "0";
       }
       else {
           PDLTypeStr = "PCLXL";
           PDLVersion = "1.0.0";
       }

       // After this line, JOBTYPE=PRINT is written only for PCL jobs; PDF, XDW and other languages
       // get no JOBTYPE line.
       putCOMMENT("FXJOBINFO PDLTYPE=PDL["+PDLTypeStr+"]:VERSION["+PDLVersion+"]");

       //ジョブタイプ
       //"PRINT|SCAN|XPS|FAX|SERVER"
       if (LangType == ePrintLanguageType.PCL)
    	   putCOMMENT("FXJOBINFO JOBTYPE=PRINT");

       //カラーモード
       eColorSpaceType ColorSpaceType = job.getColorSpaceType();
       // Any color space other than Color, not just Gray, is reported as GRAYSCALE.
       if (ColorSpaceType == eColorSpaceType.Color)
           putCOMMENT("FXJOBINFO COLORMODE=COLOR");
       else
           putCOMMENT("FXJOBINFO COLORMODE=GRAYSCALE");

       //ＮＵＰ
       ePrintNUPType NupType = job.getNUpType();
       // Unrecognized N-up values fall back to NUP=1, the same as _1UP.
       if (NupType == ePrintNUPType._1UP)
           putCOMMENT("FXJOBINFO NUP=1");
       else if (NupType == ePrintNUPType._2UP)
           putCOMMENT("FXJOBINFO NUP=2");
       else if (NupType == ePrintNUPType._4UP)
           putCOMMENT("FXJOBINFO NUP=4");
       else if (NupType == ePrintNUPType._8UP)
           putCOMMENT("FXJOBINFO NUP=8");
       else if (NupType == ePrintNUPType._16UP)
           putCOMMENT("FXJOBINFO NUP=16");
       else if (NupType == ePrintNUPType._32UP)
           putCOMMENT("FXJOBINFO NUP=32");
       else
           putCOMMENT("FXJOBINFO NUP=1");

       //ジョブ部数/頁部数
       //ジョブ部数はジョブ生成時の部数(Nup処理などもされる),頁部数は各頁の部数を意味する.
       int pageCopies = job.getPageCopies();
       // For PDF and XDW, collated copies go to JOBCOPIES and uncollated copies to PAGECOPIES;
       // e.g. 3 copies collated gives JOBCOPIES=3, PAGECOPIES=1, and uncollated gives JOBCOPIES=1,
       // PAGECOPIES=3. Other languages report a collated job as 1 and 1.
       if (LangType == ePrintLanguageType.XDW_XBD || LangType == ePrintLanguageType.PDF){
           if (job.isCollateOn()){
               putCOMMENT("FXJOBINFO JOBCOPIES=" + pageCopies);
               putCOMMENT("FXJOBINFO PAGECOPIES=1");
           }else{
               putCOMMENT("FXJOBINFO JOBCOPIES=1");
               putCOMMENT("FXJOBINFO PAGECOPIES=" + pageCopies);
           }
       }else{
           if (job.isCollateOn()){
               putCOMMENT("FXJOBINFO JOBCOPIES=1");
               putCOMMENT("FXJOBINFO PAGECOPIES=1");
           }else{
               putCOMMENT("FXJOBINFO JOBCOPIES=1");
               putCOMMENT("FXJOBINFO PAGECOPIES=" + pageCopies);
           }
       }

       //両面
       putCOMMENT("FXJOBINFO DUPLEXTYPE=" + getDuplexType(job));

       //Passthrough (現状常にOFF)
       putCOMMENT("FXJOBINFO PASSTHROUGH=OFF");

       //PAGEINFO
       if (LangType == ePrintLanguageType.PCL) {
           // Page counts and PAGEINFO lines are emitted only for PCL; each string from
           // job.getPageInfo becomes one line between PAGEINFOBEGIN and PAGEINFOEND, and an empty
           // list writes just those two markers.
           putCOMMENT("FXJOBINFO PHYSICALPAGES=" + job.getPhysicalPageCountForJobInfo());
           putCOMMENT("FXJOBINFO LOGICALPAGES=" + job.getLogicalPageCountForJobInfo());
           putCOMMENT("FXJOBINFO ESTIMATEDSHEETS=" + job.getSheetCount());

           putCOMMENT("FXJOBINFO PAGEINFOBEGIN");

           ArrayList<String> info = job.getPageInfo();
           for(String pageinfo : info)
           {
               putCOMMENT("FXJOBINFO PAGEINFO=" + pageinfo);
           }

           putCOMMENT("FXJOBINFO PAGEINFOEND");
       }

       putCOMMENT("FXJOBINFO END");
    }

    /**
     * PJL JOBATTR @JOAU=UnknownUser
     */
    public void putUnknownUser()
    {
        putSET_JOBATTR("@JOAU", "UnknownUser");
    }

    /**
     * PJL JOBATTR @JOAU=UserID
     */
    public void putUserID()
    {
    	putSET_JOBATTR("@JOAU", getUserID());
    }

	/**
	 * Returns "Android" alone when Build.MODEL is null or empty, otherwise "Android " plus the
	 * model; putComputerName builds its host name by the same rule.
	 */
	public static String getUserID() {
		String userID = "Android";
		String deviceModel = Build.MODEL;
		if (deviceModel != null && !deviceModel.equals("")) {
			userID += " ";
			userID += deviceModel;
		}
		return userID;
	}

    public boolean putAuthInfo(String userID, String password, String domain, String accountID, String authID, String authPassword) {
		DesEncrypt crypter = new DesEncrypt();
		byte[] bytes;

		// Authuser
		if (userID != null && userID.length() > 0) {
			bytes = CertificationUtil.getUserIDBytes(userID);
			if (bytes == null ) {
				// A null from getUserIDBytes does not stop the method, unlike the domain and
				// account checks below; the user falls back to UnknownUser.
				bytes = "UnknownUser".getBytes();
			}
		} else {
			bytes = "UnknownUser".getBytes();
		}

	 	//Directive用のアカウント名とUTF8に対するANSI表現を取得
        putSET_JOBATTR("@JOAU", bytes);
		putSET_JOBATTR("@UJAU", Util.getHashedDirective(userID, userID));

		// パスワード
		if (password != null && password.length() > 0) {
			// Non-empty passwords are run through crypter.decrypt before being converted to bytes.
			password =  crypter.decrypt(password);
		}
		// A password is sent only together with a user ID; with an empty user ID, @JOEP is written
		// empty even if a password was given.
		if (userID != null && userID.length() > 0 &&
			password != null && password.length() > 0) {
			bytes = CertificationUtil.getPasswordBytes(password);
		} else {
			bytes = bytes_null;
		}
		putSET_JOBATTR("@JOEP", bytes);

		// @JOAD is left out entirely when the domain is empty, whereas an empty account ID still
		// writes @DAID with the empty value.
		if (domain != null && domain.length() > 0) {
			bytes = CertificationUtil.getDomainBytes(domain);
			if (bytes == null) {
			    return false;
			}
			putSET_JOBATTR("@JOAD", bytes);
		}

		if (accountID != null && accountID.length() > 0) {
			bytes = CertificationUtil.getAccountIDBytes(accountID);
			if (bytes == null) {
			    return false;
			}
		} else {
			bytes = bytes_null;
		}
		putSET_JOBATTR("@DAID", bytes);

		// The whole @ACID/@UACI/@ACEP group is skipped when authID is empty, so authPassword is
		// then ignored.
		if (authID != null && authID.length() > 0) {

			bytes = CertificationUtil.getAuthIDBytes(authID);
    		putSET_JOBATTR("@ACID", bytes);

    		//Directive用のアカウント名とUTF8に対するANSI表現を取得
            putSET_JOBATTR("@UACI", Util.getHashedDirective(authID, authID));

            // 認証パスワード
    		if (authPassword != null && authPassword.length() > 0) {
    			authPassword =  crypter.decrypt(authPassword);
    		}
    		// Unlike @JOEP, @ACEP depends only on authPassword being non-empty after the decrypt
    		// step, not on any user ID.
    		if (authPassword != null && authPassword.length() > 0) {
    			bytes = CertificationUtil.getAuthPasswordBytes(authPassword);
    			if (bytes == null) {
    			    return false;
    			}
    		} else {
    			bytes = bytes_null;
    		}
    		putSET_JOBATTR("@ACEP", bytes);
    	}
		return true;
	}

    /**
     * PJL JOBATTR @CNAM=Computername
     */
    public void putComputerName()
    {
        // Same naming rule as getUserID; the result goes to @CNAM and its hashed directive to
        // @UCNA.
        String hostname = "Android";
        String deviceModel = Build.MODEL;
		if (deviceModel != null && !deviceModel.equals("")) {
			hostname += " ";
			hostname += deviceModel;
		}
        putSET_JOBATTR("@CNAM", hostname);
        putSET_JOBATTR("@UCNA", Util.getHashedDirective(hostname, hostname));
    }

    /**
     * PJL JOBATTR @MSIP / @APSP
     * Paper : ePrintPaperType
     */
    public void putPaperInfo(ePrintPaperType paperType, boolean inIsManualFeed)
    {
        // Paper types other than the four listed keep the empty value, so the attribute is still
        // written with nothing after "=".
        String value = "";
        switch(paperType)
        {
        case Plain:
            value = "NORMAL";
            break;
        case Covers:
            value="THICK";
            break;
        case Covers_Side2:
            value="THICKSIDE2";
            break;
        case Plain_Rev:
            value="NORMALREV";
            break;
        default:
            //Auto
            break;
        }

        // The value goes to @MSIP for manual feed and to @APSP otherwise; each call writes exactly
        // one of the two.
        if (inIsManualFeed == true){
        	putSET_JOBATTR("@MSIP", value);
        }else{
        	putSET_JOBATTR("@APSP", value);
        }
    }

    public void putColorAdjustmentInfo(eColorAdjustment colorAdjustment, boolean isHBPL)
    {
    	final int [][] kParams = {
    			{11, 11, 12},
    			{15, 15, 16},
    			{13, 13, 14},
    			{17, 17, 18},
    			{19, 19, 20},
    	};

    	int [] param = null;
    	switch(colorAdjustment) {
    	// Any adjustment other than Photo and Web returns before writing anything, so no RET,
    	// matching, DFT or raster settings appear.
    	default:
    		// カラー補正：何もしません
    		return;		//Return
    	case Photo:
    		// イメージプリント
    		param = kParams[2];
    		break;
    	case Web:
    		// 文書例
    		param = kParams[isHBPL ? 3 : 4];
    		break;
    	}

		putSET_JOBATTR("@PMOD", "STANDARD");	//RASTER指定の場合only, RASTERじゃないならNotUsed
		putSET("RET", "ON");
		putColorMatchingInfo("T", param[0]);
		putColorMatchingInfo("G", param[1]);
		putColorMatchingInfo("I", param[2]);

    	// DFT is 0 for HBPL and 1 otherwise, and the same value is used for T, G and I.
    	int dft = isHBPL ? 0 : 1;
		putDFTInfo("T", dft);
		putDFTInfo("G", dft);
		putDFTInfo("I", dft);

        // RESOLUTION BitsPerPixel DRDM
		putSET("RESOLUTION", "600");
		// Resolution 600, 1 bit per pixel and RASTER mode are written only on the Photo and Web
		// paths.
		putSET("BITSPERPIXEL", "1");
		putSET_JOBATTR("@DRDM", "RASTER");
    }

    /**
     * PJL SET QTY=Quantity COPIES=Copies
     */
    public void putPageCopies(PrintJob job)
    {
        int pageCopies = job.getPageCopies();
        // Collated jobs send the count as QTY; uncollated jobs send QTY=1 and COPIES=n, e.g. 3
        // uncollated copies write QTY=1 then COPIES=3.
        if (job.isCollateOn()) {
            putSET("QTY", pageCopies);
        } else {
            //collate off
            putSET("QTY", 1);
            putSET("COPIES", pageCopies);
        }
    }

    /**
     * PJL JOBATTR @NLPP
     */
    public void putNUpInfo(ePrintNUPType nup)
    {
        //　＠NLPP Number of Logical Pages per Pageのこと
        String value = "";
        // One-up maps to "1" and other listed layouts to "N" plus the count; any unlisted value
        // leaves @NLPP empty.
        switch(nup)
        {
        case _1UP:
            value = "1";
            break;
        case _2UP:
            value = "N2";
            break;
        case _4UP:
            value = "N4";
            break;
        case _8UP:
            value = "N8";
            break;
        case _16UP:
            value = "N16";
            break;
        case _32UP:
            value = "N32";
            break;
        }
    	putSET_JOBATTR("@NLPP", value);
    }

    /**
     * PJL SET RENDERMODE=Rendermode
     * eClorSpaceType : Gray/Color 2カラー指定しかないので要注意
     */
    public void putRenderMode(eColorSpaceType colorSpaceType)
    {
        putSET("RENDERMODE", (colorSpaceType == eColorSpaceType.Color) ? "COLOR" : "GRAYSCALE");
    }

    /**
     * Tonner Denisity @AJ[c][LMH]
     * @param c : Charactor("C", "M", "Y", "K")
     * @param dencity : value
     */
    public void putTonnerDencityInfo(String c, int dencity)
    {
        // Writes the same density to the L, M and H attributes of one color, e.g. c "K" with 5
        // sets @AJKL, @AJKM and @AJKH to 5.
        putSET_JOBATTR("@AJ"+c+"L", dencity);
        putSET_JOBATTR("@AJ"+c+"M", dencity);
        putSET_JOBATTR("@AJ"+c+"H", dencity);
    }

    /**
     * Color Matching Informations (CPR, UCR, TRC, SCR)
     * @param c : Charactor[TGI]
     * @param d : value
     */
    public void putColorMatchingInfo(String c, int d)
    {
        // Sets four attributes to the same value for one key, e.g. key "T" with 17 sets @TCPR,
        // @TUCR, @TTRC and @TSCR to 17.
        putCPRInfo(c, d);
        putUCRInfo(c, d);
        putTRCInfo(c, d);
        putSCRInfo(c, d);
    }
    /**
     * DFT Information
     * @param key : charactor "T", "G", "I"
     * @param d : value
     */
    public void putDFTInfo(String key, int d)
    {
        putSET_JOBATTR("@"+key+"DFT", d);
    }

    /**
     * CPR Information
     * @param key : charactor "T", "G", "I"
     * @param d : value
     */
    public void putCPRInfo(String key, int d)
    {
        putSET_JOBATTR("@"+key+"CPR", d);
    }

    /**
     * UCR Information
     * @param key : charactor "T", "G", "I"
     * @param d : value
     */
    public void putUCRInfo(String key, int d)
    {
        putSET_JOBATTR("@"+key+"UCR", d);
    }

    /**
     * TRC Information
     * @param key : charactor "T", "G", "I"
     * @param d : value
     */
    public void putTRCInfo(String key, int d)
    {
        putSET_JOBATTR("@"+key+"TRC", d);
    }

    /**
     * SCR Information
     * @param key : charactor "T", "G", "I"
     * @param d : value
     */
    public void putSCRInfo(String key, int d)
    {
        putSET_JOBATTR("@"+key+"SCR", d);
    }

    /**
     * PJL SET JOBATTR="..."
     * @param k
     * @param v
     */
    public void putSET_JOBATTR(String k, Object v)
    {
        // Writes the JOBATTR set command, then "k=v" in double quotes, then CRLF; v goes to the
        // inherited put(Object), which callers here use with Strings, ints and byte arrays alike.
        putSET("JOBATTR");
        put((int)'"');
        put(k);
        put((int)'=');
        put(v);
        put((int)'"');
        put("\r\n");
    }

    /**
     * PJL Comment DATE=MM/dd/yyyy
     */
    public void putDATE()
    {
        Calendar rightNow = Calendar.getInstance();

        // Calendar months start at 0, hence the +1; fields are zero-padded in month/day/year
        // order, e.g. month index 0 and day 7 give 01/07.
        String dateStr = String.format("DATE=%02d/%02d/%04d",
        		rightNow.get(Calendar.MONTH) + 1,
        		rightNow.get(Calendar.DATE),
        		rightNow.get(Calendar.YEAR));
        putCOMMENT(dateStr);
    }

    /**
     * PJL Comment TIME=HH:mm:ss
     */
    public void putTIME()
    {
        Calendar rightNow = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour clock, so hours run from 00 to 23.
        String timeStr =String.format("TIME=%02d:%02d:%02d",
                		rightNow.get(Calendar.HOUR_OF_DAY),
                		rightNow.get(Calendar.MINUTE),
                		rightNow.get(Calendar.SECOND));
        putCOMMENT(timeStr);
    }

    /**
     * PJL Comment DNAME=docname
     */
    public void putDNAME(String documentName)
    {
        // A null name falls back to the same application name that putACNA() writes.
        if(documentName == null) documentName = "Print Utility for Android";
        putCOMMENT("DNAME="+documentName);
    }

    /**
     * PJL Comment FXJOBINFO PDLTYPE=PDL[PDLType]:VERSION[PDLVersion]
     */
    public void putDPDLTYPE(String PDLType, String PDLVersion)
    {
        putCOMMENT("FXJOBINFO PDLTYPE=PDL["+PDLType+"]:VERSION["+PDLVersion+"]");
    }

    public String createPageInfo(PrintJob job) {
    	StringBuffer sb = new StringBuffer();

    	// SIZE is added only when the job is not the same as the paper size, and it carries its
    	// own trailing colon so MODE follows correctly either way.
    	if (job.isSameAsPaperSize() == false) {
    		sb.append("SIZE[");
    		sb.append(getPaperSizeForPageInfo(job.getMediaType()) + "]:");
    	}

    	sb.append("MODE[");
    	sb.append(getColorModeForPageInfo(job.getColorSpaceType()) + "]");
    	// COLORS is always 0 in these page strings.
    	sb.append(":COLORS[0]");
    	sb.append(":INTRAY[" + getIntrayForPageInfo(job.getPrintTrayType()) + "]");
    	sb.append(":DUPLEX[" + getDuplexType(job) + "]");

    	return sb.toString();
    }

    /**
     * 遷移文字列の作成（追加文字なし）
     */
    public String createEmptyPageInfo(PrintJob job) {
    	StringBuffer sb = new StringBuffer();

    	if (job.isSameAsPaperSize() == false) {
    		sb.append("SIZE[");
    		sb.append(getPaperSizeForPageInfo(job.getMediaType()) + "]:");
    	}

    	// Same layout as createPageInfo, but MODE is the literal EMPTY instead of the job's color
    	// mode.
    	sb.append("MODE[EMPTY]");
    	sb.append(":COLORS[0]");
    	sb.append(":INTRAY[" + getIntrayForPageInfo(job.getPrintTrayType()) + "]");
    	sb.append(":DUPLEX[" + getDuplexType(job) + "]");

    	return sb.toString();
    }

    //両面
    private String getDuplexType(PrintJob job) {
    	 String duplexType = "";

        // For plain Duplex the binding decides: horizontal gives TUMBLE and vertical gives DUPLEX.
        // Explicit long and short edge map directly, and anything else is SIMPLEX.
        if(job.getDuplexSimplex() == eDuplexSimplex.Duplex)
        {
        	switch(job.getDuplexPageModeType())
            {
                case HolizontalBinding:
                    duplexType = "TUMBLE";
                    break;
                case VerticalBinding:
                    duplexType = "DUPLEX";
                    break;
            }
        }else if (job.getDuplexSimplex() == eDuplexSimplex.Duplex_LongEdge) {
            duplexType = "DUPLEX";
        }else if (job.getDuplexSimplex() == eDuplexSimplex.Duplex_ShortEdge) {
            duplexType = "TUMBLE";
        }else {
            duplexType = "SIMPLEX";
        }

        return duplexType;
    }

    //給紙トレイ
    private String getIntrayForPageInfo(ePrintTrayType printTrayType) {
		String s = "";

		// Auto maps to 0, SSI to 5 and Tray1 to 1; other trays yield an empty string.
		switch (printTrayType) {
		case Auto:
			s = "0";
			break;
		case SSI:
			s = "5";
			break;
		case Tray1:
			s = "1";
			break;
		}
		return s;
	}

    //カラーモード
	private String getColorModeForPageInfo(eColorSpaceType colorSpaceType) {
		// Color gives COLOR, Gray gives MONOCHROME, and any other value gives an empty string.
		return (colorSpaceType == eColorSpaceType.Color) ? "COLOR" :
			(colorSpaceType == eColorSpaceType.Gray) ? "MONOCHROME" : "";
	}

	//用紙サイズ
	private String getPaperSizeForPageInfo(ePrintMediaType mediaType) {
		String size = "";
		// Sizes are width X height in millimetres with one decimal place, e.g. A4 is 210.0X297.0;
		// unlisted media types return an empty string.
		switch (mediaType) {
		case _A3:
			size = "297.0X420.0";
			break;
		case _A4:
			size = "210.0X297.0";
			break;
		case _Letter:
			size = "215.9X279.4";
			break;
		case _4_6inch:
			size = "101.6X152.4";
			break;
		case _2L:
			size = "127.0X177.8";
			break;
		case _Hagaki:
			size = "100.0X148.0";
			break;
		case _L:
			size = "88.9X127.0";
			break;
		case _Oufuku_Hagaki:
			size = "200.0X148.0";
			break;
		case _B5:
			size = "182.0X257.0";
			break;
		case _A5:
			size = "148.0X210.0";
			break;
		case _Legal:
			size = "215.9X355.6";
			break;
		case _Folio:
			size = "215.9X330.2";
			break;
		case _Com10:
			size = "241.3X104.8";
			break;
		case _Monarch:
			size = "190.5X98.4";
			break;
		case _DL:
			size = "220.0X110.0";
			break;
		case _C5:
			size = "162.0X229.0";
			break;
		case _Kakukei3:
			size = "";
			break;
		case _YouKei2:
			size = "162.0X114.0";
			break;
		case _YouKei3:
			size = "148.0X98.0";
			break;
		case _YouKei4:
			size = "235.0X105.0";
			break;
		case _YouKei6:
			size = "190.0X98.0";
			break;
		case _YouChou3:
			size = "235.0X120.0";
			break;
		case _ChouKei3:
			size = "120.0X235.0";
			break;
		case _ChouKei4:
			size = "90.0X205.0";
			break;
		case _B4:
			size = "257.0X364.0";
			break;
		case _Tabloid:
			size = "279.4X431.8";
			break;
		}
		return size;
	}

    /**
     *  Shift-JISで24バイトを超える文字列を24バイトに切り詰める。
     */
    private String truncate(String name) {
    	//PJL ACNA,@ACNA は 24文字以内なのでここで truncateする
    	try {
			// Only names whose Shift-JIS encoding exceeds 24 bytes are changed, by decoding the
			// first 24 bytes back into a String; on an encoding exception the stack trace is
			// printed and the name is returned as it stands.
			final int XPJL_ACNA_MAX_LENGGH = 24;
			if(name.getBytes("Shift-JIS").length > XPJL_ACNA_MAX_LENGGH)
			{
			    byte[] buf = name.getBytes("Shift-JIS");
			    byte[] newbuf = new byte[XPJL_ACNA_MAX_LENGGH];
			    for (int i = 0; i < newbuf.length; i++) {
			    	newbuf[i] = buf[i];
				}
			    name = new String(newbuf, "Shift-JIS");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return name;
	}

    /**
     * 文字列を先頭24文字に切り詰める
     */
    private String truncateUTF8(String str) {
    	final int XPJL_ACNA_MAX_LENGGH = 24;
    	String retStr;
		// Counts UTF-16 chars, not bytes, so a 30-char string comes back as its first 24 chars and
		// shorter strings are returned unchanged.
		if(str.length() > XPJL_ACNA_MAX_LENGGH)
		{
			retStr = str.substring(0 , 24);
		}
		else
		{
		    retStr = str;
		}

        return retStr;
    }
}
