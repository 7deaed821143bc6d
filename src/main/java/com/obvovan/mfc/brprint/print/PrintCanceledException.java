package com.obvovan.mfc.brprint.print;

/**
 * Exception for canceled printing<br>
 * Internal class.<br>
 */
public class PrintCanceledException extends Exception
{
    /** serialVersionUID */
    private static final long serialVersionUID = 854229181448291360L;
}
