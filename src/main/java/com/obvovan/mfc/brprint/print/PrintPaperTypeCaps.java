package com.obvovan.mfc.brprint.print;

/**
 * Printer print capability paper type-related data class<br>
 * Internal class.<br>
 */
public class PrintPaperTypeCaps
{
    /** Supports photo paper flag */
    public boolean mPhoto  = false;
    /** Supports Inkjet paper flag */
    public boolean mInkjet = false;
    /** Supports plain paper flag */
    public boolean mNormal = false;
}
