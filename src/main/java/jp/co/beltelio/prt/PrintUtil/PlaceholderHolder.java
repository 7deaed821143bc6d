/*
 * An empty class with no fields or methods.
 */
package jp.co.beltelio.prt.PrintUtil;

class PlaceholderHolder {
}
