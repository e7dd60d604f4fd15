/*
 * Hands one preferences adapter to each direct child view that holds one, and sends clicks on
 * action-bearing children back to that adapter. The adapter comes from injection after inflation,
 * or later through setAdapter, and both paths rerun bindChildren. Holders nested inside another
 * child layout are not visited.
 */
package com.jalteren.android.app.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalteren.sdk.ui.DebouncedClickDecorator;

import app.di.AppComponentHolder;
import app.ui.settings.MapPreferences;
import app.ups.preferences.adapter.ActionHolder;
import app.ups.preferences.adapter.AdapterHolder;

import javax.inject.Inject;
import javax.inject.Named;

public class PreferenceContainer extends LinearLayout {

    @Inject
    @Named("remote")
    public MapPreferences adapter;

    public PreferenceContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bindChildren() {
        int childCount = getChildCount();

        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child != null && child instanceof AdapterHolder) {
                AdapterHolder holder = (AdapterHolder) child;
                holder.setAdapter(adapter);
                if (holder instanceof ActionHolder) {
                    View view = (View) holder;
                    view.setOnClickListener(new DebouncedClickDecorator(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both the action and the adapter are read when the click happens, so
                            // they reflect their values at that moment, not when the listener was
                            // attached.
                            MapPreferences.DeepLink action = ((ActionHolder) v).getAction();
                            adapter.handleAction(getContext(), action);
                        }
                    }));
                }
            }
        }
    }

    public MapPreferences getAdapter() {
        return adapter;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The layout editor preview has no app component to inject from, so the view stays unbound
        // there.
        if (isInEditMode()) {
            return;
        }

        // Injection must come before bindChildren, or the children would be handed a null adapter.
        AppComponentHolder.INSTANCE.main().inject(this);
        setClipChildren(false);
        bindChildren();
    }

    public void setAdapter(MapPreferences value) {
        adapter = value;
        bindChildren();
    }
}
