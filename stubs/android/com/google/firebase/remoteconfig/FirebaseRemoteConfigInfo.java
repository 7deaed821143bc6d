// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (not served on Maven Central): the
// settings in use.
package com.google.firebase.remoteconfig;

/**
 * Has no fetch time or fetch status, unlike the real class.
 */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
