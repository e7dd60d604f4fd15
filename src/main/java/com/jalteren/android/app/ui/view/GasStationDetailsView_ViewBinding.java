/*
 * Binds the gas station details view's title, address, phone number, pricing table and route
 * button to views in the inflated layout, on top of the fields the base binding sets. It also
 * wires the route button so a click calls routeTo on the view. Binding happens once in the
 * constructor, and unbind reverses it and may run only once.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class GasStationDetailsView_ViewBinding extends MapItemDetailsViewBase_ViewBinding {
  public GasStationDetailsView target;

  /**
   * Kept so that unbind can detach the click listener from the same view it was set on.
   */
  public View routeToView;

  public GasStationDetailsView_ViewBinding(final GasStationDetailsView target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, android.R.id.title, "field 'titleText'", TextView.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressText'", TextView.class);
    target.phoneNumberText = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumberText'", TextView.class);
    target.pricingContainer = Utils.findRequiredViewAsType(source, R.id.pricing_container, "field 'pricingContainer'", TableLayout.class);
    // Looked up as a plain view first because the same view serves both the button field and the
    // click handler.
    view = Utils.findRequiredView(source, R.id.route_to, "field 'routeToButton' and method 'routeTo'");
    target.routeToButton = Utils.castView(view, R.id.route_to, "field 'routeToButton'", Button.class);
    
    routeToView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap runs routeTo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.routeTo();
      }
    });
  }

  @Override
  public void unbind() {
    GasStationDetailsView target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.addressText = null;
    target.phoneNumberText = null;
    target.pricingContainer = null;
    target.routeToButton = null;

    routeToView.setOnClickListener(null);
    routeToView = null;

    // Base fields are released last, after this subclass has cleared its own.
    super.unbind();
  }
}
