/*
 * Empty interface: implementing it adds a type but requires no methods.
 */
package jp.co.beltelio.printlib;

interface PrintMarker {
}
