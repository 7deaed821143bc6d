/*
 * A list that flattens into an index-keyed string map. Each element gets the key "prefix[i]".
 * IMappable elements recurse with that key, and Map elements expand to "prefix[i].key". Any other
 * element is stored through toString. The result is a HashMap, so its iteration order does not
 * follow list order, and only the index in each key keeps the position.
 */
package com.obvovan.mfc.brprint.bflog.models.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The Class MappableArrayList.
 */
public class MappableArrayList extends ArrayList implements IMappable {

    private static final long serialVersionUID = 1L;

    // flattens the map entries under the given prefix
    private Map getMap(Map map, String prefix) {
        Map tempMap = new HashMap();

        Set keySet = map.entrySet();
        for (Iterator i = keySet.iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            // Unlike the base-class version, every entry here is joined with a dot and nothing is
            // skipped, so an empty key yields a key ending in ".".
            tempMap.put(prefix + "." + entry.getKey().toString(), entry
                    .getValue().toString());
        }

        return tempMap;
    }

    @Override
    public Map toMap(String keyPrefix) {

        Map tempMap = null;
        Map resultMap = new HashMap();
        // The prefix becomes a String.format pattern. A null keyPrefix turns into the text "null"
        // by string concatenation.
        String prefix = keyPrefix + "[%d]";

        // Iterate through our list
        for (int i = 0; i < this.size(); i++) {

            Object listItem = this.get(i);
            // With keyPrefix "items" and i=2, this gives "items[2]".
            String listItemKey = String.format(prefix, i);

            if (listItem instanceof IMappable) {
                // A nested model's own fields extend the indexed key, e.g. "items[2].name".
                tempMap = ((IMappable) listItem).toMap(listItemKey);
            } else if (listItem instanceof Map) {
                tempMap = getMap((Map) listItem, listItemKey);
            } else {
                resultMap.put(listItemKey, listItem.toString());
                continue;
            }

            resultMap.putAll(tempMap);
        }

        return resultMap;
    }
}
