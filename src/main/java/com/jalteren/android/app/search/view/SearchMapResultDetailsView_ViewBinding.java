/*
 * Binds SearchMapResultDetailsView's fields to children of source and wires the parking and
 * route_btn clicks to onAddParking and onRouteClick. Required lookups throw when a child is
 * missing or has the wrong type, naming the field in the message. Debouncing listeners drop rapid
 * repeat clicks. unbind reverses all of this and may run only once.
 */
package com.jalteren.android.app.search.view;

import android.view.View;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchMapResultDetailsView_ViewBinding implements Unbinder {
  public SearchMapResultDetailsView target;

  public View viewParking;

  public View viewRouteBtn;

  public SearchMapResultDetailsView_ViewBinding(final SearchMapResultDetailsView target,
      View source) {
    this.target = target;

    View view;
    // R here is butterknife.R; the other ids are taken from jalteren.android.ui.R.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.address, "field 'address'", TextView.class);
    // The parking view is both a bound field and a click target, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, jalteren.android.ui.R.id.parking, "field 'parking' and method 'onAddParking'");
    target.parking = Utils.castView(view, jalteren.android.ui.R.id.parking, "field 'parking'", TextView.class);
    // The clicked views are kept so that unbind can detach their listeners.
    viewParking = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddParking();
      }
    });
    target.routeIcon = Utils.findRequiredViewAsType(source, jalteren.android.ui.R.id.route_icon, "field 'routeIcon'", TextView.class);
    target.stackedLines = Utils.findRequiredView(source, jalteren.android.ui.R.id.stacked_lines, "field 'stackedLines'");
    // route_btn has no field on the view and is bound only to its click handler.
    view = Utils.findRequiredView(source, jalteren.android.ui.R.id.route_btn, "method 'onRouteClick'");
    viewRouteBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRouteClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchMapResultDetailsView target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.address = null;
    target.parking = null;
    target.routeIcon = null;
    target.stackedLines = null;

    viewParking.setOnClickListener(null);
    viewParking = null;
    viewRouteBtn.setOnClickListener(null);
    viewRouteBtn = null;
  }
}
