/*
 * Copies views from a parking-block details layout into a ParkingBlockDetailsView's fields and
 * wires the route button's clicks to its routeTo method; unbind undoes both. The base binding runs
 * first on construction and last on unbind, so the base class's views are bound before these and
 * released after them.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class ParkingBlockDetailsView_ViewBinding extends MapItemDetailsViewBase_ViewBinding {
    public ParkingBlockDetailsView target;

    /**
     * Kept so unbind can detach the click listener from the same view that received it.
     */
    public View routeToView;

    public ParkingBlockDetailsView_ViewBinding(final ParkingBlockDetailsView target, View source) {
        super(target, source);

        this.target = target;

        target.titleText = Utils.findRequiredViewAsType(source, R.id.parking_block_title, "field 'titleText'", TextView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.parking_block_status, "field 'statusText'", TextView.class);
        target.priceText = Utils.findRequiredViewAsType(source, R.id.parking_block_pricing, "field 'priceText'", TextView.class);
        View view;
        // The required lookup fails with an error naming this description when the layout lacks
        // the id, so a missing view shows up at bind time.
        view = Utils.findRequiredView(source, R.id.route_to, "field 'routeToButton' and method 'routeTo'");
        target.routeToButton = Utils.castView(view, R.id.route_to, "field 'routeToButton'", Button.class);
        this.routeToView = view;
        // ButterKnife's debouncing listener ignores further clicks until the first has been
        // dispatched, so a quick double tap routes once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.routeTo();
            }
        });

    }

    @Override
    public void unbind() {
        ParkingBlockDetailsView target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.titleText = null;
        target.statusText = null;
        target.priceText = null;
        target.routeToButton = null;

        this.routeToView.setOnClickListener(null);
        this.routeToView = null;

        super.unbind();
    }
}
