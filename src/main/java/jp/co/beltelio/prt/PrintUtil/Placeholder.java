/*
 * An empty package-private class with no fields or methods.
 */
package jp.co.beltelio.prt.PrintUtil;

class Placeholder {
}
