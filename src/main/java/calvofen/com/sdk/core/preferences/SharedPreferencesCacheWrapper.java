/*
 * Thin pass-through over one SharedPreferences instance: every getter forwards its key and default
 * unchanged, so a missing key yields the caller's default.
 */
package calvofen.com.sdk.core.preferences;

import android.content.SharedPreferences;

/**
 * Reads and writes the stored session through the given shared preferences.
 */
public class SharedPreferencesCacheWrapper {
    private final SharedPreferences mPreferences;

    public SharedPreferencesCacheWrapper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Writes go through the returned editor and only take effect after the caller's apply or
     * commit.
     */
    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    /**
     * As with the platform getters, reading a key stored with another type throws
     * ClassCastException.
     */
    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }
}
