/*
 * Wires the picker's five item views to its fields and click handler: the constructor looks each
 * id up under the source view, casts it into the matching field on the target, keeps the raw view,
 * and attaches a debouncing click listener that forwards to onItemClick. unbind reverses this by
 * nulling the fields and removing the listeners, and can succeed only once.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class TripNotificationSelectorView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  public TripNotificationSelectorView target;

  /**
   * Raw views kept so unbind can still remove their click listeners after the target's fields are
   * cleared.
   */
  public View item5minView;

  public View item10minView;

  public View item15minView;

  public View item30minView;

  public View itemCustomView;

  public TripNotificationSelectorView_ViewBinding(final TripNotificationSelectorView target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent and castView throws if the view is not an item
    // view; the description strings name the field and method in those exceptions.
    view = Utils.findRequiredView(source, R.id.trip_notification_time_5min, "field 'item5min' and method 'onItemClick'");
    target.item5min = Utils.castView(view, R.id.trip_notification_time_5min, "field 'item5min'", TripNotificationSelectorItemView.class);
    item5minView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the accepted one has
    // been released on the main thread, so a rapid double tap does not reach onItemClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.trip_notification_time_10min, "field 'item10min' and method 'onItemClick'");
    target.item10min = Utils.castView(view, R.id.trip_notification_time_10min, "field 'item10min'", TripNotificationSelectorItemView.class);
    item10minView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.trip_notification_time_15min, "field 'item15min' and method 'onItemClick'");
    target.item15min = Utils.castView(view, R.id.trip_notification_time_15min, "field 'item15min'", TripNotificationSelectorItemView.class);
    item15minView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.trip_notification_time_30min, "field 'item30min' and method 'onItemClick'");
    target.item30min = Utils.castView(view, R.id.trip_notification_time_30min, "field 'item30min'", TripNotificationSelectorItemView.class);
    item30minView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.trip_notification_time_custom, "field 'itemCustom' and method 'onItemClick'");
    target.itemCustom = Utils.castView(view, R.id.trip_notification_time_custom, "field 'itemCustom'", TripNotificationSelectorItemView.class);
    itemCustomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TripNotificationSelectorView target = this.target;
    // Nulling target before clearing the rest makes any later call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item5min = null;
    target.item10min = null;
    target.item15min = null;
    target.item30min = null;
    target.itemCustom = null;

    item5minView.setOnClickListener(null);
    item5minView = null;
    item10minView.setOnClickListener(null);
    item10minView = null;
    item15minView.setOnClickListener(null);
    item15minView = null;
    item30minView.setOnClickListener(null);
    item30minView = null;
    itemCustomView.setOnClickListener(null);
    itemCustomView = null;
  }
}
