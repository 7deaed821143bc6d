/*
 * Plain holder of three flags for flatbed, feeder and duplex handling.
 */
package com.obvovan.mfc.brprint.scan;

public class MfcDocHandling {
	boolean bFlatbed;
	boolean bFeeder;
	boolean bDuplex;
}
