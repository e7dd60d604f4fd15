/*
 * Connects the three filter views of PlacesFiltersFragment by id through ButterKnife and makes
 * each click call the matching toggle method. unbind clears the fragment's view fields, removes
 * the listeners and drops the kept views.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class PlacesFiltersFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  public PlacesFiltersFragment target;

  public PlacesFiltersFragment_ViewBinding(final PlacesFiltersFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout;
    // castView does the same for a wrong type.
    view = Utils.findRequiredView(source, R.id.distant_filter, "field 'distantFilter' and method 'onDistantFilterClicked'");
    target.distantFilter = Utils.castView(view, R.id.distant_filter, "field 'distantFilter'", TextView.class);
    distantFilterView = view;
    // Debouncing ignores quick repeat clicks, so a double tap does not flip the filter back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDistantFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.current_location_filter, "field 'currentLocationFilter' and method 'onCurrentLocationFilterClicked'");
    target.currentLocationFilter = Utils.castView(view, R.id.current_location_filter, "field 'currentLocationFilter'", TextView.class);
    currentLocationFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrentLocationFilterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.learned_filter, "field 'learnedFilter' and method 'onLearnedFilterClicked'");
    target.learnedFilter = Utils.castView(view, R.id.learned_filter, "field 'learnedFilter'", TextView.class);
    learnedFilterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnedFilterClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PlacesFiltersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.distantFilter = null;
    target.currentLocationFilter = null;
    target.learnedFilter = null;

    // Listeners are removed so the views no longer hold the fragment.
    distantFilterView.setOnClickListener(null);
    distantFilterView = null;
    currentLocationFilterView.setOnClickListener(null);
    currentLocationFilterView = null;
    learnedFilterView.setOnClickListener(null);
    learnedFilterView = null;
  }

  /**
   * Kept only so unbind can remove their click listeners.
   */
  public View distantFilterView;
  public View currentLocationFilterView;
  public View learnedFilterView;
}
