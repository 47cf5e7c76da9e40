/*
 * Reads string values from Firebase Remote Config. The constructor takes the shared instance and
 * turns developer mode off. Each getString call registers its fallback as the default for the key,
 * activates what an earlier fetch brought down, starts a new fetch and returns the active value.
 */
package th.lanvifen.unliminet.gms;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class WrapperRemoteConfig {
    
    private FirebaseRemoteConfig instance;
    
    public WrapperRemoteConfig() {
        instance = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSetting = new FirebaseRemoteConfigSettings.Builder();
        configSetting.setDeveloperModeEnabled(false);
        instance.setConfigSettings(configSetting.build());
    }

    public final String getString(String remoteKey, String str) {
        Map<String, Object> map = new HashMap<>();
        map.put(remoteKey, str);
        instance.setDefaults(map);
        // Activation comes before the fetch, so this call returns values fetched by an earlier
        // call, or the default set just above.
        instance.activateFetched();
        // Fetch takes a cache expiration in seconds, and 12 hours is 43200. It runs
        // asynchronously, so the values it brings down become visible only after a later call
        // activates them.
        instance.fetch(TimeUnit.HOURS.toSeconds(12));
        return instance.getString(remoteKey);
    }
}
