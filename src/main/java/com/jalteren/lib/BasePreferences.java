package com.jalteren.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Convenience class that encapsulates the basic shared preferences functionality;
 *
 */
public class BasePreferences {

	protected static SharedPreferences settings;
	protected static SharedPreferences.Editor editor;
	
	/**
	 * Load settings from shared preferences file.
	 * @param context
	 */
	public static void load(Context context) {
		// Only the first call sets up the preferences. Later calls keep the existing instance,
		// whatever context they pass.
		if (settings == null) {
			// TODO - replace with app-specific settings
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			// One shared editor collects every pending change, and save commits them all together.
			editor = settings.edit();
		}
	}
	
	/**
	 * Save settings to shared preferences.
	 * @return True if save was successful, false otherwise
	 */
	public static boolean save() {
		// load must run first, since editor stays null until then. commit writes synchronously and
		// returns false on failure.
		return editor.commit();
	}
	
	/**
	 * Helper method that indicates if the preferences are loaded.
	 * @return True if the preferences have been loaded and false otherwise
	 */
	public static boolean loaded() {
		return (settings != null);
	}

}
