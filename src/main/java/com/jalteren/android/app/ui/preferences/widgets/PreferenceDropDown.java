/*
 * Preference row that shows a title, an optional tinted icon and the currently chosen entry, and
 * lets the user pick another entry from a popup. init reads the key, entries, icon and default
 * index from XML. A popup choice goes through setSelectedIndex to applySelectedIndex, which
 * updates the subtitle and writes the index to the MapPreferences adapter under the key.
 * setAdapter syncs the row with stored preferences, and the saved instance state carries the index
 * across recreation.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.ui.settings.MapPreferences;
import app.ups.preferences.adapter.AdapterHolder;

import jalteren.android.ui.R;

public class PreferenceDropDown extends RelativeLayout implements AdapterHolder {

    @BindView(android.R.id.icon) public ImageView icon;
    @BindView(butterknife.R.id.title) public TextView title;
    @BindView(R.id.subtitle) public TextView subtitle;

    /**
     * The choices come from XML. Their positions are the indexes stored in preferences and used as
     * popup item ids.
     */
    public CharSequence[] entries;
    public String key;
    /**
     * -1 until init applies the default, so the first in-range apply always updates the subtitle.
     */
    public int selectedIndex = -1;
    public MapPreferences adapter;

    public PreferenceDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public final void init(Context context, AttributeSet attrs) {

        inflate(context, R.layout.view_preference_dropdown, this);

        // In the layout editor the view stops after inflating, so its bound views, key and entries
        // stay unset there.
        if (isInEditMode()) {
            return;
        }

        ButterKnife.bind(this);

        TypedArray arr = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.PreferenceDropDown);

        try {

            key = arr.getString(4);

            String titleText = arr.getString(1);
            title.setText(titleText);

            entries = arr.getTextArray(3);

            Drawable resource = arr.getDrawable(0);

            if (resource != null) {
                final int defaultTint = CompatUtils.getColor(context,R.color.accent);
                final int tint = arr.getColor(2,defaultTint);
                // mutate() gives this view its own drawable state, so the color filter does not
                // tint other users of the same resource.
                Drawable boss = resource.mutate();
                boss.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
                icon.setImageDrawable(boss);
                icon.setVisibility(View.VISIBLE);
                icon.setContentDescription(titleText);
            } else {
                icon.setVisibility(View.GONE);
            }

           // Applies the XML default index (0 if absent) without writing, since no adapter has
           // been set yet.
           applySelectedIndex(arr.getInt(5,0),false);

        } finally {
            arr.recycle();
        }

        // Rows with no entries get no click listener and never open the popup.
        if (entries != null && entries.length > 0) {
        setOnClickListener(new DebouncedClickDecorator(new OnClickListener() {
            @Override public void onClick(View v) {
                showPopupMenu();
            }
        }));
        }

    }

    public final void applySelectedIndex(int si, boolean write) {
        // Out-of-range values are ignored and keep the current selection, for example 3 when there
        // are three entries.
        if (si < 0 || si > (entries.length - 1)) {
            return;
        }
        // Reapplying the current index does nothing, and nothing is written to the adapter.
        if (selectedIndex == si) {
            return;
        }
        selectedIndex = si;
        subtitle.setText(entries[selectedIndex]);
        if (!write) {
            return;
        }
        // Writes only when asked to and when there is both an adapter and a non-empty key.
        // Otherwise the choice is only shown.
        if (adapter != null && !TextUtils.isEmpty(key)) {
            adapter.putIntPref(key,selectedIndex);
        }
    }

    public void showPopupMenu() {

        // Anchored to the subtitle, so the menu opens next to the current value.
        PopupMenu menu = new PopupMenu(getContext(),subtitle);

        for (int i = 0; i < entries.length; i++) {
            // Each item id is its entry index, so the click handler can map the choice straight
            // back.
            menu.getMenu().add(Menu.NONE, i, 0, entries[i]);
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Goes through setSelectedIndex, so a user's choice is stored in the adapter.
                setSelectedIndex(item.getItemId());
                return true;
            }
        });

        menu.show();
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> states) {
        // Saves and restores only this view's own state and keeps its inflated children out of the
        // shared state map. Otherwise several dropdowns with the same child ids would overwrite
        // each other's state.
        super.dispatchThawSelfOnly(states);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> states) {
        // The children save nothing; the subtitle is rebuilt from the selected index carried in
        // SavedState.
        super.dispatchFreezeSelfOnly(states);
    }

    public final String getKey() {
        return key;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States not produced by this view's onSaveInstanceState go to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restores without writing, so recreation does not touch stored preferences.
        applySelectedIndex(ss.selectedIndex,false);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.selectedIndex = getSelectedIndex();
        return ss;
    }

    @Override
    public void setAdapter(MapPreferences adapter) {
        this.adapter = adapter;
        // With a key, an existing stored value wins and is shown, though an out-of-range stored
        // value is ignored. Without a stored value, the current index is stored to seed it: for
        // example, with the default 0 shown, putIntPref(key, 0) is called.
        if (adapter != null && !TextUtils.isEmpty(key)) {
            if (adapter.contains(key)) {
                final int value = adapter.getInt(key,0);
                applySelectedIndex(value, false);
            } else {
                adapter.putIntPref(key,getSelectedIndex());
            }
        }
    }

    /**
     * Public setter that also persists the choice, unlike the restore and setAdapter paths.
     */
    public void setSelectedIndex(int selectedIndex) {
        applySelectedIndex(selectedIndex,true);
    }

    /**
     * Instance state holding only the selected index on top of the parent's state.
     */
    public static final class SavedState extends BaseSavedState {

        public int selectedIndex;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the parent's data. The Parcel constructor reads it back in the same
            // order.
            dest.writeInt(selectedIndex);
        }

        public SavedState(Parcel in) {
            super(in);
            selectedIndex = in.readInt();
        }

        /**
         * Factory Parcelable uses to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
