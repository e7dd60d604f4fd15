/*
 * Runs a place search dialog whose pick is either handed back to the opener or saved as a home,
 * work or other location. Each text change starts a local search through a SearchCoordinator,
 * while a submit or an external SearchQuery event schedules a remote search after a 500 ms timer.
 * Results arrive as bus events that fill the shared results list and adapter and switch the
 * visible panel through renderState. Saved, learned and recent places load into optional sections
 * when the view is created. A list row, a section entry or the current-location row all lead to
 * openSearchResult. An idling counter keyed by DIALOG_TAG rises when asynchronous work starts and
 * falls when it ends, and onDestroyView stops timers, requests and loaders before the view goes
 * away.
 */
package com.jalteren.android.app.ui.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.analytics.events.LearnedPlaceEvent;
import com.jalteren.android.app.search.LearnedPlaceSearchResult;
import com.jalteren.android.app.search.NearbySearchResult;
import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.android.app.search.RecentSearchResult;
import com.jalteren.android.app.search.SavedPlaceSearchResult;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.search.view.FeaturedLocationSection;
import com.jalteren.android.app.search.view.FeaturedLocationSection.ActionListener;
import com.jalteren.android.app.search.view.FeaturedLocationSection.DisplayMode;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.ISearchManager.ISearchResponseListener;
import com.jalteren.sdk.LocationsManager.IGetLearnedLocationsListener;
import com.jalteren.sdk.LocationsManager.IGetSavedLocationsResponseListener;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.CollectionUtils;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.model.SearchHit;
import app.permission.PermissionHelper;
import app.places.SavedLocationsManager;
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
import app.ui.results.SearchResultAdapter;
import app.util.CancellableRegistry;
import app.util.RefCounter;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchFragment extends AppDialogFragment implements AdapterView.OnItemClickListener {

    public static final Logger LOG = LoggerFactory.getLogger(SearchFragment.class);
    public static final String DIALOG_TAG = "dialog_" + SearchFragment.class.getName();

    /**
     * Bundle keys for the fragment arguments, each being DIALOG_TAG plus a suffix; the three show
     * flags below use plain literal keys instead.
     */
    public final static String titleArgKey = DIALOG_TAG + "_title";
    public final static String tagArgKey = DIALOG_TAG + "_tag";
    public final static String locationTypeArgKey = DIALOG_TAG + "_location_type";
    public final static String searchTypeArgKey = DIALOG_TAG + "_search_type";
    public final static String queryArgKey = DIALOG_TAG + "_query";
    public final static String resultsArgKey = DIALOG_TAG + "_results";
    /**
     * Fetches saved and learned locations; each request it returns is registered with
     * requestManager, so cancelAll in onDestroyView stops it.
     */
    @Inject
    public SavedLocationsManager savedLocationsManager;
    @BindView(R.id.empty)
    public View emptyStateView;
    /**
     * Serves two jobs: reverse geocoding the last known position for the current-location row, and
     * resolving unsaved results before they are edited.
     */
    @Inject
    public CachedGeocoder searchLocationSource;
    @Inject
    public CancellableRegistry requestManager;
    /**
     * Counter of pending asynchronous work under DIALOG_TAG; every increment here is meant to be
     * paired with a decrement in a result or error path.
     */
    @Inject
    @Named("ReferencedCappuccinoIdlingResource")
    public RefCounter idlingResource;
    /**
     * Four loaders are injected, but searchType decides which of them the coordinator uses;
     * onDestroyView recycles all four regardless.
     */
    @Inject
    @Named("nearby")
    public Recyclable nearbyLoader;
    @Inject
    @Named("contacts")
    public Recyclable contactsLoader;
    @Inject
    @Named("autocomplete")
    public Recyclable autocompleteLoader;
    @Inject
    @Named("city")
    public Recyclable cityLoader;
    @BindView(R.id.learned_places_section)
    public FeaturedLocationSection learnedPlacesSection;
    @BindView(R.id.search_results)
    public ListView list;
    /**
     * Created in onCreateView, so it is null before the view exists; searchWithDelay and the bus
     * handlers dereference it without a check.
     */
    public SearchResultAdapter adapter;
    @Inject
    public RecentSearchManager recentSearchManager;
    @BindView(R.id.no_results)
    public TextView noResultsView;
    @BindView(R.id.loading_progress)
    public View progress;
    @BindView(R.id.saved_places_section)
    public FeaturedLocationSection savedPlacesSection;
    @BindView(R.id.search)
    public SearchView searchView;
    public String title;
    @BindView(R.id.recent_searches_section)
    public FeaturedLocationSection recentSearchesSection;
    /**
     * Shared with the adapter and grown across update events; a new search clears it, and
     * onSaveInstanceState writes it into the arguments so onCreate can restore it.
     */
    public final ArrayList<SearchResult> results = new ArrayList<>();
    /**
     * A positive tag means the pick is posted back as a SearchHit and the title becomes the hint;
     * zero or below sends the pick to the place-edit flow.
     */
    public int tag;
    /**
     * Zero selects the contacts, autocomplete and nearby loaders and the InitialPlaces state; any
     * other value selects the city loader and InitialLocal. Both factories set zero.
     */
    public int searchType;
    public String query;
    public boolean showSavedPlaces;
    public boolean showLearnedPlaces;
    public boolean showRecentSearches;
    public SearchCoordinator searchController;
    /**
     * Delays remote searches; its task runs on the timer's own background thread, not on the UI
     * thread.
     */
    public Timer searchTimer = new Timer();
    /**
     * Read from the arguments in onCreate; it picks the hint text and the saved name in the edit
     * flow.
     */
    public SavedLocation.LocationType locationType;
    /**
     * Holds the first reverse-geocode match for the last known position; it stays null until
     * loadNearbyResult gets a non-empty answer.
     */
    public NearbySearchResult nearbyResult;

    public SearchFragment() {
    }

    /**
     * Sets no tag, so onCreate reads 0 and picks go to the place-edit flow; the show flags are
     * unset, so no featured sections load.
     */
    public static SearchFragment newInstanceForLocationType(@NonNull SavedLocation.LocationType type) {
        final SearchFragment fragment = new SearchFragment();

        final Bundle args = new Bundle();
        args.putInt(locationTypeArgKey, type.getValue());
        args.putInt(searchTypeArgKey, 0);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The tag comes back inside the SearchHit, so the caller can tell which field asked; a tag of
     * 0 or below would take the save flow instead.
     */
    public static SearchFragment newInstanceForSearch(String title,
                                                      int tag,
                                                      boolean showSavedPlaces,
                                                      boolean showLearnedPlaces,
                                                      boolean showRecentSearches) {
        final SearchFragment fragment = new SearchFragment();

        final Bundle args = new Bundle();
        args.putString(titleArgKey, title);
        args.putInt(tagArgKey, tag);
        args.putInt(searchTypeArgKey, 0);
        // onCreate reads these same literal keys, so both places must change together.
        args.putBoolean("_show_saved_places", showSavedPlaces);
        args.putBoolean("_show_learned_places", showLearnedPlaces);
        args.putBoolean("_show_recent_searches", showRecentSearches);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reaches into the SearchView's inner views by id to recolor text, hint, icons and the edit
     * frame; it runs from onCreateView after onCreate has set tag and title, which the hint
     * depends on.
     */
    public final void styleSearchView() {
        searchView.setMaxWidth(Integer.MAX_VALUE);
        final int textColorPrimary = CompatUtils.getColor(getContext(), R.color.text_color_primary);
        final int textColorSecondary = CompatUtils.getColor(getContext(), R.color.text_color_secondary);
        TextView button = searchView.findViewById(com.zendesk.sdk.R.id.search_src_text);
        button.setTextColor(textColorPrimary);
        button.setHintTextColor(textColorSecondary);

        // The title is the hint when tag is positive; otherwise the location-type hint is used.
        button.setHint(tag > 0 ? title : getString(getSearchHintResId()));
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from taking over the screen with its
        // full-screen editor, so the results stay visible in landscape.
        button.setImeOptions(button.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Opens the keyboard on the search text as soon as the dialog is styled.
        CompatUtils.changeKeyboardVisibility(getActivity(), button, true);
        searchView.findViewById(com.zendesk.sdk.R.id.search_edit_frame).setBackgroundColor(CompatUtils.getColor(getContext(), R.color.background));

        ((ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_mag_icon)).setColorFilter(textColorPrimary, Mode.SRC_ATOP);
        ((ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_voice_btn)).setColorFilter(textColorPrimary, Mode.SRC_ATOP);
        ((ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_close_btn)).setColorFilter(textColorPrimary, Mode.SRC_ATOP);
    }

    /**
     * A null section means the views are not bound, so nothing is done; a null list or one whose
     * entries all lack a name hides the section. For example, three learned places with one
     * unnamed show two entries. onMore switches to ALL and resets the same filtered list.
     */
    public final void bindLearnedPlaces(List<LearnedLocation> results) {
        if (learnedPlacesSection == null) {
            return;
        }
        if (results == null) {
            learnedPlacesSection.setVisibility(View.GONE);
            return;
        }

        final List<LearnedLocation> filtered = CollectionUtils.filter(results, new CollectionUtils.IPredicate<LearnedLocation>() {
            @Override
            public boolean apply(LearnedLocation item) {
                return !TextUtils.isEmpty(item.getName());
            }
        });

        if (filtered.size() == 0) {
            learnedPlacesSection.setVisibility(View.GONE);
            return;
        }

        learnedPlacesSection.setVisibility(View.VISIBLE);
        learnedPlacesSection.setActionListener(new ActionListener<LearnedLocation>() {
            @Override
            public void onMore() {
                learnedPlacesSection.setDisplayMode(DisplayMode.ALL);
                learnedPlacesSection.setLocations(filtered, null);
            }

            @Override
            public void onLocationSelected(LearnedLocation location) {
                // Only learned-place picks send an analytics event before opening the result.
                CompositeAnalyticsTracker.getInstance().track(LearnedPlaceEvent.forSearch(location.getId()));
                openSearchResult(new LearnedPlaceSearchResult(location));
            }
        });
        learnedPlacesSection.setSectionIcon(2131230991);
        learnedPlacesSection.setMoreLabelResourceId(R.string.search_more_learned_places);
        learnedPlacesSection.setLocations(filtered, null);
    }

    /**
     * Follows the learned-places pattern without a name filter: a null or empty list hides the
     * section, otherwise every saved location is shown.
     */
    public final void bindSavedPlaces(final List<SavedLocation> locations) {
        if (savedPlacesSection == null) {
            return;
        }
        if (locations == null || locations.size() == 0) {
            savedPlacesSection.setVisibility(View.GONE);
            return;
        }

        savedPlacesSection.setVisibility(View.VISIBLE);
        savedPlacesSection.setActionListener(new ActionListener<SavedLocation>() {
            @Override
            public void onMore() {
                savedPlacesSection.setDisplayMode(DisplayMode.ALL);
                savedPlacesSection.setLocations(locations, null);
            }

            @Override
            public void onLocationSelected(SavedLocation location) {
                openSearchResult(new SavedPlaceSearchResult(location));

            }
        });
        savedPlacesSection.setSectionIcon(2131231091);
        savedPlacesSection.setMoreLabelResourceId(R.string.search_more_saved_places);
        savedPlacesSection.setLocations(locations, null);
    }

    /**
     * Shows exactly one of list, progress, empty state or no-results view per state; the inactive
     * check guards callbacks that arrive after the fragment has gone. InitialPlaces has no case
     * and falls to default, which shows the empty state but leaves the current-location row as it
     * was, whereas InitialLocal hides that row and its divider with INVISIBLE, so their space is
     * kept.
     */
    public final void renderState(SearchState state) {
        if (isFragmentInactive()) {
            return;
        }
        switch (state) {
            case InitialLocal:
                list.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.VISIBLE);
                emptyStateView.findViewById(R.id.current_location).setVisibility(View.INVISIBLE);
                emptyStateView.findViewById(R.id.search_results_divider).setVisibility(View.INVISIBLE);
                noResultsView.setVisibility(View.GONE);
                break;

            case Loading:
                list.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                emptyStateView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                break;

            case Loaded:
                list.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.GONE);
                break;

            case NoResults:
                list.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.GONE);
                noResultsView.setVisibility(View.VISIBLE);
                // Sets the generic text; onSearchFailed overwrites it right after calling this.
                noResultsView.setText(R.string.search_results_none);
                break;

            default:
                list.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                emptyStateView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * HOME and WORK get their own hints, and every other type gets the generic one;
     * styleSearchView uses this only when tag is not positive.
     */
    @StringRes
    public final int getSearchHintResId() {
        switch (locationType) {
            case HOME:
                return R.string.places_search_search_hint_home;

            case WORK:
                return R.string.places_search_search_hint_work;

            default:
                return R.string.places_search_search_hint_other;
        }
    }

    /**
     * The counter is raised before the fetch, and both onResult and onError lower it once, so it
     * balances whichever way the request ends.
     */
    public final void loadLearnedPlaces() {
        if (!showLearnedPlaces) {
            return;
        }
        idlingResource.increment(DIALOG_TAG);
        requestManager.add(savedLocationsManager.fetchLearnedLocations(new IGetLearnedLocationsListener() {
            @Override
            public void onResult(List<LearnedLocation> result) {
                idlingResource.decrement(DIALOG_TAG);
                bindLearnedPlaces(result);
            }

            @Override
            public void onError(Error e) {
                idlingResource.decrement(DIALOG_TAG);
                if (learnedPlacesSection != null) {
                    learnedPlacesSection.setVisibility(View.GONE);
                }
            }
        }, false));
    }

    /**
     * Reads the recent list synchronously from recentSearchManager, so unlike the other sections
     * it touches no idling count or request.
     */
    public final void loadRecentSearches() {
        if (!showRecentSearches) {
            return;
        }

        if (recentSearchesSection == null) {
            return;
        }

        final List<Location> result = recentSearchManager.getRecentLocations();
        if (result == null || result.size() == 0) {
            recentSearchesSection.setVisibility(View.GONE);
            return;
        }

        recentSearchesSection.setVisibility(View.VISIBLE);
        recentSearchesSection.setActionListener(new ActionListener<Location>() {
            @Override
            public void onMore() {
                // empty
            }

            @Override
            public void onLocationSelected(Location location) {
                openSearchResult(new RecentSearchResult(location));
            }
        });

        recentSearchesSection.setSectionIcon(2131231117);
        recentSearchesSection.setDisplayMode(DisplayMode.ALL); // no "more" button
        recentSearchesSection.setLocations(result, null);
    }

    /**
     * Mirrors loadLearnedPlaces: one increment before the request and one decrement in each
     * callback.
     */
    public final void loadSavedPlaces() {
        if (!showSavedPlaces) {
            return;
        }

        idlingResource.increment(DIALOG_TAG);
        requestManager.add(savedLocationsManager.fetchSavedLocations(new IGetSavedLocationsResponseListener() {
            @Override
            public void onResult(List<SavedLocation> result) {
                idlingResource.decrement(DIALOG_TAG);
                bindSavedPlaces(result);
            }

            @Override
            public void onError(Error e) {
                idlingResource.decrement(DIALOG_TAG);
                if (savedPlacesSection != null) {
                    savedPlacesSection.setVisibility(View.GONE);
                }
            }
        }, false));
    }

    /**
     * Hides the keyboard, then branches on tag. With a positive tag the result is recorded as
     * recent, posted with the tag and the dialog closes. Otherwise an unsaved result is resolved
     * first behind a wait dialog, and on success this method runs again with the same object so
     * the saved check is made anew; a failure shows a network snackbar.
     */
    public final void openSearchResult(final SearchResult result) {
        CompatUtils.changeKeyboardVisibility(getActivity(), searchView, false);

        if (tag > 0) {
            recentSearchManager.addSearch(result);
            eventBus.post(new SearchHit(result, tag));
            dismiss();
        } else {
            if (!result.isSaved()) {
                reshowWaitDialog();
                SearchResultResolver.resolve(result, searchLocationSource, requestManager, null, new SearchResultResolver.ResolveCallback() {
                    @Override
                    public void onSuccess() {
                        dismissWaitDialog();
                        openSearchResult(result);
                    }

                    @Override
                    public void onError(Error e) {
                        dismissWaitDialog();
                        makeSnackbar(R.string.jalteren_network_error);
                    }
                });
                return;
            }

            // A result whose route point is not a valid GeoPoint stops here with a snackbar,
            // before it is recorded as a recent search.
            final GeoPoint point = GeoUtils.latLngToGeoPoint(result.getRoutePoint());
            if (!GeoPoint.isValid(point)) {
                makeSnackbar(R.string.search_result_no_location);
                return;
            }
            recentSearchManager.addSearch(result);
            String name;
            // HOME and WORK get fixed localized names; any other type keeps the result's own
            // title.
            switch (locationType) {
                case HOME:
                    name = getString(R.string.places_home);
                    break;
                case WORK:
                    name = getString(R.string.places_work);
                    break;
                default:
                    name = result.getTitle();
                    break;
            }

            // Builds the location to save and opens PlaceEditFragment in a new transaction on the
            // activity's fragment manager.
            final SavedLocation location = new SavedLocation(name, locationType, result.getAddress(), point);

            final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            PlaceEditFragment.newInstance(location)
                    .show(ft, "_place_edit_fragment");

            if (searchView != null) {
                // Dismisses this dialog after the platform's medium animation time rather than at
                // once; posting on searchView runs it on the UI thread.
                searchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }

        }
    }

    /**
     * Cancels any earlier request under the same tag first, so only one lookup is live. Only the
     * first match is kept; empty results and errors leave nearbyResult unchanged. It runs from
     * onStart and again from a current-location tap when nothing was found.
     */
    public final void loadNearbyResult() {
        final String requestTag = "request_tag";
        requestManager.cancel(requestTag);
        final ISearchResponseListener<LocationMatch> listener = new ISearchResponseListener<LocationMatch>() {
            @Override
            public void onResult(List<LocationMatch> result) {
                if (result == null || result.isEmpty()) {
                    return;
                }

                final LocationMatch match = result.get(0);
                nearbyResult = NearbySearchResult.fromLocationMatch(match);
            }

            @Override
            public void onError(Error e) {
            }
        };

        final android.location.Location lastLocation = LocationSource.getLastLocation(true);
        requestManager.put(requestTag, searchLocationSource.reverseGeocodeWithFallback(GeoPoint.fromLocation(lastLocation),
                listener, requestManager, requestTag));
    }

    /**
     * The submit path, which sends no nearby point to the remote search.
     */
    public final void searchQuery(final String text) {
        searchWithDelay(text, null);
    }

    /**
     * For example "cafe" (4 characters) searches while "caf" is ignored. It raises the counter,
     * shows Loading, clears old results, then replaces the timer so only the latest text reaches
     * searchRemote after 500 ms. searchRemote is called on the timer thread.
     */
    public final void searchWithDelay(@NonNull final String text, final GeoPoint nearby) {
        // exit if 3 characters or fewer
        if (text.length() <= 3) {
            return;
        }
        idlingResource.increment(DIALOG_TAG);
        renderState(SearchState.Loading);
        CompatUtils.changeKeyboardVisibility(getActivity(), searchView, false);
        this.query = text;
        this.results.clear();
        this.adapter.setResults(null);

        try {
            searchTimer.cancel();
            // a cancelled Timer cannot schedule again
            searchTimer = new Timer();
            searchTimer.schedule(new TimerTask() {
                public void run() {
                    searchController.searchRemote(text, nearby);
                }
            }, 500);
        } catch (IllegalStateException e) {
            LOG.trace("Search timer - ", e.getMessage());
        }
    }

    /**
     * Injection comes first so the fields are set before anything else runs. With no arguments the
     * fields keep their defaults; a missing or empty title falls back to the default search title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.INSTANCE.main().inject(this);

        if (getArguments() != null) {
            searchType = getArguments().getInt(searchTypeArgKey, 0);
            locationType = SavedLocation.LocationType.parseByValue(getArguments().getInt(locationTypeArgKey));
            query = getArguments().getString(queryArgKey);
            // The bundle returns a list of Parcelable, so it is cast to SearchResult unchecked;
            // these are the results written by onSaveInstanceState.
            @SuppressWarnings("unchecked") final List<SearchResult> parcelableArrayList = getArguments().getParcelableArrayList(resultsArgKey);
            if (parcelableArrayList != null && !parcelableArrayList.isEmpty()) {
                results.addAll(parcelableArrayList);
            }

            title = getArguments().getString(titleArgKey);
            tag = getArguments().getInt(tagArgKey);

            showSavedPlaces = getArguments().getBoolean("_show_saved_places", false);
            showLearnedPlaces = getArguments().getBoolean("_show_learned_places", false);
            showRecentSearches = getArguments().getBoolean("_show_recent_searches", false);
        }

        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.places_search_title);
        }
    }

    @Override
    public @LayoutRes
    int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public @StyleRes
    int getDialogTheme() {
        return R.style.Search_Dialog;
    }

    /**
     * Sets up the toolbar, query listener, styling, adapter and coordinator, then renders the
     * first state and starts the section loads; the coordinator must exist before any text change
     * reaches searchLocal.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        toolbar.setNavigationIcon(2131230964);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CompatUtils.changeKeyboardVisibility(getActivity(), searchView, false);
                dismiss();
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Links the SearchView to the searchable configuration of the hosting activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Restores the saved query without submitting it, so no remote search starts here.
        searchView.setQuery(query, false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery(query);
                return true;
            }

            // Every change stores the text. Empty text clears results and returns to the initial
            // state for the search type; other text runs a local search near the last known
            // position when there is one. Returning false leaves SearchView's default handling in
            // place.
            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;

                if (TextUtils.isEmpty(newText)) {
                    results.clear();
                    adapter.setResults(null);
                    SearchState state = searchType == 0 ? SearchState.InitialPlaces : SearchState.InitialLocal;
                    renderState(state);
                } else {
                    final android.location.Location location = LocationSource.getLastLocation();
                    GeoPoint nearby = null;
                    if (location != null) {
                        nearby = new GeoPoint(location.getLatitude(), location.getLongitude());
                    }

                    searchController.searchLocal(newText, nearby);
                }
                return false;
            }
        });

        ((ImageView) emptyStateView.findViewById(R.id.current_location_icon)).setColorFilter(CompatUtils.getColor(getContext(), R.color.text_color_secondary), Mode.SRC_ATOP);
        styleSearchView();

        // The adapter is given the same results list, which may already hold restored results.
        adapter = new SearchResultAdapter(getActivity());
        adapter.setResults(results);
        final List<LocationSearchBase> predictors;
        final List<LocationSearchBase> positionResolvers;
        // For searchType 0, contacts and autocomplete predict while contacts and nearby resolve
        // positions, and the contacts loader starts only if contacts permission is held; any other
        // type uses the city loader for both roles.
        if (searchType == 0) {

            if (PermissionHelper.hasPermissions(getActivity(), PermissionHelper.CONTACTS_PERMISSIONS)) {
                ((ContactsSearchProvider) contactsLoader).initLoader(getLoaderManager());
            }

            predictors = Arrays.asList((LocationSearchBase) contactsLoader, (LocationSearchBase) autocompleteLoader);
            positionResolvers = Arrays.asList((LocationSearchBase) contactsLoader, (LocationSearchBase) nearbyLoader);
        } else {
            predictors = Collections.singletonList((LocationSearchBase) cityLoader);
            positionResolvers = Collections.singletonList((LocationSearchBase) cityLoader);
        }
        // The coordinator reports through eventBus, which delivers to the subscribed handlers
        // further down.
        searchController = new SearchCoordinator(eventBus, predictors, positionResolvers);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        SearchState state = searchType == 0 ? SearchState.InitialPlaces : SearchState.InitialLocal;
        // A restored query comes with restored results, so the dialog starts on the list instead
        // of the initial panel.
        state = TextUtils.isEmpty(query) ? state : SearchState.Loaded;
        renderState(state);

        loadSavedPlaces();
        loadLearnedPlaces();
        loadRecentSearches();
        return view;
    }

    /**
     * If the nearby lookup has not produced a result yet, a toast is shown and the lookup is
     * retried; the user has to tap again once it arrives.
     */
    @OnClick(R.id.current_location)
    public void onCurrentLocationClick() {
        if (nearbyResult == null) {
            Toast.makeText(getContext(), R.string.search_result_no_location, Toast.LENGTH_LONG).show();
            loadNearbyResult();
        } else {
            openSearchResult(nearbyResult);
        }
    }

    /**
     * Removes every source of later callbacks before the views are released: the query listener,
     * the timer, pending requests, coordinator searches, adapter work and the loaders. The
     * DIALOG_TAG count is removed outright instead of being decremented.
     */
    @Override
    public void onDestroyView() {
        searchView.setOnQueryTextListener(null);
        searchTimer.cancel();
        requestManager.cancelAll();
        searchController.cancelAllSearches();
        idlingResource.remove(DIALOG_TAG);
        adapter.cancelPending();
        autocompleteLoader.recycle();
        contactsLoader.recycle();
        nearbyLoader.recycle();
        cityLoader.recycle();
        super.onDestroyView();
    }

    /**
     * Bus handler for a query sent from elsewhere, which fills the box and starts the delayed
     * remote search.
     */
    @com.squareup.otto.Subscribe
    public void onExternalSearchEvent(SearchQuery event) {
        // setQuery without submit fires only onQueryTextChange, so the direct call below starts
        // the one delayed search and the remote search uses the event's point.
        query = event.getText();
        searchView.setQuery(query, false);
        searchWithDelay(query, event.getPoint());
    }

    /**
     * Each intermediate error lowers the pending count once.
     */
    @com.squareup.otto.Subscribe
    public void onIntermediateSearchErrorEvent(SearchError event) {
        idlingResource.decrement(DIALOG_TAG);
    }

    /**
     * STARTING raises the count and clears results; other statuses append results and show the
     * list, and only COMPLETE_RESULTS lowers the count. For example STARTING, two partial updates
     * and COMPLETE_RESULTS give +1 then -1.
     */
    @com.squareup.otto.Subscribe
    public void onIntermediateSearchEvent(SearchUpdate event) {
        if (event.getStatus() == SearchUpdate.Status.STARTING) {
            idlingResource.increment(DIALOG_TAG);
            this.results.clear();
            this.adapter.setResults(null);
            return;
        }

        // add results
        final List<SearchResult> r = event.getResults();
        if (r != null && !r.isEmpty()) {
            results.addAll(r);
        }

        adapter.applyResults(results, true);
        renderState(SearchState.Loaded);

        if (event.getStatus() == SearchUpdate.Status.COMPLETE_RESULTS) {
            idlingResource.decrement(DIALOG_TAG);
        }
    }

    /**
     * The clicked position indexes straight into the adapter's items.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SearchResult result = adapter.getItem(position);
        openSearchResult(result);
    }

    /**
     * Hides the keyboard before pausing so it does not stay open over another screen.
     */
    @Override
    public void onPause() {
        if (searchView != null) {
            CompatUtils.changeKeyboardVisibility(getActivity(), searchView, false);
        }
        super.onPause();
    }

    /**
     * Writes the location type, query and results into the arguments rather than outState, because
     * onCreate restores them from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getArguments().putInt(locationTypeArgKey, locationType.getValue());
        getArguments().putString(queryArgKey, query);
        getArguments().putParcelableArrayList(resultsArgKey, results);
    }

    /**
     * Order matters: renderState sets the "none" text, and the error text then replaces it.
     */
    @com.squareup.otto.Subscribe
    public void onSearchFailed(ResolveError event) {
        idlingResource.decrement(DIALOG_TAG);
        renderState(SearchState.NoResults);
        noResultsView.setText(R.string.search_results_error);
    }

    /**
     * New results are appended and the adapter gets the whole list, but Loaded is shown only when
     * something new came in. On COMPLETE an empty adapter shows NoResults; for example a COMPLETE
     * update with no results and nothing earlier ends on NoResults, and the count is lowered once.
     */
    @com.squareup.otto.Subscribe
    public void onSearchResultsReceived(ResultsUpdate event) {
        final boolean newResults = event.getResults() != null && !event.getResults().isEmpty();
        if (newResults) {
            results.addAll(event.getResults());
        }

        // update adapter
        adapter.setResults(results);
        if (newResults) {
            renderState(SearchState.Loaded);
        }

        if (event.getStatus() == ResultsUpdate.ResultsStatus.COMPLETE) {
            renderState(!adapter.isEmpty() ? SearchState.Loaded : SearchState.NoResults);
            idlingResource.decrement(DIALOG_TAG);
        }
    }

    /**
     * Starts the nearby lookup on every start, so a current-location tap usually finds
     * nearbyResult ready.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadNearbyResult();
    }

    /**
     * Panels chosen by renderState: the two initial states differ in whether the current-location
     * row is shown.
     */
    public enum SearchState {
        InitialPlaces, InitialLocal, Loading, Loaded, NoResults
    }
}
