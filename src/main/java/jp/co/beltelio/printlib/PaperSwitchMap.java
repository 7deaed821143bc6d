/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.beltelio.printlib;

class PaperSwitchMap {
}
