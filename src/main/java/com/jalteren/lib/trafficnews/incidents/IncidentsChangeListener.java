/*
 * Calls OnIncidentsSettingsChanged only when one of the seven incident-kind visibility preferences
 * changes. Keys are matched ignoring case, and any other key is ignored.
 */
package com.jalteren.lib.trafficnews.incidents;

import android.content.SharedPreferences;

public abstract class IncidentsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equalsIgnoreCase("showAccidentFlag") ||
            key.equalsIgnoreCase("showCongestionFlag") || 
            key.equalsIgnoreCase("showConstructionFlag") ||
            key.equalsIgnoreCase("showEventFlag") ||
            key.equalsIgnoreCase("showHazardFlag") ||
            key.equalsIgnoreCase("showPoliceFlag") ||
            key.equalsIgnoreCase("showRoadClosureFlag") ) {
            OnIncidentsSettingsChanged();
        }
    }
    
    /**
     * Called once for each matching preference change.
     */
    public abstract void OnIncidentsSettingsChanged();
}
