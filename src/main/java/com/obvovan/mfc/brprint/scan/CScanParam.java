/*
 * Holds one scan job's settings and turns the user's requested area, kept in thousandths of an
 * inch, into the device pixel area and image size the scanner command needs.
 * InitializeScanParamClass must run first, because it allocates every rectangle, size record and
 * helper the other methods write into. After that, SetDeviceScanInfo and SetScanParameter (or
 * SetScanDocSize) fill the user area, its pixel size and the corner offsets. GetDeviceScanArea
 * then converts that area at the device resolution, clamps and aligns it, and stores the result in
 * m_sDevScanAreaPixel. SetupScanCmdParam copies that rectangle and the settings into the outgoing
 * command.
 */
package com.obvovan.mfc.brprint.scan;

import android.graphics.Rect;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec;

public class CScanParam {

	public static final int mBASE_RESO_100 = 100;

	/**
	 * Divisor for converting inch-unit lengths to pixels: pixels = length * dpi / 1000, so one
	 * inch is 1000 units.
	 */
	public static final int SSUC_INCH_UNIT = 1000;

	/**
	 * Scan-source value that AdjustDeviceScanArea checks to choose the raster limit over the
	 * document-height limit.
	 */
	public static final int MFCSCANSRC_FB = 2;

	public static final int MFCSCNCORNER_CENTER = 0;

	public static final int MFCSCNCORNER_LEFT = 1;

	public static final int MFCSCNCORNER_RIGHT = 2;

	public static final int SDUP_SCAN_SIN = 0;

	public static final int SDUP_SCAN_DUP = 1;

	public static final int SDUP_EDGE_SHO = 0;

	public static final int SDUP_EDGE_LON = 1;

	public static final int mINCH_3MM = 24;

	public static final int mWIDTH_TIMES_16 = 32;

	public static final int COMPTYPE_PACKBITS = 1;

	public static final int COMPTYPE_JPEG = 3;

	boolean m_bNeedNextReq;

	boolean m_bXferReadyState6;

	public SCANPARAM m_sScanParam = null;

	DevScanInfo m_sDevScanInfo = null;

	Rect m_sUsrScanAreaInch = null;

	Rect m_sDevScanAreaPixel = null;

	SCANIMGSIZE m_sUsrScanAreaSize = null;

	SCANIMGSIZE m_sDevScanAreaSize = null;

	SCANCORNEROFFSET m_sUsrScanCornerOffset = null;

	 ScanDevIf m_cScanDev = null;

	 DeviceProp m_cDevProp = null;

	public static final int DEF_NUMBANDBUFF = 1;

	public static final int BANDBUFFSIZE = 24576;

	public static final int DEF_DSKWARNING = 2;

	public static final int DEF_MEMMAGNIFY = 48;

	public static final int DEF_MEMPREFERRED = 0;

	public static final int DEF_MEMWARNING = 2;

	 CSizeUnit m_cSizeUnit;

	/**
	 * Starts equal to BANDBUFFSIZE; only SetScanBuffSize changes it.
	 */
	long m_dwScanBuffSize = 24576;

	int m_nNumBandBuff = 1;

	long m_dwMemPreferred = 0;

	int m_dwMemSizeMagnify = 48;

	boolean m_bKeepOrgSize = false;

	 MfcScnCnr m_cMfcScnCnr;

	 /**
	  * -1 means no corner chosen yet; GetCurrCornerType turns that into MFCSCNCORNER_CENTER on
	  * first read.
	  */
	 int m_nCornerType = -1;

	int m_nScanedPageCnt = 0;

	/**
	 * Output of CalcScanWidthFromDocSizeInch, which has no return value; callers read this field
	 * right after each call.
	 */
	private long m_lCalcStdOffX = 0;

    /**
     * When false and mMaxScanCapability is set, ChangeScanAreaSide replaces the area with the full
     * device extent; it is also copied into the command.
     */
    boolean mIsAdf = false;

	/**
	 * Bytes per raster line, padded to a multiple of 32: 1000 px at 1 bit is (1000+7)/8 = 125,
	 * padded to 128; at 24 bits it is 3000, padded to 3008.
	 */
	private long CalcScanAreaBytes(long dwPixWidth, short wBitCount)

	{
		long lBytes;

		if (wBitCount == 1){
			lBytes = (dwPixWidth + 7L) / 8L;
		} else {
			lBytes = dwPixWidth * (long)(wBitCount / 8);
		}

		// round up to a multiple of 32 bytes
		long lQuot = lBytes / 32L;
		lBytes = ((lBytes % 32L != 0) ? lQuot + 1L : lQuot) * 32L;

		return lBytes;
	}

	/**
	 * Works out the usable height from the document height by removing the origin and margin
	 * heights and capping at the maximum scan height. The horizontal span runs from 0 to the
	 * document width. When ap is null, only the width helper runs and nothing is written back.
	 */
	private void CalcScanAreaFromDocSize(Rect rect, Rect ap)
	{
		MfcDeviceArea devArea = new MfcDeviceArea();
		devArea = m_cDevProp.GetDevScanAreaInfo();
		long dwStdOffX = 0, dwStdOffY = 0, dwCtrX = 0;

		long amp_width = (rect.right - rect.left);
		CalcScanWidthFromDocSizeInch(rect, dwCtrX, amp_width, MFCSCNCORNER_CENTER);

		if (ap != null) {
			ap.left = (int)dwStdOffX;
			ap.right = (int)(ap.left + amp_width);
			// Example: document 11000 tall, origin 0, margin 200 gives 10800 before the cap.
			long amp_height = ((rect.bottom - rect.top) -
					(devArea.sScanAreaOrg.bottom - devArea.sScanAreaOrg.top)) -
					(devArea.sMarginSize.bottom - devArea.sMarginSize.top);

			if (amp_height > (devArea.sMaxScanArea.bottom - devArea.sMaxScanArea.top))
				amp_height = (devArea.sMaxScanArea.bottom - devArea.sMaxScanArea.top);

			// When the margin is larger than the origin offset, the difference moves the top edge
			// down and shortens the height by the same amount, so the bottom edge does not move.
			if ((devArea.sMarginSize.bottom - devArea.sMarginSize.top) >
					(devArea.sScanAreaOrg.bottom - devArea.sScanAreaOrg.top)) {
				dwStdOffY = (devArea.sMarginSize.bottom - devArea.sMarginSize.top) -
						(devArea.sScanAreaOrg.bottom - devArea.sScanAreaOrg.top);
				amp_height -= dwStdOffY;
			}
			ap.top = (int)dwStdOffY;
			ap.bottom = (int)(ap.top + amp_height);
		}
	}

	/**
	 * Fills all three size fields from a pixel rectangle, using the current bit depth; it does not
	 * clamp.
	 */
	private void CalcScanAreaSize(Rect AmpRect, SCANIMGSIZE pSize)

	{
		pSize.lWidthPixel = (AmpRect.right - AmpRect.left);
		pSize.lHeightPixel = (AmpRect.bottom - AmpRect.top);
		// Depth 1 packs 8 pixels per byte; other depths use whole bytes per pixel (depth/8).
		pSize.lWidthBytes = m_sScanParam.wBitDepth == 1 ?
				(pSize.lWidthPixel + 7L) / 8L
				: pSize.lWidthPixel * (long)(m_sScanParam.wBitDepth / 8);
		// round up to a multiple of 32 bytes
		long lQuot = pSize.lWidthBytes / 32L;
		pSize.lWidthBytes = ((pSize.lWidthBytes % 32L != 0) ? lQuot + 1L : lQuot) * 32L;
	}

	/**
	 * Calculates the horizontal start offset for one corner mode from the device scan-area record
	 * and puts it in m_lCalcStdOffX. dwCtrX and amp_width are plain value parameters, so nothing
	 * written to them reaches the caller. Each span here is measured as left minus right of the
	 * device rectangles.
	 */
	private void CalcScanWidthFromDocSizeInch(Rect rect, long dwCtrX, long amp_width, int mode)
	{
		MfcDeviceArea devArea = new MfcDeviceArea();
		devArea = m_cDevProp.GetDevScanAreaInfo();
		long scan_width = 0, scan_ctr_left = 0, scan_ctr_right = 0;
		long curr_width = rect.right - rect.left;
		long dwStdOffX = 0;

		// In every mode, the usable width is the document width minus the origin span and the
		// margin span.
		switch(mode)
		{
		// Left mode: the usable width, capped at the maximum scan span; a margin wider than the
		// origin offset replaces it with the margin minus the origin.
		case MFCSCNCORNER_LEFT:
			scan_width = curr_width - (devArea.sScanAreaOrg.left - devArea.sScanAreaOrg.right) -
			(devArea.sMarginSize.left - devArea.sMarginSize.right);
			if (scan_width > (devArea.sMaxScanArea.left - devArea.sMaxScanArea.right))
				dwStdOffX = (devArea.sMaxScanArea.left - devArea.sMaxScanArea.right);
			else
				dwStdOffX = scan_width;
			if ((devArea.sMarginSize.left - devArea.sMarginSize.right) >
			(devArea.sScanAreaOrg.left - devArea.sScanAreaOrg.right))
				dwStdOffX = (devArea.sMarginSize.left - devArea.sMarginSize.right) -
				(devArea.sScanAreaOrg.left - devArea.sScanAreaOrg.right);
			break;
		// Right mode: the offset is the maximum span minus the capped usable width, unless the
		// margin exceeds the origin and the leftover document width fits inside the margin, in
		// which case it is 0.
		case MFCSCNCORNER_RIGHT:
			scan_ctr_right = curr_width -
							(devArea.sScanAreaOrg.left - devArea.sScanAreaOrg.right) -
							(devArea.sMarginSize.left - devArea.sMarginSize.right);
			if (scan_ctr_right > (devArea.sMaxScanArea.left - devArea.sMaxScanArea.right))
				scan_ctr_right = (devArea.sMaxScanArea.left - devArea.sMaxScanArea.right);

			dwCtrX = (devArea.sMaxDocSize.left - devArea.sMaxDocSize.right) - scan_ctr_right;

			if (((devArea.sMarginSize.left - devArea.sMarginSize.right) >
			(devArea.sScanAreaOrg.left - devArea.sScanAreaOrg.right)) &&
			(dwCtrX <= (devArea.sMarginSize.left - devArea.sMarginSize.right)))
				dwStdOffX = 0;
			else
				dwStdOffX = (devArea.sMaxScanArea.left - devArea.sMaxScanArea.right) - scan_ctr_right;
			break;
		// Centre and any other mode: the offset is non-zero only when the usable width exceeds the
		// maximum span; it then becomes that overshoot's negative plus origin minus margin.
		default:
			scan_ctr_left = curr_width -
							(devArea.sScanAreaOrg.left - devArea.sScanAreaOrg.right) -
							(devArea.sMarginSize.left - devArea.sMarginSize.right);
			dwCtrX = ((devArea.sMaxScanArea.left - devArea.sMaxScanArea.right) - scan_ctr_left) * (long)1/2;

			if (scan_ctr_left > (devArea.sMaxScanArea.left - devArea.sMaxScanArea.right))
				dwStdOffX = (devArea.sMaxScanArea.left - devArea.sMaxScanArea.right) - scan_ctr_left
							+ (devArea.sScanAreaOrg.left - devArea.sScanAreaOrg.right)
							- (devArea.sMarginSize.left - devArea.sMarginSize.right);
			else
				dwStdOffX = 0;
			break;
		}
		m_lCalcStdOffX = dwStdOffX;

	}

	/**
	 * Rounds Src up to the next multiple of Step, with one Step as the least result: 1000 with
	 * step 16 gives 63*16 = 1008; 0 gives 16; a step of 0 gives 0.
	 */
	private long CeilingNum(long Src, long Step)

	{
		long rtn;
		rtn = ((Step != 0) ? (Src / Step) : 0);
		if (rtn < 1)
			rtn = 1;
		rtn = (((Step != 0) ? (Src % Step) : 0) > 0) ? (rtn + 1) : rtn;
		rtn = rtn * Step;
		return rtn;
	}

	private void ConvPixelScanAreaToInchArea(Rect pixelStruct,
					Rect inchStruct)

	{
		inchStruct.left = (int) m_cSizeUnit.ConvPixelsToInch(mBASE_RESO_100,
						pixelStruct.left);
		inchStruct.top = (int) m_cSizeUnit.ConvPixelsToInch(mBASE_RESO_100,
						pixelStruct.top);
		inchStruct.right = (int) m_cSizeUnit.ConvPixelsToInch(mBASE_RESO_100,
						pixelStruct.right);
		inchStruct.bottom = (int) m_cSizeUnit.ConvPixelsToInch(mBASE_RESO_100,
						pixelStruct.bottom);
	}

    /**
     * Rounds Src down to a multiple of Step but never below one Step: 1000 with step 16 gives 992;
     * 10 gives 16; a step of 0 gives 0.
     */
    private long FloorNum(long Src, long Step)

	{
		long rtn;
		rtn = ((Step != 0) ? (Src / Step) : 0);
		rtn = ((rtn >= 1) ? rtn : 1);
		rtn = rtn * Step;
		return rtn;
	}

	/**
	 * Clamps and aligns the device pixel area in place. The width is capped at the device's pixel
	 * limit, rounded up to the minimum scan-width multiple, and stepped back one multiple if the
	 * rounding passed the limit. The height is capped by a source-dependent raster limit. Rct.left
	 * and Rct.top stay fixed; right and bottom are rebuilt from the adjusted size.
	 */
	public void AdjustDeviceScanArea(boolean BandScan, Rect Rct, SCANIMGSIZE cScnImgSize)

	{
		Rect pRct = new Rect();
		pRct = m_cDevProp.GetDevMaxDocSize();

		long lRng = m_sDevScanInfo.lMaxScanPixels;

		if (cScnImgSize.lWidthPixel > lRng)
			cScnImgSize.lWidthPixel = lRng;

		// Example: limit 2550, multiple 32, width 2540 gives 80*32 = 2560, which is over the
		// limit, so the width becomes 79*32 = 2528.
		long ulMod = m_cDevProp.GetDevMinScanWidth();
		long ulQuo = (ulMod != 0) ? (cScnImgSize.lWidthPixel / ulMod) : 0;
		ulQuo = (ulQuo < 1) ? 1 : ulQuo;
		long ulRem = (ulMod != 0) ? (cScnImgSize.lWidthPixel % ulMod) : 0;
		ulQuo = (ulRem > 0) ? (ulQuo + 1) : ulQuo;
		cScnImgSize.lWidthPixel = ulMod * ulQuo;

		if (cScnImgSize.lWidthPixel > lRng)
			cScnImgSize.lWidthPixel = (ulQuo - 1) * ulMod;

		Rct.right = (int)(Rct.left + cScnImgSize.lWidthPixel);

		// Also keeps the right edge within the limit rounded up to the multiple; when it is over,
		// the width is taken back to a whole multiple of what remains after left.
		long lCeil = CeilingNum(lRng, ulMod);

		if (Rct.right > lCeil) {
			Rct.right = (int)(Rct.left + FloorNum(lRng - Rct.left, ulMod));
			cScnImgSize.lWidthPixel = Rct.right - Rct.left;
		}

		// Flatbed scans that are not band scans are limited by the device's maximum raster count;
		// otherwise the limit is the maximum document bottom times the vertical resolution.
		lRng = (m_sDevScanInfo.wScanSource == MFCSCANSRC_FB) && !BandScan
						? m_sDevScanInfo.lMaxScanRaster
						: pRct.bottom * m_sDevScanInfo.wResoY;

		if (cScnImgSize.lHeightPixel > lRng) {
			cScnImgSize.lHeightPixel = lRng;
		}

		Rct.bottom = (int)(Rct.top + cScnImgSize.lHeightPixel);
	}

	/**
	 * Rounds a height down to a line count that maps to whole lines at both resolutions. The step
	 * is the user resolution divided by gcd(user, device). With 300 and 200 the gcd is 100 and the
	 * step is 3, so 1000 lines become 999; with equal resolutions the step is 1 and the height is
	 * unchanged.
	 */
	public long AdjustScanHeight(long dwHeight)

	{
		long dwGcd = 0, dwRem = 0, dwXfer = 0;
		long wResoY = m_sScanParam.wResoY;
		long wDevResoY = m_sDevScanInfo.wResoY;

		dwGcd = wResoY;
		dwRem = wDevResoY;

		// greatest common divisor of the user and device vertical resolutions
		while (dwRem != 0) {
			// Euclid's algorithm; dwGcd holds the result when the remainder reaches 0.
			dwXfer = dwGcd % dwRem;
			dwGcd = dwRem;
			dwRem = dwXfer;
		}

		dwGcd = m_sScanParam.wResoY / dwGcd;

		return (dwHeight / dwGcd) * dwGcd;
	}

	/**
	 * Converts an inch-unit rectangle to pixels, passing only nResoX to the converter. It then
	 * derives the size and caps it to the device's maximum area at both resolutions. pAmpRect is
	 * copied first, so the caller's rectangle is never changed.
	 */
	public void CalcScanAreaSize(short nResoX,
			short nResoY, Rect pAmpRect, SCANIMGSIZE pSize)

	{
		Rect rctAmp = new Rect();
		Rect rctPix = new Rect();

		rctAmp.right = pAmpRect.right;
		rctAmp.left = pAmpRect.left;
		rctAmp.bottom = pAmpRect.bottom;
		rctAmp.top = pAmpRect.top;

		m_cSizeUnit.ConvertToPixles(nResoX, rctAmp,
				rctPix, 1);

		CalcScanAreaSize(rctPix, pSize);

		CorrectScanAreaSizeWithinDevMaxScanAreaPixel(pSize,
				nResoX, nResoY);
		Logger.d("brPrintAndScan", "Pagesize: height = "+String.valueOf(pSize.lHeightPixel));
		Logger.d("brPrintAndScan", "Pagesize: bottom = "+String.valueOf(pSize.lWidthPixel));
	}

	/**
	 * Moves the area horizontally by the stored corner offset for the current corner type, keeping
	 * its width. It returns false, with ap unchanged, when the width exceeds the device's pixel
	 * limit or ap is null. The full-extent branch fills the whole device area but also returns
	 * false.
	 */
	public boolean ChangeScanAreaSide(Rect ap, short wResoX)

	{
		long ldWidth = 0;
		SCANCORNEROFFSET SCornoffset = new SCANCORNEROFFSET();
		boolean bRet = false;

		if (m_sScanParam != null && m_sScanParam.mMaxScanCapability && !mIsAdf) {
			ap.left = 0;
			ap.right = (int)m_sDevScanInfo.lMaxScanPixels;
			ap.top = 0;
			ap.bottom = (int)m_sDevScanInfo.lMaxScanRaster;
		} else {
			if (ap != null) {
				ldWidth = ap.right - ap.left;
				// The centre offset uses half of ap.right, not half of the width: a limit of 2560
				// with right at 2000 gives 1280 - 1000 = 280.
				SCornoffset.lCntrCornerOffsetPixel = (m_sDevScanInfo.lMaxScanPixels / 2) - ((int)ap.right / 2);
				SCornoffset.lLeftCornerOffsetPixel = m_sUsrScanCornerOffset.lLeftCornerOffsetPixel;
				SCornoffset.lRghtCornerOffsetPixel = m_sUsrScanCornerOffset.lRghtCornerOffsetPixel;

				if (ldWidth <= m_sDevScanInfo.lMaxScanPixels) {
					switch (m_nCornerType) {
					case MFCSCNCORNER_LEFT:
						ap.left = (int)(ap.left + SCornoffset.lLeftCornerOffsetPixel);
						ap.right = (int)(ap.left + ldWidth);
						bRet = true;
						break;
					case MFCSCNCORNER_RIGHT:
						// If the right offset would push the area past the device limit, the area
						// is set flush against the right edge instead.
						if ((m_sDevScanInfo.lMaxScanPixels - ldWidth) < SCornoffset.lRghtCornerOffsetPixel) {
							ap.right = (int)m_sDevScanInfo.lMaxScanPixels;
							ap.left = (int)(ap.right - ldWidth);
						} else {
							ap.left = (int)(ap.left + SCornoffset.lRghtCornerOffsetPixel);
							ap.right = (int)(ap.left + ldWidth);
						}
						bRet = true;
						break;
					default:
						ap.left = (int)(ap.left + SCornoffset.lCntrCornerOffsetPixel);
						ap.right = (int)(ap.left + ldWidth);
						bRet = true;
						break;
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Applies a new pixel size to the stored user area by turning the changed dimension back into
	 * inch units and recomputing. Width is handled first; the requested height is then restored
	 * because the recalculation clamps the height too. The stored height goes through
	 * AdjustScanHeight, but ImgSize keeps the value before that rounding.
	 */
	public void ChangeScanAreaSize(SCANIMGSIZE ImgSize)
	{
		long nWidthInch;
		long lReqHeight = ImgSize.lHeightPixel;

		if (ImgSize.lWidthPixel != m_sUsrScanAreaSize.lWidthPixel) {
			nWidthInch = m_cSizeUnit.ConvPixelsToInch(m_sScanParam.wResoX,
							ImgSize.lWidthPixel);
			m_sUsrScanAreaInch.right = (int)(m_sUsrScanAreaInch.left + nWidthInch);
			CalcScanAreaSize(m_sScanParam.wResoX, m_sScanParam.wResoY,
							m_sUsrScanAreaInch, ImgSize);
			ImgSize.lHeightPixel = lReqHeight;
			m_sUsrScanAreaSize.lWidthPixel = ImgSize.lWidthPixel;
			m_sUsrScanAreaSize.lWidthBytes = ImgSize.lWidthBytes;
		}

		if (ImgSize.lHeightPixel != m_sUsrScanAreaSize.lHeightPixel) {
			nWidthInch = m_cSizeUnit.ConvPixelsToInch(m_sScanParam.wResoY,
					ImgSize.lHeightPixel);
			m_sUsrScanAreaInch.bottom = (int)(m_sUsrScanAreaInch.top + nWidthInch);
			CalcScanAreaSize(m_sScanParam.wResoX, m_sScanParam.wResoY,
					m_sUsrScanAreaInch, ImgSize);
			m_sUsrScanAreaSize.lHeightPixel = AdjustScanHeight(ImgSize.lHeightPixel);
		}
	}

	/**
	 * cWidth and cHeight are the horizontal and vertical resolutions used to turn each edge from
	 * inch units into pixels.
	 */
	void ConvInchAreaToPixelScanArea(short cWidth, short cHeight,
			Rect pAmpRect, Rect pScanArea)

	{
		pScanArea.left = (int)m_cSizeUnit.ConvInchToPixels(cWidth,
						pAmpRect.left);
		pScanArea.top = (int)m_cSizeUnit.ConvInchToPixels(cHeight,
					pAmpRect.top);
		pScanArea.right = (int)m_cSizeUnit.ConvInchToPixels(cWidth,
					pAmpRect.right);
		pScanArea.bottom = (int)m_cSizeUnit.ConvInchToPixels(cHeight,
					pAmpRect.bottom);
	}

	/**
	 * Divides each user offset by the integer ratio device/print resolution: 600 over 300 halves
	 * them. It returns false and leaves scor untouched when a resolution is not positive, scor is
	 * null, or the ratio falls below 1 (300 over 600 gives 0).
	 */
	public boolean ConvertUserScanCornerOffsetToDeviceOffset(SCANCORNEROFFSET scor,
				SCANCORNEROFFSET coffset, short cDevReso, short cPrtReso)

	{
		boolean bRet = true;

		if ((cDevReso <= 0) || (cPrtReso <= 0) || (scor == null)) {
			bRet = false;
		} else {
			long lStep = cDevReso / cPrtReso;

			if (lStep >= 1) {
				scor.lLeftCornerOffsetInch = (coffset.lLeftCornerOffsetInch/lStep);
				scor.lCntrCornerOffsetInch = (coffset.lCntrCornerOffsetInch/lStep);
				scor.lRghtCornerOffsetInch = (coffset.lRghtCornerOffsetInch/lStep);
				scor.lLeftCornerOffsetPixel = (coffset.lLeftCornerOffsetPixel/lStep);
				scor.lCntrCornerOffsetPixel = (coffset.lCntrCornerOffsetPixel/lStep);
				scor.lRghtCornerOffsetPixel = (coffset.lRghtCornerOffsetPixel/lStep);
			}
			else
				bRet = false;
		}
		return bRet;
	}

	/**
	 * Caps the width and height in inch units at the device's maximum scan area, keeping left and
	 * top fixed, and reports whether anything changed. The resolutions are only checked for being
	 * positive.
	 */
	public boolean CorrectScanAreaSizeWithinDevMaxScanAreaInch(Rect inchStruct,
										short nResoX, short nResoY)

	{
		MfcDeviceArea DevArea = new MfcDeviceArea();
		boolean bChanged = false;

		if ((inchStruct != null) && (nResoX > 0) && (nResoY > 0)) {
			DevArea = m_cDevProp.GetDevScanAreaInfo();

			if ((inchStruct.right - inchStruct.left) >
					(DevArea.sMaxScanArea.right - DevArea.sMaxScanArea.left)) {
				inchStruct.right = (DevArea.sMaxScanArea.right - DevArea.sMaxScanArea.left)
					+ inchStruct.left;
				bChanged = true;
			}

			if ((inchStruct.bottom - inchStruct.top) >
					(DevArea.sMaxScanArea.bottom - DevArea.sMaxScanArea.top)) {
				inchStruct.bottom = (DevArea.sMaxScanArea.bottom - DevArea.sMaxScanArea.top)
					+ inchStruct.top;
				bChanged = true;
			}
		}
		return bChanged;
	}

	/**
	 * pWidthPixels and pHeightPixels are value parameters, so only the boolean result reaches the
	 * caller.
	 */
	public boolean CorrectScanAreaSizeWithinDevMaxScanAreaPixel(long pWidthPixels,
						long pHeightPixels, short nResoX, short nResoY)

	{

		SCANIMGSIZE pSize = new SCANIMGSIZE();
		boolean bChanged = false;

		pSize.lWidthPixel = pWidthPixels;
		pSize.lHeightPixel = pHeightPixels;

		bChanged = CorrectScanAreaSizeWithinDevMaxScanAreaPixel(pSize, nResoX,
				nResoY);
		pWidthPixels = pSize.lWidthPixel;
		pHeightPixels = pSize.lHeightPixel;

		return bChanged;
	}

	/**
	 * Example maximum: an 8500-unit span at 300 dpi gives 8500*300/1000 = 2550 pixels. Width bytes
	 * are recomputed only when the width is clamped.
	 */
	public boolean CorrectScanAreaSizeWithinDevMaxScanAreaPixel(SCANIMGSIZE pSize,
										short nResoX, short nResoY)

	{
		MfcDeviceArea DevArea = new MfcDeviceArea();
		boolean bChanged = false;

		if ((pSize != null) && (nResoX > 0) && (nResoY > 0)) {
			DevArea = m_cDevProp.GetDevScanAreaInfo();
			long lMaxWidth = ((DevArea.sMaxScanArea.right - DevArea.sMaxScanArea.left)
				* nResoX) / SSUC_INCH_UNIT;

			long lMaxHeight = ((DevArea.sMaxScanArea.bottom - DevArea.sMaxScanArea.top)
				* nResoY) / SSUC_INCH_UNIT;

			if (pSize.lWidthPixel > lMaxWidth) {
				pSize.lWidthPixel = lMaxWidth;
				pSize.lWidthBytes = CalcScanAreaBytes(pSize.lWidthPixel,
						m_sScanParam.wBitDepth);
				bChanged = true;
			}

			if (pSize.lHeightPixel > lMaxHeight) {
				pSize.lHeightPixel = lMaxHeight;
				bChanged = true;
			}
		}
		return bChanged;
	}

	public short GetBitPerPixel()

	{
		return m_sScanParam.wBitDepth;
	}

	public int GetCurScnPageCnt()

	{
		return m_nScanedPageCnt;
	}

	public int GetCurrCornerType()

	{
		if (m_nCornerType < 0)
			m_nCornerType = MFCSCNCORNER_CENTER;
		return m_nCornerType;
	}

	public void GetCurrScanAreaSize(SCANIMGSIZE ImgSize)

	{
		ImgSize.lWidthPixel = m_sUsrScanAreaSize.lWidthPixel;
		ImgSize.lHeightPixel = m_sUsrScanAreaSize.lHeightPixel;
		ImgSize.lWidthBytes = m_sUsrScanAreaSize.lWidthBytes;
	}

	public void GetCurrentScanArea(Rect pArea)

	{
		pArea.set(m_sUsrScanAreaInch);
	}

	/**
	 * Builds the device-resolution pixel area from the stored user inch area and returns its size.
	 * The paper-size swap and the per-model trimming below write into m_sUsrScanAreaInch itself,
	 * so they stay in effect for later calls.
	 */
	public void GetDeviceScanArea(boolean bIgnoreMaxRaster, SCANIMGSIZE ImgSize, boolean mFlag)

	{
		// Paper size 5 with A6 enabled and mFlag set swaps the right and bottom edges of the user
		// area.
		if (m_sScanParam.mScanPaperSize == 5 && mFlag) {
			if (m_sScanParam.mIsA6ScanEnable) {
				Rect temp = new Rect();
				temp.bottom = m_sUsrScanAreaInch.bottom;
				temp.right = m_sUsrScanAreaInch.right;
				m_sUsrScanAreaInch.bottom = temp.right;
				m_sUsrScanAreaInch.right = temp.bottom;
			}
		}
		BrotherPrinterSpec spec = BrotherPrinterSpec.getInstance();
		ScanSettingInfo scanSettings = ScanSettingInfo.getInstance();
		// For these models, the size of a fixed rectangle, converted by ConvMillimeterToInch, is
		// taken off the right and bottom edges.
		if (spec.isBHS15Model(scanSettings) || (spec.isBHMini13Model(scanSettings))) {
			Rect TopLefSpace = new Rect(0, 0, 200, 200);
			Rect LeftSpace = new Rect();
			m_cSizeUnit.ConvMillimeterToInch(TopLefSpace, LeftSpace);
			m_sUsrScanAreaInch.right -= LeftSpace.width();
			m_sUsrScanAreaInch.bottom -= LeftSpace.height();
		}

		// The conversion uses the device resolutions, and the result is stored in
		// m_sDevScanAreaPixel, which SetupScanCmdParam later hands to the command.
		ConvInchAreaToPixelScanArea(m_sDevScanInfo.wResoX,
				m_sDevScanInfo.wResoY, m_sUsrScanAreaInch,
				m_sDevScanAreaPixel);
		CalcScanAreaSize(m_sDevScanAreaPixel, m_sDevScanAreaSize);
		AdjustDeviceScanArea(bIgnoreMaxRaster, m_sDevScanAreaPixel, m_sDevScanAreaSize);

		ImgSize.lWidthPixel = m_sDevScanAreaSize.lWidthPixel;
		ImgSize.lHeightPixel = m_sDevScanAreaSize.lHeightPixel;
		ImgSize.lWidthBytes = m_sDevScanAreaSize.lWidthBytes;
	}

	public void GetDeviceScanInfo(DevScanInfo ScanInfo)

	{
		ScanInfo.lMaxScanHeight = m_sDevScanInfo.lMaxScanHeight;
		ScanInfo.lMaxScanPixels = m_sDevScanInfo.lMaxScanPixels;
		ScanInfo.lMaxScanRaster = m_sDevScanInfo.lMaxScanRaster;
		ScanInfo.lMaxScanWidth = m_sDevScanInfo.lMaxScanWidth;
		ScanInfo.wResoX = m_sDevScanInfo.wResoX;
		ScanInfo.wResoY = m_sDevScanInfo.wResoY;
		ScanInfo.wScanSource = m_sDevScanInfo.wScanSource;
	}

	public void GetMaxAreaOfDocSize(Rect mrect, Rect rect)

	{
		CalcScanAreaFromDocSize(mrect, rect);
	}

	public int GetNumBandBuff()

	{
		return m_nNumBandBuff;
	}

	/**
	 * Scales the device line count to the user resolution: 2000 lines at device 600 and user 300
	 * give 1000. The value is left as is when the device resolution is 0.
	 */
	public long GetOutputImageHeight() {
		long lOutputVSize = m_sDevScanAreaSize.lHeightPixel;

		if (m_sScanParam.wResoY != m_sDevScanInfo.wResoY) {
			if (m_sDevScanInfo.wResoY > 0) {
				lOutputVSize *= m_sScanParam.wResoY;
				lOutputVSize /= m_sDevScanInfo.wResoY;
			}
		}

		return lOutputVSize;
	}

	/**
	 * Runs the width helper for modes 0, 1 and 2 in turn and saves each m_lCalcStdOffX into the
	 * left, centre and right inch fields respectively. It then converts all three to pixels at
	 * wReso. The middle argument is ignored by the helper.
	 */
	public void GetScanAreaOffsetSizeInchPixel(Rect rect, short wReso, SCANCORNEROFFSET offset)

	{
		CalcScanWidthFromDocSizeInch(rect, offset.lLeftCornerOffsetInch, 0, 0);
		offset.lLeftCornerOffsetInch = m_lCalcStdOffX;
		CalcScanWidthFromDocSizeInch(rect, offset.lCntrCornerOffsetInch, 0, 1);
		offset.lCntrCornerOffsetInch = m_lCalcStdOffX;
		CalcScanWidthFromDocSizeInch(rect, offset.lRghtCornerOffsetInch, 0, 2);
		offset.lRghtCornerOffsetInch = m_lCalcStdOffX;
		offset.lLeftCornerOffsetPixel = m_cSizeUnit.ConvInchToPixels(wReso,offset.lLeftCornerOffsetInch);
		offset.lCntrCornerOffsetPixel = m_cSizeUnit.ConvInchToPixels(wReso, offset.lCntrCornerOffsetInch);
		offset.lRghtCornerOffsetPixel = m_cSizeUnit.ConvInchToPixels(wReso, offset.lRghtCornerOffsetInch);
	}

	public long GetScanBuffSize()

	{
		return m_dwScanBuffSize;
	}

	/**
	 * Pixel count of the user area, tripled when wScanType is 1; it returns 0 before
	 * initialization.
	 */
	public long GetScanDataSize() {
		long SizeInByte = 0;

		if (m_sUsrScanAreaSize != null) {
			SizeInByte = m_sUsrScanAreaSize.lHeightPixel * m_sUsrScanAreaSize.lWidthPixel;
			if(m_sScanParam.wScanType == 1)
				SizeInByte = SizeInByte * 3;
		}

		return SizeInByte;
	}

	public void GetScanParameter(SCANPARAM pParam)

	{
		pParam = m_sScanParam;
	}

	public short GetScanType()

	{
		return m_sScanParam.wScanType;
	}

	/**
	 * Allocates all working state and stores the device interfaces. When either argument is null,
	 * it returns false and touches nothing, so later calls would find null fields.
	 */
	public boolean InitializeScanParamClass(ScanDevIf pScanDev, DeviceProp pDevProp)

	{
			boolean bRc = true;

			if ((pScanDev != null) && (pDevProp != null)) {
				m_sScanParam = new SCANPARAM();
				m_sDevScanInfo = new DevScanInfo();
				m_sUsrScanAreaInch = new Rect();
				m_sDevScanAreaPixel = new Rect();
				m_sUsrScanAreaSize = new SCANIMGSIZE();
				m_sDevScanAreaSize = new SCANIMGSIZE();
				m_sUsrScanCornerOffset = new SCANCORNEROFFSET();
				m_cSizeUnit = new CSizeUnit();
				m_cMfcScnCnr = new MfcScnCnr();

				m_cScanDev = pScanDev;
				m_cDevProp = pDevProp;
			}
			else
			{
				bRc = false;
			}
		return bRc;
	}

	public void SetCurrCornerType(int nCornerType)

	{
		m_nCornerType = nCornerType;
	}

	/**
	 * Keeps the caller's object rather than a copy, so later changes by the caller are seen here.
	 */
	public void SetDeviceScanInfo(DevScanInfo pScanInfo)

	{
		m_sDevScanInfo = pScanInfo;
	}

	/**
	 * The pixel area is converted to inch units at the fixed base of 100 dpi. The size is then
	 * computed at the user resolutions, and the height is aligned with AdjustScanHeight. Corner
	 * offsets come from pOriginPos, not from the area.
	 */
	public void SetScanArea(Rect pOriginPos, Rect pAreaInPixel,
							boolean bAreaCustom)

	{
		Rect InchArea = new Rect();
		ConvPixelScanAreaToInchArea(pAreaInPixel, InchArea);
		m_sUsrScanAreaInch.left = InchArea.left;
		m_sUsrScanAreaInch.right = InchArea.right;
		m_sUsrScanAreaInch.top = InchArea.top;
		m_sUsrScanAreaInch.bottom = InchArea.bottom;
		CalcScanAreaSize(m_sScanParam.wResoX, m_sScanParam.wResoY,
						m_sUsrScanAreaInch, m_sUsrScanAreaSize);
		m_sUsrScanAreaSize.lHeightPixel = AdjustScanHeight(m_sUsrScanAreaSize.lHeightPixel);
		m_sScanParam.bAreaCustom = bAreaCustom;

		GetScanAreaOffsetSizeInchPixel(pOriginPos, m_sScanParam.wResoX, m_sUsrScanCornerOffset);
	}

	public void SetScanBuffSize(long dwScanBuffSize)

	{
		m_dwScanBuffSize = dwScanBuffSize;
	}

	public void SetScanDocSize(Rect pDocSizeInch)

	{
		// Stores the caller's Rect itself, so in-place edits made later by GetDeviceScanArea also
		// change the caller's rectangle. Unlike SetScanArea, this path does not align the height.
		m_sUsrScanAreaInch = pDocSizeInch;
		CalcScanAreaSize(m_sScanParam.wResoX, m_sScanParam.wResoY,
				m_sUsrScanAreaInch, m_sUsrScanAreaSize);
		Logger.d("brPrintAndScan", "m_sUsrScanAreaSize.lHeightPixel = "+String.valueOf(m_sUsrScanAreaSize.lHeightPixel));
		Logger.d("brPrintAndScan", "m_sUsrScanAreaSize.lWidthPixel = "+String.valueOf(m_sUsrScanAreaSize.lWidthPixel));
		m_sScanParam.bAreaCustom = false;
		GetScanAreaOffsetSizeInchPixel(pDocSizeInch, m_sScanParam.wResoX,
				m_sUsrScanCornerOffset);
		Logger.d("brPrintAndScan", "m_sUsrScanCornerOffset.lCntrCornerOffsetInch = "+String.valueOf(m_sUsrScanCornerOffset.lCntrCornerOffsetInch));
		Logger.d("brPrintAndScan", "m_sUsrScanCornerOffset.lCntrCornerOffsetPixel = "+String.valueOf(m_sUsrScanCornerOffset.lCntrCornerOffsetPixel));


		Logger.d("brPrintAndScan", "m_sUsrScanCornerOffset.lLeftCornerOffsetInch = "+String.valueOf(m_sUsrScanCornerOffset.lLeftCornerOffsetInch));
		Logger.d("brPrintAndScan", "m_sUsrScanCornerOffset.lLeftCornerOffsetPixel = "+String.valueOf(m_sUsrScanCornerOffset.lLeftCornerOffsetPixel));


		Logger.d("brPrintAndScan", "m_sUsrScanCornerOffset.lRghtCornerOffsetInch = "+String.valueOf(m_sUsrScanCornerOffset.lRghtCornerOffsetInch));
		Logger.d("brPrintAndScan", "m_sUsrScanCornerOffset.lRghtCornerOffsetPixel = "+String.valueOf(m_sUsrScanCornerOffset.lRghtCornerOffsetPixel));
	}

	/**
	 * The parameter object must be assigned before SetScanDocSize runs, because that method reads
	 * its resolutions and bit depth.
	 */
	public void SetScanParameter(SCANPARAM ScanParam) {
		m_sScanParam = ScanParam;
		SetScanDocSize(ScanParam.sScanSize);
	}

	public void SetScanedScnPageCnt(int scnPageCnt)

	{
		m_nScanedPageCnt = scnPageCnt;
	}

	public void SetTwScanArea(Rect mNewScanArea) {
	    SetScanDocSize(mNewScanArea);
	}

	public void SetupScanCmdParam(ScanCmdParam param, boolean bCheckMultiFeed)

	{
		param.wResoX = m_sScanParam.wResoX;
		param.wResoY = m_sScanParam.wResoY;
		param.wScanType = m_sScanParam.wScanType;
		param.nBrightns = m_sScanParam.nBrightns;
		param.nContrast = m_sScanParam.nContrast;
		// Passes the same Rect object, not a copy, so the command reflects the area from the most
		// recent GetDeviceScanArea.
		param.sScanArea = m_sDevScanAreaPixel;
		param.bAreaCustom = m_sScanParam.bAreaCustom;
		param.bEnableCornerScan = m_sScanParam.bEnableCornerScan;
		param.bMultiFeedErrorSupport = m_sScanParam.bMultiFeedErrorSupport;
		param.bAutoDoc = m_sScanParam.bAutoScan;
		param.mIsSkewAdjusted = m_sScanParam.mIsSkewAdjusted;
		param.mIsAdf = mIsAdf;
        param.mIsA6ScanEnable = m_sScanParam.mIsA6ScanEnable;

		// Scan type 1 uses JPEG with the stored JPEG parameter; every other type uses PackBits and
		// leaves nJpegParam unset.
		if (m_sScanParam.wScanType == 1) {
			param.nCompType = COMPTYPE_JPEG;
			param.nJpegParam = m_sScanParam.nJpegParam;
		} else {
			param.nCompType = COMPTYPE_PACKBITS;
		}

		param.bDupScanType = m_sScanParam.bDupScanType;
		param.wDupEdgeType = m_sScanParam.wDupEdgeType;
		param.wFilterType = m_sScanParam.wFilterType;
		param.wScanSource = m_sDevScanInfo.wScanSource;
		param.wSpecialMode = m_sScanParam.wBrOrignScanType;
		// Background colour removal is set from the same flag as corner scanning.
		param.bgColorRemove = m_sScanParam.bEnableCornerScan;
	}

	public boolean isAdf() {
        return mIsAdf;
    }

    public void setAdf(boolean isAdf) {
        this.mIsAdf = isAdf;
    }
}
