/*
 * Wraps the "pref_tms" SharedPreferences file, opened in MODE_MULTI_PROCESS, with typed getters
 * and putters that reject null keys. A getter returns a fixed fallback when the key is null or
 * absent or the read throws, for example a ClassCastException when the stored type differs. The
 * fallbacks are false, -1, -1L, "" or the caller's default. Every put goes through the one editor
 * made in the constructor and commits synchronously.
 */
package popup;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * One editor is created here and reused by every put.
     */
    public Prefs(Context context){
        prefs = context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
    }

    public Boolean getBoolean(String key) {
        boolean val = false;

        if(key == null)
        {
            Logger.log("[Prefs] key cannot be null");
            return val;
        }
        try {
            val = prefs.getBoolean(key, false);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public int getInt(String key) {
        int val = -1;

        if(key == null)
        {
            Logger.log("[Prefs] key cannot be null");
            return val;
        }
        try {
            val = prefs.getInt(key, -1);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public int getIntOrDefault(String key, int default_value) {
        int val = default_value;

        if (key == null) {
            Logger.log("[Prefs] key cannot be null");
            return val;
        }

        try {
            val = prefs.getInt(key, default_value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * Returns a boxed Long that is never null here: -1 on a null key, a missing key or a failed
     * read.
     */
    public Long getLong(String key) {
        Long val = -1l;

        if(key == null)
        {
            Logger.log("[Prefs] key cannot be null");
            return val;
        }
        try {
            val = prefs.getLong(key, -1);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public String getString(String key) {
        String val = "";

        if(key == null)
        {
            Logger.log("[Prefs] key cannot be null");
            return val;
        }
        try {
            val = prefs.getString(key, "");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    public void putInt(String key, int value) {
        if(key == null)
        {
            Logger.log("[Prefs] key cannot be null");
            return;
        }
        try {
            editor.putInt(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The commit runs even if the put threw, saving whatever the shared editor already holds.
        editor.commit();
    }

    public void putLong(String key, long value) {
        if(key == null)
        {
            Logger.log("[Prefs] key cannot be null");
            return;
        }
        try {
            editor.putLong(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public void putString(String key, String value) {
        if(key == null)
        {
            Logger.log("[Prefs] key cannot be null");
            return;
        }
        // A null value is rejected rather than stored, so this method cannot clear a key.
        if(value == null)
        {
            Logger.log("[Prefs] value cannot be null");
            return;
        }
        try {
            editor.putString(key, value);
        } catch(Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }
}
