/*
 * Stores typed preferences directly in the app's default SharedPreferences and, after each write,
 * calls postSearchQuery from MapPreferences with the written key. The constructor fetches that
 * store and creates one Editor, which every put method reuses, applying each change before the
 * notice is posted.
 */
package app.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.model.Listener;

import javax.inject.Inject;

public class DefaultUpsPreferences extends MapPreferences {

    public SharedPreferences defaultPrefs;
    public SharedPreferences.Editor editor;

    @Inject
    public DefaultUpsPreferences(Context context, Listener eventBus) {
        super(context, eventBus);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One Editor is created here and reused by every put method; each put calls apply(), which
        // updates the in-memory store at once and writes to disk in the background.
        this.editor = defaultPrefs.edit();
    }

    @Override
    public void putBooleanPref(String key, boolean inValue) {
        editor.putBoolean(key, inValue);
        editor.apply();
        // The notice comes after apply(), so anything reading this key in response already sees
        // the new value.
        postSearchQuery(key);
    }

    @Override
    public void putIntPref(String key, int inValue) {
        editor.putInt(key, inValue);
        editor.apply();
        postSearchQuery(key);
    }

    @Override
    public void putStringPref(String key, String inValue) {
        editor.putString(key, inValue);
        editor.apply();
        postSearchQuery(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultPrefs.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return defaultPrefs.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key) {
        // Returns null when the key is absent, because this getString takes no default value.
        return defaultPrefs.getString(key, null);
    }

    @Override public boolean contains(String key) {
        return this.defaultPrefs.contains(key);
    }
}
