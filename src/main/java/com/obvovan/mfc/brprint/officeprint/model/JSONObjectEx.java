/*
 * Extends org.json's JSONObject with getters that return a caller-supplied default instead of
 * throwing when a key is missing or its value cannot be converted.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectEx extends JSONObject {
    public JSONObjectEx(String json) throws JSONException {
        super(json);
    }

    public JSONObjectEx(JSONObject obj) throws JSONException {
        // Copies by reparsing obj's text, so the new object shares no nested values with obj.
        super(obj.toString());
    }

    public int getInt(String key, int defaultValue) {
        try {
            return super.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    // like getInt()
    public String getString(String key, String defaultValue) {
        try {
            return super.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    // like getInt()
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return super.getBoolean(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
}
