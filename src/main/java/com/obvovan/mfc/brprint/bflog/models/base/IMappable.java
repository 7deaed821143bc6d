package com.obvovan.mfc.brprint.bflog.models.base;

import java.util.Map;

/**
 * A log model part that flattens itself into "prefix.field" keys.
 */
public interface IMappable {
    /**
     * A field device under prefix "common" gives the key "common.device".
     */
    Map toMap(String keyPrefix);
}
