/*
 * Declares an empty package-private interface with no methods or constants.
 */
package jp.co.beltelio.printlib;

interface DeviceCapabilities {
}
