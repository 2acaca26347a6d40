package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, in the SharedPreferences file "Maeili_Config" that AlarmReceive
 * also reads directly: flags are stored as booleans and texts as strings.
 */
public class ConfigStore {
    private static ConfigStore instance;
    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("Maeili_Config", Context.MODE_PRIVATE);
    }

    public static void initInstance(Context context) {
        instance = new ConfigStore(context);
    }

    public static ConfigStore getInstance() {
        return instance;
    }

    public boolean getFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public String getText(String key) {
        return prefs.getString(key, null);
    }

    /** A null value removes the key. */
    public void setText(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, value).commit();
        }
    }
}
