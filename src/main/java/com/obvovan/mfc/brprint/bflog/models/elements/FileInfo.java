/*
 * Describes a file. The Integer size is nullable, so when it is unset no "size" key is emitted,
 * unlike a primitive field.
 */
package com.obvovan.mfc.brprint.bflog.models.elements;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;

/**
 * The Class FileInfo.
 */
public class FileInfo extends LoggerModelBase {
    public String type;
    public Integer size;
    public String storageType;
    public String dlFrom;
    public String saveTo;
}
