/*
 * Reads and writes two app values through typed getters and setters, each opening the same private
 * file by name on every call. A value is stored under its PrefKey's constant name, so reads find
 * only what writes stored under the same key.
 */
package pl.oblevia.electricscreenfree.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own stored values, kept apart from the settings in a private SharedPreferences file.
 */
public class PreferencesHelper {
    static final String FILE_NAME = "app_data";

    /**
     * The constant names are the stored keys, so renaming a constant drops the value saved under
     * it.
     */
    public enum PrefKey {
        CROSS_PROMO_SET,
        LAST_DOWNLOAD_TIME
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, PrefKey key, long defaultValue) {
        return prefs(context).getLong(key.name(), defaultValue);
    }

    public static void putLong(Context context, PrefKey key, long value) {
        // apply() writes to disk in the background; later reads through prefs() already see the
        // new value.
        prefs(context).edit().putLong(key.name(), value).apply();
    }

    public static String getString(Context context, PrefKey key, String defaultValue) {
        return prefs(context).getString(key.name(), defaultValue);
    }

    public static void putString(Context context, PrefKey key, String value) {
        prefs(context).edit().putString(key.name(), value).apply();
    }
}
