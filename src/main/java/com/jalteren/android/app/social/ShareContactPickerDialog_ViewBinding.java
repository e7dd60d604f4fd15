/*
 * Connects ShareContactPickerDialog to its inflated view. The constructor finds the required flow
 * layout and search button in the source view. It then makes the button call onOpenContactPicker
 * through a debouncing click listener. unbind() clears those references and the listener. It works
 * only once, and a second call throws IllegalStateException.
 */
package com.jalteren.android.app.social;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wefika.flowlayout.FlowLayout;

import jalteren.android.ui.R;

public class ShareContactPickerDialog_ViewBinding implements Unbinder {
    public ShareContactPickerDialog target;

    /**
     * Kept so unbind() can remove the click listener set on it.
     */
    public View contactOpenSearchView;

    public ShareContactPickerDialog_ViewBinding(final ShareContactPickerDialog target, View source) {
        this.target = target;

        View view;
        target.recentList = Utils.findRequiredViewAsType(source, R.id.contact_list_recent_contacts, "field 'recentList'", FlowLayout.class);
        view = Utils.findRequiredView(source, R.id.contact_open_search, "method 'onOpenContactPicker'");
        contactOpenSearchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenContactPicker();
            }
        });
    }

    @Override
    public void unbind() {
        ShareContactPickerDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recentList = null;

        contactOpenSearchView.setOnClickListener(null);
        contactOpenSearchView = null;
    }
}
