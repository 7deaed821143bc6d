/*
 * Print settings plus a nested FileInfo, whose fields flatten under "<prefix>.fileInfo.". The
 * Integer counts stay null, and produce no key, until assigned.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class PrintInfo.
 */
public class PrintInfo extends LoggerModelBase {
    public FileInfo fileInfo = new FileInfo();
    public Integer pages;
    public Integer copies;
    public String colorType;
    public String duplex;
    public String mediaType;
    public String paperSize;
    public Map params = new HashMap();
}
