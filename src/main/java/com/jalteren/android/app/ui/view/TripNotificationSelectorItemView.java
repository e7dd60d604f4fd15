/*
 * A checkable text item that carries an optional Integer value and reports the Android empty
 * drawable state while that value is null, so a state-list background or text color can style a
 * valueless item differently. setValue stores the value and refreshes the drawable state, and the
 * value is written to and read back from a SavedState parcel across instance-state saves.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

public class TripNotificationSelectorItemView extends CheckedTextView {

    public static final int[] EMPTY_STATE_SET = {android.R.attr.state_empty};

    public Integer value;

    public TripNotificationSelectorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEmptyValue() {
        return value == null;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_empty, which is
        // merged only while value is null.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isEmptyValue()) {
            mergeDrawableStates(drawableState, EMPTY_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // The cast assumes the Parcelable is the SavedState produced by onSaveInstanceState below;
        // the superclass gets its own nested state back.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        value = ss.value;
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.value = value;
        return ss;
    }

    public void setValue(Integer value) {
        this.value = value;
        // Runs onCreateDrawableState again so the empty state follows the new value.
        refreshDrawableState();
    }

    /**
     * A {@link BaseSavedState} implementation for saving configuration data for the {@link TripNotificationSelectorItemView}
     */
    public static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public Integer value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);

            // A presence byte comes before the int, in the same order writeToParcel writes them; 1
            // means an int follows, any other byte means null.
            final boolean hasValue = in.readByte() == 1;
            this.value = hasValue ? in.readInt() : null;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            if (this.value != null) {
                out.writeByte((byte) 1);
                out.writeInt(value);
            } else {
                out.writeByte((byte) 0);
            }

        }

    }

}
