/*
 * Binds the search results screen's views to the fragment: result containers, featured location
 * sections, the map container, the sliding panel and its list. It forwards item clicks from its
 * two list views to the fragment by position. Unlike the search dialog binding, it implements
 * Unbinder directly and has no superclass binding to chain. unbind nulls every bound field,
 * removes both item click listeners, and may run only once.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalteren.android.app.search.view.FeaturedLocationSection;
import com.jalteren.android.app.search.view.SearchMapResultDetailsView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import jalteren.android.ui.R;

public class SearchResultsFragment_ViewBinding implements Unbinder {
  public SearchResultsFragment target;

  /**
   * Holds the android.R.id.list view so unbind can remove its item click listener. viewSlidingList
   * does the same for the sliding list.
   */
  public View viewIntermediateList;

  public View viewSlidingList;

  public SearchResultsFragment_ViewBinding(final SearchResultsFragment target, View source) {
    this.target = target;

    target.searchResultView = Utils.findRequiredView(source, R.id.search_results, "field 'searchResultView'");
    target.progressView = Utils.findRequiredView(source, R.id.loading_progress, "field 'progressView'");
    target.noResultsView = Utils.findRequiredViewAsType(source, R.id.no_results, "field 'noResultsView'", TextView.class);
    target.savedPlacesSection = Utils.findRequiredViewAsType(source, R.id.saved_places_section, "field 'savedPlacesSection'", FeaturedLocationSection.class);
    target.learnedPlacesSection = Utils.findRequiredViewAsType(source, R.id.learned_places_section, "field 'learnedPlacesSection'", FeaturedLocationSection.class);
    target.recentSearchesSection = Utils.findRequiredViewAsType(source, R.id.recent_searches_section, "field 'recentSearchesSection'", FeaturedLocationSection.class);
    target.mapContainer = Utils.findRequiredView(source, R.id.mapContainer, "field 'mapContainer'");
    target.slidingUpPanelLayout = Utils.findRequiredViewAsType(source, R.id.slidingPanelLayout, "field 'slidingUpPanelLayout'", SlidingUpPanelLayout.class);
    target.emptyStateView = Utils.findRequiredView(source, R.id.empty, "field 'emptyStateView'");
    // One lookup serves both a field binding and a method binding, so the error text names both.
    // castView then checks that the view is a ListView before assigning it.
    View view = Utils.findRequiredView(source, android.R.id.list, "field 'intermediateListView' and method 'onListItemClick'");
    target.intermediateListView = Utils.castView(view, android.R.id.list, "field 'intermediateListView'", ListView.class);
    viewIntermediateList = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onListItemClick(position);
      }
    });
    // The local view variable is reused for the second list, after the first list has already been
    // stored in viewIntermediateList.
    view = Utils.findRequiredView(source, R.id.sliding_list, "field 'slidingListView' and method 'onSlidingListItemClick'");
    target.slidingListView = Utils.castView(view, R.id.sliding_list, "field 'slidingListView'", ListView.class);
    viewSlidingList = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onSlidingListItemClick(position);
      }
    });
    // These lookups come after the list bindings, but all of them run inside the constructor. A
    // missing id anywhere aborts binding before unbind could ever run.
    target.panelContainer = Utils.findRequiredView(source, R.id.panel_container, "field 'panelContainer'");
    target.listBottomBar = Utils.findRequiredView(source, R.id.sliding_list_bar, "field 'listBottomBar'");
    target.searchMapResultDetailsView = Utils.findRequiredViewAsType(source, R.id.searchMapResultsDetails, "field 'searchMapResultDetailsView'", SearchMapResultDetailsView.class);
    target.listStackedLines = Utils.findRequiredView(source, R.id.list_stacked_lines, "field 'listStackedLines'");
  }

  @Override
  public void unbind() {
    SearchResultsFragment target = this.target;
    // Guards against a second unbind, since target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResultView = null;
    target.progressView = null;
    target.noResultsView = null;
    target.savedPlacesSection = null;
    target.learnedPlacesSection = null;
    target.recentSearchesSection = null;
    target.mapContainer = null;
    target.slidingUpPanelLayout = null;
    target.emptyStateView = null;
    target.intermediateListView = null;
    target.slidingListView = null;
    target.panelContainer = null;
    target.listBottomBar = null;
    target.searchMapResultDetailsView = null;
    target.listStackedLines = null;

    ((AdapterView<?>) viewIntermediateList).setOnItemClickListener(null);
    viewIntermediateList = null;
    ((AdapterView<?>) viewSlidingList).setOnItemClickListener(null);
    viewSlidingList = null;
  }
}
