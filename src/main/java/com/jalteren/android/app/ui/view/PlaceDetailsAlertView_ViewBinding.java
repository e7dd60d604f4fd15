package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

/**
 * Fills PlaceDetailsAlertView's view fields from source and routes the date, time, add and remove clicks to it.
 */
public class PlaceDetailsAlertView_ViewBinding implements Unbinder {
  private PlaceDetailsAlertView target;

  private View dateView;

  private View timeView;

  private View addAlertView;

  private View removeAlertView;

  public PlaceDetailsAlertView_ViewBinding(final PlaceDetailsAlertView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.place_date, "field 'date' and method 'onDateClick'");
    target.date = Utils.castView(view, R.id.place_date, "field 'date'", TextView.class);
    dateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.place_time, "field 'time' and method 'onTimeClick'");
    target.time = Utils.castView(view, R.id.place_time, "field 'time'", TextView.class);
    timeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClick();
      }
    });
    target.chartErrorViewDivider = Utils.findRequiredView(source, R.id.divider, "field 'chartErrorViewDivider'");
    target.recurrenceSelector = Utils.findRequiredViewAsType(source, R.id.place_recurrence, "field 'recurrenceSelector'", TripRecurrenceSelectorView.class);
    target.notificationSelector = Utils.findRequiredViewAsType(source, R.id.place_notification, "field 'notificationSelector'", TripNotificationSelectorView.class);
    target.forecastSelector = Utils.findRequiredViewAsType(source, R.id.forecast_selector, "field 'forecastSelector'", RecyclerView.class);
    target.travelTimeError = Utils.findRequiredView(source, R.id.travel_time_error, "field 'travelTimeError'");
    target.progress = Utils.findRequiredView(source, R.id.loading_progress, "field 'progress'");
    target.alertContainer = Utils.findRequiredView(source, R.id.view_place_details_alert_container, "field 'alertContainer'");
    view = Utils.findRequiredView(source, R.id.add_alert, "field 'addAlertButton' and method 'onAddAlertClick'");
    target.addAlertButton = Utils.castView(view, R.id.add_alert, "field 'addAlertButton'", Button.class);
    addAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddAlertClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_alert, "field 'removeAlertButton' and method 'onRemoveAlertClick'");
    target.removeAlertButton = Utils.castView(view, R.id.remove_alert, "field 'removeAlertButton'", Button.class);
    removeAlertView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveAlertClick();
      }
    });
    target.alertText = Utils.findRequiredViewAsType(source, R.id.alert_text, "field 'alertText'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaceDetailsAlertView target = this.target;
    // Unbinding works once only: target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.time = null;
    target.chartErrorViewDivider = null;
    target.recurrenceSelector = null;
    target.notificationSelector = null;
    target.forecastSelector = null;
    target.travelTimeError = null;
    target.progress = null;
    target.alertContainer = null;
    target.addAlertButton = null;
    target.removeAlertButton = null;
    target.alertText = null;

    dateView.setOnClickListener(null);
    dateView = null;
    timeView.setOnClickListener(null);
    timeView = null;
    addAlertView.setOnClickListener(null);
    addAlertView = null;
    removeAlertView.setOnClickListener(null);
    removeAlertView = null;
  }
}
