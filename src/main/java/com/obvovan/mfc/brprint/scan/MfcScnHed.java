package com.obvovan.mfc.brprint.scan;

/**
 * Header of a block of scan data; ScanMain keeps one.
 */
public class MfcScnHed {
}
