/*
 * Unchecked exception carrying no message or cause of its own.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class PrintRuntimeException extends RuntimeException {
}
