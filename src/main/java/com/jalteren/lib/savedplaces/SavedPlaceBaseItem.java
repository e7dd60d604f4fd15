/*
 * Abstract base for a saved-place item that holds a context and an untyped model. Subclasses
 * supply the view, map point and refresh logic, while the select, click and cancel hooks do
 * nothing by default.
 */
package com.jalteren.lib.savedplaces;

import android.content.Context;
import android.view.View;

import com.google.android.maps.GeoPoint;

public abstract class SavedPlaceBaseItem {
    /**
     * Untyped, so callers must cast it to whatever type their subclass stores.
     */
    private Object model;
    private Context context;

    public SavedPlaceBaseItem(Context context) {
        this.context = context;
    }

    public Object getModel() {
        return this.model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    /**
     * Both hooks return false unless a subclass overrides them.
     */
    public boolean onSelected(boolean isSelected) {
        return false;
    }

    public boolean onClicked() {
        return false;
    }

    public Context getContext() {
        return this.context;
    }

    public abstract boolean
     isNeedsRefresh();

    public abstract void refresh(boolean forceRefresh);

    public abstract View getRootView();

    public abstract GeoPoint getGeoPoint();

    public void cancelRefresh() {
        // do nothing by default
    }
}
