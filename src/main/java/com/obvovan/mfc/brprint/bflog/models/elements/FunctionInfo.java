/*
 * Besides the two id strings, each params entry flattens to "<prefix>.params.<key>". A null params
 * map is skipped.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class FunctionInfo.
 */
public class FunctionInfo extends LoggerModelBase {
    public String functionId;
    public String callerId;
    public Map params = new HashMap();
}
