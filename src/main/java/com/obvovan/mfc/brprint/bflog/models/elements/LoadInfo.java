/*
 * Log model element with a single public list of file entries, which starts empty.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;
import com.obvovan.mfc.brprint.bflog.models.base.MappableArrayList;

/**
 * The files a function loaded.
 */
public class LoadInfo extends LoggerModelBase {
    public MappableArrayList file = new MappableArrayList();
}
