/*
 * Table and column names shared by APLocationKVS and APLocationKVSHelper; extending BaseColumns
 * adds the _ID column name that both use.
 */
package com.obvovan.mfc.brprint.location;

import android.provider.BaseColumns;

public interface APLocationKVSConstants extends BaseColumns {
    public static final String TABLE_NAME   = "APLocationKVS";

    public static final String SSID         = "ssid";           //mac address of AccessPoint
    public static final String KEY          = "key";
    public static final String VALUE        = "value";

}
