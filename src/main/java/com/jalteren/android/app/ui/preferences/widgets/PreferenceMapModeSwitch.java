/*
 * Shows a three-state map mode as a subtitle label and an icon toggle, keeps the current mode in
 * mapMode, and persists it as an int preference through an attached MapPreferences adapter under
 * the key attribute. Construction reads the attributes and builds the labels and icons; setAdapter
 * then either loads the stored mode or seeds the store with the current one. Taps, setMapMode and
 * cycleMode all end in applyMapMode, which updates the subtitle and toggle and writes the
 * preference only when asked to commit. Instance state is kept in this view's own SavedState
 * rather than per child.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.util.CompatUtils;

import app.ui.settings.MapPreferences;
import app.ups.preferences.adapter.AdapterHolder;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PreferenceMapModeSwitch extends RelativeLayout implements AdapterHolder {

    @BindView(R.id.subtitle) public TextView subtitle;
    @BindView(R.id.toggle)   public MapModeToggle toggle;
    public MapPreferences adapter;
    public String key;
    /**
     * The initial 1 only survives in the layout editor; whenever attributes are read, initView
     * replaces it with the attribute value, which defaults to 0.
     */
    public int mapMode = 1;
    public String[] labels;
    public Drawable[] icons;

    public PreferenceMapModeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @SuppressWarnings("ConstantConditions") public final void initView(Context context, AttributeSet attrs) {
        View container = LayoutInflater.from(context).inflate(R.layout.view_preference_map_mode_switch, this);
        // In the layout editor the method stops here, so binding, attribute reading and the click
        // listener are skipped and subtitle and toggle stay null.
        if (isInEditMode()) return;
        ButterKnife.bind(container);

        setClipChildren(false);
        setClipToPadding(false);

        // Styleable indices used below are 0 for the key, 1 for the initial mode, 2 for the icon
        // array and 3 for the label array.
        TypedArray a = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.PreferenceMapModeSwitch);
        try {
            key = a.getString(0);
            mapMode = a.getInt(1, 0);

            int labelsResourceId = a.getResourceId(3, 0);
            // A custom label array needs at least three entries, because mode 0 maps to index 2 in
            // the lookup below.
            if (labelsResourceId > 0) {
                labels = getResources().getStringArray(labelsResourceId);
            } else {
                labels = new String[]{getResources().getString(R.string.preference_map_mode_night),
                        getResources().getString(R.string.preference_map_mode_day),
                        getResources().getString(R.string.preference_map_mode_auto)};
            }
            // With the default labels, mode 0 shows the preference_map_mode_auto string and mode 1
            // the preference_map_mode_day string.
            subtitle.setText(labels[toLabelIndex(mapMode)]);

            int iconsResourceId = a.getResourceId(2, 0);
            // Only entries with a non-zero resource id become drawables, so the result can be
            // shorter than the array, and an empty array leaves the icons field null.
            if (iconsResourceId > 0) {
                TypedArray icons = getResources().obtainTypedArray(iconsResourceId);
                if (icons.length() > 0) {
                    List<Drawable> drawables = new ArrayList<>();
                    for (int i = 0; i < icons.length(); i++) {
                        int drawableResource = icons.getResourceId(i, 0);
                        if (drawableResource > 0) drawables.add(CompatUtils.getDrawable(context, drawableResource));
                    }
                    this.icons = drawables.toArray(new Drawable[drawables.size()]);
                }
                icons.recycle();
            } else {
                //noinspection ConstantConditions
                icons = new Drawable[]{
                        CompatUtils.getDrawable(context, 2131231137),
                        CompatUtils.getDrawable(context, 2131231136),
                        CompatUtils.getDrawable(context, 2131231135)
                };
            }
            // Outside the if branch, icons names the field, because the TypedArray local only
            // exists inside that branch.
            toggle.setIcons(icons);
            toggle.setSelectedIndex(toLabelIndex(mapMode));
        } finally {
            // Recycling in finally releases the TypedArray even when a label or icon lookup
            // throws.
            a.recycle();
        }
        // Inflating with this as root returns this view, so the listener covers the whole widget
        // and each tap advances and commits the mode.
        container.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                onToggleClicked(PreferenceMapModeSwitch.this);
            }
        });
        setSaveEnabled(true);
    }

    // Mode 0 shows the third label/icon, mode 1 the second, any other mode the first.
    public static int toLabelIndex(int mapMode) {
        switch (mapMode) {
            case 0:
                return 2;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    public static void onToggleClicked(PreferenceMapModeSwitch v) {
        v.cycleMode();
    }

    /**
     * Any int is accepted and stored; the label and toggle show index 0 for modes other than 0 and
     * 1. Writing needs commit plus an adapter and a non-empty key. Example: applyMapMode(2, true)
     * selects index 0 and stores 2.
     */
    @SuppressLint("SwitchIntDef") public final void applyMapMode(int mapMode, boolean commit) {
        int labelIndex = toLabelIndex(mapMode);
        this.mapMode = mapMode;
        subtitle.setText(labels[labelIndex]);
        toggle.setSelectedIndex(labelIndex);
        if (!commit) return;
        if (adapter != null && !TextUtils.isEmpty(key)) {
            adapter.putIntPref(key, this.mapMode);
        }
    }

    /**
     * Freezing and thawing only this view keeps the children's state out of the shared container,
     * so several instances with the same child ids don't overwrite each other.
     */
    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    // Cycles 0 -> 2 -> 1 -> 0; an unknown mode is applied again unchanged.
    public final void cycleMode() {
        int value;
        switch (mapMode) {
            case 0:
                value = 2;
                break;
            case 2:
                value = 1;
                break;
            case 1:
                value = 0;
                break;
            default:
                value = mapMode;
                break;
        }
        applyMapMode(value, true);
    }

    public int getMapMode() {
        return mapMode;
    }

    @Override public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The saved mode is applied without committing, so restoring never writes to the
        // preference store.
        applyMapMode(ss.mapMode, false);
    }

    @Override public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mapMode = mapMode;
        return ss;
    }

    /**
     * A stored value is shown without writing it back; with no stored entry, the current mode is
     * written as the initial value. A null adapter or empty key only replaces the field.
     */
    @Override public void setAdapter(MapPreferences adapter) {
        this.adapter = adapter;
        if (adapter != null && !TextUtils.isEmpty(key)) {
            if (this.adapter.contains(key)) {
                applyMapMode(this.adapter.getInt(key, 0), false);
            } else {
                this.adapter.putIntPref(key, getMapMode());
            }
        }
    }

    /**
     * Setting the current mode again is a no-op; any other value, including one outside 0 to 2, is
     * applied and committed.
     */
    public void setMapMode(int mapMode) {
        if (getMapMode() == mapMode) return;
        applyMapMode(mapMode, true);
    }

    /**
     * mapMode is parcelled after the superclass state, and the Parcel constructor must read it in
     * that same order.
     */
    public static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel in) {return new SavedState(in);}

            @Override public SavedState[] newArray(int size) {return new SavedState[size];}
        };
        public int mapMode;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            mapMode = in.readInt();
        }

        @Override public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(mapMode);
        }
    }
}
