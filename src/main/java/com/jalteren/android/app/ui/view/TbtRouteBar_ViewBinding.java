/*
 * Connects a TbtRouteBar to views found under a source view. Each field is looked up by id, and
 * the route, share and close buttons each get a click listener that calls the matching method on
 * the target. References to those three views are kept so that unbind can detach the listeners as
 * well as null the target's fields. Binding and unbinding must alternate.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class TbtRouteBar_ViewBinding implements Unbinder {
  private TbtRouteBar target;

  private View shareEtaView;

  private View routeButtonView;

  private View closeButtonView;

  public TbtRouteBar_ViewBinding(final TbtRouteBar target, View source) {
    this.target = target;

    target.arrivalTimeLabel = Utils.findRequiredViewAsType(source, R.id.arrival_time, "field 'arrivalTimeLabel'", TextView.class);
    target.shareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'shareIcon'", ImageView.class);
    View view;
    // The route button both fills a field and gets a listener, so it is looked up once and then
    // cast to ImageView.
    view = Utils.findRequiredView(source, R.id.route_btn, "field 'navigateOrOverview' and method 'onRouteOrOverviewClick'");
    target.navigateOrOverview = Utils.castView(view, R.id.route_btn, "field 'navigateOrOverview'", ImageView.class);
    routeButtonView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so quick taps don't fire the
    // callback several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRouteOrOverviewClick();
      }
    });
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    view = Utils.findRequiredView(source, R.id.share_eta, "field 'shareEta' and method 'onShareClick'");
    target.shareEta = view;
    shareEtaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    target.status = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'status'", TextView.class);
    // The close button has no field, so only its listener is bound.
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'onCloseClick'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    TbtRouteBar target = this.target;
    // A second unbind throws, because the target is forgotten below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrivalTimeLabel = null;
    target.shareIcon = null;
    target.navigateOrOverview = null;
    target.progressBar = null;
    target.shareEta = null;
    target.status = null;

    // Removing the listeners stops these views from holding on to the target.
    routeButtonView.setOnClickListener(null);
    routeButtonView = null;
    shareEtaView.setOnClickListener(null);
    shareEtaView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
