package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Small values (boolean, int, long, float, String) in the app's default preferences. */
public class PrefsUtil {
    /** The stored value of {@code key}, of the same type as {@code def}; {@code def} when none is stored. */
    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!sp.contains(key)) return def;
        return sp.getAll().get(key);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) ed.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) ed.putInt(key, (Integer) value);
        else if (value instanceof Long) ed.putLong(key, (Long) value);
        else if (value instanceof Float) ed.putFloat(key, (Float) value);
        else ed.putString(key, value == null ? null : value.toString());
        ed.apply();
    }

    public static void putValue(Context context, String key, Object value) {
        put(context, key, value);
    }
}
