/*
 * An edit screen for out-of-town mode. The checkbox starts from the stored flag, and changes to it
 * are held on screen until Save. Back closes without writing. Save reports an analytics event for
 * the chosen state, writes the flag, and closes.
 */
package com.jalteren.lib.view.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

/**
 * Content activity to display out of town mode settings
 *
 */
public class OutOfTownPreferenceActivity extends BasePreferenceActivity implements View.OnClickListener {

    /**
     * Key of the checkbox in the preferences XML; the lookup must succeed, because the result is
     * used without a null check.
     */
    private static final String KEY_ENABLED = "out_of_town_enabled";

    private View navBackButton;
    private View saveButton;

    private CheckBoxPreference modeEnabled;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.addPreferencesFromResource(R.xml.preferences_out_of_town_mode);
        this.setContentView(R.layout.content_preferences_edit);

        this.navBackButton = this.findViewById(R.id.settings_back_btn);
        this.navBackButton.setOnClickListener(this);
        this.saveButton = this.findViewById(R.id.settings_save_btn);
        this.saveButton.setOnClickListener(this);

        this.getListView().setBackgroundColor(Color.TRANSPARENT);
        this.getListView().setCacheColorHint(Color.TRANSPARENT);
        this.getListView().setBackgroundResource(R.drawable.application_background);

        this.modeEnabled = (CheckBoxPreference) this.findPreference(KEY_ENABLED);
        // Seeded from UserPreferences, which replaces whatever value the checkbox preference
        // stored on its own.
        this.modeEnabled.setChecked(UserPreferences.isOutOfTownModeEnabled());
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.settings_back_btn) {
            // Leaves the stored flag untouched, discarding any change to the checkbox.
            this.finish();
        } else if (id == R.id.settings_save_btn) {
            // analytics event
            AnalyticsAssistant.reportEvent(this.modeEnabled.isChecked() ? AnalyticsEvent.SETTINGS_OUT_OF_TOWN_MODE_ON
                    : AnalyticsEvent.SETTINGS_OUT_OF_TOWN_MODE_OFF);

            // The event is reported before saving and even when the state did not change.
            this.saveChanges();
        }
    }

    private void saveChanges() {
        // Writes the flag and then closes the screen.
        UserPreferences.setOutOfTownModeEnabled(this.modeEnabled.isChecked());

        this.finish();
    }
}
