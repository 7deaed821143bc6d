/*
 * Static, lock-guarded registry that maps function IDs to plugin objects; register accepts any
 * object, and plugin returns it only if it implements IScanServicePlugin, otherwise null.
 */
package moral;

import java.util.HashMap;
import java.util.Map;

class CScanServicePluginManager {

    private static final Map sPluginObjectMap;

    static synchronized IScanServicePlugin plugin(String functionId) {
        Object obj = sPluginObjectMap.get(functionId);
        return obj instanceof IScanServicePlugin ? (IScanServicePlugin) obj : null;
    }

    static synchronized void register(String functionId, Object scanServicePlugin) {
        sPluginObjectMap.put(functionId, scanServicePlugin);
    }

    static {
        sPluginObjectMap = new HashMap();
    }

    private CScanServicePluginManager() {
    }
}
