/*
 * Log model element with one public, initially empty list of saved file entries.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;
import com.obvovan.mfc.brprint.bflog.models.base.MappableArrayList;

/**
 * The files a function saved.
 */
public class SaveInfo extends LoggerModelBase {
    public MappableArrayList file = new MappableArrayList();
}
