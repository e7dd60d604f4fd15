/*
 * Shows a time label above a bar that draws a travel time, and remembers the time it last
 * displayed. showTime sets only the label. setTravelTimeBar and showTravelTime both create the
 * TravelTimeBarDrawable on first use and update that same drawable afterwards. showTravelTime also
 * picks a departure or arrival time for the label.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.model.TravelTime;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.widget.TravelTimeBarDrawable;
import com.jalteren.sdk.utils.JalterenDateUtils;

import jalteren.android.ui.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TravelTimeView extends LinearLayout {
  @BindView(R.id.travel_time_bar)
  View                   travelTimeBar;
  
  @BindView(R.id.time_view)
  TextView               timeView;
  
  private TravelTimeBarDrawable barDrawable;
  private Date displayedTime;

  public TravelTimeView(Context context) {
    super(context);
    initView();
  }

  public TravelTimeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }
  
  private void initView() {
    // The layout is inflated into this view before binding, so the views to bind exist.
    LinearLayout.inflate(getContext(), R.layout.view_travel_time, this);
    setOrientation(VERTICAL);
    ButterKnife.bind(this);
  }

  public void showTime(Date time, DateFormat dateFormat, boolean showNow) {
    // Stored even when the label shows the now text instead of the formatted time.
    displayedTime = time;
    if (showNow) {
      timeView.setText(R.string.travel_time_now);
    } else {
      final String formatted = dateFormat.format(time);
      timeView.setText(formatted);
    }
  }

  public void setTravelTimeBar(int travelTimeMillis, int qualityIndex, int maxTravelTime, int maxLength) {
    // The drawable is created once and set as the bar's background, and later calls only update
    // it.
    if (barDrawable == null) {
      barDrawable = new TravelTimeBarDrawable(getContext(), travelTimeMillis, qualityIndex, maxTravelTime, maxLength);
      CompatUtils.setBackground(travelTimeBar, barDrawable);
    } else {
      barDrawable.setTravelTime(travelTimeMillis, qualityIndex, maxTravelTime, maxLength);
    }
    
  }

  public void showTravelTime(TravelTime time, DateFormat format, int maxTravelTime, int maxLength, boolean isDeparture) {
    if (isDeparture) {
      displayedTime = time.getDepartureTime();
    } else {
      displayedTime = time.getArrivalTime();
      // When there is no arrival time but there is a departure time, the arrival is derived from
      // the departure.
      if (displayedTime == null && time.getDepartureTime() != null) {
        // The travel minutes are added to the departure time, and the sum then goes through
        // roundDown with 15.
        displayedTime = new Date(time.getDepartureTime().getTime() + TimeUnit.MINUTES.toMillis(time.getTravelTime()));
        displayedTime = JalterenDateUtils.roundDown(displayedTime, 15);
      }
    }
    
    if (barDrawable == null) {
      barDrawable = new TravelTimeBarDrawable(getContext(), time, maxTravelTime, maxLength);
      CompatUtils.setBackground(travelTimeBar, barDrawable);
    } else {
      barDrawable.setTravelTime(time, maxTravelTime, maxLength);
    }
    
    // With no time to show, the label keeps its previous text while getDisplayedTime returns null.
    if (displayedTime != null) {
      final String formatted = format.format(displayedTime);
      timeView.setText(formatted);
    }
        
  }

  public Date getDisplayedTime() {
    // Returns the time last set by showTime or showTravelTime, which may be null.
    return displayedTime;
  }
}
