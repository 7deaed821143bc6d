/*
 * Stores job ticket parameters as strings keyed by name, and converts them to and from boolean,
 * float and int on access. Every accessor is synchronized on the container, so threads sharing one
 * instance see whole reads and writes.
 */
package moral;

import java.util.HashMap;
import java.util.Map;

// Container class of job ticket parameter.
class CParametersContainer {
  // Key and value pair of job ticket.
  final private Map<String, String> mParameterMap;

  CParametersContainer() {
    mParameterMap = new HashMap<String, String>();
    }

  /**
   * Copies the other container's entries into a new map, so later changes to either container do
   * not affect the other.
   */
  CParametersContainer(CParametersContainer rhs) {
    mParameterMap = new HashMap<String, String>(rhs.mParameterMap);
    }

  // Parameter manipulators.
  synchronized boolean booleanParameter(String key) {
    // A missing key gives false, and parseBoolean gives true only for "true" in any letter case.
    return ((null == mParameterMap.get(key)) ? false : Boolean.parseBoolean(mParameterMap.get(key)));
    }

  synchronized void clearParameter(String key) {
    mParameterMap.remove(key);
    }

  synchronized float floatParameter(String key) {
    // A missing key gives 0, but a stored value that is not a number throws NumberFormatException
    // to the caller.
    return ((null == mParameterMap.get(key)) ? 0 : Float.parseFloat(mParameterMap.get(key)));
    }

  synchronized int intParameter(String key) {
    // Unlike floatParameter, a value that is not an int is logged and treated as 0, the same as a
    // missing key.
    if (null != mParameterMap.get(key)) {
      try {
        return Integer.parseInt(mParameterMap.get(key));
      } catch (NumberFormatException e) {
        CLog.e(key + " is invalid.");
        }
      }

    return 0;
    }

  synchronized void setBooleanParameter(String key, boolean value) {
    mParameterMap.put(key, Boolean.toString(value));
    }

  synchronized void setFloatParameter(String key, float value) {
    mParameterMap.put(key, Float.toString(value));
    }

  synchronized void setIntParameter(String key, int value) {
    mParameterMap.put(key, Integer.toString(value));
    }

  synchronized void setStringParameter(String key, String value) {
    // A null value is stored as an entry, so hasParameterSet then returns true while
    // stringParameter returns null.
    mParameterMap.put(key, value);
    }

  synchronized String stringParameter(String key) {
    return mParameterMap.get(key);
    }

  synchronized boolean hasParameterSet(String key) {
    return mParameterMap.containsKey(key);
    }
  }
