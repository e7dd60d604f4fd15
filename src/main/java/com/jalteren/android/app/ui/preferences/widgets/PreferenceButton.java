/*
 * Button that carries a MapPreferences.DeepLink built from its XML attributes and exposes it
 * through ActionHolder.getAction.
 */
package com.jalteren.android.app.ui.preferences.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import app.ups.preferences.adapter.ActionHolder;
import app.ui.settings.MapPreferences;

public class PreferenceButton extends Button implements ActionHolder {

    public MapPreferences.DeepLink action;

    public PreferenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    /**
     * Reads the title, type and value attributes. Any of them missing comes through as null in the
     * DeepLink. The TypedArray is recycled even if building the link throws.
     */
    public final void init(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.PreferenceButton);
        try {
            final String title = arr.getString(2);
            final String type = arr.getString(0);
            final String value = arr.getString(1);
            action = new MapPreferences.DeepLink(title,type,value);
        } finally {
            arr.recycle();
        }

    }

    @Override
    public MapPreferences.DeepLink getAction() {
        return action;
    }

    @Override
    public void setAdapter(MapPreferences adapter) {

    }
}
