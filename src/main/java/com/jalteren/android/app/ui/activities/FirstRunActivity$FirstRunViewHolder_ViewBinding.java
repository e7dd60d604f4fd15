/*
 * Fills a FirstRunViewHolder's background image, header and content text from the required views
 * of the item layout. unbind() sets them back to null. The holder reference is cleared on the
 * first unbind, so a second call throws IllegalStateException.
 */
package com.jalteren.android.app.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class FirstRunActivity$FirstRunViewHolder_ViewBinding implements Unbinder {
    public FirstRunActivity.FirstRunViewHolder holder;

    public FirstRunActivity$FirstRunViewHolder_ViewBinding(FirstRunActivity.FirstRunViewHolder holder, View source) {
        this.holder = holder;

        // A view that is missing or of the wrong type fails here, before the adapter sets any
        // content.
        holder.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
        holder.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
        holder.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    }

    @Override
    public void unbind() {
        FirstRunActivity.FirstRunViewHolder holder = this.holder;
        if (holder == null) throw new IllegalStateException("Bindings already cleared.");
        this.holder = null;

        holder.background = null;
        holder.header = null;
        holder.content = null;
    }
}
