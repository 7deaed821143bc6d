package com.obvovan.mfc.brprint.generic;

/**
 * Orders the scanned JPEG pages of a job; the scan save and share threads each keep one.
 */
public class SortJpgFile {
}
