/*
 * Declares a class with no fields, methods or behaviour.
 */
package jp.co.beltelio.prt.PrintUtil;

class EmptyMarker {
}
