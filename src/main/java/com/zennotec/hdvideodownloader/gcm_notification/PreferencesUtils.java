package com.zennotec.hdvideodownloader.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept across runs in the app's own SharedPreferences file.
 */
public class PreferencesUtils {

    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        // This file is named after the package rather than being the default preferences file, so
        // these values are kept apart from the settings screen's.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    /**
     * Returns "" for a key that was never set.
     */
    public String getPrefString(String key) {
        return preferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // apply() writes in the background, but readers of this file see the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
