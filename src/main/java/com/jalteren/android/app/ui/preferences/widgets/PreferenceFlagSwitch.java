package com.jalteren.android.app.ui.preferences.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.ui.settings.MapPreferences;

import com.jalteren.android.app.R;
import com.jalteren.sdk.utils.Flags;

/**
 * Preference that draws as a switch and turns a single flag bit of an int preference on or off,
 * instead of storing the usual boolean 'on' or 'off'.
 */
public class PreferenceFlagSwitch extends PreferenceSwitch {

    /**
     * Bit passed to Flags for this switch. A value of 0 or less makes setAdapter and setChecked
     * leave the preference untouched.
     */
    public int flagBit;
    public int defaultFlags;

    public PreferenceFlagSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);

        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.PreferenceFlagSwitch);
        try {
            // Styleable index 1 holds the bit and index 0 the default flags. Both are 0 when the
            // attribute is absent, which disables the switch.
            flagBit = values.getInteger(1, 0);
            defaultFlags = values.getInteger(0, 0);
        } finally {
            values.recycle();
        }
    }

    @Override
    public void setAdapter(MapPreferences adapter) {
        this.adapter = adapter;

        // Push the pref value to the UI.
        if (adapter == null || TextUtils.isEmpty(key) || flagBit <= 0) {
            return;
        }

        Flags flags = new Flags(adapter.getInt(key, defaultFlags));
        // A missing key gets defaultFlags written so it exists afterwards. The switch state then
        // follows those default flags.
        if (adapter.contains(key)) {
            setChecked(flags.isOn(flagBit));
        } else {
            // The preference is missing, so we need to set it.
            adapter.putIntPref(key, defaultFlags);
            setChecked(flags.isOn(flagBit));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged state returns at once, so repeated calls neither touch the toggle nor write
        // the preference.
        if (isOn() == checked) {
            return;
        }

        toggle.setChecked(checked);

        if (adapter == null || TextUtils.isEmpty(key) || flagBit <= 0) {
            return;
        }

        Flags flags = new Flags(adapter.getInt(key, defaultFlags));
        // Only this bit is changed and the other bits of the stored int are kept. Nothing is
        // written when the stored bit already matches.
        if (checked == flags.isOn(flagBit)) {
            return;
        }

        if (isOn()) {
            flags.turnOn(flagBit);
        } else {
            flags.turnOff(flagBit);
        }
        adapter.putIntPref(key, flags.get());
    }
}
