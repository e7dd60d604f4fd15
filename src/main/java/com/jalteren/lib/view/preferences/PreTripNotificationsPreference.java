/*
 * A toggle preference whose on/off state is read from the stored pre-trip notifications flag
 * instead of its own value; the constructors only forward to TogglePreference.
 */
package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.jalteren.lib.UserPreferences;

/**
 * Change State for pretrip notifications block
 */
public class PreTripNotificationsPreference extends TogglePreference {

    public PreTripNotificationsPreference(final Context context) {
        super(context);
    }

    public PreTripNotificationsPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PreTripNotificationsPreference(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public boolean getControlState() {
        // Read from UserPreferences on each call, so the toggle matches the value stored by the
        // pre-trip settings screen after a successful save or load.
        return UserPreferences.isPreTripNotificationsEnabled();
    }
}
