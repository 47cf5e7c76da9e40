// Stand-in for Firebase Remote Config (not served here, and no server can be had): keeps the
// defaults it is given and answers from them; a fetch reaches no server, so nothing is fetched.
package com.google.firebase.remoteconfig;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Nothing is fetched here, so the settings change nothing. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** Returns false: no fetch has ever completed. */
    public boolean activateFetched() {
        return false;
    }

    public void fetch(long cacheExpirationSeconds) {
        Log.i("FirebaseRemoteConfig", "fetch (cache " + cacheExpirationSeconds + " s): no server");
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
