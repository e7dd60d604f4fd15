/*
 * Finds the search dialog's views in its layout by id and assigns them to the fragment's fields.
 * It also routes a debounced click on the current-location view to the fragment's handler. The
 * constructor runs the superclass binding first. unbind clears this class's references and
 * listener, then calls super.unbind last, which mirrors that order.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.search.view.FeaturedLocationSection;

import jalteren.android.ui.R;

public class SearchFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  public SearchFragment target;

  /**
   * Kept so unbind can detach the click listener from the same view it was attached to.
   */
  public View viewCurrentLocation;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each findRequiredView call throws if the id is missing from source, so the layout must
    // contain every listed id. The quoted string names the field in that error message.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchView'", SearchView.class);
    target.progress = Utils.findRequiredView(source, R.id.loading_progress, "field 'progress'");
    target.list = Utils.findRequiredViewAsType(source, R.id.search_results, "field 'list'", ListView.class);
    target.emptyStateView = Utils.findRequiredView(source, R.id.empty, "field 'emptyStateView'");
    target.noResultsView = Utils.findRequiredViewAsType(source, R.id.no_results, "field 'noResultsView'", TextView.class);
    target.savedPlacesSection = Utils.findRequiredViewAsType(source, R.id.saved_places_section, "field 'savedPlacesSection'", FeaturedLocationSection.class);
    target.learnedPlacesSection = Utils.findRequiredViewAsType(source, R.id.learned_places_section, "field 'learnedPlacesSection'", FeaturedLocationSection.class);
    target.recentSearchesSection = Utils.findRequiredViewAsType(source, R.id.recent_searches_section, "field 'recentSearchesSection'", FeaturedLocationSection.class);
    View view = Utils.findRequiredView(source, R.id.current_location, "method 'onCurrentLocationClick'");
    viewCurrentLocation = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a burst of taps triggers
    // onCurrentLocationClick once rather than once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCurrentLocationClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.progress = null;
    target.list = null;
    target.emptyStateView = null;
    target.noResultsView = null;
    target.savedPlacesSection = null;
    target.learnedPlacesSection = null;
    target.recentSearchesSection = null;

    // Detaching the listener means the view no longer holds the anonymous listener, which
    // references the fragment.
    viewCurrentLocation.setOnClickListener(null);
    viewCurrentLocation = null;

    super.unbind();
  }
}
