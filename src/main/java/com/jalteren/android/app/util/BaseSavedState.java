/*
 * Holds a view's saved state, which nests its parent's state. CREATOR rebuilds it from a Parcel,
 * and the one-argument createFromParcel passes a null class loader.
 */
package com.jalteren.android.app.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public class BaseSavedState extends AbsSavedState {
    public static final Parcelable.ClassLoaderCreator<BaseSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<BaseSavedState>() {
                @Override
                public BaseSavedState createFromParcel(Parcel source, ClassLoader loader) {
                    return new BaseSavedState(source, loader);
                }

                @Override
                public BaseSavedState createFromParcel(Parcel source) {
                    return new BaseSavedState(source, null);
                }

                @Override
                public BaseSavedState[] newArray(int size) {
                    return new BaseSavedState[size];
                }
            };

    public BaseSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }

    /**
     * Used when saving: wraps the state returned by the superclass's save call.
     */
    public BaseSavedState(Parcelable superState) {
        super(superState);
    }
}
