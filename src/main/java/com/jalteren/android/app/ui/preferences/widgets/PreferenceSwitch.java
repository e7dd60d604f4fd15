/*
 * Shows an on/off switch with an optional icon and text and mirrors its checked state into a
 * boolean preference of an attached MapPreferences adapter under the key attribute. A tap anywhere
 * on the widget goes through setChecked, which flips the switch, writes the preference when the
 * stored value differs and then tells the optional OnToggleListener. setAdapter loads a stored
 * value or seeds the store with the current state. Restoring instance state sets the switch
 * directly, without writing or notifying.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.jalteren.sdk.ui.util.CompatUtils;

import app.ui.settings.MapPreferences;
import app.ups.preferences.adapter.AdapterHolder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PreferenceSwitch extends RelativeLayout implements AdapterHolder {
    @BindView(R.id.icon) public ImageView icon;
    @BindView(R.id.text) public TextView text;
    @BindView(jalteren.android.ui.R.id.toggle) public SwitchCompat toggle;
    public MapPreferences adapter;
    public String key;
    public OnToggleListener listener;

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(jalteren.android.ui.R.layout.view_preference_switch, this);
        ButterKnife.bind(root);

        setClipChildren(false);
        setClipToPadding(false);

        // Styleable indices are 0 for the text appearance, 1 for the initial checked state, 2 for
        // the text, 3 for the icon and 4 for the key.
        TypedArray a = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.PreferenceSwitch);
        try {
            key = a.getString(4);
            Drawable icon = null;
            // A drawable that fails to load is reported to Crashlytics instead of failing
            // inflation, and the icon view is then hidden as if no icon were set.
            try {
                icon = a.getDrawable(3);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Error("PreferenceSwitch : " + e.getMessage()));
            }
            if (icon == null) {
                this.icon.setVisibility(View.GONE);
            } else {
                this.icon.setVisibility(View.VISIBLE);
                this.icon.setImageDrawable(icon);
            }
            String initialText = a.getString(2);
            text.setText(initialText);

            boolean initialValue = a.getBoolean(1, false);
            // No adapter is attached yet, so the initial state is only shown and not stored.
            toggle.setChecked(initialValue);

            int textAppearance = a.getResourceId(0, -1);
            if (textAppearance != -1) CompatUtils.setTextAppearance(text, context, textAppearance);
        } finally {
            a.recycle();
        }
        // Inflating with this as root returns this view, so a tap anywhere inverts the switch
        // through setChecked.
        root.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                setChecked(!PreferenceSwitch.this.isOn());
            }
        });
        setSaveEnabled(true);
    }

    public boolean isOn() {
        return toggle.isChecked();
    }

    /**
     * Freezing and thawing only this view keeps the child switch's own state out of the shared
     * container; only this view's SavedState is stored.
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

    @Override public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The switch is set directly here, so neither the preference store nor the listener sees
        // the restored value.
        toggle.setChecked(ss.checked);
    }

    @Override public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.checked = toggle.isChecked();
        return ss;
    }

    /**
     * If the stored value differs, setChecked applies it; the store then matches, so it neither
     * writes nor calls the listener. Example: switch off and stored true turns the switch on
     * silently. An absent key gets the current state written.
     */
    @Override public void setAdapter(MapPreferences adapter) {
        this.adapter = adapter;
        if (this.adapter != null && !TextUtils.isEmpty(key)) {
            if (this.adapter.contains(key)) {
                boolean value = isOn();
                boolean compareValue = this.adapter.getBoolean(key, value);
                if (value == compareValue) return;
                setChecked(this.adapter.getBooleanPref(key));
            } else {
                this.adapter.putBooleanPref(key, isOn());
            }
        }
    }

    /**
     * An unchanged value returns at once. The stored value is read with the new value as its
     * default, so when the store already holds it, or the key is absent, the method returns before
     * the listener. Example: stored false and setChecked(true) writes true and then calls listener
     * with true.
     */
    public void setChecked(boolean value) {
        if (isOn() == value) return;
        toggle.setChecked(value);

        if (adapter != null && !TextUtils.isEmpty(key)) {
            boolean compareValue = adapter.getBoolean(key, value);
            if (value == compareValue) return;
            adapter.putBooleanPref(key, isOn());
        }
        if (listener != null) listener.onClick(value);
    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }

    /**
     * checked is parcelled as byte 1 or 0 after the superclass state and reads back as true only
     * for 1.
     */
    public static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel in) {return new SavedState(in);}

            @Override public SavedState[] newArray(int size) {return new SavedState[size];}
        };
        public boolean checked;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            checked = in.readByte() == 1;
        }

        @Override public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (checked ? 1 : 0));
        }
    }

    /**
     * Receives the new checked state after setChecked has changed the switch and passed its store
     * check.
     */
    public interface OnToggleListener {
        void onClick(boolean value);
    }
}
