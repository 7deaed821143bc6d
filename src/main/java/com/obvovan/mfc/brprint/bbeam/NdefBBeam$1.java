/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obvovan.mfc.brprint.bbeam;

class NdefBBeam$1 {}
