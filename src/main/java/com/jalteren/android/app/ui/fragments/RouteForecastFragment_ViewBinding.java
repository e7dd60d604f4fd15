/*
 * Connects the views in the forecast dialog's layout to RouteForecastFragment's fields, in the
 * form Butterknife uses for @BindView and @OnClick. The constructor finds each view by id and sets
 * the field, and it routes clicks on the "now" view to onTravelTimeNowClicked. unbind clears those
 * fields and the listener, and then calls the parent unbind.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.TravelTimeView;

import jalteren.android.ui.R;

public class RouteForecastFragment_ViewBinding extends AppDialogFragment_ViewBinding
{
   public RouteForecastFragment target;

   /**
    * Kept so that unbind can remove the click listener after the field in the target has been
    * cleared.
    */
   public View travelTimeNowView;

   public RouteForecastFragment_ViewBinding(final RouteForecastFragment target, View source)
   {
      super(target, source);
      this.target = target;

      View view;
      view = Utils.findRequiredView(source, R.id.travel_time_now, "field 'travelTimeViewNow' and method 'onTravelTimeNowClicked'");
      target.travelTimeViewNow = Utils.castView(view, R.id.travel_time_now, "field 'travelTimeViewNow'", TravelTimeView.class);
      travelTimeNowView = view;
      // Butterknife's debouncing listener drops a click that comes in while the previous one is
      // still being handled.
      view.setOnClickListener(new DebouncingOnClickListener()
      {
         @Override
         public void doClick(View p0)
         {
            target.onTravelTimeNowClicked(Utils.castParam(p0, "doClick", 0, "onTravelTimeNowClicked", 0, TravelTimeView.class));
         }
      });
      target.forecastSelector = Utils.findRequiredViewAsType(source, R.id.forecast_selector, "field 'forecastSelector'", RecyclerView.class);
      target.progress = Utils.findRequiredView(source, R.id.loading_progress, "field 'progress'");
      target.arrivalTimeContainer = Utils.findRequiredView(source, R.id.arrive_time_container, "field 'arrivalTimeContainer'");
      target.routeArrivalTime = Utils.findRequiredViewAsType(source, R.id.arrival_time, "field 'routeArrivalTime'", TextView.class);
      target.travelTimeError = Utils.findRequiredView(source, R.id.travel_time_error, "field 'travelTimeError'");
   }

   @Override
   public void unbind()
   {
      RouteForecastFragment target = this.target;
      // Unbinding a second time throws, because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;

      target.travelTimeViewNow = null;
      target.forecastSelector = null;
      target.progress = null;
      target.arrivalTimeContainer = null;
      target.routeArrivalTime = null;
      target.travelTimeError = null;

      // Removing the listener stops a late click from calling into a fragment whose fields are now
      // null.
      travelTimeNowView.setOnClickListener(null);
      travelTimeNowView = null;

      super.unbind();
   }
}
