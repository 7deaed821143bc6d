package com.obvovan.mfc.brprint.print;

/**
 * Printer print capability print color method related data class<br>
 * Internal class.<br>
 */
public class PrintColorCaps
{
    /** Monochrome print flag */
    public boolean mMono  = false;
    /** Color print flag */
    public boolean mColor = false;
}
