/*
 * Binds a ParkingDetailsView's three texts, its remove and route buttons and its auto-select
 * progress bar from the layout, and routes clicks on remove, route and cancel to the view's
 * remove, routeTo and cancel methods. Each clickable view is kept in a field so unbind can detach
 * its listener. unbind also nulls every bound field of the target and then lets the base binding
 * release its own views.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class ParkingDetailsView_ViewBinding extends MapItemDetailsViewBase_ViewBinding {
    public ParkingDetailsView target;

    public View removeView;

    public View routeView;

    /**
     * The cancel view has no field on the target; it is bound only for its click.
     */
    public View cancelView;

    public ParkingDetailsView_ViewBinding(final ParkingDetailsView target, View source) {
        super(target, source);

        this.target = target;

        target.titleText = Utils.findRequiredViewAsType(source, R.id.parking_block_title, "field 'titleText'", TextView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.parking_block_status, "field 'statusText'", TextView.class);
        target.priceText = Utils.findRequiredViewAsType(source, R.id.parking_block_pricing, "field 'priceText'", TextView.class);
        View view;
        // One lookup serves both the field and the click handler; castView then checks that the
        // view is a Button, and the description names both in any error.
        view = Utils.findRequiredView(source, R.id.remove_parking, "field 'removeButton' and method 'remove'");
        target.removeButton = Utils.castView(view, R.id.remove_parking, "field 'removeButton'", Button.class);
        this.removeView = view;
        // Debouncing drops a repeat click that arrives before the first has been dispatched.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.remove();
            }
        });
        view = Utils.findRequiredView(source, R.id.route_to, "field 'routeButton' and method 'routeTo'");
        target.routeButton = Utils.castView(view, R.id.route_to, "field 'routeButton'", Button.class);
        this.routeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.routeTo();
            }
        });
        // Fails at bind time if the view with this id is not an AutoDismissProgress.
        target.autoSelectProgress = Utils.findRequiredViewAsType(source, R.id.auto_select_progress, "field 'autoSelectProgress'", AutoDismissProgress.class);
        view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
        this.cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });

    }

    @Override
    public void unbind() {
        ParkingDetailsView target = this.target;
        // target is nulled on the first unbind, so a second call throws instead of detaching
        // listeners twice.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.titleText = null;
        target.statusText = null;
        target.priceText = null;
        target.removeButton = null;
        target.routeButton = null;
        target.autoSelectProgress = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // into the unbound target.
        this.removeView.setOnClickListener(null);
        this.removeView = null;
        this.routeView.setOnClickListener(null);
        this.routeView = null;
        this.cancelView.setOnClickListener(null);
        this.cancelView = null;

        super.unbind();
    }
}
