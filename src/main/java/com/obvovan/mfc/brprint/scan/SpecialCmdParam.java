/*
 * Single-field holder that carries a page count in nPageCount.
 */
package com.obvovan.mfc.brprint.scan;

public class SpecialCmdParam {
    int nPageCount;
}
