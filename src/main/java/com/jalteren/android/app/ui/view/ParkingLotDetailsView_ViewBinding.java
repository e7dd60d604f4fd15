/*
 * Fills a ParkingLotDetailsView's twelve view fields from the layout by id and connects the route
 * button's clicks to routeTo. unbind nulls the same fields, detaches the click listener and then
 * lets the base binding release its own views. The title is looked up under the platform id
 * android.R.id.title, while every other view uses an app id.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class ParkingLotDetailsView_ViewBinding extends MapItemDetailsViewBase_ViewBinding {
    public ParkingLotDetailsView target;

    /**
     * Held only so unbind can remove the listener from the view that received it.
     */
    public View routeView;

    public ParkingLotDetailsView_ViewBinding(final ParkingLotDetailsView target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup fails with an error naming the field when the id is absent or the
        // view has another type, so a layout mismatch shows up at bind time.
        target.titleText = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'titleText'", TextView.class);
        target.statusText = Utils.findRequiredViewAsType(source, R.id.dynamic_status, "field 'statusText'", TextView.class);
        target.addressText = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressText'", TextView.class);
        target.phoneNumberText = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberText'", TextView.class);
        target.hoursHeaderText = Utils.findRequiredViewAsType(source, R.id.hours_header, "field 'hoursHeaderText'", TextView.class);
        target.hoursText = Utils.findRequiredViewAsType(source, R.id.hours, "field 'hoursText'", TextView.class);
        target.pricingContainer = Utils.findRequiredViewAsType(source, R.id.pricing_container, "field 'pricingContainer'", TableLayout.class);
        target.paymentCash = Utils.findRequiredViewAsType(source, R.id.payment_type_cash, "field 'paymentCash'", CheckedTextView.class);
        target.paymentCard = Utils.findRequiredViewAsType(source, R.id.payment_type_card, "field 'paymentCard'", CheckedTextView.class);
        target.fillRate = Utils.findRequiredViewAsType(source, R.id.parking_fill_rate, "field 'fillRate'", ParkingFillRateView.class);
        target.fillRateText = Utils.findRequiredViewAsType(source, R.id.parking_fill_rate_text, "field 'fillRateText'", TextView.class);
        View view;
        // One lookup serves both the field and the click handler; castView then checks that the
        // view is a Button.
        view = Utils.findRequiredView(source, R.id.route_to, "field 'routeToButton' and method 'routeTo'");
        target.routeToButton = Utils.castView(view, R.id.route_to, "field 'routeToButton'", Button.class);
        this.routeView = view;
        // The debouncing listener ignores further clicks until the first has been dispatched, so a
        // double tap opens the route once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.routeTo();
            }
        });

    }

    @Override
    public void unbind() {
        ParkingLotDetailsView target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.titleText = null;
        target.statusText = null;
        target.addressText = null;
        target.phoneNumberText = null;
        target.hoursHeaderText = null;
        target.hoursText = null;
        target.pricingContainer = null;
        target.paymentCash = null;
        target.paymentCard = null;
        target.fillRate = null;
        target.fillRateText = null;
        target.routeToButton = null;

        // The listener is removed before the reference is dropped, so the button no longer calls
        // into the unbound view.
        this.routeView.setOnClickListener(null);
        this.routeView = null;

        super.unbind();
    }
}
