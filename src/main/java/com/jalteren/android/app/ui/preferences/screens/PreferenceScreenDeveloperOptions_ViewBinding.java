/*
 * Wires the developer-options screen's fields to views found by id under a source view, and routes
 * clicks on the two switch rows to that screen's handler methods. The constructor lets the
 * superclass bind first, then looks up every required view, failing when an id is missing or the
 * view has the wrong type. unbind undoes this in reverse: it clears the target's fields and the
 * two click listeners, then lets the superclass unbind. The target and the two clickable views are
 * kept only so that unbind can reach them.
 */
package com.jalteren.android.app.ui.preferences.screens;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.fragments.AppDialogFragment_ViewBinding;
import com.jalteren.android.app.ui.preferences.widgets.PreferenceSwitch;

import jalteren.android.ui.R;

public final class PreferenceScreenDeveloperOptions_ViewBinding extends AppDialogFragment_ViewBinding {
  /**
   * Set to null by unbind; a second unbind finds it null and throws.
   */
  public PreferenceScreenDeveloperOptions target;

  /**
   * Held only so that unbind can remove the opt-out row's click listener.
   */
  public View optOutView;

  public View notifyParkingEventView;

  /**
   * Each lookup throws if the id is absent from source or the view is not of the expected class,
   * so the layout must contain every listed id. The quoted description names the field for that
   * error message.
   */
  @UiThread
  public PreferenceScreenDeveloperOptions_ViewBinding(PreferenceScreenDeveloperOptions target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.debugText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_debug, "field 'debugText'", TextView.class);
    target.betaText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_beta, "field 'betaText'", TextView.class);
    target.alwaysPremiumText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_always_premium, "field 'alwaysPremiumText'", TextView.class);
    target.timebombText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_timebomb, "field 'timebombText'", TextView.class);
    target.analyticsKeyText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_analytics_key, "field 'analyticsKeyText'", TextView.class);
    target.pushAppKeyText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_push_app_key, "field 'pushAppKeyText'", TextView.class);
    target.pushTokenText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_push_token, "field 'pushTokenText'", TextView.class);
    target.mapKeyText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_map_key, "field 'mapKeyText'", TextView.class);
    target.zentatecKeyText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_zentatec_key, "field 'zentatecKeyText'", TextView.class);
    target.crashlyticsKeyText = Utils.findRequiredViewAsType(source, R.id.dev_options_application_crashlytics_key, "field 'crashlyticsKeyText'", TextView.class);
    target.sdkVersionText = Utils.findRequiredViewAsType(source, R.id.dev_options_sdk_version, "field 'sdkVersionText'", TextView.class);
    target.hardwareIdText = Utils.findRequiredViewAsType(source, R.id.dev_options_sdk_hardware_id, "field 'hardwareIdText'", TextView.class);
    target.deviceIdText = Utils.findRequiredViewAsType(source, R.id.dev_options_sdk_device_id, "field 'deviceIdText'", TextView.class);
    target.userIdText = Utils.findRequiredViewAsType(source, R.id.dev_options_sdk_user_id, "field 'userIdText'", TextView.class);
    // The opt-out row is found once as a plain View, cast to PreferenceSwitch for the field, and
    // given a listener that calls setToggleSDKOptOut.
    view = Utils.findRequiredView(source, R.id.dev_options_sdk_opt_out, "field 'toggleSDKOptOut' and method 'setToggleSDKOptOut'");
    target.toggleSDKOptOut = Utils.castView(view, R.id.dev_options_sdk_opt_out, "field 'toggleSDKOptOut'", PreferenceSwitch.class);
    optOutView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not flip
    // the switch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setToggleSDKOptOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.dev_options_sdk_notify_parking_event, "field 'toggleNotifyParkingEvent' and method 'setToggleSDKNotifyParkingEvent'");
    target.toggleNotifyParkingEvent = Utils.castView(view, R.id.dev_options_sdk_notify_parking_event, "field 'toggleNotifyParkingEvent'", PreferenceSwitch.class);
    notifyParkingEventView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setToggleSDKNotifyParkingEvent();
      }
    });
    // The tiles switch gets no click listener here; the screen sets its own toggle listener in
    // onViewCreated.
    target.tilesSwitchView = Utils.findRequiredViewAsType(source, R.id.tiles_switch, "field 'tilesSwitchView'", PreferenceSwitch.class);
  }

  /**
   * Any subclass that overrides unbind must call this version.
   */
  @CallSuper
  @Override
  public void unbind() {
    PreferenceScreenDeveloperOptions target = this.target;
    // Guards against a second unbind, after the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.debugText = null;
    target.betaText = null;
    target.alwaysPremiumText = null;
    target.timebombText = null;
    target.analyticsKeyText = null;
    target.pushAppKeyText = null;
    target.pushTokenText = null;
    target.mapKeyText = null;
    target.zentatecKeyText = null;
    target.crashlyticsKeyText = null;
    target.sdkVersionText = null;
    target.hardwareIdText = null;
    target.deviceIdText = null;
    target.userIdText = null;
    target.toggleSDKOptOut = null;
    target.toggleNotifyParkingEvent = null;
    target.tilesSwitchView = null;

    // The removed listeners captured the target, so clearing them stops the views from keeping the
    // screen reachable.
    optOutView.setOnClickListener(null);
    optOutView = null;
    notifyParkingEventView.setOnClickListener(null);
    notifyParkingEventView = null;

    // The superclass unbinds last, after this class has cleared its own fields.
    super.unbind();
  }
}
