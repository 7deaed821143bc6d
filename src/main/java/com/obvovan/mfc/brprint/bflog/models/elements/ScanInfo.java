/*
 * count is a primitive int, so it always appears, as "0" by default, while null strings and sizes
 * are omitted.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class ScanInfo.
 */
public class ScanInfo extends LoggerModelBase {
    public String scanId;
    public String size;
    public String equipment;
    public String colorType;
    public int count;
    public FileInfo fileInfo = new FileInfo();
    public Map params = new HashMap();
}
