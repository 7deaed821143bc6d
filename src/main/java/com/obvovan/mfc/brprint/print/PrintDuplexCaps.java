package com.obvovan.mfc.brprint.print;

/**
 * Printer print capability double-sided print method-related data class<br>
 * Internal class.<br>
 */
public class PrintDuplexCaps
{
    /** Supports single-sided printing flag */
    public boolean mSimplex = false;
    /** Supports double-sided printing flag */
    public boolean mDuplex  = false;
}
