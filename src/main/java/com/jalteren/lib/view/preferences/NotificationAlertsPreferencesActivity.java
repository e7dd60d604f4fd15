/*
 * A settings screen for traffic alerts. onCreate loads the preferences, gathers the incident
 * checkboxes, and wires listeners that keep the master "traffic_alerts" switch and those boxes
 * consistent. Turning the master on with nothing selected selects every incident. Unchecking the
 * last incident turns the master off and disables the incident and radius categories. onResume
 * relabels the radius choices with the current distance unit, and onPause starts or stops the
 * alert service to match the stored flag.
 */
package com.jalteren.lib.view.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.burgermenu.BurgerMenu;

import java.util.ArrayList;

/**
 * Activity to display notification alerts preferences
 *
 */
public final class NotificationAlertsPreferencesActivity
        extends BasePreferenceActivity
        implements Preference.OnPreferenceClickListener {
    /**
     * Joins a radius label and a unit string with one space.
     */
    private static final String ALERTS_DISTANCE_FORMAT = "%s %s";
    /**
     * Key of the "learn more" preference; onPreferenceClick compares it ignoring case.
     */
    private static final String ALERTS_LEARN_MORE = "traffic_alerts_learn_more";

    private AppBar appBar;
    private BurgerMenu burgerMenu;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preferences_notification_alerts);

        this.setContentView(R.layout.content_preferences_activity);
        this.getListView().setBackgroundColor(Color.TRANSPARENT);
        this.getListView().setCacheColorHint(Color.TRANSPARENT);
        this.getListView().setBackgroundResource(R.drawable.application_background);

        // Built once and captured by the listeners below. It holds only the
        // ImageCheckBoxPreference children of the incidents category, and it is empty if that
        // category is missing.
        final ArrayList<ImageCheckBoxPreference> alerts = this.getPreferenceList(this.findPreference(this.getResources()
                .getString(R.string.settings_category_alert_incidents)));
        Preference pref = this.findPreference("traffic_alerts");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // If no incident is checked, every incident takes the master's new state.
                    // Switching on with none selected selects all, and switching off changes
                    // nothing. When some are checked they are left alone, so the selection
                    // survives an off/on cycle.
                    final Boolean enabled = (Boolean) newValue;
                    if (!hasChecked(alerts)) {
                        for (int i = 0; i < alerts.size(); i++) {
                            alerts.get(i).setChecked(enabled);
                        }
                    }

                    enableAlertsSettings(enabled);
                    return true;
                }
            });
        }

        for (int i = 0; i < alerts.size(); i++) {
            alerts.get(i).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    final Boolean enabled = (Boolean) newValue;
                    // Only unchecking needs coordination. The box is set unchecked here first,
                    // because the listener runs before the new value is stored, and hasChecked
                    // must already see it as off.
                    if (!enabled) {
                        ((ImageCheckBoxPreference) preference).setChecked(enabled);

                        // This was the last checked incident, so the master switch is turned off
                        // and both categories are disabled. The key must name a
                        // FlurryCheckBoxPreference for the cast to hold.
                        if (!hasChecked(alerts)) {
                            ((FlurryCheckBoxPreference) findPreference("traffic_alerts")).setChecked(false);
                            enableAlertsSettings(false);
                        }
                    }

                    return true;
                }
            });
        }

        pref = this.findPreference(ALERTS_LEARN_MORE);
        if (pref != null) {
            pref.setOnPreferenceClickListener(this);
        }

        pref = this.findPreference("alert_radius");
        if (pref != null) {
            // analytics event
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // Reports the new radius as a string; returning true accepts the change.
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.SETTINGS_ALERT_RADIUS_SET, "NewValue",
                            String.valueOf(newValue));
                    return true;
                }
            });
        }
        // The categories' initial enabled state comes from the stored flag.
        this.enableAlertsSettings(UserPreferences.getShowTrafficAlertsFlag());

        //setup actionBar
        this.appBar = (AppBar) this.findViewById(R.id.app_bar);
        this.appBar.setEventListener(this);
        this.appBar.setHeaderText(getString(R.string.settings));
        this.appBar.setCurrentMode(AppBar.Mode.NoMenu);

        this.burgerMenu = (BurgerMenu) this.findViewById(R.id.burger_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are rebuilt on every resume, so a distance-unit change made elsewhere appears
        // on return, and the summary is set to the entry for the current value.
        final ListPreference pref = (ListPreference) this.findPreference("alert_radius");
        if (pref != null) {
            pref.setEntries(this.formatEntries());
            pref.setSummary(pref.getEntry());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause and follows the stored flag, so the service state matches whatever
        // the user left on screen.
        if (UserPreferences.getShowTrafficAlertsFlag()) {
            IntentFactory.startAlertServiceIntent(this.getApplicationContext());
        } else {
            IntentFactory.stopAlertServiceIntent(this.getApplicationContext());
        }
    }

    /**
     * Searches only the direct children of a PreferenceCategory; anything else yields an empty
     * list.
     */
    private ArrayList<ImageCheckBoxPreference> getPreferenceList(final Preference parent) {
        final ArrayList<ImageCheckBoxPreference> list = new ArrayList<>();
        if (parent instanceof PreferenceCategory) {
            final PreferenceCategory prefGroup = (PreferenceCategory) parent;
            for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
                final Preference child = prefGroup.getPreference(i);
                if (child instanceof ImageCheckBoxPreference) {
                    list.add((ImageCheckBoxPreference) child);
                }
            }
        }
        return list;
    }

    /**
     * Stops at the first checked box; an empty list gives false.
     */
    private boolean hasChecked(final ArrayList<ImageCheckBoxPreference> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both categories are enabled or disabled together, and any key that is not found is skipped.
     */
    private void enableAlertsSettings(final boolean enable) {
        Preference pref = this.findPreference(this.getResources().getString(R.string.settings_category_alert_incidents));
        if (pref != null) {
            pref.setEnabled(enable);
        }

        pref = this.findPreference(this.getResources().getString(R.string.settings_category_alert_radius));
        if (pref != null) {
            pref.setEnabled(enable);
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        boolean handled = false;
        final String key = preference.getKey();
        // Only the learn-more row is handled; other rows return false, so their default click
        // handling still runs.
        if (key.equalsIgnoreCase(ALERTS_LEARN_MORE)) {
            IntentFactory.launchWebViewer(this, "http://www.alerts-info.example/traffic-alerts-on-android/");
            handled = true;
        }
        return handled;
    }

    /**
     * Chooses the mile or kilometre label array by the unit setting. Example: label "10" with unit
     * string u becomes "10 u". Returns null when the unit string is empty.
     */
    private String[] formatEntries() {
        final String[] values;
        final String units;
        if (Utility.useMiles()) {
            values = this.getResources().getStringArray(R.array.alert_radius_mi_labels);
            units = this.getString(R.string.unit_miles);
        } else {
            values = this.getResources().getStringArray(R.array.alert_radius_km_labels);
            units = this.getString(R.string.unit_km);
        }

        if (values == null || TextUtils.isEmpty(units)) {
            return null;
        }

        for (int index = 0; index <= values.length - 1; index++) {
            values[index] = String.format(ALERTS_DISTANCE_FORMAT, values[index], units);
        }

        return values;
    }

    @Override
    public void onBurgerMenuIconClicked(final View v) {
        // The app bar's menu icon opens or closes the burger menu.
        this.burgerMenu.toggle();
    }
}
