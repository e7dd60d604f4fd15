package app.ups.preferences.adapter;

import app.ui.settings.MapPreferences;

/**
 * Allows to associate action with preferences holder.
 */
public interface ActionHolder extends AdapterHolder {

    /**
     * Returns the associated action.
     *
     * @return The associated action.
     */
    MapPreferences.DeepLink getAction();
}
