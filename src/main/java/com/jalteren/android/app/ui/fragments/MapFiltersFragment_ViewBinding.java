/*
 * Binds the map filter screen's buttons to a MapFiltersFragment and removes those bindings again.
 * The constructor looks up each view by id inside the given root view and stores thirteen of them
 * as TextView fields on the fragment. It also attaches a click listener to every bound view that
 * calls the matching fragment handler. The views are kept in this object's own fields so that
 * unbind() can detach those listeners later. unbind() may run only once per instance and should
 * run when the fragment's view hierarchy is torn down.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class MapFiltersFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views and click calls; unbind() sets it to null, and that null also
   * marks the binding as already cleared.
   */
  public MapFiltersFragment target;

  /**
   * Each clickable view is held here as well as in the fragment, because unbind() clears the
   * fragment fields before it removes listeners and still needs these references.
   */
  public View accidentView;

  public View roadClosureView;

  public View hazardView;

  public View congestionView;

  public View constructionView;

  public View eventView;

  public View dangerousSlowdownView;

  public View weatherView;

  public View policeView;

  public View cameraView;

  public View gasView;

  public View parkingView;

  public View savedPlaceView;

  /**
   * Only this held view has no matching fragment field; it is kept just so its click listener can
   * be removed.
   */
  public View forecastModeView;

  /**
   * Binds the views in a fixed order. If an id is missing, or a view is not a TextView, an
   * exception is thrown partway through, and the fragment fields assigned before that point stay
   * set.
   */
  public MapFiltersFragment_ViewBinding(final MapFiltersFragment target, View source) {
    this.target = target;

    // Reused for each lookup; every block below overwrites it before use.
    View view;
    // findRequiredView throws when source has no view with this id; the description string names
    // the field and handler in that error message.
    view = Utils.findRequiredView(source, R.id.map_filter_accident, "field 'accidentButton' and method 'onAccidentFilterClicked'");
    // castView checks that the found view is a TextView and fails with a message naming the field
    // if it is not.
    target.accidentButton = Utils.castView(view, R.id.map_filter_accident, "field 'accidentButton'", TextView.class);
    accidentView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // re-enable has run on the main thread, and that shared state covers all such listeners, not
    // just this button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The handler takes no arguments, so the clicked view is not passed on.
        target.onAccidentFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_closure, "field 'roadClosureButton' and method 'onRoadClosuresFilterClicked'");
    target.roadClosureButton = Utils.castView(view, R.id.map_filter_closure, "field 'roadClosureButton'", TextView.class);
    roadClosureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRoadClosuresFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_hazard, "field 'hazardButton' and method 'onHazardFilterClicked'");
    target.hazardButton = Utils.castView(view, R.id.map_filter_hazard, "field 'hazardButton'", TextView.class);
    hazardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHazardFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_congestion, "field 'congestionButton' and method 'onCongestionFilterClicked'");
    target.congestionButton = Utils.castView(view, R.id.map_filter_congestion, "field 'congestionButton'", TextView.class);
    congestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCongestionFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_construction, "field 'constructionButton' and method 'onConstructionFilterClicked'");
    target.constructionButton = Utils.castView(view, R.id.map_filter_construction, "field 'constructionButton'", TextView.class);
    constructionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConstructionFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_event, "field 'eventButton' and method 'onEventFilterClicked'");
    target.eventButton = Utils.castView(view, R.id.map_filter_event, "field 'eventButton'", TextView.class);
    eventView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onEventFilterClicked();
      }
    });
    // The view id, field name and handler name differ in form here; the strings in both
    // description texts have to be kept in step with the names they mention.
    view = Utils.findRequiredView(source, R.id.map_filter_dslowdown, "field 'dangerousSlowdownButton' and method 'onDSlowDownFilterClicked'");
    target.dangerousSlowdownButton = Utils.castView(view, R.id.map_filter_dslowdown, "field 'dangerousSlowdownButton'", TextView.class);
    dangerousSlowdownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDSlowDownFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_weather, "field 'weatherButton' and method 'onWeatherFilterClicked'");
    target.weatherButton = Utils.castView(view, R.id.map_filter_weather, "field 'weatherButton'", TextView.class);
    weatherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onWeatherFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_police, "field 'policeButton' and method 'onPoliceFilterClicked'");
    target.policeButton = Utils.castView(view, R.id.map_filter_police, "field 'policeButton'", TextView.class);
    policeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPoliceFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_camera, "field 'cameraButton' and method 'onCameraButtonFilterClicked'");
    target.cameraButton = Utils.castView(view, R.id.map_filter_camera, "field 'cameraButton'", TextView.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCameraButtonFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_gas, "field 'gasButton' and method 'onGasStationFilterClicked'");
    target.gasButton = Utils.castView(view, R.id.map_filter_gas, "field 'gasButton'", TextView.class);
    gasView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGasStationFilterClicked();
      }
    });
    // The parking field and handler are bound to the map_filter_lot id.
    view = Utils.findRequiredView(source, R.id.map_filter_lot, "field 'parkingButton' and method 'onParkingFilterClicked'");
    target.parkingButton = Utils.castView(view, R.id.map_filter_lot, "field 'parkingButton'", TextView.class);
    parkingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onParkingFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.map_filter_saved, "field 'savedPlaceButton' and method 'onSavedPlaceFilterClicked'");
    target.savedPlaceButton = Utils.castView(view, R.id.map_filter_saved, "field 'savedPlaceButton'", TextView.class);
    savedPlaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSavedPlaceFilterClicked();
      }
    });
    // Unlike the other buttons, this view is neither cast nor stored on the fragment; only its
    // click handler is wired.
    view = Utils.findRequiredView(source, R.id.map_filter_forecast_mode_button, "method 'onTrafficForecastClicked'");
    forecastModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTrafficForecastClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MapFiltersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to views from the hierarchy being torn down.
    target.accidentButton = null;
    target.roadClosureButton = null;
    target.hazardButton = null;
    target.congestionButton = null;
    target.constructionButton = null;
    target.eventButton = null;
    target.dangerousSlowdownButton = null;
    target.weatherButton = null;
    target.policeButton = null;
    target.cameraButton = null;
    target.gasButton = null;
    target.parkingButton = null;
    target.savedPlaceButton = null;

    // Removes each listener before releasing the view, because every anonymous listener holds the
    // fragment and would otherwise keep it reachable from the view.
    accidentView.setOnClickListener(null);
    accidentView = null;
    roadClosureView.setOnClickListener(null);
    roadClosureView = null;
    hazardView.setOnClickListener(null);
    hazardView = null;
    congestionView.setOnClickListener(null);
    congestionView = null;
    constructionView.setOnClickListener(null);
    constructionView = null;
    eventView.setOnClickListener(null);
    eventView = null;
    dangerousSlowdownView.setOnClickListener(null);
    dangerousSlowdownView = null;
    weatherView.setOnClickListener(null);
    weatherView = null;
    policeView.setOnClickListener(null);
    policeView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    gasView.setOnClickListener(null);
    gasView = null;
    parkingView.setOnClickListener(null);
    parkingView = null;
    savedPlaceView.setOnClickListener(null);
    savedPlaceView = null;
    forecastModeView.setOnClickListener(null);
    forecastModeView = null;
  }
}
