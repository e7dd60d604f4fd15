/*
 * A toggle preference whose on/off state is read from the stored traffic-alerts flag instead of
 * its own value; the constructors only forward to TogglePreference.
 */
package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.jalteren.lib.UserPreferences;

/**
 * Change state for notification alerts block
 *
 */
public class NotificationAlertsPreference extends TogglePreference {

    public NotificationAlertsPreference(final Context context) {
        super(context);
    }

    public NotificationAlertsPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationAlertsPreference(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    /**
     * The flag is read from UserPreferences on each call, so the toggle follows the value written
     * by the alerts settings screen.
     */
    @Override
    public boolean getControlState() {
        return UserPreferences.getShowTrafficAlertsFlag();
    }

}
