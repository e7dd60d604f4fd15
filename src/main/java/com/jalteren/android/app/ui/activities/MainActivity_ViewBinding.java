/*
 * Attaches the views of a main-screen layout to a MainActivity's fields and sends clicks on the
 * filter switch to onFilterClicked. The constructor fills the fields. unbind may run only once; it
 * nulls the fields and removes the listener.
 */
package com.jalteren.android.app.ui.activities;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.sdk.ui.widget.PagerTabHost;

import jalteren.android.ui.R;

public final class MainActivity_ViewBinding implements Unbinder {

    public MainActivity target;

    /**
     * Kept apart from target.filterSwitch so unbind can detach the listener after the target
     * fields are cleared.
     */
    public View filterSwitchView;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // controlsContainer and tabContent are taken as plain View, so no cast check is made on
        // them.
        target.controlsContainer = Utils.findRequiredView(source, R.id.activityControlsContainer, "field 'controlsContainer'");
        target.tabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'tabHost'", PagerTabHost.class);
        target.tabContent = Utils.findRequiredView(source, android.R.id.tabcontent, "field 'tabContent'");

        View filterView = Utils.findRequiredView(source, R.id.filter_switch, "field 'filterSwitch' and method 'onFilterClicked'");
        target.filterSwitch = Utils.castView(filterView, R.id.filter_switch, "field 'filterSwitch'", ImageButton.class);
        filterSwitchView = filterView;
        filterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onFilterClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is nulled first, so a repeated unbind throws at the check above.
        this.target = null;

        target.toolbar = null;
        target.controlsContainer = null;
        target.tabHost = null;
        target.tabContent = null;
        target.filterSwitch = null;

        filterSwitchView.setOnClickListener(null);
        filterSwitchView = null;
    }
}
