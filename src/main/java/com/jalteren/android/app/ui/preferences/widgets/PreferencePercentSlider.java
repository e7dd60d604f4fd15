/*
 * Lets the user pick an integer with a seek bar, shows it as a percentage label, and keeps it in
 * sync with an int preference in an attached MapPreferences adapter under the key attribute.
 * setValue moves the bar, refreshes the label and writes the preference when the stored value
 * differs. Construction, drag end and restore call it, as does setAdapter when the stored value
 * differs. The label follows every progress change, but the store only changes through setValue or
 * the seeding in setAdapter.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.util.CompatUtils;

import app.ui.settings.MapPreferences;
import app.ups.preferences.adapter.AdapterHolder;

import jalteren.android.ui.R;

import java.text.NumberFormat;

public class PreferencePercentSlider extends LinearLayout implements AdapterHolder, SeekBar.OnSeekBarChangeListener {
    @BindView(butterknife.R.id.text) public TextView text;
    @BindView(R.id.seek_bar) public SeekBar seekBar;
    @BindView(R.id.seek_label) public TextView seekLabel;
    public MapPreferences adapter;
    public String key;
    public NumberFormat format;

    public PreferencePercentSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        View root = LayoutInflater.from(context).inflate(R.layout.view_preference_slider, this);
        ButterKnife.bind(root);

        setClipChildren(false);
        setClipToPadding(false);

        // Styleable indices are 0 for the text's appearance, 1 for the initial value, 2 for the
        // text, 3 for the key and 4 for the label's appearance; -1 means no appearance is given.
        TypedArray a = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.PreferencePercentSlider);
        try {
            key = a.getString(3);
            String initialText = a.getString(2);
            text.setText(initialText);
            int textAppearance = a.getResourceId(0, -1);
            if (textAppearance != -1) CompatUtils.setTextAppearance(text, context, textAppearance);
            int labelTextAppearance = a.getResourceId(4, -1);
            if (labelTextAppearance != -1) CompatUtils.setTextAppearance(seekLabel, context, labelTextAppearance);
            // format must exist before setValue, because updateLabel formats with it; adapter is
            // still null here, so the initial value is not written.
            format = NumberFormat.getPercentInstance();
            setValue(a.getInteger(1,0));
        } finally {
            a.recycle();
        }
        // The listener is attached after the initial setValue, so that first setProgress triggers
        // no callback.
        seekBar.setOnSeekBarChangeListener(this);
        setSaveEnabled(true);
    }

    /**
     * Progress is read as hundredths: 50 becomes 0.5, which the percent format shows as 50% in an
     * English locale.
     */
    public final void updateLabel(int value) {
        seekLabel.setText(format.format(((double)value)/100d));
    }

    /**
     * Freezing and thawing only this view keeps the children's state out of the shared container;
     * only this view's SavedState is stored.
     */
    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    public final String getKey() {
        return key;
    }

    public final int getValue() {
        return seekBar.getProgress();
    }

    /**
     * During a drag only the label follows the bar; the value reaches the store when the touch
     * ends.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateLabel(progress);
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restoring goes through setValue, so with an adapter attached, a saved value that differs
        // from the stored one is written.
        setValue(ss.value);
    }

    @Override public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.value = getValue();
        return ss;
    }

    /**
     * Re-applies the released position through setValue, which writes it if it differs from the
     * stored preference.
     */
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        setValue(this.seekBar.getProgress());
    }

    /**
     * A stored value that differs from the bar is applied; setValue then finds the two equal and
     * does not write again. Example: bar at 30 and stored 60 moves the bar to 60 with no write. An
     * absent key gets the bar's value as its first entry.
     */
    @Override public void setAdapter(MapPreferences adapter) {
        this.adapter = adapter;
        if (adapter != null && !TextUtils.isEmpty(key)) {
            int value = getValue();
            if (this.adapter.contains(key)) {
                int cValue = this.adapter.getInt(key, value);
                if (value == cValue) {
                    return;
                }
                setValue(this.adapter.getInt(key, value));
            } else {
                this.adapter.putIntPref(key, value);
            }
        }
    }

    /**
     * The bar clamps progress to its range, so the label and the write use getValue rather than
     * the argument. The stored value is read with value as its default, so an absent key compares
     * equal and nothing is written. Example: stored 40 and setValue(70) writes 70.
     */
    public void setValue(int value) {
        seekBar.setProgress(value);
        updateLabel(getValue());

        if (adapter != null && !TextUtils.isEmpty(key)) {
            int compare = adapter.getInt(key, value);
            if (value == compare) return;
            adapter.putIntPref(key, getValue());
        }
    }

    /**
     * The progress value is parcelled after the superclass state and read back in the same order.
     */
    public static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel in) {return new SavedState(in);}

            @Override public SavedState[] newArray(int size) {return new SavedState[size];}
        };
        public int value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            value = in.readInt();
        }

        @Override public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }
    }
}
