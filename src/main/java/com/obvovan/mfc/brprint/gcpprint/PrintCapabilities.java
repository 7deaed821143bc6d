package com.obvovan.mfc.brprint.gcpprint;

/**
 * This class presents print capabilities for a google printer
 */
public class PrintCapabilities
{

}
