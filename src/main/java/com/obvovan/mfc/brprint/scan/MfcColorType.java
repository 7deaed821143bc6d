/*
 * Plain holder of byte flags for supported color modes.
 */
package com.obvovan.mfc.brprint.scan;

public class MfcColorType {
    byte b24BitColor;
    byte b256Color;
    byte b256IndexColor;
    byte bBlackWhite;
    byte bErrorDiffusion;
    byte bTrueGray;
}
