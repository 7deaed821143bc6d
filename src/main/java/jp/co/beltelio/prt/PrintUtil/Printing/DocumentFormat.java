/*
 * Plain enum of four format constants with no fields or behaviour.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum DocumentFormat {
    IMAGE,
    PDF,
    XDW,
    XBD
}
