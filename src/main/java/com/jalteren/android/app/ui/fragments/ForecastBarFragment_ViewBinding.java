/*
 * ButterKnife binder for ForecastBarFragment. The constructor resolves five required views from
 * the inflated root and writes them into the fragment's fields, failing fast if one is missing.
 * target is bound with findRequiredView as a plain View, since only its bounds are read. unbind
 * clears the fields once and throws on a repeat call.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class ForecastBarFragment_ViewBinding implements Unbinder {
  public ForecastBarFragment fragment;

  public ForecastBarFragment_ViewBinding(ForecastBarFragment fragment, View source) {
    this.fragment = fragment;
    fragment.forecastBar = Utils.findRequiredViewAsType(source, R.id.forecast_bar, "field 'forecastBar'", RecyclerView.class);
    fragment.forecastDateLabel = Utils.findRequiredViewAsType(source, R.id.forecast_date_label, "field 'forecastDateLabel'", TextView.class);
    fragment.forecastDate = Utils.findRequiredViewAsType(source, R.id.forecast_date, "field 'forecastDate'", TextView.class);
    fragment.target = Utils.findRequiredView(source, R.id.forecast_target, "field 'target'");
    fragment.forecastTimeLabel = Utils.findRequiredViewAsType(source, R.id.forecast_time_label, "field 'forecastTimeLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ForecastBarFragment target = this.fragment;
    // The first unbind nulls fragment, so any later call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    target.forecastBar = null;
    target.forecastDateLabel = null;
    target.forecastDate = null;
    target.target = null;
    target.forecastTimeLabel = null;
  }
}
