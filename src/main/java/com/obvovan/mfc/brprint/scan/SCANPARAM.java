package com.obvovan.mfc.brprint.scan;

/**
 * The user's scan parameters for the scanner command; ThreadCheckScanImage keeps a reference to one.
 */
public class SCANPARAM {
}
