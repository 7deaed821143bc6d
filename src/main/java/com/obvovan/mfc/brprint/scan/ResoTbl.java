/*
 * Two resolution pairs, device and user, each held as X and Y shorts.
 */
package com.obvovan.mfc.brprint.scan;

public class ResoTbl {
    short wDevResoX, wDevResoY;
    short wUsrResoX, wUsrResoY;
}
