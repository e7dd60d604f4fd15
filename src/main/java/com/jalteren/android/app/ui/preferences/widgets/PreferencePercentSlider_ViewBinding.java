package com.jalteren.android.app.ui.preferences.widgets;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PreferencePercentSlider_ViewBinding implements Unbinder {
    public PreferencePercentSlider target;

    public PreferencePercentSlider_ViewBinding(PreferencePercentSlider target, View source) {
        this.target = target;

        // The text id comes from the butterknife R class while the other two come from
        // jalteren.android.ui.R; findRequiredViewAsType throws if any is missing or of another type.
        target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.seek_bar, "field 'seekBar'", SeekBar.class);
        target.seekLabel = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.seek_label, "field 'seekLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        // Clears the target first so a second call throws instead of nulling the fields again.
        PreferencePercentSlider target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.text = null;
        target.seekBar = null;
        target.seekLabel = null;
    }
}
