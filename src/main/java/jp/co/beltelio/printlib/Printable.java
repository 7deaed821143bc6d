package jp.co.beltelio.printlib;

/**
 * Marks the classes that produce PCL XL print data.
 */
interface Printable {
}
