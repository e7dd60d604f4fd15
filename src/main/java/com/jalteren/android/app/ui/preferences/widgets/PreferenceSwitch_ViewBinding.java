/*
 * Fills the icon, text and toggle fields of a PreferenceSwitch from views found in the source
 * view; unbind nulls those fields and the target reference.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PreferenceSwitch_ViewBinding implements Unbinder {
    public PreferenceSwitch target;

    public PreferenceSwitch_ViewBinding(PreferenceSwitch target, View source) {
        this.target = target;

        // icon and text use the butterknife R ids and toggle uses jalteren.android.ui.R; a missing or
        // mistyped view makes findRequiredViewAsType throw during bind.
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
        target.toggle = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.toggle, "field 'toggle'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        PreferenceSwitch target = this.target;
        // target is cleared on the first unbind, so any later call throws instead of nulling the
        // fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.icon = null;
        target.text = null;
        target.toggle = null;
    }
}
