/*
 * Runs a location search screen. Typing in a SearchView supplied by the host activity starts a
 * local search whose results fill an intermediate list. Submitting starts a remote search whose
 * results appear on a map child fragment, with a sliding-up list panel and a details view.
 * Searches go through a SearchCoordinator built in onCreateView over the injected sources. The
 * subscribed handlers for SearchUpdate, ResultsUpdate, SearchError and ResolveError fill one
 * shared results list and move uiState between UiState values. Views exist only from onCreateView
 * to onDestroyView, and the search view is bound in onStart and unbound in onStop.
 */
package com.jalteren.android.app.ui.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.search.LearnedPlaceSearchResult;
import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.android.app.search.RecentSearchResult;
import com.jalteren.android.app.search.SavedPlaceSearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.search.view.FeaturedLocationSection;
import com.jalteren.android.app.search.view.SearchMapResultDetailsView;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;
import app.model.Listener;
import app.model.SaveMode;
import app.model.StateHolder;
import app.di.AppComponentHolder;
import app.permission.PermissionHelper;
import app.places.SavedLocationsManager;
import app.routes.remote.RouteCache;
import app.data.CachedGeocoder;
import app.data.ContactsSearchProvider;
import app.data.LocationSearchBase;
import app.data.Recyclable;
import app.data.ResolveError;
import app.data.ResultsUpdate;
import app.data.SearchCoordinator;
import app.data.SearchError;
import app.data.SearchQuery;
import app.data.SearchResultResolver;
import app.data.SearchUpdate;
import app.base.activity.BaseActivity;
import app.ui.results.SearchResultAdapter;
import app.ui.injection.ParkingSearchDialogFragment;
import app.error.snackbar.SnackbarDismissEvent;
import app.error.snackbar.SnackbarHeightEvent;
import app.util.CancellableRegistry;
import app.util.LocationUtils;
import app.util.RefCounter;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Receives query text changes, map marker selection, map readiness and search-field focus changes.
 * Each of these callbacks updates this fragment's results, uiState and sliding panel rather than
 * keeping state of its own.
 */
public class SearchResultsFragment extends Fragment implements SearchView.OnQueryTextListener, SearchResultsMapFragment.ResultSelectedListener,
                                                               com.google.android.gms.maps.OnMapReadyCallback, View.OnFocusChangeListener {

    /**
     * Built from SearchFragment's class name. It prefixes the three public saved-state keys and is
     * the key under which referencedIdlingResource is incremented, decremented and finally
     * removed.
     */
    public static final String TAG                      = SearchFragment.class.getName();
    public static final String CURRENT_QUERY_KEY        = TAG + "_current_query_text";
    public static final String RESULTS_KEY              = TAG + "_results";
    public static final String SEARCH_HAD_FOCUS_KEY     = TAG + "_search_had_focus";
    /**
     * Filled only from saved state. onMapReady passes it as the expand flag to displayResults, so
     * an expanded list panel is expanded again after recreation.
     */
    public boolean listExpanded;
    @Inject
    @Named("contacts")
    public Recyclable contactsSearch;
    @Inject
    @Named("autocomplete")
    public Recyclable autocompleteSearch;
    @BindView(R.id.sliding_list)
    public ListView slidingListView;
    @BindView(android.R.id.list)
    public ListView intermediateListView;
    @BindView(R.id.learned_places_section)
    public FeaturedLocationSection learnedPlacesSection;
    @BindView(R.id.recent_searches_section)
    public FeaturedLocationSection recentSearchesSection;
    @BindView(R.id.no_results)
    public TextView noResultsView;
    @BindView(R.id.sliding_list_bar)
    public View listBottomBar;
    @BindView(R.id.slidingPanelLayout)
    public SlidingUpPanelLayout slidingUpPanelLayout;
    @BindView(R.id.panel_container)
    public View panelContainer;
    @BindView(R.id.searchMapResultsDetails)
    public SearchMapResultDetailsView searchMapResultDetailsView;
    @BindView(R.id.empty)
    public View emptyStateView;
    @BindView(R.id.mapContainer)
    public View mapContainer;
    @BindView(R.id.saved_places_section)
    public FeaturedLocationSection savedPlacesSection;
    @BindView(R.id.search_results)
    public View searchResultView;
    @BindView(R.id.list_stacked_lines)
    public View listStackedLines;
    @BindView(R.id.loading_progress)
    public View progressView;
    @Inject
    public CancellableRegistry cancellableRegistry;
    @Inject
    @Named("CappuccinoIdlingResource")
    public com.metova.cappuccino.CappuccinoResourceWatcher idlingResource;
    @Inject
    @Named("ReferencedCappuccinoIdlingResource")
    public RefCounter referencedIdlingResource;
    @Inject
    public SavedLocationsManager locationsService;
    @Inject
    public RecentSearchManager recentSearchManager;
    @Inject
    public RouteCache routeCache;
    @Inject
    public Listener eventBus;
    @Inject
    public LeaderboardService leaderboardService;
    @Inject
    public CachedGeocoder geocoder;
    @Inject
    @Named("nearby")
    public Recyclable         nearbySearch;
    /**
     * Shared by the saved-places and learned-places loaders. Whichever starts its thread second
     * interrupts the first if it is still alive.
     */
    public Thread loadThread;
    /**
     * Created in onCreateView and set to null in onDestroyView. Background work copies it to a
     * local and checks for null before posting, so nothing is posted after the view is gone.
     */
    public Handler uiHandler;
    /**
     * The one list behind the adapter, the map and every search path. Being final, it is cleared
     * and refilled in place rather than replaced.
     */
    public final ArrayList<SearchResult> results = new ArrayList<SearchResult>();
    public SearchCoordinator searchController;
    public SearchResultAdapter resultsAdapter;
    public Unbinder unbinder;
    public SearchView   searchView;
    public String queryText;
    public SearchResultsMapFragment mapFragment;
    /**
     * Stored even while the fragment is inactive, so onMapReady and onSaveInstanceState can
     * reapply or persist the last requested state.
     */
    public UiState uiState;
    public boolean showSavedPlaces;
    public boolean showLearnedPlaces;
    public boolean showRecentSearches;
    /**
     * The result shown in the details view. onSaveInstanceState persists it and onMapReady hands
     * it back to displayResults.
     */
    public SearchResult selectedResult;
    /**
     * Whether the details view, rather than the list panel, was last shown. Saved, restored and
     * replayed through displayResults in onMapReady.
     */
    public boolean showingDetails;
    /**
     * Starts true, so the first bindSearchView opens the keyboard. Afterwards it mirrors the last
     * focus change and the saved focus state.
     */
    public boolean searchHasFocus;
    /**
     * Holds FocusRestoreListener instances waiting for the search field to lose focus.
     * onFocusChange forwards every focus change to them.
     */
    public Set<View.OnFocusChangeListener> focusListeners;
    public boolean searchContacts;
    /**
     * True only inside executePendingWithoutAnimation. While it is set, onCreateAnimation returns
     * a zero-length animation.
     */
    public boolean skipAnimation;

    /**
     * Adds bottom padding to the results view only while the activity's snackbar is showing.
     * Otherwise padding goes back to zero. Called on resume and on both snackbar events, so the
     * padding follows the snackbar's visibility.
     */
    public void updatePadding() {
        BaseActivity activity = (BaseActivity) getActivity();
        com.nispok.snackbar.Snackbar snackbar = activity.getSnackbar();
        int snackbarId = activity.getSnackbarId();

        if (snackbar != null && snackbar.isShowing()) {
            searchResultView.setPadding(0, 0, 0, snackbarId);
        } else {
            searchResultView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Each value picks one visibility set in applyUiState. INITIAL_STATE shows the empty view,
     * LOADING the progress view, INTERMEDIATE the list, and NO_RESULTS the message. LOADED and
     * RELOADING share the default branch that shows the map.
     */
    public enum UiState {
        INITIAL_STATE,
        LOADING,
        INTERMEDIATE,
        LOADED,
        NO_RESULTS,
        RELOADING;
    }


    /**
     * Details showing and search focused are the defaults until onCreate restores saved values.
     * The focus listener set starts with capacity one and is wrapped as a synchronized set.
     */
    public SearchResultsFragment() {
        uiState = UiState.INITIAL_STATE;
        searchHasFocus = true;
        showingDetails = true;
        focusListeners = Collections.synchronizedSet(new HashSet<View.OnFocusChangeListener>(1));
    }

    /**
     * Makes exactly one of the five content views visible; the map container is only made
     * invisible, never gone. The state is stored before the activity check, so a change requested
     * while detached, removing or not resumed takes effect when onMapReady later calls this again.
     */
    public final void applyUiState(UiState uiState) {
        this.uiState = uiState;

        if (isFragmentInactive()) {
            return;
        }

        switch (uiState) {
            case INITIAL_STATE:
                intermediateListView.setVisibility(View.GONE);
                mapContainer.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.VISIBLE);
                break;

            case LOADING:
                intermediateListView.setVisibility(View.GONE);
                mapContainer.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.GONE);
                break;

            case NO_RESULTS:
                intermediateListView.setVisibility(View.GONE);
                mapContainer.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.VISIBLE);
                // applyUiState sets the plain no-results text here. onSearchFailed overwrites it
                // with the error text right after calling this method.
                noResultsView.setText(R.string.search_results_none);
                break;

            case INTERMEDIATE:
                intermediateListView.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.GONE);
                break;

            // Reached for LOADED and RELOADING. While a tapped result is being resolved, the map
            // stays visible.
            default:
                intermediateListView.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Posts to the injected bus and then runs pending fragment transactions at once, without
     * animation. The featured sections' "more" actions use it.
     */
    public final void postEvent(Object event) {
        eventBus.post(event);
        executePendingWithoutAnimation();
    }

    public List<SearchResult> getResults() {
        return results;
    }

    /**
     * Shows one chosen result in the details view. When replaceResults is true, the list and the
     * map markers are cut down to that single result. Otherwise the list stays and the map camera
     * moves to the result. openResultAt passes true for the intermediate list and false for the
     * sliding list.
     */
    public final void showResult(boolean replaceResults, final SearchResult result) {
        applyUiState(UiState.LOADED);
        selectResult(result, true, false);

        if (replaceResults) {
            results.clear();
            results.add(result);
            resultsAdapter.setResults(results);
            mapFragment.updateResults(Collections.singletonList(result), result);
        } else {
            // While the list panel is dragging or expanded, the camera move is held back until the
            // panel settles as hidden or collapsed. The move then happens once the map is
            // uncovered.
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING ||
                    slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View view, float slideOffset) {

                    }

                    @Override
                    public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                        if (newState == SlidingUpPanelLayout.PanelState.HIDDEN || newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            // Removes itself first, so the camera moves only once, on the first
                            // settling state after this call.
                            slidingUpPanelLayout.removePanelSlideListener(this);
                            mapFragment.moveToResult(result);
                        }
                    }
                });
            } else {
                mapFragment.moveToResult(result);
            }
        }

        selectedResult = result;
    }

    /**
     * The four flags go into the argument bundle under fixed keys. onCreate reads them back,
     * defaulting each to false when the bundle is missing.
     */
    public static SearchResultsFragment newInstance(boolean showSavedPlaces, boolean showLearnedPlaces, boolean showRecentSearches, boolean searchContacts) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("_show_saved_places" , showSavedPlaces);
        arguments.putBoolean("_show_learned_places", showLearnedPlaces);
        arguments.putBoolean("_show_recent_searches", showRecentSearches);
        arguments.putBoolean("_search_contacts", searchContacts);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Binds to the host's search view only once. It stays bound until unbindSearchView sets
     * searchView back to null. If the host returns null, nothing is bound and a later call tries
     * again.
     */
    public void bindSearchView(SearchViewHost searchHost) {
        if (searchView != null) {
            return;
        }

        searchView = searchHost.getSearchView();

        if (searchView != null) {
            // The saved query is restored only into an empty field, so text the host already shows
            // is kept. Listeners are not attached yet, so this setQuery does not reach
            // onQueryTextChange.
            if (TextUtils.isEmpty(searchView.getQuery())) {
                searchView.setQuery(queryText, false);
            }

            searchView.setOnQueryTextListener(this);

            // The keyboard is set before the focus listener is registered. Hiding it clears focus,
            // and that change is not reported back through onFocusChange.
            if (searchHasFocus) {
                setKeyboardVisible(true);
            } else {
                setKeyboardVisible(false);
            }

            searchView.setOnQueryTextFocusChangeListener(this);
        }
    }

    /**
     * Fetches learned locations asynchronously when the argument allows it. On success it fills
     * the section off the main thread and then on the handler. On error it hides the section. The
     * request goes into cancellableRegistry, so onDestroyView can cancel it.
     */
    public final void loadLearnedPlaces() {
        if (!showLearnedPlaces) {
            return;
        }

        // Matched by a decrement in the posted runnable on success, or in onError.
        referencedIdlingResource.increment(TAG);
        cancellableRegistry.add(this.locationsService.fetchLearnedLocations(new LocationsManager.IGetLearnedLocationsListener() {
                                                                       @Override
                                                                       public void onResult(final List<LearnedLocation> locations) {
                                                                           if (learnedPlacesSection != null) {
                                                                               learnedPlacesSection.setVisibility(View.VISIBLE);
                                                                               learnedPlacesSection.setActionListener(
                                                                                       new FeaturedLocationSection.ActionListener() {
                                                                                           @Override
                                                                                           public void onLocationSelected(Location location) {
                                                                                               results.clear();
                                                                                               results.add(new LearnedPlaceSearchResult((LearnedLocation) location));
                                                                                               // Choosing a learned place replaces all results with
                                                                                               // that one place and shows its details without
                                                                                               // expanding the list.
                                                                                               displayResults(results.get(0), true, false);
                                                                                           }

                                                                                           @Override
                                                                                           public void onMore() {
                                                                                               // "More" asks the bus to show learned places,
                                                                                               // through a StateHolder carrying SaveMode.LEARNED.
                                                                                               postEvent(new StateHolder(SaveMode.LEARNED));
                                                                                           }
                                                                                       }
                                                                               );
                                                                               learnedPlacesSection.setSectionIcon(R.drawable.ic_group_learned);
                                                                               learnedPlacesSection.setMoreLabelResourceId(R.string.search_more_learned_places);

                                                                               // Interrupt only sets the thread's interrupt flag.
                                                                               // The runnable below does not check it, so an
                                                                               // earlier thread may still post its list.
                                                                               if (loadThread != null && loadThread.isAlive()) {
                                                                                   loadThread.interrupt();
                                                                               }

                                                                               loadThread = new Thread(new Runnable() {
                                                                                   @Override
                                                                                   public void run() {
                                                                                       // The location list goes through
                                                                                       // LocationUtils.filterOutNearby on this background
                                                                                       // thread before anything touches views.
                                                                                       final List list = LocationUtils.filterOutNearby(locations);

                                                                                       // Copied to a local because onDestroyView may set
                                                                                       // the field to null while this thread runs. With no
                                                                                       // handler, nothing is posted.
                                                                                       final Handler handler = uiHandler;
                                                                                       if (handler != null) {
                                                                                           handler.post(new Runnable() {
                                                                                               @Override
                                                                                               public void run() {
                                                                                                   // ButterKnife's unbind in onDestroyView sets bound
                                                                                                   // views to null, so a runnable still queued must
                                                                                                   // check the section first.
                                                                                                   if (learnedPlacesSection == null) {
                                                                                                       return;
                                                                                                   }
                                                                                                   learnedPlacesSection.setLocations(list, routeCache);
                                                                                                   referencedIdlingResource.decrement(TAG);
                                                                                               }
                                                                                           });
                                                                                       }
                                                                                   }
                                                                               });
                                                                               loadThread.start();
                                                                           }
                                                                       }

                                                                       @Override
                                                                       public void onError(com.jalteren.sdk.Error error) {
                                                                           if (learnedPlacesSection != null) {
                                                                               learnedPlacesSection.setVisibility(View.GONE);
                                                                           }
                                                                           referencedIdlingResource.decrement(TAG);
                                                                       }
                                                                   }, false)
        );
    }

    /**
     * Unlike the other two sections, this reads recent locations synchronously and touches no
     * idling counter. A null or empty list hides the section. It also returns early when the view
     * is not bound.
     */
    public final void loadRecentSearches() {
        if (recentSearchesSection == null || !showRecentSearches) {
            return;
        }

        List<Location> recentSearches = this.recentSearchManager.getRecentLocations();

        if(recentSearches == null || recentSearches.size() == 0) {
            recentSearchesSection.setVisibility(View.GONE);
            return;
        }

        recentSearchesSection.setVisibility(View.VISIBLE);
        recentSearchesSection.setActionListener(new FeaturedLocationSection.ActionListener<Location>() {
            @Override
            public void onLocationSelected(Location location) {
                results.clear();
                results.add(new RecentSearchResult(location));
                displayResults(results.get(0), true, false);
            }

            // Recent searches offer no "more" screen.
            @Override
            public void onMore() {
                // do nothing
            }
        });
        recentSearchesSection.setSectionIcon(R.drawable.ic_group_recent);
        // Recent searches use DisplayMode.ALL. The learned and saved sections keep their default
        // mode and set a "more" label instead.
        recentSearchesSection.setDisplayMode(FeaturedLocationSection.DisplayMode.ALL);
        recentSearchesSection.setLocations(recentSearches, routeCache);
    }

    /**
     * Same flow as loadLearnedPlaces, for saved locations: an async fetch, a background pass
     * through filterOutNearby, then setLocations on the handler. The section is hidden on error
     * and the idling counter is decremented on either path.
     */
    public final void loadSavedPlaces() {
        if (!showSavedPlaces) {
            return;
        }

        referencedIdlingResource.increment(TAG);
        cancellableRegistry.add(this.locationsService.fetchSavedLocations(new LocationsManager.IGetSavedLocationsResponseListener() {
                                                                     @Override
                                                                     public void onResult(final List<SavedLocation> locations) {
                                                                         if (savedPlacesSection != null) {
                                                                             savedPlacesSection.setVisibility(View.VISIBLE);
                                                                             savedPlacesSection.setActionListener(
                                                                                     new FeaturedLocationSection.ActionListener() {
                                                                                         @Override
                                                                                         public void onLocationSelected(Location location) {
                                                                                             results.clear();
                                                                                             // A saved place becomes the only result and is shown
                                                                                             // with details.
                                                                                             results.add(new SavedPlaceSearchResult((SavedLocation) location));
                                                                                             displayResults(results.get(0), true, false);
                                                                                         }

                                                                                         @Override
                                                                                         public void onMore() {
                                                                                             // "More" posts a StateHolder carrying SaveMode.SAVED
                                                                                             // and then runs pending transactions without
                                                                                             // animation.
                                                                                             postEvent(new StateHolder(SaveMode.SAVED));
                                                                                         }
                                                                                     }
                                                                             );
                                                                             savedPlacesSection.setSectionIcon(R.drawable.ic_group_saved);
                                                                             savedPlacesSection.setMoreLabelResourceId(R.string.search_more_saved_places);

                                                                             // Because loadThread is shared, this can interrupt a
                                                                             // learned-places thread that is still running.
                                                                             if (loadThread != null && loadThread.isAlive()) {
                                                                                 loadThread.interrupt();
                                                                             }

                                                                             loadThread = new Thread(new Runnable() {
                                                                                 @Override
                                                                                 public void run() {
                                                                                     final List list = LocationUtils.filterOutNearby(locations);

                                                                                     final Handler handler = uiHandler;
                                                                                     if (handler != null) {
                                                                                         handler.post(new Runnable() {
                                                                                             @Override
                                                                                             public void run() {
                                                                                                 if (savedPlacesSection == null) {
                                                                                                     return;
                                                                                                 }
                                                                                                 savedPlacesSection.setLocations(list, routeCache);
                                                                                                 referencedIdlingResource.decrement(TAG);
                                                                                             }
                                                                                         });
                                                                                     }
                                                                                 }
                                                                             });
                                                                             loadThread.start();
                                                                         }
                                                                     }

                                                                     @Override
                                                                     public void onError(com.jalteren.sdk.Error error) {
                                                                         if (savedPlacesSection != null) {
                                                                             savedPlacesSection.setVisibility(View.GONE);
                                                                         }
                                                                         referencedIdlingResource.decrement(TAG);
                                                                     }
                                                                 }, false)
        );
    }

    /**
     * Opens the adapter row at position. Saved results are shown at once. Any other result is
     * first resolved through SearchResultResolver with the cached geocoder. Meanwhile the UI is in
     * RELOADING and the details view already shows the unresolved result.
     */
    public final void openResultAt(final int position, final boolean animate) {
        final SearchResult result = resultsAdapter.getItem(position);

        if (!result.isSaved()) {
            // Marked busy here and set idle in exactly one of the two callbacks.
            idlingResource.busy();
            cancellableRegistry.add(SearchResultResolver.resolve(result, geocoder, cancellableRegistry, null, new SearchResultResolver.ResolveCallback() {
                @Override
                public void onSuccess() {
                    showResult(animate, result);
                    idlingResource.idle();
                }

                @Override
                public void onError(com.jalteren.sdk.Error error) {
                    // On a resolve failure the result stays selected, but the screen switches to
                    // the no-results message.
                    selectedResult = result;
                    applyUiState(UiState.NO_RESULTS);
                    idlingResource.idle();
                }
            }));

            // These two calls come after resolve is started. If the callback ran synchronously,
            // its showResult or NO_RESULTS would be overwritten by RELOADING.
            applyUiState(UiState.RELOADING);
            selectResult(result, true, false);
        } else {
            showResult(animate, result);
        }
    }

    /**
     * Runs queued fragment transactions synchronously through the activity's support manager.
     * While they run, onCreateAnimation returns an empty animation. The flag is reset straight
     * afterwards, so later transactions animate normally.
     */
    public final void executePendingWithoutAnimation() {
        // skipAnimation makes onCreateAnimation return an empty animation
        skipAnimation = true;
        getActivity().getSupportFragmentManager().executePendingTransactions();
        skipAnimation = false;
    }


    /**
     * Records focus for saving and binding. When the bound search field gains focus, it shows the
     * empty state for an empty query and the intermediate list otherwise. Every change, including
     * focus loss, is forwarded to the pending focus listeners.
     */
    @Override
    public void onFocusChange(View view, boolean focused) {
        searchHasFocus = focused;

        if (view == searchView && focused) {
            if (TextUtils.isEmpty(searchView.getQuery())) {
                applyUiState(UiState.INITIAL_STATE);
            } else {
                applyUiState(UiState.INTERMEDIATE);
            }
        }

        // FocusRestoreListener removes itself from this set during the call, so each one acts on a
        // single focus change.
        for (View.OnFocusChangeListener listener : focusListeners) {
            listener.onFocusChange(view, focused);
        }
    }

    /**
     * An anonymous Animation with zero duration plays nothing, so the transaction finishes
     * instantly. Otherwise the default animation applies.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (skipAnimation) {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Listeners are removed before the query is cleared, so clearing it does not come back through
     * onQueryTextChange. The query is cleared only when clearQuery is set, which onStop passes
     * only when the fragment is being removed.
     */
    public final void unbindSearchView(boolean clearQuery) {
        if (searchView != null) {
            searchView.setOnQueryTextFocusChangeListener(null);
            searchView.setOnQueryTextListener(null);
            if (clearQuery) {
                searchView.setQuery(null, false);
            }
        }

        // Must run before searchView is set to null, because setKeyboardVisible returns early
        // without a search view.
        setKeyboardVisible(false);

        searchView = null;
    }

    /**
     * Returns true to tell the SearchView the submit was handled here.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        startSearch(query, null);
        return true;
    }

    /**
     * Starts a remote search, optionally near a point. It raises the idling counter, shows the
     * spinner, hides the keyboard and empties results before calling searchRemote.
     * onSearchResultsReceived then appends to an empty list. The counter comes down in
     * onSearchResultsReceived, onSearchFailed or onIntermediateSearchErrorEvent.
     */
    public final void startSearch(String query, GeoPoint location) {
        leaderboardService.reportEvent(2);
        referencedIdlingResource.increment(TAG);
        applyUiState(UiState.LOADING);
        setKeyboardVisible(false);
        results.clear();
        searchController.searchRemote(query, location);
    }

    /**
     * An empty query resets the list and shows the empty state. Any other text starts a local
     * search near the last known location, or with a null point if no location is known yet.
     * Results arrive through onIntermediateSearchEvent.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        queryText = query;

        if (TextUtils.isEmpty(queryText)) {
            results.clear();
            resultsAdapter.setResults(results);
            applyUiState(UiState.INITIAL_STATE);
        } else {
            final android.location.Location lastLocation = LocationSource.getLastLocation();
            GeoPoint location = lastLocation != null ?
                    new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude()) : null;
            searchController.searchLocal(queryText, location);
        }

        // Returns false, so the SearchView still performs its default handling of the text change.
        return false;
    }

    /**
     * Showing targets the search view. Hiding closes the keyboard from whichever view in the
     * activity has focus, then clears the search view's focus. That focus loss reaches
     * onFocusChange and any waiting FocusRestoreListener.
     */
    public final void setKeyboardVisible(boolean visible) {
        if (searchView == null) {
            return;
        }

        if (visible) {
            CompatUtils.changeKeyboardVisibility(getContext(), searchView, true);
        } else {
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                CompatUtils.changeKeyboardVisibility(getContext(), getActivity().getCurrentFocus(), false);
            }

            searchView.clearFocus();
        }
    }

    /**
     * Publishes the current results to the adapter and the map and shows them in LOADED state.
     * selectedResult may be null, in which case the list panel shows instead of details. When
     * expand is set, the panel is opened fully after its next settled state change.
     */
    public final void displayResults(SearchResult selectedResult, boolean showDetails, boolean expand) {
        this.selectedResult = selectedResult;
        resultsAdapter.setResults(results);
        applyUiState(UiState.LOADED);

        // The stacked-lines hint appears on both the details view and the list only when more than
        // one result exists, for example two or more.
        searchMapResultDetailsView.setStackedLinesVisibility(results.size() > 1);
        listStackedLines.setVisibility(results.size() > 1 ? View.VISIBLE : View.GONE);

        if(results.size() > 0) {
            selectResult(selectedResult, showDetails, false);
        }

        if (!showDetails) {
            // Without details, the map's bottom padding equals the collapsed panel height, so
            // markers stay clear of the panel.
            mapFragment.setMapPadding(new Rect(0, 0, 0, slidingUpPanelLayout.getPanelHeight()));
        }

        mapFragment.updateResults(results, this.selectedResult);

        if (expand) {
            // Waits for the first panel state other than DRAGGING, removes itself, and then posts
            // the expand. It does not call setPanelState from inside this panel callback.
            slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View view, float slideOffset) {

                }

                @Override
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    if (newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
                        slidingUpPanelLayout.removePanelSlideListener(this);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The panel and the details view are exclusive. Showing details hides the panel, and hiding
     * details shows it. With showDetails false, the details view is hidden unless it is already
     * gone. Passing a null result with showDetails true hides it too.
     */
    public final void selectResult(SearchResult result, boolean showDetails, boolean expand) {
        showingDetails = showDetails;
        // The negation turns "show details" into "show panel". For example, selectResult(null,
        // false, true) from the stacked-lines click becomes applyPanelState(true, true), which
        // opens EXPANDED.
        applyPanelState(!showDetails, expand);

        if (showDetails && result != null) {
            searchMapResultDetailsView.setVisibility(View.VISIBLE);
            // The listener runs once at the next draw, after layout has measured the details view.
            // The map's bottom padding then matches its height. The null check covers a draw after
            // unbind.
            searchMapResultDetailsView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (searchMapResultDetailsView == null) {
                        return true;
                    }

                    searchMapResultDetailsView.getViewTreeObserver().removeOnPreDrawListener(this);
                    mapFragment.setMapPadding(new Rect(0, 0, 0, searchMapResultDetailsView.getMeasuredHeight()));

                    return true;
                }
            });
            searchMapResultDetailsView.setSearchResult(result);
        } else if (searchMapResultDetailsView.getVisibility() != View.GONE) {
            searchMapResultDetailsView.setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name, showDetails here means "show the list panel": true gives COLLAPSED, or
     * EXPANDED when expand is set, and false gives HIDDEN. If the search field has focus, the
     * change is deferred. A FocusRestoreListener is queued and focus is cleared, so the panel
     * state is applied about 500 ms after focus is lost.
     */
    public final void applyPanelState(final boolean showDetails, final boolean expand) {
        final View searchBox = searchView;

        if (searchBox != null && searchBox.hasFocus()) {
            // wait until focus is cleared
            focusListeners.add(new FocusRestoreListener(SearchResultsFragment.this, showDetails, expand));
            setKeyboardVisible(false);
        } else {
            slidingUpPanelLayout.setPanelState(
                    showDetails ?
                            expand ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.COLLAPSED :
                            SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * True when detached, being removed, or not resumed. applyUiState then only records the state.
     */
    public boolean isFragmentInactive() {
        return isDetached() || isRemoving() || !isResumed();
    }

    /**
     * Restores query text, results, focus, details flag, selected result, UI state and list
     * expansion, when saved. It then reads the four feature flags from the arguments. Restored
     * results are appended to the final list rather than replacing it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            queryText = savedInstanceState.getString(CURRENT_QUERY_KEY);

            List<SearchResult> parcelableResults = savedInstanceState.getParcelableArrayList(RESULTS_KEY);
            if (parcelableResults != null && !parcelableResults.isEmpty()) {
                results.addAll(parcelableResults);
            }

            searchHasFocus = savedInstanceState.getBoolean(SEARCH_HAD_FOCUS_KEY);
            // These four keys are plain strings without the TAG prefix. They must match the ones
            // written in onSaveInstanceState.
            showingDetails = savedInstanceState.getBoolean("_search_result_details");
            selectedResult = savedInstanceState.getParcelable("_selected_search_result");
            uiState = (UiState) savedInstanceState.getSerializable("_ui_state");
            listExpanded = savedInstanceState.getBoolean("_list_expanded");
        }

        if (getArguments() != null) {
            showSavedPlaces = getArguments().getBoolean("_show_saved_places", false);
            showLearnedPlaces = getArguments().getBoolean("_show_learned_places", false);
            showRecentSearches = getArguments().getBoolean("_show_recent_searches", false);
            searchContacts = getArguments().getBoolean("_search_contacts", false);
        }
    }

    /**
     * Builds the whole screen. It injects dependencies, binds views, registers on the bus and
     * creates the adapter. It also picks the search sources, wires the map, the panel and the tap
     * listeners, and finally starts the featured-section loads. Injection must come before the bus
     * registration and before any use of the injected search sources.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A Handler with no looper argument binds to the current thread. onCreateView runs on the
        // main thread, so posted work touches views there.
        uiHandler = new Handler();

        final View view = inflater.inflate(R.layout.fragment_search_results, container, false);

        AppComponentHolder.INSTANCE.main().inject(this);
        unbinder = ButterKnife.bind(this, view);
        eventBus.register(this);
        resultsAdapter = new SearchResultAdapter(getActivity());
        // The map fragment is found by id in the child manager, so the inflated layout must
        // contain it. The fragment receives marker selections and map-ready calls back to this
        // one.
        mapFragment = (SearchResultsMapFragment) getChildFragmentManager().findFragmentById(R.id.searchResultMapFragment);
        mapFragment.setResultListener(this);
        mapFragment.addOnMapReadyListener(this);

        // The contacts source's loader is started only when contacts permissions are granted.
        if (PermissionHelper.hasPermissions(getActivity(), PermissionHelper.CONTACTS_PERMISSIONS)) {
            ((ContactsSearchProvider) contactsSearch).initLoader(getLoaderManager());
        }

        List<LocationSearchBase> localSearch;
        List<LocationSearchBase> remoteSearch;

        // With contacts enabled, contacts join both searches: contacts plus autocomplete locally,
        // and contacts plus nearby remotely. Otherwise local uses autocomplete alone and remote
        // uses nearby alone.
        if (searchContacts) {
            localSearch = Arrays.asList((LocationSearchBase) contactsSearch, (LocationSearchBase) autocompleteSearch);
            remoteSearch = Arrays.asList((LocationSearchBase) contactsSearch, (LocationSearchBase) nearbySearch);
        } else {
            localSearch = Collections.singletonList((LocationSearchBase) autocompleteSearch);
            remoteSearch = Collections.singletonList((LocationSearchBase) nearbySearch);
        }

        searchController = new SearchCoordinator(eventBus, localSearch, remoteSearch);

        // Runs once, after the first layout. It sets the panel height to the map container's
        // height minus the minimum map height, so the expanded panel leaves that much map visible.
        // For example, 1600 px minus 400 px gives a 1200 px panel.
        panelContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (panelContainer == null) {
                    return true;
                }

                panelContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                ViewGroup.LayoutParams params = panelContainer.getLayoutParams();
                params.height = mapContainer.getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.search_result_map_min_height);
                panelContainer.setLayoutParams(params);

                return true;
            }
        });

        // Fades the bottom bar as the panel opens. At offset 0.25 the alpha is 0.75, and at offset
        // 1 the bar is gone. Any offset below 1 makes it visible again.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {
                if (listBottomBar != null) {
                    listBottomBar.setAlpha(1.f - slideOffset);

                    if (slideOffset < 1.f && listBottomBar.getVisibility() != View.VISIBLE) {
                        listBottomBar.setVisibility(View.VISIBLE);
                    } else if (slideOffset == 1.f && listBottomBar.getVisibility() != View.GONE) {
                        listBottomBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState oldState, SlidingUpPanelLayout.PanelState newState) {
                // Map padding follows the panel. Collapsed uses the panel's own height. Expanded
                // and other settled states use the container's full height. HIDDEN and DRAGGING
                // leave the padding unchanged.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    mapFragment.setMapPadding(new Rect(0, 0, 0, ((SlidingUpPanelLayout) view).getPanelHeight()));
                } else if (newState != SlidingUpPanelLayout.PanelState.HIDDEN && newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
                    mapFragment.setMapPadding(new Rect(0, 0, 0, panelContainer.getHeight()));
                }

                // The test idling resource is busy only while the user drags the panel.
                if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    idlingResource.busy();
                } else {
                    idlingResource.idle();
                }
            }
        });

        // Tapping the map or the faded area clears the details view and returns to the collapsed
        // list panel.
        mapFragment.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                selectResult(null, false, false);
            }
        });

        slidingUpPanelLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectResult(null, false, false);
            }
        });

        // The stacked-lines control clears the details view and opens the list fully expanded.
        searchMapResultDetailsView.setStackedLinesOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectResult(null, false, true);
            }
        });

        // Both lists share one adapter, so intermediate and sliding lists always show the same
        // results.
        intermediateListView.setAdapter(resultsAdapter);
        slidingListView.setAdapter(resultsAdapter);

        resultsAdapter.setResults(results);

        // These run on every view creation, including after recreation. learned and saved places
        // fetch asynchronously, recent searches synchronously.
        loadSavedPlaces();
        loadLearnedPlaces();
        loadRecentSearches();

        return view;
    }

    /**
     * Undoes onCreateView. It cancels tracked requests and pending search callbacks, clears both
     * idling counters and recycles the three sources. It also unregisters from the bus, stops the
     * handler and unbinds views. The handler is nulled before unbind, so background loaders find
     * no handler rather than null views.
     */
    @Override
    public void onDestroyView() {
        cancellableRegistry.cancelAll();
        searchController.clearPendingCallbacks();
        idlingResource.idle();
        // remove drops this TAG's count entirely, so decrements still in flight cannot leave it
        // unbalanced.
        referencedIdlingResource.remove(TAG);
        resultsAdapter.cancelPending();
        autocompleteSearch.recycle();
        contactsSearch.recycle();
        nearbySearch.recycle();
        eventBus.unregister(this);

        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        unbinder.unbind();

        super.onDestroyView();
    }

    /**
     * A query from elsewhere on the bus replaces the typed text and starts a remote search at the
     * query's point.
     */
    @com.squareup.otto.Subscribe
    public void onExternalSearchEvent(SearchQuery searchQuery) {
        queryText = searchQuery.getText();
        startSearch(queryText, searchQuery.getPoint());
    }

    /**
     * Only lowers the idling counter. The list and UI state are left as they were.
     */
    @com.squareup.otto.Subscribe
    public void onIntermediateSearchErrorEvent(SearchError event) {
        referencedIdlingResource.decrement(TAG);
    }

    /**
     * Handles local search progress. STARTING empties results and raises the counter. Any later
     * update appends its results, refreshes the adapter and shows the intermediate list, even when
     * the update carried nothing new.
     */
    @com.squareup.otto.Subscribe
    public void onIntermediateSearchEvent(SearchUpdate event) {
        if (event.getStatus() == SearchUpdate.Status.STARTING) {
            referencedIdlingResource.increment(TAG);
            results.clear();
            return;
        }

        boolean updateUi = (event.getResults() != null && !event.getResults().isEmpty());
        if (updateUi) {
            results.addAll(event.getResults());
        }
        resultsAdapter.applyResults(results, true);
        applyUiState(UiState.INTERMEDIATE);

        // COMPLETE_RESULTS lowers the counter 500 ms later, after the list has had time to draw.
        if (event.getStatus() == SearchUpdate.Status.COMPLETE_RESULTS) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    referencedIdlingResource.decrement(TAG);
                }
            }, 500);
        }
    }

    /**
     * Intermediate list taps replace the results with the tapped one. See showResult.
     */
    @OnItemClick(android.R.id.list)
    public void onListItemClick(int position) {
        openResultAt(position, true);
    }

    /**
     * Reapplies the stored uiState now that the map exists. Nothing happens if the view is already
     * gone. For a LOADED state, results are redrawn at the next draw with the saved details and
     * expansion flags, so recreation after rotation restores the map view.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        if (getView() == null) {
            return;
        }

        applyUiState(uiState);

        if (uiState == UiState.LOADED) {
            mapContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (mapContainer == null) {
                        return true;
                    }

                    mapContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    displayResults(selectedResult, showingDetails, listExpanded);

                    return true;
                }
            });
        }
    }

    /**
     * Opens the parking search dialog for the requested result. Any dialog already open under the
     * same tag is dismissed first, so only one exists. Both dismissal and commit allow state loss,
     * so neither throws after the state has been saved.
     */
    @com.squareup.otto.Subscribe
    public void onParkingNearSearchResultRequested(ParkingNearRequest request) {
        androidx.fragment.app.FragmentManager manager = getChildFragmentManager();

        Fragment old = manager.findFragmentByTag(ParkingSearchDialogFragment.DIALOG_TAG);
        if (old instanceof androidx.fragment.app.DialogFragment) {
            ((androidx.fragment.app.DialogFragment) old).dismissAllowingStateLoss();
        }

        ParkingSearchDialogFragment fragment = ParkingSearchDialogFragment.newInstance(request.getResult());

        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(fragment, ParkingSearchDialogFragment.DIALOG_TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Reports the screen to analytics and re-syncs padding in case a snackbar changed while
     * paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.SEARCH);
        updatePadding();
    }

    /**
     * Persists what onCreate restores. The focus flag comes from the live search view, and
     * expansion from the panel's current state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_QUERY_KEY, queryText);
        outState.putParcelableArrayList(RESULTS_KEY, results);
        outState.putBoolean(SEARCH_HAD_FOCUS_KEY, searchView != null && searchView.hasFocus());
        outState.putBoolean("_search_result_details", showingDetails);
        outState.putParcelable("_selected_search_result", selectedResult);
        // LOADING is saved as INITIAL_STATE, because nothing on restore restarts the remote
        // search. This also changes the live field.
        if (uiState == UiState.LOADING) {
            uiState = UiState.INITIAL_STATE;
        }
        outState.putSerializable("_ui_state", uiState);
        outState.putBoolean("_list_expanded", slidingUpPanelLayout != null && slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Shows the error text only if no results arrived yet. With results present, the failure is
     * ignored and the counter stays raised.
     */
    @com.squareup.otto.Subscribe
    public void onSearchFailed(ResolveError event) {
        if (!results.isEmpty()) {
            return;
        }

        applyUiState(UiState.NO_RESULTS);
        noResultsView.setText(R.string.search_results_error);
        referencedIdlingResource.decrement(TAG);
    }

    /**
     * Appends remote results, keeping at most 10 in the list. It then chooses between no results,
     * still loading and showing results. Each added result gets a type equal to its position from
     * the list size before this update.
     */
    @com.squareup.otto.Subscribe
    public void onSearchResultsReceived(ResultsUpdate event) {
        boolean updateUi = (event.getResults() != null && !event.getResults().isEmpty());
        int resultStartIndex = results.size();

        if (updateUi) {
            // The cap is checked before each add. With 8 existing and 5 incoming, only the first
            // two non-null entries are added, typed 8 and 9.
            for (int i = 0; i < event.getResults().size() && results.size() < 10; ++i) {
                if (event.getResults().get(i) != null) {
                    SearchResult result = event.getResults().get(i);
                    // The type uses the index in the event, not the count added. With 3 existing
                    // and a null at event index 1, the others get 3, 5 and 6.
                    result.setType(resultStartIndex + i);
                    results.add(result);
                }
            }
        }

        boolean resultsEmpty = results.isEmpty();

        // Empty and COMPLETE means a settled no-results screen. Empty and PARTIAL keeps the
        // spinner. Any non-empty list is shown collapsed without details, and the counter comes
        // down 500 ms later.
        if (event.getStatus() == ResultsUpdate.ResultsStatus.COMPLETE && resultsEmpty) {
            applyUiState(UiState.NO_RESULTS);
            referencedIdlingResource.decrement(TAG);
        } else if (event.getStatus() == ResultsUpdate.ResultsStatus.PARTIAL && resultsEmpty) {
            applyUiState(UiState.LOADING);
        } else if (!resultsEmpty) {
            displayResults(null, false, false);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    referencedIdlingResource.decrement(TAG);
                }
            }, 500);
        }
    }

    /**
     * Sliding list taps keep the list and move the map to the tapped result.
     */
    @OnItemClick(R.id.sliding_list)
    public void onSlidingListItemClick(int position) {
        openResultAt(position, false);
    }

    /**
     * Both snackbar events re-run updatePadding, which reads the snackbar state itself.
     */
    @com.squareup.otto.Subscribe
    public void onSnackbarAppeared(SnackbarHeightEvent event) {
        updatePadding();
    }

    @com.squareup.otto.Subscribe
    public void onSnackbarDisappeared(SnackbarDismissEvent event) {
        updatePadding();
    }

    /**
     * Binds the search view only when the activity implements SearchViewHost. It then announces on
     * the bus that results are visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() instanceof SearchViewHost) {
            bindSearchView((SearchViewHost) getActivity());
        }

        eventBus.post(new ResultsVisibilityEvent(true));
    }

    /**
     * Clears the query only when the fragment is being removed, so a plain stop keeps the text for
     * the next bind.
     */
    @Override
    public void onStop() {
        unbindSearchView(isRemoving());
        eventBus.post(new ResultsVisibilityEvent(false));

        super.onStop();
    }

    /**
     * A marker chosen on the map becomes the selection and is shown in the details view.
     */
    @Override
    public void onResultSelected(SearchResult result) {
        selectedResult = result;
        selectResult(result, true, false);
    }

    /**
     * Activities that own the search field implement this so onStart can bind to it.
     */
    public interface SearchViewHost {
        SearchView getSearchView();
    }

    /**
     * Deferred panel change for applyPanelState. It is queued while the search field has focus and
     * fires on the next focus change. Only a focus loss goes on to apply the stored panel state.
     */
    private static class FocusRestoreListener implements View.OnFocusChangeListener {
        private final SearchResultsFragment fragment;
        private final boolean visible;
        private final boolean expanded;

        public FocusRestoreListener(SearchResultsFragment fragment, boolean visible, boolean expanded) {
            this.fragment = fragment;
            this.visible = visible;
            this.expanded = expanded;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Removed on any focus change, so a gain of focus cancels the deferred change instead
            // of applying it.
            fragment.focusListeners.remove(this);

            if (!hasFocus) {
                // Waits 500 ms after focus is lost, presumably for the keyboard to close, before
                // changing the panel.
                fragment.uiHandler.postDelayed(new PanelStateRunnable(this), 500);
            }
        }
    }

    /**
     * Applies the panel state stored in a FocusRestoreListener, using the same mapping as
     * applyPanelState: visible and expanded gives EXPANDED, visible alone COLLAPSED, otherwise
     * HIDDEN.
     */
    private static class PanelStateRunnable implements Runnable {
        private final FocusRestoreListener listener;

        public PanelStateRunnable(FocusRestoreListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.fragment.slidingUpPanelLayout.setPanelState(
                    listener.visible ?
                            listener.expanded ? SlidingUpPanelLayout.PanelState.EXPANDED : SlidingUpPanelLayout.PanelState.COLLAPSED :
                            SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Bus event carrying the result the parking dialog should search around.
     */
    public static class ParkingNearRequest {
        public final SearchResult result;

        public ParkingNearRequest(SearchResult result) {
            this.result = result;
        }

        public SearchResult getResult() {
            return result;
        }
    }

    /**
     * Posted with true in onStart and false in onStop, telling subscribers whether the results
     * screen is showing.
     */
    public class ResultsVisibilityEvent {
        public boolean visible;

        public ResultsVisibilityEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
