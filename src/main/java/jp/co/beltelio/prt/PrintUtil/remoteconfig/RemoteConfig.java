/*
 * Thin wrapper around the Firebase Remote Config singleton. It installs settings and XML defaults,
 * starts asynchronous fetches whose completion runs through FetchCompleteListener, and reads typed
 * values by key. The eager singleton holds no state of its own: its getters query
 * FirebaseRemoteConfig on each call, so they return the currently activated or default values.
 * dumpConfig gathers key names by reflection for debug logging.
 */
package jp.co.beltelio.prt.PrintUtil.remoteconfig;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class RemoteConfig {
    final static String TAG = "i";
    private static RemoteConfig instance = new RemoteConfig();

    private RemoteConfig() {
    }

    public static void fetchConfig(final OnCompleteListener listener) {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Cache expiry in seconds: 3600 lets Firebase reuse a fetch up to an hour old, while
        // developer mode sets 0 so each fetch goes to the server.
        long cacheExpiration = 3600;
        if (config.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
            Log.d(TAG, "Firebase Remote Config's developer mode: enabled");
        }
        OnCompleteListener innerListener = new FetchCompleteListener(config, listener);

        config.fetch(cacheExpiration).addOnCompleteListener(innerListener);
    }

    public static void fetchConfigDefault() {
        fetchConfig(new NoopCompleteListener());
    }

    public static RemoteConfig getInstance() {
        return instance;
    }

    public static void setDefaults() {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Developer mode is switched off here, so later fetches use the one-hour cache unless the
        // settings are changed again.
        config.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build());
        config.setDefaults(R.xml.remote_config_defaults);
    }

    static String dumpConfig() {
        final List<String> keys = collectKeys();

        final List<CharSequence> resultSequence = new ArrayList<CharSequence>(keys.size());

        // Each key becomes one "key: value" entry, and entries are joined with CRLF, so keys a and
        // b give two lines.
        for (String key : keys) {
            final CharSequence keyValueSet = TextUtils.concat(key, ": ", RemoteConfig.getInstance()
                    .getStringValue(key));
            resultSequence.add(keyValueSet);
        }
        return TextUtils.join("\r\n", resultSequence);
    }

    private static List collectKeys() {
        final List<String> result = new ArrayList<String>();
        final Class<RemoteConfig> clazz = RemoteConfig.class;
        for (Field field : clazz.getDeclaredFields()) {
            try {
                final String fieldName = field.getName();
                // Only fields whose names start with KEY_ count; their static values are read as
                // the key strings.
                if (fieldName.startsWith("KEY_")) {
                    result.add((String) field.get(clazz));
                }
            } catch (IllegalAccessException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return result;
    }

    public Boolean getBooleanValue(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    public String getStringValue(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

}
