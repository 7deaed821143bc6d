/*
 * Flattens an object's public fields into a map from dotted string keys to string values by
 * reflection. toMap reads each public field. A nested IMappable value recurses with the field name
 * as its prefix, and a Map value is expanded through getMap. Any other value is stored through
 * toString. Null values and fields that cannot be read produce no key, so an unset field leaves no
 * trace in the result.
 */
package com.obvovan.mfc.brprint.bflog.models.base;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * The Class LoggerModelBase.
 */
public class LoggerModelBase implements IMappable {

    // flattens the map entries under the given prefix, skipping null values
    private Map getMap(Map map, String prefix) {
        // With prefix "printing.params" and entry "x"=5, this produces "printing.params.x"="5". An
        // entry whose value is null is dropped.
        Map tempMap = new HashMap();

        Set keySet = map.entrySet();

        for (Iterator i = keySet.iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();

            if (entry.getValue() == null) {
                continue;
            }

            // put no suffix to field key if value belongs to map type field
            if (entry.getKey().toString().equals("")) {
                tempMap.put(prefix, entry.getValue().toString());
            } else {
                tempMap.put(prefix + "." + entry.getKey().toString(), entry
                        .getValue().toString());
            }
        }

        return tempMap;
    }

    @Override
    public Map toMap(String keyPrefix) {
        Map tempMap;

        Map resultMap = new HashMap();
        // isBlank treats null, empty and whitespace-only prefixes alike, so the root gets bare
        // names and "scanning" becomes "scanning.".
        String prefix = StringUtils.isBlank(keyPrefix) ? "" : keyPrefix + ".";

        // Iterate through all fields
        Field[] fields = this.getClass().getFields();

        for (Field field : fields) {
            String fieldName = prefix + field.getName();

            Object fieldValue;
            try {
                // Field.get boxes primitives, so an int field that was never set still appears, as
                // "0".
                fieldValue = field.get(this);
                if (fieldValue == null) {
                    continue;
                }
            } catch (Exception e1) {
                // A field whose read throws is skipped silently instead of aborting the whole
                // flatten.
                continue;
            }

            if (fieldValue instanceof IMappable) {
                // The full dotted field name becomes the child's prefix, so keys nest to any
                // depth, e.g. "printing.fileInfo.size".
                tempMap = ((IMappable) fieldValue).toMap(fieldName);
            } else if (fieldValue instanceof Map) {
                tempMap = getMap((Map) fieldValue, fieldName);
            } else {
                resultMap.put(fieldName, fieldValue.toString());
                continue;
            }
            // putAll overwrites on a duplicate key, so a later field wins over an earlier one.
            resultMap.putAll(tempMap);
        }

        return resultMap;
    }
}
