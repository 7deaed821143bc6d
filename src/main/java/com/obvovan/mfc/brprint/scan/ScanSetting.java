/*
 * Gathers the integer codes and dimensions shared by the scan code: resolutions, capability flags,
 * scan types, paper sources, paper-size codes with their measurements, document-list codes with
 * their list lengths, duplex modes, colour types, bit masks and JPEG levels. As an interface
 * holding only constants, it lets any implementing class use these names unqualified.
 */
package com.obvovan.mfc.brprint.scan;

public interface ScanSetting {

    public static final int nResolution100 = 100;
    public static final int nResolution200 = 200;
    public static final int nResolution300 = 300;

    // Margin of Scan to help headP
    public static final int sBrScanMargin = 60;
    // A3 width and height
    public static final int sA3Width=2970;
    /**
     * This pair uses a different scale from ScanSIZE_A3_X and ScanSIZE_A3_Y below (2970 against
     * 11693 for the same width), so the two must not be mixed.
     */
    public static final int sA3Height=4200;

    /**
     * Capability values overlap: ColorScanner and DisableDuplex are both 0, and MonoScanner and
     * EnableDuplx are both 1, so a value only has meaning next to the field it was read from.
     */
    public final static int  DeviceCapability_Scan         = 0x0000;      /*!< Scan Function capability bit   */
    public final static int  ScanCapability_ColorScanner   = 0x0000;      /*!< Color document scan            */
    public final static int  ScanCapability_MonoScanner    = 0x0001;      /*!< Mono document scan             */
    public final static int  ScanCapability_DisableDuplex  = 0x0000;      /*!< Disable Duplex                 */
    public final static int  ScanCapability_EnableDuplx    = 0x0001;      /*!< Enable Duplex                  */

    public final static int   n24Bit = 24;
    public final static int   n24BitProgressValue = 100;
    public final static int   n24BitRGBProgressValue = 30;
    public final static int   nBWProgressValue = 800;

    /**
     * Corner scan is an on/off switch, and the position codes below pick center, left or right.
     */
    public static final int ScanCapability_DISABLE_CORNERSCAN = 0;
    public static final int ScanCapability_ENABLE_CORNERSCAN  = 1;

    public final static int  ScanCapability_CornerCenter  = 0x0000;     /*!< Corner Center                 */
    public final static int  ScanCapability_CornerLeft    = 0x0001;     /*!< Corner left                   */
    public final static int  ScanCapability_CornerRight   = 0x0002;     /*!< Corner right                  */

    public final static int  ScanCapability_GCOLOR_NOREMOVE = 0;         /*!< G-COLOR NOREMOVE              */
    public final static int  ScanCapability_GCOLOR_REMOVE   = 1;         /*!< G-COLOR Remove                */

    /**
     * SCANTYPE_NUM counts the three codes 0 to 2 and equals ScanSetting_DOCLIST_ScanTypeNUM;
     * adding a type means raising both.
     */
    public final static int  ScanCapability_SCANTYPE_COLOR     = 0;             /*!< Color document scan      */
    public final static int  ScanCapability_SCANTYPE_COLORFAST = 1;             /*!< Fast color scan                      */
    public final static int  ScanCapability_SCANTYPE_BW        = 2;             /*!< Black and white image scan           */
    public final static int  ScanCapability_SCANTYPE_NUM       = 3;             /*!< Count of scan type                   */

    public final static int ScanSetting_PaperSource_AUTO = 0;
    public final static int ScanSetting_PaperSource_ADF  = 1;
    public final static int ScanSetting_PaperSource_FB   = 2;

    /**
     * The eleven size codes run 0 to 10 without gaps, which ScanSetting_PAPERNUM counts, so they
     * can index arrays of that length.
     */
    public final static int  ScanSetting_SIZE_AUTO           = 0;        /*!< Auto Size                            */
    public final static int  ScanSetting_SIZE_A4             = 1;        /*!< A4 Size                              */
    public final static int  ScanSetting_SIZE_LETTER         = 2;        /*!< Letter(US) Size                      */
    public final static int  ScanSetting_SIZE_46             = 3;        /*!< 4"x6" Size                           */
    public final static int  ScanSetting_SIZE_L              = 4;        /*!< Photo Size                           */
    public final static int  ScanSetting_SIZE_CARD           = 5;        /*!< CardUSA Size                         */
    public final static int  ScanSetting_SIZE_B5             = 6;        /*!< B5-JIS Size                          */
    public final static int  ScanSetting_SIZE_LEGAL          = 7;        /*!< Legal(US) Size                       */
    public final static int  ScanSetting_SIZE_A3             = 8;        /*!< A3-ISO Size                          */
    public final static int  ScanSetting_SIZE_LEDGER         = 9;        /*!< Ledger(US) Size                      */
    public final static int  ScanSetting_SIZE_B4             = 10;       /*!< B4-JIS Size                          */

    // Paper sizes in 1/1000 inch
    public final static int ScanSIZE_A3_X = 11693;
    public final static int ScanSIZE_A3_Y = 16535;
    /**
     * In that unit, A4's 8267 by 11693 is about 8.27 by 11.69 inches; at 300 dots per inch its
     * width is 8267 × 300 / 1000 = 2480 pixels.
     */
    public final static int ScanSIZE_A4_X = 8267;
    public final static int ScanSIZE_A4_Y = 11693;
    /**
     * Letter and Legal share the 8500 width and differ only in height.
     */
    public final static int ScanSIZE_LETTER_X = 8500;
    public final static int ScanSIZE_LETTER_Y = 11000;
    public final static int ScanSIZE_46_X = 4000;
    public final static int ScanSIZE_46_Y = 6000;
    /**
     * 2L and 57 hold identical values, and 2L, 57, PostCard, EXEC and A5 have no matching
     * ScanSetting_SIZE code above.
     */
    public final static int ScanSIZE_2L_X = 5000;
    public final static int ScanSIZE_2L_Y = 7000;
    public final static int ScanSIZE_L_X = 3500;
    public final static int ScanSIZE_L_Y = 5000;
    public final static int ScanSIZE_57_X = 5000;
    public final static int ScanSIZE_57_Y = 7000;
    /**
     * Card is the only size listed with X larger than Y.
     */
    public final static int ScanSIZE_CARD_X = 3580;
    public final static int ScanSIZE_CARD_Y = 2165;
    public final static int ScanSIZE_B5_X = 7170;
    public final static int ScanSIZE_B5_Y = 10118;
    public final static int ScanSIZE_PostCard_X = 3940;
    public final static int ScanSIZE_PostCard_Y = 5827;
    public final static int ScanSIZE_EXEC_X = 7250;
    public final static int ScanSIZE_EXEC_Y = 10500;
    public final static int ScanSIZE_LEGAL_X = 8500;
    public final static int ScanSIZE_LEGAL_Y = 14000;
    public final static int ScanSIZE_LEDGER_X = 11000;
    public final static int ScanSIZE_LEDGER_Y = 17000;
    public final static int ScanSIZE_B4_X = 10118;
    public final static int ScanSIZE_B4_Y = 14331;
    public final static int ScanSIZE_A5_X = 5830;
    public final static int ScanSIZE_A5_Y = 8267;
    public static final int A6WIDTH = 1050;
    public final static int A6HEIGHT = 1480;

    /**
     * Equals the number of ScanSetting_SIZE codes, 0 to 10.
     */
    public final static int ScanSetting_PAPERNUM = 11;
    /**
     * The edge-type values equal the matching duplex codes below: long edge 1, short edge 2.
     */
    public final static int ScanSetting_EdgeType_LONGEDGE  = 1;
    public final static int ScanSetting_EdgeType_SHORTEDGE = 2;
    public final static int ScanSetting_EdgeType_NUM       = 2;
    /**
     * Document-list codes run 0 to 11; LEGAL_ASIA = 3 is declared further down but fills the gap,
     * and ScanSetting_DOCLIST_NUM = 12 counts them all.
     */
    public final static int ScanSetting_DOCLIST_A4      = 0;    /*!< A4(Isp) Size(set ScanDocListSetting) */
    public final static int ScanSetting_DOCLIST_A4_ASIA = 1;    /*!< A4(Asia) Size(set ScanDocListSetting)*/
    public final static int ScanSetting_DOCLIST_LEGAL   = 2;    /*!< LEGAL(US) Size(set ScanDocListSetting)*/
    public final static int ScanSetting_DOCLIST_A3      = 4;    /*!< A3(Isp) Size(set ScanDocListSetting)*/
    public final static int ScanSetting_DOCLIST_A3_ASIA = 5;

    public final static int ScanSetting_DOCLIST_LEGAL_ASIA = 3;                 /*!< LEGAL(Asia) Size(set ScanDocListSetting)*/
    
    public final static int ScanSetting_DOCLIST_A4_AUTO      = 6;                /*!< Auto Size */
    public final static int ScanSetting_DOCLIST_LEGAL_AUTO   = 8;
    public final static int ScanSetting_DOCLIST_A4_ASIA_AUTO = 7;
    public final static int ScanSetting_DOCLIST_LEGAL_ASIA_AUTO    = 9;
    public final static int ScanSetting_DOCLIST_A3_AUTO      = 10;
    public final static int ScanSetting_DOCLIST_A3_ASIA_AUTO = 11;

    /**
     * These NUM values are list lengths, not codes. Each AUTONUM is one more than its plain count:
     * A4 5 to 6, Legal 6 to 7, A3 8 to 9, A4 Asia 6 to 7, Legal Asia 7 to 8, A3 Asia 10 to 11.
     */
    public final static int ScanSetting_DOCLIST_A4_ASIA_NUM     = 6;             /*!< Count of document size               */
    public final static int ScanSetting_DOCLIST_LEGAL_ASIA_NUM  = 7 ;
    public final static int ScanSetting_DOCLIST_A3_ASIA_NUM     = 10;
    public final static int ScanSetting_DOCLIST_A3_AUTONUM      = 9;
    public final static int ScanSetting_DOCLIST_LEGAL_ASIA_AUTONUM = 8;      /*!< Count of a document size list type   */
    public final static int ScanSetting_DOCLIST_A3_ASIA_AUTONUM = 11;
    public final static int ScanSetting_DOCLIST_A4_ASIA_AUTONUM = 7;
    public final static int ScanSetting_DOCLIST_LEGAL_AUTONUM = 7;
    public final static int ScanSetting_DOCLIST_A4NUM = 5;             /*!< Count of document size               */
    public final static int ScanSetting_DOCLIST_LEGALNUM = 6;
    public final static int ScanSetting_DOCLIST_A3NUM = 8;
    public final static int ScanSetting_DOCLIST_A4_AUTONUM = 6;         /*!< Count of a document size list type  */
    public final static int ScanSetting_DOCLIST_NUM = 12;  
    public final static int ScanSetting_DOCLIST_DuplexNUM = 3;                  /*!< Count of the duplex                  */
    public final static int ScanSetting_DOCLIST_MonoScanTypeNUM = 1;            /*!< Mono Scan Type                       */
    public final static int ScanSetting_DOCLIST_ScanTypeNUM = 3;                /*!< Full scan Type                       */

    /**
     * Duplex codes 0 to 2, with NUM = 3 as their count, matching ScanSetting_DOCLIST_DuplexNUM.
     */
    public final static int ScanSetting_DUPLEX_SIMPLEX  = 0, ScanSetting_DUPLEX_LONGEDGE = 1;
    public final static int ScanSetting_DUPLEX_SHORTEDGE = 2, ScanSetting_DUPLEX_NUM = 3;
    /**
     * Counts COLOR_BW and COLOR_FUL, which are 0 and 1.
     */
    public final static short COLORTYPENUM = 2;
    public final static int COLOR_BRORIGIN_BIT  = 4096;
    public final static int COLOR_BRORIGIN_EDGE = 4096;
    final static short COLOR_BW = 0;
    final static short COLOR_FUL = 1;

    /**
     * Single-bit masks named by their value; nBitValue256 is 0x100, bit 8, one past a byte.
     */
    public static final int nBitValue0 = 0x00;
    public static final int nBitValue1 = 0x01;
    public static final int nBitValue2 = 0x02;
    public static final int nBitValue4 = 0x04;
    public static final int nBitValue8 = 0x08;
    public static final int nBitValue16 = 0x10;
    public static final int nBitValue32 = 0x20;
    public static final int nBitValue64 = 0x40;
    public static final int nBitValue128 = 0x80;
    public static final int nBitValue256 = 0x100;
    /**
     * Repeat the same single-bit masks, up to 0x80.
     */
    public static final int nHeader0 = 0x00;
    public static final int nHeader1 = 0x01;
    public static final int nHeader2 = 0x02;
    public static final int nHeader4 = 0x04;
    public static final int nHeader8 = 0x08;
    public static final int nHeader16 = 0x10;
    public static final int nHeader32 = 0x20;
    public static final int nHeader64 = 0x40;
    public static final int nHeader128 = 0x80;
    /**
     * Each selects one byte of an int: for 0x12345678, & nMaskedValue0xff00 gives 0x5600 and &
     * nMaskedValue0xff000000 gives 0x12000000, and that last mask is negative as a Java int.
     */
    public static final int nMaskedValue0xff = 0xff;
    public static final int nMaskedValue0xff00 = 0xff00;
    public static final int nMaskedValue0xff0000 = 0xff0000;
    public static final int nMaskedValue0xff000000 = 0xff000000;

    /**
     * Byte forms of the masks; the casts make byBitValue128 equal -128 and byBitValue256 equal -1,
     * since 0x80 and 0xFF exceed the signed byte range.
     */
    public static final byte byBitValue0 = 0x00;
    public static final byte byBitValue1 = 0x01;
    public static final byte byBitValue2 = 0x02;
    public static final byte byBitValue3 = 0x03;
    public static final byte byBitValue4 = 0x04;
    public static final byte byBitValue5 = 0x05;
    public static final byte byBitValue6 = 0x06;
    public static final byte byBitValue7 = 0x07;
    public static final byte byBitValue8 = 0x08;
    public static final byte byBitValue16 = 0x10;
    public static final byte byBitValue32 = 0x20;
    public static final byte byBitValue64 = 0x40;
    public static final byte byBitValue128 = (byte)0x80;
    public static final byte byBitValue256 = (byte)0xFF;

    /**
     * Ordered levels 0 to 2, so a test such as level >= JPEGPARAM_MID holds for both mid and max.
     */
    public final static int JPEGPARAM_MIN = 0;
    public final static int JPEGPARAM_MID = 1;
    public final static int JPEGPARAM_MAX = 2;

}
