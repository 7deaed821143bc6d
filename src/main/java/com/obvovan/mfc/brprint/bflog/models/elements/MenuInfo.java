/*
 * Besides the two id strings, each params entry flattens to "<prefix>.params.<key>". Entries with
 * null values are dropped.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class MenuInfo.
 */
public class MenuInfo extends LoggerModelBase {
    public String menuId;
    public String selectedItemId;
    public Map params = new HashMap();
}
