package app.ups.preferences.adapter;

import app.ui.settings.MapPreferences;

/**
 * Allows to associate preferences adapter with preferences holder.
 */
public interface AdapterHolder {

    /**
     * The associated preference adapter.
     *
     * @param inAdapter The specified adapter.
     */
    void setAdapter(MapPreferences inAdapter);
}
