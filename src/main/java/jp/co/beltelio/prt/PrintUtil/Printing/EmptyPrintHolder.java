/*
 * Class with no fields or methods, so its instances carry no state.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class EmptyPrintHolder {
}
