/*
 * Checkbox preference that reports an analytics event whenever it is toggled, taking the on and
 * off event names from its XML attributes. The constructor reads both names and registers the
 * preference as its own change listener.
 */
package com.jalteren.lib.view.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;

public class FlurryCheckBoxPreference extends CheckBoxPreference implements Preference.OnPreferenceChangeListener {

    private final String flurryEventOn;
    private final String flurryEventOff;

    public FlurryCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The typed array is recycled right after reading; getString yields null for an attribute
        // that is not set.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlurryCheckBoxPreference, 0, 0);
        flurryEventOn = array.getString(R.styleable.FlurryCheckBoxPreference_flurry_event_on);
        flurryEventOff = array.getString(R.styleable.FlurryCheckBoxPreference_flurry_event_off);
        array.recycle();

        setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        // newValue is parsed from its string form, so only "true" in any case counts as checked;
        // returning true always lets the change be saved.
        final boolean checked = Boolean.parseBoolean(newValue.toString());
        AnalyticsAssistant.reportEvent(checked ? flurryEventOn : flurryEventOff);
        return true;
    }

}
