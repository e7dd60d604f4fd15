/*
 * Shows parking near a search result in a dialog with a map child fragment and a details pager
 * child fragment. On first creation, loadParking resolves the search result and searchNear fetches
 * parking around its route point through parkingInfoCache. ParkingInfoListener then turns the
 * reply into view models, which showParking draws on both children. After recreation, the saved
 * list and selection are restored instead and redrawn in onStart. selectedParking is the shared
 * selection: pager events and map taps each update it and move the other view to match. A route
 * event records the search, posts it on the event bus and closes the dialog.
 */
package app.ui.injection;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.analytics.events.SearchOnMapAnalyticsEvent;
import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.ui.fragments.AppDialogFragment;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.map.RefreshNotifier;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.CollectionUtils;

import app.analytics.CompositeAnalyticsTracker;
import app.data.CachedGeocoder;
import app.data.ParkingSearchItem;
import app.data.SearchResultResolver;
import app.di.AppComponentHolder;
import app.parking.ParkingDetailsHolder;
import app.parking.ParkingInfoCache;
import app.parking.ParkingListHolder;
import app.parking.ParkingSelectionCancelledEvent;
import app.util.CancellableRegistry;
import app.util.RefCounter;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * A dialog fragment that shows map with parking close to search location.
 */
public class ParkingSearchDialogFragment extends AppDialogFragment implements RefreshNotifier.OnRefreshListener {

    /**
     * Key under which this dialog increments and decrements idlingResource, so every request it
     * starts is counted under one name.
     */
    public static final String DIALOG_TAG = "dialog_" + ParkingSearchDialogFragment.class.getName();

    /**
     * Argument and saved-state keys, prefixed with the class name to keep them apart from other
     * keys in the same Bundle.
     */
    public static final String SEARCH_RESULT_KEY = ParkingSearchDialogFragment.class.getName() + ":search_result";
    public static final String PARKING_LIST_KEY = ParkingSearchDialogFragment.class.getName() + ":parking";
    public static final String LAST_SELECTED_KEY = ParkingSearchDialogFragment.class.getName() + ":last_selected";
    public static final String LAST_REFRESH_TIME_KEY = ParkingSearchDialogFragment.class.getName() + ":last_refresh_time";

    /**
     * Holds pending requests; the parking fetch is stored under ParkingInfoCache.class, so a later
     * fetch can find and cancel the earlier one.
     */
    @Inject
    public CancellableRegistry cancellableRegistry;

    @Inject
    public ParkingInfoCache parkingInfoCache;

    @Inject
    public CachedGeocoder searchService;

    @Inject
    public RecentSearchManager recentSearchManager;

    @Inject
    public LeaderboardService leaderboardService;
    /**
     * Counter raised for each outstanding request and lowered when its callback runs or, in
     * loadParking, when a running fetch is cancelled.
     */
    @Named("ReferencedCappuccinoIdlingResource")
    @Inject
    public RefCounter idlingResource;

    /**
     * Read from the arguments in onViewCreated; loading, sorting and the map pin all use its route
     * point.
     */
    public SearchResult searchResult;
    /**
     * Created in onViewCreated with the cache's refresh interval; it calls onRefreshData and is
     * paused and resumed along with the fragment.
     */
    public RefreshNotifier refreshNotifier;

    /**
     * Child fragments, found by tag after recreation or created in onViewCreated.
     */
    public ParkingMapFragment mapFragment;
    public ParkingDetailsFragment detailsFragment;

    /**
     * Latest list shown, also saved in onSaveInstanceState; it is null until the first result or a
     * restore, and the two find methods need it to be non-null.
     */
    public ArrayList<ParkingInfoViewModel> parkingList;
    /**
     * Selection shared by the map and the pager; while it is non-null, showParking does not
     * auto-select the first item.
     */
    public ParkingInfoViewModel selectedParking;

    public static ParkingSearchDialogFragment newInstance(SearchResult searchResult) {
        ParkingSearchDialogFragment fragment = new ParkingSearchDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(SEARCH_RESULT_KEY, searchResult);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds models for lots first, then blocks. When the search result has a route point, the
     * list is sorted by spherical distance in meters from that point; Collections.sort is stable,
     * so a lot and a block at equal distance keep the lot first. For example, a lot 300 m away and
     * a block 120 m away end up with the block first, while without a route point the lot stays
     * first.
     */
    public final ArrayList<ParkingInfoViewModel> buildViewModels(ParkingInfo parkingInfo) {
        List<ParkingInfoViewModel> parking = new ArrayList<>();

        for (ParkingLot lot : parkingInfo.getParkingLots()) {
            ParkingInfoViewModel newItem = new ParkingInfoViewModel(lot, getContext());
            // Items that isMappable rejects are dropped before sorting, so they never reach the
            // map or the pager.
            if (!newItem.isMappable()) {
                continue;
            }

            parking.add(newItem);
        }

        for (ParkingBlock block : parkingInfo.getParkingBlocks()) {
            ParkingInfoViewModel newItem = new ParkingInfoViewModel(block, getContext());
            if (!newItem.isMappable()) {
                continue;
            }

            parking.add(newItem);
        }

        final LatLng routePoint = searchResult.getRoutePoint();
        if (routePoint != null) {
            Collections.sort(parking, new Comparator<ParkingInfoViewModel>() {
                @Override
                public int compare(ParkingInfoViewModel l, ParkingInfoViewModel r) {
                    return Double.compare(com.google.maps.android.SphericalUtil.computeDistanceBetween(routePoint, l.getPosition()), com.google.maps.android.SphericalUtil.computeDistanceBetween(routePoint, r.getPosition()));
                }
            });
        }

        // The sorted list goes through CollectionUtils.take with a count of 10 and is copied into
        // a new ArrayList, the type that showParking and the saved-state Bundle use.
        return new ArrayList<>(CollectionUtils.take(parking, 10));
    }

    /**
     * Starts a fresh load from the search result. A parking fetch that is still running is
     * cancelled first and its counter increment is released. One new increment then covers the
     * resolve call and is released in either callback. On failure, a snackbar offers a retry that
     * repeats this whole method.
     */
    public final void loadParking() {
        if (cancellableRegistry.isRunning(ParkingInfoCache.class)) {
            cancellableRegistry.cancel(ParkingInfoCache.class);
            idlingResource.decrement(DIALOG_TAG);
        }

        idlingResource.increment(DIALOG_TAG);
        cancellableRegistry.add(SearchResultResolver.resolve(searchResult, searchService, cancellableRegistry, null, new SearchResultResolver.ResolveCallback() {
            @Override
            public void onSuccess() {
                // searchNear runs before the decrement. So when it starts a fetch with a fresh
                // increment, the count stays above zero across the hand-off.
                searchNear(GeoUtils.latLngToGeoPoint(searchResult.getRoutePoint()));
                idlingResource.decrement(DIALOG_TAG);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                makeSnackbarQuietWithListener(R.string.jalteren_network_error, R.string.retry, new com.nispok.snackbar.listeners.ActionClickListener() {
                    @Override
                    public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
                        loadParking();
                        snackbar.dismiss();
                    }
                });
                idlingResource.decrement(DIALOG_TAG);
            }
        }));
    }

    /**
     * An invalid point only shows a message and starts nothing. If a fetch is already running, it
     * is cancelled and its counter increment carries over to the new fetch; otherwise a new
     * increment is taken. ParkingInfoListener releases it on result or error.
     */
    public final void searchNear(GeoPoint geoPoint) {
        if (!GeoPoint.isValid(geoPoint)) {
            makeSnackbar(R.string.search_result_no_location);
            return;
        }

        if (cancellableRegistry.isRunning(ParkingInfoCache.class)) {
            cancellableRegistry.cancel(ParkingInfoCache.class);
        } else {
            idlingResource.increment(DIALOG_TAG);
        }
        // Storing the fetch under ParkingInfoCache.class is what lets isRunning and cancel above
        // find it on the next call.
        cancellableRegistry.put(ParkingInfoCache.class, parkingInfoCache.fetchParkingInfoAround(geoPoint, new ParkingInfoListener(this, geoPoint)));
    }

    /**
     * Retries the fetch at the same point the failed listener was created with, then closes the
     * snackbar.
     */
    private class ParkingErrorRetryAction implements com.nispok.snackbar.listeners.ActionClickListener {
        private final ParkingInfoListener listener;

        ParkingErrorRetryAction(ParkingInfoListener listener) {
            this.listener = listener;
        }

        @Override
        public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
            listener.fragment.searchNear(listener.point);
            snackbar.dismiss();
        }
    }

    /**
     * Carries the point, so a retry repeats the same search. As an inner class, it lowers the
     * outer fragment's idlingResource once per result or error.
     */
    private class ParkingInfoListener implements ParkingManager.IParkingInfoResponseListener {
        private final ParkingSearchDialogFragment fragment;
        private final GeoPoint point;

        ParkingInfoListener(ParkingSearchDialogFragment fragment, GeoPoint point) {
            this.fragment = fragment;
            this.point = point;
        }

        @Override
        public void onResult(ParkingInfo parkingInfo) {
            // The models are built and drawn before the counter drops.
            fragment.showParking(fragment.buildViewModels(parkingInfo));
            idlingResource.decrement(DIALOG_TAG);
        }

        @Override
        public void onError(com.jalteren.sdk.Error error) {
            fragment.makeSnackbarQuietWithListener(R.string.jalteren_network_error, R.string.retry, new ParkingErrorRetryAction(this));
            idlingResource.decrement(DIALOG_TAG);
        }
    }

    /**
     * Linear scan that matches lot models by equals. It returns null when the tapped lot is not in
     * parkingList, and it needs parkingList to be non-null.
     */
    public final ParkingInfoViewModel findViewModelForLot(final ParkingLot lot) {
        for (ParkingInfoViewModel model : parkingList) {
            if (model.isLot() && lot.equals(model.getLot())) {
                return model;
            }
        }
        return null;
    }

    /**
     * Same scan for blocks; models whose isLot is true are skipped, so a lot model is never
     * compared with a block.
     */
    public final ParkingInfoViewModel findViewModelForBlock(final ParkingBlock block) {
        for (ParkingInfoViewModel model : parkingList) {
            if (!model.isLot() && block.equals(model.getBlock())) {
                return model;
            }
        }
        return null;
    }

    /**
     * After the distance sort, index 0 is the item nearest the route point, so this selects the
     * closest parking on the map. A null or empty list leaves the selection unchanged.
     */
    public final void selectFirstParking() {
        if (parkingList == null || parkingList.isEmpty()) {
            return;
        }

        selectedParking = parkingList.get(0);
        if (selectedParking.isLot()) {
            mapFragment.selectLot(selectedParking.getLot());
        } else {
            mapFragment.selectBlock(selectedParking.getBlock());
        }
    }

    /**
     * Stores the list, splits it into non-null lots and blocks for the map markers, and collects
     * every position, then hands the list to the pager. The route point is added to the positions
     * so the fitted map shows the search pin as well as the parking.
     */
    public final void showParking(ArrayList<ParkingInfoViewModel> parkingList) {
        this.parkingList = parkingList;

        // This increment and the decrement below bracket the synchronous list building.
        idlingResource.increment(DIALOG_TAG);
        List<ParkingLot> lots = CollectionUtils.filter(CollectionUtils.map(this.parkingList, new CollectionUtils.IFunction<ParkingInfoViewModel, ParkingLot>() {
            @Override
            public ParkingLot apply(ParkingInfoViewModel input) {
                return input.getLot();
            }
        }), new CollectionUtils.IPredicate<ParkingLot>() {
            @Override
            public boolean apply(ParkingLot item) {
                return item != null;
            }
        });

        List<ParkingBlock> blocks = CollectionUtils.filter(CollectionUtils.map(this.parkingList, new CollectionUtils.IFunction<ParkingInfoViewModel, ParkingBlock>() {
            @Override
            public ParkingBlock apply(ParkingInfoViewModel input) {
                return input.getBlock();
            }
        }), new CollectionUtils.IPredicate<ParkingBlock>() {
            @Override
            public boolean apply(ParkingBlock item) {
                return item != null;
            }
        });

        List<LatLng> points = CollectionUtils.map(this.parkingList, new CollectionUtils.IFunction<ParkingInfoViewModel, LatLng>() {
            @Override
            public LatLng apply(ParkingInfoViewModel input) {
                return input.getPosition();
            }
        });
        idlingResource.decrement(DIALOG_TAG);
        points.add(searchResult.getRoutePoint());

        mapFragment.showResults(lots, blocks, false);
        mapFragment.fitMapToPoints(points, true);
        detailsFragment.setItems(this.parkingList);

        // An empty result offers a retry that reloads from the search result. Otherwise, the first
        // item is selected only if nothing was selected yet, which keeps a restored or user
        // choice.
        if (this.parkingList.isEmpty()) {
            makeSnackbarQuietWithListener(R.string.no_nearby_parking, R.string.retry, new com.nispok.snackbar.listeners.ActionClickListener() {
                @Override
                public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
                    loadParking();
                }
            });
        } else if (selectedParking == null) {
            selectFirstParking();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection in onCreate fills the @Inject fields before onViewCreated reads
        // parkingInfoCache and calls loadParking.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public void onDestroyView() {
        // Cancels every pending request held by cancellableRegistry before the view is torn down.
        cancellableRegistry.cancelAll();
        super.onDestroyView();
    }

    @com.squareup.otto.Subscribe
    public void onParkingSelectedInPagerEvent(ParkingDetailsHolder event) {
        if (isFragmentInactive()) {
            return;
        }

        // Pager page changes arrive here: the map marker is selected and centered, then the pager
        // is asked to show the same item.
        selectedParking = event.getViewModel();
        if (selectedParking.isLot()) {
            mapFragment.selectLot(selectedParking.getLot());
        } else {
            mapFragment.selectBlock(selectedParking.getBlock());
        }

        mapFragment.animateToLocation(selectedParking.getPosition(), null, null, null);
        detailsFragment.scrollToParking(selectedParking);
    }

    @com.squareup.otto.Subscribe
    public void onParkingSelectedOnMapEvent(ParkingMapFragment.ParkingSelectedEvent event) {
        if (isFragmentInactive()) {
            return;
        }

        // A map tap names either a lot or a block; the matching model is looked up, and a tap on
        // something not in parkingList is dropped.
        if (event.isLot()) {
            selectedParking = findViewModelForLot(event.getLot());
        } else {
            selectedParking = findViewModelForBlock(event.getBlock());
        }

        if (selectedParking == null) {
            return;
        }

        mapFragment.animateToLocation(selectedParking.getPosition(), null, null, null);
        detailsFragment.scrollToParking(selectedParking);
    }

    @com.squareup.otto.Subscribe
    public void onParkingSelectingCancelledEvent(ParkingSelectionCancelledEvent event) {
        CompositeAnalyticsTracker.getInstance().track(SearchOnMapAnalyticsEvent.addParkingCancel());
        // A cancel from the details card is recorded and closes the dialog.
        dismiss();
    }

    @Override
    public void onPause() {
        // Auto refresh runs only between onResume and onPause.
        refreshNotifier.pauseAutoRefresh();
        super.onPause();
    }

    @Override
    public boolean onRefreshData(RefreshNotifier refreshNotifier) {
        // Each timed refresh reloads from the search result, cancelling any fetch still running.
        loadParking();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNotifier.resumeAutoRefresh();
    }

    @com.squareup.otto.Subscribe
    public void onRouteToParkingEvent(ParkingListHolder event) {
        CompositeAnalyticsTracker.getInstance().track(SearchOnMapAnalyticsEvent.addParkingRoute());
        // Records the search and posts a ParkingSearchItem carrying the chosen parking for other
        // subscribers. It then reports leaderboard event 9 and closes the dialog.
        recentSearchManager.addSearch(searchResult);
        ParkingSearchItem searchItem = new ParkingSearchItem(searchResult);
        searchItem.withParkingInfo(event.getViewModel());
        eventBus.post(searchItem);
        leaderboardService.reportEvent(9);

        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(PARKING_LIST_KEY, parkingList);
        outState.putParcelable(LAST_SELECTED_KEY, selectedParking);
        // refreshNotifier is only created in onViewCreated and may still be null; in that case no
        // time is saved, and the restore reads the default 0.
        if (refreshNotifier != null) {
            outState.putLong(LAST_REFRESH_TIME_KEY, refreshNotifier.getLastUpdateTime());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list from a restore or an earlier result is drawn again. Because showParking keeps a
        // non-null selection, the saved one is then reapplied to the pager and the map.
        if (parkingList != null) {
            showParking(parkingList);

            if (selectedParking != null) {
                detailsFragment.scrollToParking(selectedParking);
                if (selectedParking.isLot()) {
                    mapFragment.selectLot(selectedParking.getLot());
                } else {
                    mapFragment.selectBlock(selectedParking.getBlock());
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchResult = ((SearchResult) getArguments().getParcelable(SEARCH_RESULT_KEY));
        toolbar.setTitle(searchResult.getTitle());
        toolbar.setNavigationIcon(R.drawable.ic_svg_close_24_black_floating);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Children are looked up by tag first, so after recreation the restored children are
        // reused rather than added a second time.
        mapFragment = (ParkingMapFragment) getChildFragmentManager().findFragmentByTag("map");
        if (mapFragment == null) {
            mapFragment = ParkingMapFragment.newInstance();
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map_container, mapFragment, "map");
            transaction.commit();
        }
        // The search pin is added each time the view is created, for new and reused map fragments
        // alike.
        mapFragment.addMarker(searchResult.getRoutePoint(), R.drawable.ic_search_pin_48_bordered);

        detailsFragment = (ParkingDetailsFragment) getChildFragmentManager().findFragmentByTag("parking_details");
        if (detailsFragment == null) {
            // The pager starts empty; showParking fills it later through setItems.
            detailsFragment = ParkingDetailsFragment.newInstance(Collections.<ParkingInfoViewModel>emptyList());
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.details_container, detailsFragment, "parking_details");
            transaction.commit();
        }

        refreshNotifier = new RefreshNotifier(parkingInfoCache.getRefreshInterval(), this);
        // A restored state brings back the list, the selection and the last refresh time, which
        // onStart redraws without a network load; a first creation loads instead.
        if (savedInstanceState != null) {
            parkingList = savedInstanceState.getParcelableArrayList(PARKING_LIST_KEY);
            selectedParking = savedInstanceState.getParcelable(LAST_SELECTED_KEY);

            long lastRefreshTime = savedInstanceState.getLong(LAST_REFRESH_TIME_KEY, 0);
            refreshNotifier.setLastUpdateTime(lastRefreshTime);
        } else {
            loadParking();
        }
    }

    @Override
    public int getDialogTheme() {
        return R.style.ParkingSearch_Dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_parking_search;
    }
}
