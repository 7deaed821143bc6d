/*
 * Holds one support flag per scan paper size, and three presets set all ten flags at once.
 */
package com.obvovan.mfc.brprint.scan;

public class ScanPaperSizeCaps {
    public boolean mA4 = false, mLetter = false, m4x6 = false, mL = false;
    public boolean mCard = false, mB5 = false, mLegal = false, mA3 = false;
    public boolean mLedger = false, mB4 = false;

    /**
     * The only preset that enables A3, Ledger and B4.
     */
    public void setA3Support(){
        mA4 = true;
        mLetter = true;
        m4x6 = true;
        mL = true;
        mCard = true;
        mB5 = true;
        mLegal = true;
        mA3 = true;
        mLedger = true;
        mB4 = true;
    }

    /**
     * Clears Legal and the three larger sizes, so calling it after another preset narrows the
     * supported set.
     */
    public void setA4Support(){
        mA4 = true;
        mLetter = true;
        m4x6 = true;
        mL = true;
        mCard = true;
        mB5 = true;
        mLegal = false;
        mA3 = false;
        mLedger = false;
        mB4 = false;
    }

    public void setLegalSupport(){
        mA4 = true;
        mLetter = true;
        m4x6 = true;
        mL = true;
        mCard = true;
        mB5 = true;
        mLegal = true;
        mA3 = false;
        mLedger = false;
        mB4 = false;
    }
}
