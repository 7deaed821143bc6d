/*
 * Holder for a resolved printer's socket address, print language and direct PDF and XDW support
 * levels.
 */
package jp.co.beltelio.printlib;

import java.net.InetSocketAddress;

public class PrintController$PrinterInfo {
	public InetSocketAddress address;
	public ePrintLanguageType printerLanguageType;
	public PrintCapability.Support xdwDirectCap;
	public PrintCapability.Support pdfDirectCap;
}
