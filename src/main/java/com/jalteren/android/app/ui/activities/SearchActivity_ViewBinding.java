/*
 * Binds the search layout's toolbar to SearchActivity.toolbar on construction; unbind nulls it and
 * throws if called a second time on the same binding.
 */
package com.jalteren.android.app.ui.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class SearchActivity_ViewBinding implements Unbinder {

    public SearchActivity target;

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the field, so a repeat call hits the exception above.
        this.target = null;

        target.toolbar = null;
    }
}
