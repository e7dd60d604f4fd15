/*
 * Binds the views of a place row to the fields of a RoutablePlaceModelViewHolder and routes clicks
 * on its header to the holder's onHeaderClick. The constructor looks up each view by resource id
 * under the given source view and stores it on the target. It keeps the header view itself so that
 * unbind can detach the click listener. unbind clears every bound field and may run only once per
 * binding.
 */
package com.jalteren.android.app.places.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.RouteInfoView;

import jalteren.android.ui.R;

public class RoutablePlaceModelViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null here to detect a second call.
   */
  public RoutablePlaceModelViewHolder target;

  /**
   * The header has no field on the target, so this reference is the only way unbind can remove its
   * listener.
   */
  public View placeHeaderView;

  public RoutablePlaceModelViewHolder_ViewBinding(final RoutablePlaceModelViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.placeName = Utils.findRequiredViewAsType(source, R.id.place_name, "field 'placeName'", TextView.class);
    target.routesList = Utils.findRequiredViewAsType(source, R.id.routes_list, "field 'routesList'", LinearLayout.class);
    target.errorBarStub = Utils.findRequiredViewAsType(source, R.id.place_error, "field 'errorBarStub'", ViewStub.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.placeSubheaderStub = Utils.findRequiredViewAsType(source, R.id.place_subheader, "field 'placeSubheaderStub'", ViewStub.class);
    target.youAreHereStub = Utils.findRequiredViewAsType(source, R.id.you_are_here, "field 'youAreHereStub'", ViewStub.class);
    view = Utils.findRequiredView(source, R.id.place_header, "method 'onHeaderClick'");
    placeHeaderView = view;
    // Butterknife's debouncing listener ignores repeat clicks that arrive in quick succession, so
    // a double tap calls onHeaderClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderClick();
      }
    });
    // Both lookups are required and fail if a view is missing, so the filtered array always holds
    // two RouteInfoViews: route1 first, then route2.
    target.routeViews = Utils.arrayFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.route1, "field 'routeViews'", RouteInfoView.class), 
        Utils.findRequiredViewAsType(source, R.id.route2, "field 'routeViews'", RouteInfoView.class));
  }

  @Override
  public void unbind() {
    RoutablePlaceModelViewHolder target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on the already-nulled
    // header reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.placeName = null;
    target.routesList = null;
    target.errorBarStub = null;
    target.progressBar = null;
    target.placeSubheaderStub = null;
    target.youAreHereStub = null;
    target.routeViews = null;

    // Detaching the listener stops later header clicks from reaching a holder whose views are now
    // null.
    placeHeaderView.setOnClickListener(null);
    placeHeaderView = null;
  }
}
