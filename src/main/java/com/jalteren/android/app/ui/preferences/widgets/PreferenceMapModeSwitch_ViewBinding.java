/*
 * Copies the subtitle and toggle views from the source view into the target's fields, throwing if
 * either is missing or of another type. unbind clears both fields and the target reference, so a
 * second call throws.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class PreferenceMapModeSwitch_ViewBinding implements Unbinder {
    public PreferenceMapModeSwitch target;

    public PreferenceMapModeSwitch_ViewBinding(PreferenceMapModeSwitch target, View source) {
        this.target = target;

        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.toggle = Utils.findRequiredViewAsType(source, R.id.toggle, "field 'toggle'", MapModeToggle.class);
    }

    @Override
    public void unbind() {
        PreferenceMapModeSwitch target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.subtitle = null;
        target.toggle = null;
    }
}
