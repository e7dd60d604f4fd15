/*
 * A LinearLayout that reports every setVisibility call to its listeners after applying it.
 * Listeners sit in a copy-on-write list, so one can be added during notification without breaking
 * the loop.
 */
package com.jalteren.android.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.concurrent.CopyOnWriteArrayList;

public class VisibilityAwareLinearLayout extends LinearLayout {
    public final CopyOnWriteArrayList<OnVisibilityChangedListener> listeners = new CopyOnWriteArrayList<>();

    public VisibilityAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addVisibilityListener(OnVisibilityChangedListener listener) {
        // A listener added twice is kept once, so it hears each change only once.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Listeners are told even when the visibility value did not change.
        for (OnVisibilityChangedListener listener : listeners) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }
}
