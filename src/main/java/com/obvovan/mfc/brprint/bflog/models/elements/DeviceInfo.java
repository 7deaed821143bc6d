/*
 * Four device descriptors, flattened by the inherited toMap. A field left null emits no key.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

/**
 * The Class DeviceInfo.
 */
public class DeviceInfo extends LoggerModelBase {
    public String name;
    public String macAddress;
    public String serialNo;
    public String connectionType;

}
