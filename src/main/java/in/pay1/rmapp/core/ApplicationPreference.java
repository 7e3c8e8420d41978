package in.pay1.rmapp.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Stores Gson-serialized objects in a named SharedPreferences file, the same way
 * Utils.setJson/getJson do. init must run first (RMApplication does it).
 */
public class ApplicationPreference {

    private static Context appContext;

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ApplicationPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Keeps the application context, so later calls to with() need no context.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static ApplicationPreference with(String prefsName) {
        return new ApplicationPreference(appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE));
    }

    /**
     * Returns null when the key was never stored.
     */
    public <T> T getObject(String key, Class<T> cls) {
        if (!preferences.contains(key)) {
            return null;
        }
        return new Gson().fromJson(preferences.getString(key, ""), cls);
    }

    /**
     * Queues the value as JSON; nothing is written until save.
     */
    public ApplicationPreference addObject(String key, Object value) {
        getEditor().putString(key, new Gson().toJson(value));
        return this;
    }

    public ApplicationPreference remove(String key) {
        getEditor().remove(key);
        return this;
    }

    /**
     * Commits the queued changes synchronously.
     */
    public void save() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
