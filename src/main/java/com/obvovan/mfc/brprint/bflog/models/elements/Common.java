package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

/**
 * The part of every log entry: the device, the function and the menu it came from.
 */
public class Common extends LoggerModelBase {
    /**
     * Created with the object, so the parts are not null unless reassigned.
     */
    public DeviceInfo device = new DeviceInfo();
    public FunctionInfo function = new FunctionInfo();
    public MenuInfo menu = new MenuInfo();
}
