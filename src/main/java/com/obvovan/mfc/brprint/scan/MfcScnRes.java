package com.obvovan.mfc.brprint.scan;

/**
 * Resolution reply of the scanner; the scan main and property classes each keep one.
 */
public class MfcScnRes {
}
