// Stand-in for Firebase Remote Config: no server; the fetch finishes at once and the active values
// are the defaults the app set.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    /** Completed and successful; true as the real task's result when values were activated. */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(true);
    }

    /** A value counts as true when its text is "true" (case ignored); a key without a value is false. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(values.get(key)));
    }
}
