/*
 * Declares three orientation choices, Auto, Portrait and Landscape, with no behavior of their own.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

/** @hide */
enum OrientationOption {
    Auto,
    Portrait,
    Landscape
}
