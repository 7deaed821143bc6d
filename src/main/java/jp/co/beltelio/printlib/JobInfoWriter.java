/*
 * Writes print-job settings as PJL output on top of PjlWriter. writeJobAttribute formats each
 * attribute as one quoted item=value line under the JOBATTR set prefix, and writeComment carries
 * the FXJOBINFO block, date, time and document name. Callers pass a PrintJob or single settings,
 * and private helpers turn enums into the keyword strings the output uses. The class holds no
 * mutable state of its own, so the order of the caller's calls is the order of lines in the
 * stream. Names for the authentication and account attributes pass through CertificationUtil and
 * Util before they are written.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.os.Build;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Iterator;

class JobInfoWriter extends PjlWriter {
	/**
	 * A shared zero-length value for attributes that must still appear without content, such as a
	 * password when no user name is given.
	 */
	private static final byte[] EMPTY_BYTES = new byte[0];

    public JobInfoWriter(OutputStream outputStream) {
        super(outputStream);
    }
    
    /**
     * Returns width X height in millimetres with one decimal, e.g. A4 gives "210.0X297.0". Any
     * size not listed gives an empty string, which leaves SIZE[] empty in both settings strings.
     */
    private String sizeToString(PrintSettings$OutputSize size) {
    	
    	String sizeString;
    
		switch(size) {
		case PHOTO_4x6:
			sizeString = "101.6X152.4";
			break;
		case LETTER:
			sizeString = "215.9X279.4";
			break;
		case A5:
			sizeString = "148.0X210.0";
			break;
		case A4:
			sizeString = "210.0X297.0";
			break;
		case A3:
			sizeString = "297.0X420.0";
			break;
		case PHOTO_2L:
			sizeString = "127.0X177.8";
			break;
		case TABLOID:
			sizeString = "279.4X431.8";
			break;
		case POSTCARD:
			sizeString = "100.0X148.0";
			break;
		case LEGAL:
			sizeString = "215.9X355.6";
			break;
		case B5:
			sizeString = "182.0X257.0";
			break;
		case B4:
			sizeString = "257.0X364.0";
			break;
		default:
			sizeString = "";
			break;
		}
    	
		return sizeString;
    }
    
    /**
     * Maps the tray to its INTRAY code: AUTO is "0" and BYPASS_TRAY is "5". Every other source
     * yields an empty code.
     */
    private String paperSourceCode(PrintSettings$PaperSource paperSource) {
    	
    	String code;
    	
    	switch(paperSource) {
    	case AUTO:
    		code = "0";
    		break;
    	case BYPASS_TRAY:
    		code = "5";
    		break;
    	default:
    		code = "";
    		break;
    	}
    	
    	return code;
    }

    /**
     * Compared with ==, so null or any type other than COLOR and MONO yields an empty name and
     * MODE[] in buildFullSettingsString.
     */
    private String colorTypeName(PrintSettings$ColorType colorType) {
        String name = "";
        if(colorType == PrintSettings$ColorType.COLOR) {
            name = "COLOR";
        } else if(colorType == PrintSettings$ColorType.MONO) {
            name = "MONOCHROME";
        }
        return name;
    }

	/**
	 * Builds the client name from the platform model, e.g. a model "M100" gives "Android M100". A
	 * null or empty model leaves just "Android".
	 */
	public static String getDeviceName() {
		String name = "Android";
		String model = Build.MODEL;
		if (model != null && !model.equals("")) {
			name += " ";
			name += model;
		}

		return name;

	}

    /**
     * SIMPLEX is the fallback, so any duplex type other than the two edge modes, null included, is
     * reported as one-sided.
     */
    private String duplexName(PrintJob printJob) {
        String name = "SIMPLEX";
        if(printJob.getDuplexType() == PrintSettings$DuplexType.DUPLEX_LONGEDGE) {
            name = "DUPLEX";
        } else if(printJob.getDuplexType() == PrintSettings$DuplexType.DUPLEX_SHORTEDGE) {
            name = "TUMBLE";
        }
        return name;
    }
    
    /**
     * Encodes the string to Shift-JIS. When that takes more than 24 bytes, only the first 24 are
     * decoded back into a string. Any exception, including one from a null input, is printed, and
     * the input is returned unchanged.
     */
    private String truncateToBytes(String str) {
        try {
            if (str.getBytes("Shift-JIS").length > 24) {
                byte[] truncatedBytes = new byte[24];
                byte[] bytes = str.getBytes("Shift-JIS");
                for (int i = 0; i < truncatedBytes.length; i++) {
                    truncatedBytes[i] = bytes[i];
                }
                return new String(truncatedBytes, "Shift-JIS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * Counts UTF-16 chars rather than encoded bytes, e.g. a 30-character ASCII name becomes its
     * first 24 characters.
     */
    private String truncateToChars(String str) {
        if (str.length() > 24)
            return str.substring(0, 24);
        return str;
    }

    /**
     * Produces a colon-separated summary, e.g. A4, AUTO tray and long-edge duplex give
     * "SIZE[210.0X297.0]:MODE[EMPTY]:COLORS[0]:INTRAY[0]:DUPLEX[DUPLEX]". Here MODE is always
     * EMPTY.
     */
    public String buildSettingsString(PrintJob printJob) {

		StringBuffer settingsString = new StringBuffer();

		// Media size
		if (!printJob.isPaperSizeInfoHidden()) {
			// The size segment carries its own trailing colon and later segments a leading one, so
			// hiding the size makes the string start cleanly at MODE.
			settingsString.append("SIZE[");
			settingsString.append(sizeToString(printJob.getOutputSize()) + "]:");
		}

        // Output mode
        settingsString.append("MODE[");
        settingsString.append("EMPTY");
        settingsString.append("]");
        
        // Output color space
        settingsString.append(":COLORS[0]");
		
		// Input tray
        settingsString.append(":INTRAY[" + paperSourceCode(printJob.getPaperSource()) + "]");
        
        // Duplex mode
        settingsString.append(":DUPLEX[" + duplexName(printJob) + "]");
        
		return settingsString.toString();
	}
	
	public void writeCprAttribute(String item, int value) {
		writeJobAttribute("@" + item + "CPR", value);
	}

    public void writeColorAdjustment(PrintSettings$ColorAdjustment adjustment, boolean isMono) {
    	int colorParams[][] = {
				{ 0x0b, 0x0b, 0x0c },
				{ 0x0f, 0x0f, 0x10 },
				{ 0x0d, 0x0d, 0x0e },
				{ 0x11, 0x11, 0x12 },
				{ 0x13, 0x13, 0x14 } };

    	int colors[] = null;
    	// WEB in colour gives {0x13, 0x13, 0x14}, WEB in mono {0x11, 0x11, 0x12}, and PHOTO {0x0d,
    	// 0x0d, 0x0e} either way. Any other adjustment returns before a single line is written.
    	switch (adjustment) {
    	case WEB:
    		if (!isMono)
    			colors = colorParams[4];
    		else
    			colors = colorParams[3];
    		break;
    	case PHOTO:
			colors = colorParams[2];
			break;
    	default:
    		return;
    	}

    	writeJobAttribute("@PMOD", "STANDARD");
    	writeSetting("RET", "ON");
    	// Each call expands to four attributes, e.g. WEB in colour writes @TCPR, @TUCR, @TTRC and
    	// @TSCR, all 0x13 (19).
    	writeAttribute("T", colors[0]);
    	writeAttribute("G", colors[1]);
    	writeAttribute("I", colors[2]);
    	// The defaults are 0 for mono and 1 for colour, applied alike to T, G and I.
    	writeDefaultAttribute("T", isMono ? 0 : 1);
    	writeDefaultAttribute("G", isMono ? 0 : 1);
    	writeDefaultAttribute("I", isMono ? 0 : 1);
    	writeSetting("RESOLUTION", "600");
    	writeSetting("BITSPERPIXEL", "1");
    	writeJobAttribute("@DRDM", "RASTER");
    }

    /**
     * Any colour type other than COLOR, including MONO and null, is written as GRAYSCALE.
     */
    public void writeRenderMode(PrintSettings$ColorType colorType) {
    	writeSetting("RENDERMODE", (colorType == PrintSettings$ColorType.COLOR) ? "COLOR" : "GRAYSCALE");
    }

    public void writeNup(PrintSettings$Nup nup) {
    	String nupValue;
    	switch (nup) {
    	case NONE:
    		nupValue = "1";
    		break;
    	case _2up:
    		nupValue = "N2";
    		break;
    	case _4up:
    		nupValue = "N4";
    		break;
    	case _8up:
    		nupValue = "N8";
    		break;
    	case _16up:
    		nupValue = "N16";
    		break;
    	case _32up:
    		nupValue = "N32";
    		break;
    	default:
    		nupValue = "";
    		break;
    	}
    	writeJobAttribute("@NLPP", nupValue);
    }

    public void writePaperType(PrintSettings$PaperType paperType, boolean isCustomSize) {
    	String typeValue;
    	switch (paperType) {
    	case PLAIN:
    		typeValue = "NORMAL";
    		break;
    	case LIGHT_CARD:
    		typeValue = "THICK";
    		break;
    	case LIGHT_CARD_S2:
    		typeValue = "THICKSIDE2";
    		break;
    	default:
    		typeValue = "";
    		break;
    	}
    	writeJobAttribute(isCustomSize ? "@MSIP" : "@APSP", typeValue);
    }

    /**
     * Writes the authentication attributes in a fixed order. Returns false as soon as a domain,
     * billing ID or PIN conversion yields null; attributes written before that point stay in the
     * stream. Returns true once every applicable attribute is written.
     */
    public boolean writeAuthAttributes(String userName, String password, String domain, String userName4DA, String accountName, String password4DA) {
        //@@ write USERAUTHID -> for UI
        byte[] userNameBytes;
		// The assignment inside the condition leaves userNameBytes holding the converted name only
		// when userName is non-empty and the conversion succeeds.
		if (userName == null || userName.length() <= 0 || (userNameBytes = CertificationUtil.toSjisMax32(userName)) == null)
			userNameBytes = "UnknownUser".getBytes();	// UserNameが未設定の場合に固定値セット
		writeJobAttribute("@JOAU", userNameBytes);

        //@@ write USERAUTHID -> for rpcs
        byte[] hexUserName = Util.buildHashedPayload(userName, userName);
        writeJobAttribute("@UJAU", hexUserName);

        //@@ write USERAUTHEPWD
		byte[] passwordBytes = (userName != null && userName.length() > 0 && password != null && password.length() > 0) ? CertificationUtil.toAsciiMax128Encrypted(password) : EMPTY_BYTES;
        // The password is encrypted and sent only when both user name and password are non-empty;
        // otherwise @JOEP still goes out with an empty value.
        writeJobAttribute("@JOEP", passwordBytes);
        
        //@@ write USERAUTHDOMAIN
        if (domain != null && domain.length() > 0) {
			// This is reached only for a non-empty domain, so a null or empty domain omits @JOAD
			// entirely. @DAID below is instead written empty.
			byte[] domainBytes = CertificationUtil.toAsciiMax64(domain);
			if (domainBytes == null)
				return false;
			writeJobAttribute("@JOAD", domainBytes);
		}

        //@@ write BILLINGID
        byte[] billingIdBytes;
        if (userName4DA != null && userName4DA.length() > 0) {
            billingIdBytes = CertificationUtil.toAsciiMax32(userName4DA);
            if (billingIdBytes == null) {
                return false;
            }
        } else {
        	billingIdBytes = EMPTY_BYTES;
        }
        writeJobAttribute("@DAID", billingIdBytes);

        //@@ write ACCOUNTID
        if (accountName != null && accountName.length() > 0) {
            // The account attributes are written only for a non-empty account name. @ACEP then
            // carries an empty value when no PIN is given.
            byte[] accountNameBytes = CertificationUtil.toSjisMax24(accountName);
            writeJobAttribute("@ACID", accountNameBytes);

            byte[] hexString = Util.buildHashedPayload(accountName, accountName);
            writeJobAttribute("@UACI", hexString);

        	byte[] pinBytes;
        	if (password4DA == null || password4DA.length() <= 0)
        		pinBytes = EMPTY_BYTES;
        	else {
            	pinBytes = CertificationUtil.toDigitsEncrypted(password4DA);
            	if (pinBytes == null)
            		return false;
        	}
            writeJobAttribute("@ACEP", pinBytes);
        }
        return true;
	}

    /**
     * Same layout as buildSettingsString, but MODE carries the colour name, e.g. MODE[COLOR] for a
     * COLOR job and MODE[MONOCHROME] for a MONO one.
     */
    public String buildFullSettingsString(PrintJob printJob) {
		StringBuffer settingsString = new StringBuffer();

		// Media size
		if (!printJob.isPaperSizeInfoHidden()) {
			settingsString.append("SIZE[");
			settingsString.append(sizeToString(printJob.getOutputSize()) + "]:");
		}

        // Output mode
        settingsString.append("MODE[");
        settingsString.append(colorTypeName(printJob.getColorType()) + "]");
        
        // Output color space
        settingsString.append(":COLORS[0]");
		
		// Input tray
        settingsString.append(":INTRAY[" + paperSourceCode(printJob.getPaperSource()) + "]");
        
        // Duplex mode
        settingsString.append(":DUPLEX[" + duplexName(printJob) + "]");
        
		return settingsString.toString();
	}

    public void writeAttribute(String name, int value) {
        writeCprAttribute(name, value);
        writeUcrAttribute(name, value);
        writeTrcAttribute(name, value);
        writeScrAttribute(name, value);
    }

    /**
     * Each attribute becomes one line: the JOBATTR set prefix, then "item=value" in double quotes,
     * then CRLF. writeValue renders the value, which callers here pass as a String, an int or a
     * byte array.
     */
    public void writeJobAttribute(String item, Object value) {
        writeSetPrefix("JOBATTR");
        put('\"');
        put(item);
        put('=');
        writeValue(value);
        put('\"');
        put("\r\n");
    }

    public void writeDefaultAttribute(String item, int value) {
        writeJobAttribute("@" + item + "DFT", value);
    }

    /**
     * Emits the FXJOBINFO lines between BEGIN and END. The PDL, colour, N-up, copy, duplex and
     * page lines follow in this fixed order.
     */
    public void writeJobInfo(final PrintJob printJob) {
        writeComment("FXJOBINFO VERSION=1.3.0");
        writeComment("FXJOBINFO BEGIN");
        ePrintLanguageType language = printJob.getLanguageType();
        String pdl;
        String version = "0";
        // PDF and XDW/XBD report version 0, while every other language, PCL included, reports
        // PCLXL version 1.0.0.
        if (language == ePrintLanguageType.PDF) {
            pdl = "PDF";
        } else if (language == ePrintLanguageType.XDW || language == ePrintLanguageType.XBD) {
            pdl = "XDW";
        } else {
            pdl = "PCLXL";
            version = "1.0.0";
        }
        String pdlText = "FXJOBINFO PDLTYPE=PDL[" + pdl + "]:VERSION[" + version + "]";
        writeComment(pdlText);
        if (language == ePrintLanguageType.PCL) {
            writeComment("FXJOBINFO JOBTYPE=PRINT");
        }
        String colorText = (printJob.getColorType() == PrintSettings$ColorType.COLOR) ? "FXJOBINFO COLORMODE=COLOR" : "FXJOBINFO COLORMODE=GRAYSCALE";
        writeComment(colorText);

        PrintSettings$Nup nup = printJob.getNup();
        String nupParam = "FXJOBINFO NUP=1";

        // A layout not matched below keeps NUP=1.
        if (nup != PrintSettings$Nup.NONE) {
            if (nup == PrintSettings$Nup._2up) {
                nupParam = "FXJOBINFO NUP=2";
            } else if (nup == PrintSettings$Nup._4up) {
                nupParam = "FXJOBINFO NUP=4";
            } else if (nup == PrintSettings$Nup._8up) {
                nupParam = "FXJOBINFO NUP=8";
            } else if (nup == PrintSettings$Nup._16up) {
                nupParam = "FXJOBINFO NUP=16";
            } else if (nup == PrintSettings$Nup._32up) {
                nupParam = "FXJOBINFO NUP=32";
            }
        }

        writeComment(nupParam);

        int copyCount = printJob.getCopies();
        // For PDF, XDW and XBD, collation decides where the count goes, e.g. 3 collated copies
        // give JOBCOPIES=3 and PAGECOPIES=1, while 3 uncollated copies give JOBCOPIES=1 and
        // PAGECOPIES=3.
        if (language == ePrintLanguageType.XDW || language == ePrintLanguageType.XBD || language == ePrintLanguageType.PDF) {
            if (!printJob.isCollateEnabled()) {
                writeComment("FXJOBINFO JOBCOPIES=1");
                writeComment("FXJOBINFO PAGECOPIES=" + copyCount);
            } else {
                writeComment("FXJOBINFO JOBCOPIES=" + copyCount);
                writeComment("FXJOBINFO PAGECOPIES=1");
            }
        } else {
            // For other languages a collated job reports 1 for both counts, and only an uncollated
            // job carries the count, in PAGECOPIES.
            if (!printJob.isCollateEnabled()) {
                writeComment("FXJOBINFO JOBCOPIES=1");
                writeComment("FXJOBINFO PAGECOPIES=" + copyCount);
            } else {
                writeComment("FXJOBINFO JOBCOPIES=1");
                writeComment("FXJOBINFO PAGECOPIES=1");
            }
        }

        String duplexText = "FXJOBINFO DUPLEXTYPE=" + duplexName(printJob);
        writeComment(duplexText);
        writeComment("FXJOBINFO PASSTHROUGH=OFF");

        // Page counts and rectangles are written only for PCL, one PAGEINFO line per entry of
        // getPageRects in iteration order.
        if (language == ePrintLanguageType.PCL) {
            String strNums = "FXJOBINFO PHYSICALPAGES=" + printJob.getCurrentPage();
            writeComment(strNums);
            strNums = "FXJOBINFO LOGICALPAGES=" + printJob.getPageCount();
            writeComment(strNums);
            strNums = "FXJOBINFO ESTIMATEDSHEETS=" + printJob.getPhysicalPageCount();
            writeComment(strNums);
            writeComment("FXJOBINFO PAGEINFOBEGIN");
            Iterator<String> iter = printJob.getPageRects().iterator();
            while (iter.hasNext()) {
                String pageRect = iter.next();
                String pageRectFX = "FXJOBINFO PAGEINFO=" + pageRect;
                writeComment(pageRectFX);
            }
            writeComment("FXJOBINFO PAGEINFOEND");
        }
        writeComment("FXJOBINFO END");
    }

    public void writeDate() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The line reads month/day/year, zero-padded,
        // in the default time zone.
        writeComment(String.format("DATE=%02d/%02d/%04d", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.YEAR)));
    }

    public void writeTime() {
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY gives a 24-hour clock, so the line reads HH:MM:SS.
        writeComment(String.format("TIME=%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)));
    }

    public void writeUserName() {
		String deviceName = getDeviceName();
        writeJobAttribute("@CNAM", deviceName);

        byte[] hexString = Util.buildHashedPayload(deviceName, deviceName);
        writeJobAttribute("@UCNA", hexString);
    }

    // Uses the device name as the job owner
    public void writeDeviceNameAsUser() {
        writeJobAttribute("@JOAU", getDeviceName());
    }

    public void writeDocName(String docName) {
        // A null or empty name is replaced by a fixed default, so the DNAME line never ends empty.
        if (docName == null || docName.isEmpty()) {
            docName = "Print from Android";
        }
        String line = "DNAME=" + docName;
        writeComment(line);
    }

    public void writeAccountName(String accountName) {
        writeJobAttribute("@ACNA", truncateToBytes(accountName));
        byte[] hexString = Util.buildHashedPayload(truncateToChars(accountName), truncateToBytes(accountName));
        writeJobAttribute("@UACN", hexString);
    }

    public void writeUcrAttribute(String item, int value) {
        writeJobAttribute("@" + item + "UCR", value);
    }

    public void writeScrAttribute(String item, int value) {
        writeJobAttribute("@" + item + "SCR", value);
    }
    
    public void writeTrcAttribute(String item, int value) {
        writeJobAttribute("@" + item + "TRC", value);
    }
}
