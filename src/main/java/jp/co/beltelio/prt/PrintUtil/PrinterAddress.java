/*
 * Three-state flag stored in printer history by constant name, so renaming a constant breaks
 * parsing.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum PrinterAddress {
    Unknown,
    True,
    False
}
