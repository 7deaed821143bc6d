package com.obvovan.mfc.brprint.scan;

/**
 * Corner scan state of the scanner; CScanParam keeps one per scan.
 */
public class MfcScnCnr {
}
