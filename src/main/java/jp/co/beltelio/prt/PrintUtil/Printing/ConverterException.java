/*
 * Checked exception that holds a message, an optional cause, and the PrintPageDrawer it was built
 * with, kept in the package-visible owner field.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class ConverterException extends Exception {
    final PrintPageDrawer owner;

    public ConverterException(PrintPageDrawer printPageDrawer, String str) {
        super(str);
        this.owner = printPageDrawer;
    }

    public ConverterException(PrintPageDrawer printPageDrawer, String str, Throwable th) {
        super(str, th);
        this.owner = printPageDrawer;
    }
}
