/*
 * Declares an empty package-private interface that LittleEndianWriter implements, with no methods.
 */
package jp.co.beltelio.printlib;

interface PrintCommandSink {
}
