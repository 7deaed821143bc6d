/*
 * Contract for checking printer connectivity and resolving the printer's address and capabilities.
 */
package jp.co.beltelio.printlib;

public interface PrintController$PrinterManager
{
  public abstract String checkConnectionWithErrorString();
  
  public abstract PrintController$PrinterInfo resolvePrinter();
}
