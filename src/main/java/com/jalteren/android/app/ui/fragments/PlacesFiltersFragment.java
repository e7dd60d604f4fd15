/*
 * Shows three toggle chips for the places list: distant places, learned places and the current
 * location. A click only flips a view's selected state. The choices come from saved state or the
 * stored preferences when the view is created, and are written to the preferences when the view is
 * destroyed. If any changed, the event bus gets a PlacesFilterEvent holding a bit mask of what
 * changed and a RouteSettings naming the selected filters. The hosting MainActivity is asked for
 * one tabs height just before the first draw and for another on destroy.
 */
package com.jalteren.android.app.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalteren.android.app.places.PlacesFilterEvent;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.sdk.ui.util.DisplayUtils;

import app.analytics.settings.PlacesPageFilterSetting;
import app.di.AppComponentHolder;
import app.model.Listener;
import app.model.RouteSettings;
import app.ui.settings.MapPreferences;
import app.util.LocationUtils;

import jalteren.android.ui.R;

import java.text.DecimalFormat;

import javax.inject.Inject;
import javax.inject.Named;

public class PlacesFiltersFragment extends Fragment {
  public static final String TAG = PlacesFiltersFragment.class.getName();

  /**
   * The bound views are null before onCreateView and after unbind.
   */
  @BindView(R.id.current_location_filter)
  public TextView currentLocationFilter;
  @BindView(R.id.distant_filter)
  public TextView distantFilter;
  @BindView(R.id.learned_filter)
  public TextView learnedFilter;
  public Unbinder unbinder;

  /**
   * Bundle keys for the selected state of each chip.
   */
  private static final String STATE_DISTANT_FILTER = "state_distant_filter";
  private static final String STATE_LEARNED_FILTER = "state_learned_filter";
  private static final String STATE_CURRENT_LOCATION_FILTER = "state_current_location_filter";

  @Inject
  @Named("remote")
  public MapPreferences preferences;

  @Inject
  public Listener eventBus;

  public PlacesFiltersFragment() {
    // Required empty public constructor
  }

  /**
   * Fills the labels, then sets each chip from the saved bundle, falling back to its stored
   * preference. The pattern @@ keeps two significant digits in the radius, so 1234 formats as
   * 1200.
   */
  @SuppressLint("StringFormatInvalid")
  public final void restoreState(final Bundle savedInstanceState) {
    final DecimalFormat distanceFormat = new DecimalFormat("@@");
    final CharSequence distanceText = DisplayUtils.getFormattedDistance(getContext(),
        LocationUtils.getNearbyRadius(),
        DisplayUtils.DistanceWidth.SHORT,
        distanceFormat);

    currentLocationFilter.setText(getString(R.string.places_filter_current_location, getString(R.string.places_you_are_here)));
    distantFilter.setText(getString(R.string.places_filter_distant, distanceText));

    // With no saved state an empty bundle is used, so each getBoolean returns the preference
    // default.
    Bundle state = savedInstanceState != null ? savedInstanceState : new Bundle();
    distantFilter.setSelected(state.getBoolean(STATE_DISTANT_FILTER, preferences.isDistantPlacesShown()));
    learnedFilter.setSelected(state.getBoolean(STATE_LEARNED_FILTER, preferences.isLearnedPlacesShown()));
    currentLocationFilter.setSelected(state.getBoolean(STATE_CURRENT_LOCATION_FILTER, preferences.isCurrentPlaceShown()));
  }

  /**
   * Sends the names of the selected filters in a fixed order: Distant, Learned, Current. With none
   * selected, no filter is added.
   */
  public final void publishFilters() {
    final PlacesPageFilterSetting filterSetting = new PlacesPageFilterSetting();

    if (distantFilter.isSelected()) {
      filterSetting.addFilter("Distant");
    }
    if (learnedFilter.isSelected()) {
      filterSetting.addFilter("Learned");
    }
    if (currentLocationFilter.isSelected()) {
      filterSetting.addFilter("Current");
    }

    eventBus.post(new RouteSettings(filterSetting));
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection has to happen here, before restoreState or onSaveInstanceState reads
    // preferences, even if no view is ever created.
    AppComponentHolder.INSTANCE.main().inject(this);
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    View v = inflater.inflate(R.layout.fragment_places_filters, container, false);
    // The unbinder is kept so onDestroyView can release the bindings.
    unbinder = ButterKnife.bind(this, v);
    return v;
  }

  @OnClick(R.id.current_location_filter)
  public void onCurrentLocationFilterClicked() {
    currentLocationFilter.setSelected(!currentLocationFilter.isSelected());
  }

  @Override
  public void onDestroyView() {
    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).setupTabsHeight(2131230990);
    }

    // check if any preferences are dirty
    boolean distantFilterChanged = (distantFilter.isSelected() != preferences.isDistantPlacesShown());
    boolean learnedFilterChanged = (learnedFilter.isSelected() != preferences.isLearnedPlacesShown());
    boolean currentLocationFilterChanged = (currentLocationFilter.isSelected() != preferences.isCurrentPlaceShown());

    // Bit mask of changed preferences: 1 for distant, 4 for learned, 8 for current; changing
    // learned and current gives 4 | 8 = 12.
    int changes = 0;

    // apply new preferences on change
    if (distantFilterChanged) {
      preferences.putBooleanPref("preference_show_distant_places", distantFilter.isSelected());
      changes |= 1;
    }
    if (learnedFilterChanged) {
      preferences.putBooleanPref("preference_show_learned_places", learnedFilter.isSelected());
      changes |= 4;
    }
    if (currentLocationFilterChanged) {
      preferences.putBooleanPref("preference_show_current_place", currentLocationFilter.isSelected());
      changes |= 8;
    }

    // Both events go out only when something changed; publishFilters sends every selected filter,
    // not just the changed ones.
    if (changes != 0) {
      // one or more preferences were updated, so publish an update event
      eventBus.post(new PlacesFilterEvent(changes));
      publishFilters();
    }

    // Comes after the reads above, because unbinding sets the views to null.
    unbinder.unbind();
    super.onDestroyView();
  }

  @OnClick(R.id.distant_filter)
  public void onDistantFilterClicked() {
    distantFilter.setSelected(!distantFilter.isSelected());
  }

  @OnClick(R.id.learned_filter)
  public void onLearnedFilterClicked() {
    learnedFilter.setSelected(!learnedFilter.isSelected());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The views are null when no view exists or after unbind, so the stored preference is saved
    // instead.
    outState.putBoolean(STATE_DISTANT_FILTER, distantFilter != null ? distantFilter.isSelected() : preferences.isDistantPlacesShown());
    outState.putBoolean(STATE_LEARNED_FILTER, learnedFilter != null ? learnedFilter.isSelected() : preferences.isLearnedPlacesShown());
    outState.putBoolean(STATE_CURRENT_LOCATION_FILTER, currentLocationFilter != null ? currentLocationFilter.isSelected() : preferences.isCurrentPlaceShown());
  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Runs once, just before the first draw: the listener removes itself and returns true so the
    // frame still draws.
    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        if (getActivity() instanceof MainActivity) {
          ((MainActivity) getActivity()).setupTabsHeight(2131230964);
        }

        return true;
      }
    });

    // The views are bound in onCreateView, so they exist by the time restoreState runs.
    restoreState(savedInstanceState);
  }
}
