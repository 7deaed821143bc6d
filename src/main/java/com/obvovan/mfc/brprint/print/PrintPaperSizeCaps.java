package com.obvovan.mfc.brprint.print;

/**
 * Paper size capability class of Printer<br>
 * Internal class<br>
 */
public class PrintPaperSizeCaps
{
    /** 4x6 paper flag */
    public boolean m4x6    = false;   // 4x6
    /** L paper flag */
    public boolean mL      = false;   // L
    /** Letter paper flag */
    public boolean mLetter = false;   // Letter
    /** A4 paper flag */
    public boolean mA4     = false;   // A4
    /** リーガル paper flag */
    public boolean mLegal  = false;   // Legal
    /** A3 paper flag */
    public boolean mA3     = false;   // A3
    /** Ledger paper flag */
    public boolean mLedger = false;   // Ledger
    /** B4 paper flag */
    public boolean mB4     = false;   // B4
    /** Hagaki paper flag */
    public boolean mHagaki = false;   // ハガキ
    /** B5 paper flag */
    public boolean mB5     = false;   // B5
    /** A5 paper flag */
    public boolean mA5     = false;   // A5
    /** B6 paper flag */
    public boolean mB6     = false;   // B6
    /** 2L paper flag */
    public boolean m2L     = false;   // 2L
    
    /**
     * Set A3 support paper<br>
     */
    public void setA3Support()
    {
        // The A3 class supports every size listed here.
        m4x6    = true;
        mL      = true;
        mLetter = true;
        mA4     = true;
        mLegal  = true;
        mA3     = true;
        mLedger = true;
        mB4     = true;
        mHagaki = true;
        mB5     = true;
        mA5     = true;
        mB6     = true;
        m2L     = true;
    }

    /**
     * Set A4 support paper<br>
     */
    public void setA4Support()
    {
        // The A4 class clears A3, Ledger and B4 and sets all other sizes, so it also overwrites an
        // earlier A3 setting.
        m4x6    = true;
        mL      = true;
        mLetter = true;
        mA4     = true;
        mLegal  = true;
        mA3     = false;
        mLedger = false;
        mB4     = false;
        mHagaki = true;
        mB5     = true;
        mA5     = true;
        mB6     = true;
        m2L     = true;
    }
}
