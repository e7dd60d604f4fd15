/*
 * Connects PlaceDetailsFragment's view fields and click handlers to the inflated layout, on top of
 * the base dialog binding. The constructor looks up each required view, casts it where a TextView
 * is needed, and attaches debouncing click listeners that call the fragment's handlers. The four
 * clickable views are also kept in fields. unbind reverses this: it nulls the fragment's fields,
 * detaches the listeners, calls the base unbind, and throws if called a second time.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.PlaceDetailsAlertView;
import com.jalteren.android.app.ui.view.RouteDetailsView;

import jalteren.android.ui.R;

public class PlaceDetailsFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  /**
   * Set to null by unbind; a null target marks the binding as already released.
   */
  public PlaceDetailsFragment target;

  /**
   * Clickable views are kept here so unbind can detach their listeners after the fragment's fields
   * are nulled.
   */
  public View view2131296868;

  public View view2131296986;

  public View view2131296888;

  public View view2131296652;

  @UiThread
  public PlaceDetailsFragment_ViewBinding(final PlaceDetailsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup fails when the id is missing from the layout; the string names the field
    // in that error.
    target.locationAddress = Utils.findRequiredViewAsType(source, R.id.location_address, "field 'locationAddress'", TextView.class);
    target.placeMessage = Utils.findRequiredViewAsType(source, R.id.place_message, "field 'placeMessage'", TextView.class);
    target.buttonsContainer = Utils.findRequiredView(source, R.id.buttons_container, "field 'buttonsContainer'");
    target.alertView = Utils.findRequiredViewAsType(source, R.id.view_place_details_alert, "field 'alertView'", PlaceDetailsAlertView.class);
    target.routeDetailsView = Utils.findRequiredViewAsType(source, R.id.route_details, "field 'routeDetailsView'", RouteDetailsView.class);
    view = Utils.findRequiredView(source, R.id.route_btn, "field 'routeButton' and method 'onRouteClick'");
    target.routeButton = view;
    view2131296868 = view;
    // Debouncing listener, so a rapid second tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tbt_btn, "field 'tbtButton' and method 'onTbtClick'");
    target.tbtButton = view;
    view2131296986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTbtClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveButton' and method 'onSaveButtonClick'");
    // The raw view keeps the listener, and the cast TextView goes to the fragment's field.
    target.saveButton = Utils.castView(view, R.id.save_btn, "field 'saveButton'", TextView.class);
    view2131296888 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.load_routes_button, "field 'loadRoutesButton' and method 'onLoadRoutesClick'");
    target.loadRoutesButton = Utils.castView(view, R.id.load_routes_button, "field 'loadRoutesButton'", TextView.class);
    view2131296652 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoadRoutesClick();
      }
    });
  }

  @Override
  public void unbind() {
    PlaceDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind reaches the exception above.
    this.target = null;

    target.locationAddress = null;
    target.placeMessage = null;
    target.buttonsContainer = null;
    target.alertView = null;
    target.routeDetailsView = null;
    target.routeButton = null;
    target.tbtButton = null;
    target.saveButton = null;
    target.loadRoutesButton = null;

    // Detaching the listeners drops their references to the fragment.
    view2131296868.setOnClickListener(null);
    view2131296868 = null;
    view2131296986.setOnClickListener(null);
    view2131296986 = null;
    view2131296888.setOnClickListener(null);
    view2131296888 = null;
    view2131296652.setOnClickListener(null);
    view2131296652 = null;

    // The base binding is released last.
    super.unbind();
  }
}
