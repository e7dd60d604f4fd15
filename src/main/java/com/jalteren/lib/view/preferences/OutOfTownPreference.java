package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.jalteren.lib.UserPreferences;

public class OutOfTownPreference extends TogglePreference {
    public OutOfTownPreference(Context context) {
        super(context);
    }

    public OutOfTownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutOfTownPreference(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public boolean getControlState() {
        // The toggle shows the stored out-of-town flag.
        return UserPreferences.isOutOfTownModeEnabled();
    }
}
