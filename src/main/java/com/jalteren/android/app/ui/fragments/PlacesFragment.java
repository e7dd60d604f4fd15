/*
 * Shows the user's places in a swipeable, pull-to-refresh list and keeps that list current.
 * refreshPlaces asks placesManager for all locations and registers the request in requestManager.
 * Its callback hands the list to startLoadThread, which runs PlacesLoadTask on a background
 * thread. That task posts the adapter fill and then PlacesResultPoster to the fragment's handler,
 * and the poster calls updateEmptyState. Two RefreshNotifiers, location changes and event-bus
 * events also call refreshPlaces. The bus and the location listener are live only between onStart
 * and onStop, and the handler only between onViewCreated and onDestroyView.
 */
package com.jalteren.android.app.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import app.account.AccountSignInEvent;
import app.account.SignOutEvent;
import com.jalteren.android.app.account.screens.RegistrationWall;
import app.account.ui.AbstractAccountDialog;
import app.analytics.CompositeAnalyticsTracker;
import com.jalteren.android.app.analytics.events.LearnedPlaceEvent;
import com.jalteren.android.app.analytics.events.PdaAnalyticsEvent;
import app.cache.CacheController;
import app.cache.ErrorResult;
import app.di.AppComponentHolder;
import app.model.EmptyEvent;
import app.model.EmptyResult;
import app.model.Listener;
import app.model.SaveMode;
import app.model.SaveModeHolder;
import app.places.FlaggedLocation;
import app.places.IndexedRoute;
import com.jalteren.android.app.places.PlacesFilterEvent;
import app.places.RouteHolder;
import app.places.SavedLocationStub;
import app.places.SavedLocationsManager;
import app.places.StopHolder;
import app.places.TripHolder;
import com.jalteren.android.app.places.adapter.RoutablePlaceModelViewHolder;
import app.places.edit.Toggle;
import app.places.list.LearnedPlaceItem;
import app.places.list.PlaceItem;
import app.places.list.PlaceListAdapter;
import app.places.list.SavedPlaceItem;
import app.places.list.UndoItem;
import app.swipe.decor.ActionSwipeCallback;
import app.swipe.decor.ActionSwipeListener;
import app.swipe.decor.CompositeSwipeCallback;
import app.swipe.decor.ItemSwipeListener;
import app.swipe.decor.ListenerSwipeCallback;
import com.jalteren.android.app.push.PdaSource;
import app.push.notify.PdaSourceProvider;
import app.routes.remote.RouteCache;
import app.base.activity.DrawerActivity;
import app.leaderboard.ShareContactFragment;
import app.ui.injection.PaddedFragment;
import app.ui.injection.PlacesEditDialogFragment;
import app.ui.settings.MapPreferences;
import app.ui.settings.SearchQueryEvent;
import com.jalteren.android.app.ui.view.PlacesEmptyView;
import com.jalteren.android.app.ui.view.RecyclerViewSwipeRefreshLayout;
import app.util.CancellableRegistry;
import app.util.LocationUtils;
import app.util.RefCounter;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.RefreshNotifier;
import com.jalteren.sdk.ui.util.DisplayUtils;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.TimeVariant;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class PlacesFragment extends PaddedFragment implements RefreshNotifier.OnRefreshListener,
        SwipeRefreshLayout.OnRefreshListener, LocationSource.ILocationListener, ActionSwipeListener {

    /**
     * onLocationChanged refreshes after a move only when the last places refresh is at least this
     * old (10 s).
     */
    public static final long PLACES_REFRESH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * onStart refreshes at once only when the places notifier reports more than 3 s still
     * remaining.
     */
    public static final long REMAINING_TIME_THRESHOLD_MS = TimeUnit.SECONDS.toMillis(3);

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    /**
     * Shown in place of the list when the adapter is empty; it also offers pull-to-refresh, so
     * onRefresh works from either container.
     */
    @BindView(R.id.empty_view_container)
    public SwipeRefreshLayout emptyViewContainer;

    @BindView(R.id.recycler_view_container)
    public RecyclerViewSwipeRefreshLayout swipeToRefresh;

    @BindView(R.id.empty_view)
    public PlacesEmptyView emptyView;

    @BindView(R.id.loading_progress)
    public View progressBar;

    @BindView(R.id.add_place)
    public View addPlaceButton;

    /**
     * Released in onDestroyView after all listeners are removed.
     */
    public Unbinder butterKnifeUnbinder;

    @Inject
    public SavedLocationsManager placesManager;
    @Inject
    public CacheController itineraryManager;
    @Inject
    public RouteCache routesManager;
    @Inject
    public UserManager userManager;
    /**
     * The pending locations request is stored under placesManager's class as its key, so a new
     * refresh can find it and cancel it; onDestroyView cancels everything.
     */
    @Inject
    public CancellableRegistry requestManager;
    @Inject
    public Listener eventBus;
    @Inject
    @Named("remote")
    public MapPreferences remoteConfig;

    public LinearLayoutManager linearLayoutManager;
    public boolean paddingApplied;
    public ItemTouchHelper itemTouchHelper;
    public PlaceListAdapter placesAdapter;

    /**
     * Each notifier calls back into onRefreshData, which tells them apart by identity. Their last
     * update times are saved to and restored from the instance state.
     */
    public RefreshNotifier placesRefreshNotifier;
    public RefreshNotifier routesRefreshNotifier;

    public LocationSource locationSource;
    /**
     * The position that later moves are measured from; it changes only when a move of at least 50
     * m is seen, so several small moves add up.
     */
    public Location lastLocation;

    /**
     * startLoadThread interrupts any previous live thread before it starts a new one.
     */
    public Thread loadThread;
    /**
     * Created in onViewCreated and cleared in onDestroyView; PlacesLoadTask treats null as a view
     * that is gone and posts nothing.
     */
    public Handler handler;

    /**
     * Set after an action swipe; the first scroll commits the pending delete through
     * onActionSwiped.
     */
    public RecyclerView.OnScrollListener scrollListener;

    /**
     * Counted under the key "places_fragment" while a load is in flight; the key is removed in
     * onDestroyView.
     */
    @Inject
    @Named("ReferencedCappuccinoIdlingResource")
    public RefCounter idlingResource;

    /**
     * Called from the load thread with the freshly loaded list. When the activity supplies a
     * PdaSource with a non-empty id, the analytics event is tracked first. Then, for a
     * SAVED_LOCATION source, the first SavedLocation whose id matches opens in the details dialog.
     */
    public final void handlePdaSource(final List<com.jalteren.sdk.model.Location> locations) {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof PdaSourceProvider)) {
            return;
        }

        PdaSourceProvider sourceProvider = (PdaSourceProvider) activity;
        PdaSource source = sourceProvider.getSource();
        if (source == null || TextUtils.isEmpty(source.getSourceId())) {
            return;
        }

        CompositeAnalyticsTracker.getInstance().track(PdaAnalyticsEvent.forPlace());
        // Only SAVED_LOCATION is handled; other source kinds still get the analytics event but
        // nothing else.
        switch (source.getSource()) {
            case SAVED_LOCATION: {
                // A null list (the error path) ends the search without a match.
                if (locations == null) {
                    return;
                }

                for (com.jalteren.sdk.model.Location location : locations) {
                    if (location instanceof SavedLocation && source.getSourceId().equals(location.getId())) {
                        sourceProvider.setSource(source);
                        showPlaceDetails((SavedLocation) location);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Drops the pending-delete trigger. Callers use it before a reload, on pause, on undo and
     * after a commit, so a later scroll cannot delete a row by a stale position.
     */
    public final void clearScrollListener() {
        if (scrollListener == null) {
            return;
        }
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = null;
    }

    /**
     * Injection has to happen before the notifiers are built, because they read the intervals from
     * the injected managers. The list starts hidden behind the spinner until the first
     * updateEmptyState.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        AppComponentHolder.INSTANCE.main().inject(this);
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_places, container, false);
        root.setTag(PlacesFragment.class.getSimpleName());

        butterKnifeUnbinder = ButterKnife.bind(this, root);
        paddingApplied = false;

        // Kept in a field because the pull-to-refresh check and the scroll-to-position handlers
        // read it.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(createPlacesAdapter());

        CompositeSwipeCallback swipeCallback =
                new CompositeSwipeCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        // A marker swipe opens the contact picker with the row's share text. Because the row must
        // not stay swiped off, the helper's state for its view is cleared and the list is redrawn.
        swipeCallback.setMarkerCallback(new ListenerSwipeCallback(new ItemSwipeListener() {
            @Override
            public void onItemSwiped(RecyclerView.ViewHolder holder, int direction) {
                RoutablePlaceModelViewHolder placeHolder = (RoutablePlaceModelViewHolder) holder;
                itemTouchHelper.onChildViewDetachedFromWindow(holder.itemView);
                recyclerView.invalidate();
                String shareText = placeHolder.buildShareText();
                // A row with no share text does nothing beyond snapping back.
                if (TextUtils.isEmpty(shareText)) {
                    return;
                }
                ShareContactFragment
                        .findFragment(getActivity())
                        .pickContactToShare(ShareContactFragment.ShareType.PLACE_ETA, shareText);
            }
        }, getContext(), R.drawable.ic_action_share));
        // This fragment is passed in as the ActionSwipeListener, so the delete swipe ends in
        // onItemSwiped and, on the next scroll, onActionSwiped.
        swipeCallback.setActionCallback(new ActionSwipeCallback(this, getContext(), R.drawable.ic_action_delete));

        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        placesRefreshNotifier = new RefreshNotifier(placesManager.getRefreshInterval(), this);
        routesRefreshNotifier = new RefreshNotifier(routesManager.getRefreshInterval(), this);
        swipeToRefresh.setColorSchemeResources(R.color.floating_action_button_progress_color);
        swipeToRefresh.setOnRefreshListener(this);
        swipeToRefresh.setICanChildScrollUpListener(new RecyclerViewSwipeRefreshLayout.ICanChildScrollUpListener() {
            @Override
            public boolean canChildScrollUp() {
                // Pull-to-refresh starts only when the first item is fully visible. The position
                // is -1 when nothing is fully visible, which counts as scrolled.
                return !(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        swipeToRefresh.setEnabled(true);
        emptyViewContainer.setColorSchemeResources(R.color.floating_action_button_progress_color);
        emptyViewContainer.setOnRefreshListener(this);
        setProgressVisible(true);
        hideContent();

        locationSource = LocationSource.getInstance(getContext());
        // Seeds the baseline for onLocationChanged; if this is null, the first update is only
        // stored and triggers no refresh.
        lastLocation = LocationSource.getLastLocation(true);

        // Restores the refresh timestamps so a recreated view does not count the refresh intervals
        // from zero; a missing key gives 0.
        if (savedInstanceState != null) {
            placesRefreshNotifier.setLastUpdateTime(savedInstanceState
                    .getLong("state_last_places_refresh_ts", 0L));
            routesRefreshNotifier.setLastUpdateTime(savedInstanceState
                    .getLong("state_last_routes_refresh_ts", 0L));
        }

        return root;
    }

    /**
     * Stores the new adapter in placesAdapter and also returns it for setAdapter.
     */
    public RecyclerView.Adapter createPlacesAdapter() {
        return placesAdapter =
                new PlaceListAdapter(eventBus, remoteConfig);
    }

    public void hideContent() {
        swipeToRefresh.setVisibility(View.GONE);
        emptyViewContainer.setVisibility(View.GONE);
    }

    /**
     * Any open details dialog is dismissed before the checks, so calling this with null only
     * closes it. A new one is shown only while the fragment is active.
     */
    public final void showPlaceDetails(SavedLocation location) {
        FragmentActivity activity = getActivity();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("_place_details_fragment");
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }

        if (location == null) {
            return;
        }

        if (isFragmentInactive()) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        PlaceDetailsFragment.newInstance(location).showStateLess(transaction, "_place_details_fragment");
    }

    /**
     * The old search dialog is removed in the same transaction that shows the new one, so only one
     * can be on screen.
     */
    public final void showAddPlaceSearch() {
        final FragmentActivity activity = getActivity();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(SearchFragment.DIALOG_TAG);
        if (previous != null) {
            transaction.remove(previous);
        }

        SearchFragment.newInstanceForLocationType(SavedLocation.LocationType.OTHER).show(transaction, SearchFragment.DIALOG_TAG);
    }

    /**
     * The thread receives the list as it is, including null from the error path.
     */
    public final void startLoadThread(final List<com.jalteren.sdk.model.Location> locations) {
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }
        loadThread = new Thread(new PlacesLoadTask(this, locations));
        loadThread.start();
    }

    /**
     * showProgress hides both lists behind the spinner. The routes timestamp is reset on every
     * call, but the places timestamp only on a full sync, so only full syncs postpone the next
     * automatic places refresh. fullSync is also passed through to getAllLocations.
     */
    public final void refreshPlaces(boolean showProgress, boolean fullSync) {
        if (isFragmentInactive()) {
            return;
        }

        clearScrollListener();
        if (showProgress) {
            setProgressVisible(true);
        }

        long now = TimeVariant.get().getCurrentTimeMillisUtc();
        routesRefreshNotifier.setLastUpdateTime(now);
        if (fullSync) {
            placesRefreshNotifier.setLastUpdateTime(now);
        }

        // A request still running is cancelled and replaced without a new increment; otherwise the
        // idling count is raised before the request starts.
        if (requestManager.isRunning(placesManager.getClass())) {
            requestManager.cancel(placesManager.getClass());
        } else {
            idlingResource.increment("places_fragment");
        }

        requestManager.put(placesManager.getClass(),
                placesManager.getAllLocations(new SavedLocationsManager.LocationsListener() {
                    @Override
                    public void onResult(List<com.jalteren.sdk.model.Location> list) {
                        // The finally block lowers the idling count even when the fragment became
                        // inactive and the result is dropped.
                        try {
                            if (isFragmentInactive()) {
                                return;
                            }

                            startLoadThread(list);
                        } finally {
                            idlingResource.decrement("places_fragment");
                        }
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        try {
                            if (isFragmentInactive()) {
                                return;
                            }

                            // On error the adapter is emptied and the load runs with null.
                            // updateEmptyState then shows the plain empty state, and a toast
                            // appears only if the fragment is visible to the user.
                            placesAdapter.clearAll();
                            startLoadThread(null);

                            if (getUserVisibleHint()) {
                                Toast.makeText(getActivity(),
                                        R.string.places_load_saved_error_toast, Toast.LENGTH_LONG).show();
                            }

                        } finally {
                            idlingResource.decrement("places_fragment");
                        }
                    }
                }, fullSync));
    }

    /**
     * Each link from activity to toolbar, menu and edit item may be missing, and any missing one
     * makes this do nothing.
     */
    public final void updateEditMenuItem(boolean enabled) {
        if (!(getActivity() instanceof DrawerActivity)) {
            return;
        }
        DrawerActivity drawerActivity = (DrawerActivity) getActivity();
        Toolbar toolbar = drawerActivity.getToolbar();
        if (toolbar == null) {
            return;
        }
        Menu optionsMenu = toolbar.getMenu();
        if (optionsMenu == null) {
            return;
        }
        MenuItem editMenuItem = optionsMenu.findItem(R.id.edit);
        if (editMenuItem == null) {
            return;
        }
        editMenuItem.setVisible(enabled);
    }

    /**
     * Runs on the handler after the adapter has the new data. The spinner and both refresh
     * indicators are stopped before choosing what to show.
     */
    public final void updateEmptyState(final List<com.jalteren.sdk.model.Location> locations) {
        if (isFragmentInactive()) {
            return;
        }
        setProgressVisible(false);
        swipeToRefresh.setRefreshing(false);
        emptyViewContainer.setRefreshing(false);

        placesAdapter.notifyDataSetChanged();

        // The edit action is offered only when the adapter holds at least one saved place.
        updateEditMenuItem(placesAdapter.getSavedCount() > 0);

        if (placesAdapter.getItemCount() > 0) {
            swipeToRefresh.setVisibility(View.VISIBLE);
            emptyViewContainer.setVisibility(View.GONE);
        } else {
            swipeToRefresh.setVisibility(View.GONE);
            emptyViewContainer.setVisibility(View.VISIBLE);

            // An empty adapter with a non-empty source list means the filters hid everything. For
            // example, 5 locations all filtered out give the filtered title and no prompt, while a
            // null or empty list gives the plain empty title with the add prompt.
            if (locations != null && !locations.isEmpty()) {
                emptyView.setTitle(R.string.places_empty_filtered_title);
                emptyView.setSubtitle(R.string.places_empty_filtered_subtitle);
                emptyView.setPrompt(null);
            } else {
                emptyView.setTitle(R.string.places_empty_title);
                emptyView.setSubtitle(R.string.places_empty_subtitle);
                emptyView.setPromptResId(R.string.places_empty_prompt);
            }
        }
    }

    /**
     * A pull gesture asks for a full sync without the spinner, since the refresh layout shows its
     * own indicator.
     */
    @Override
    public void onRefresh() {
        refreshPlaces(false, true);
    }

    /**
     * Showing the spinner also hides the content. Hiding it does not show the content again;
     * updateEmptyState chooses which container to show.
     */
    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            hideContent();
        }
    }

    @Override
    public boolean isFragmentInactive() {
        // True if the fragment is detached, being removed or not visible. Async callbacks check
        // this before touching views.
        return isDetached() || isRemoving() || !isVisible();
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        itemTouchHelper.onChildViewDetachedFromWindow(viewHolder.itemView);
        final int position = viewHolder.getAdapterPosition();
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        final int measuredHeight = holder.itemView.getMeasuredHeight();

        placesAdapter.replaceAt(position,
                new UndoItem(position, placesAdapter.itemAt(position), measuredHeight));
        clearScrollListener();
        // The listener keeps the position it had at swipe time. onActionSwiped checks that an
        // UndoItem is still at that position before removing anything.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onActionSwiped(position);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.invalidate();
    }

    /**
     * Sign-in clears the list and does a full sync with the spinner.
     */
    @Subscribe
    public void onAccountSignInEvent(AccountSignInEvent accountSignInEvent) {
        placesAdapter.clearAll();
        refreshPlaces(true, true);
    }

    /**
     * Sign-out also clears the list and shows the spinner, but reloads without a full sync.
     */
    @Subscribe
    public void onAccountSignOutEvent(SignOutEvent accountSignOutEvent) {
        placesAdapter.clearAll();
        refreshPlaces(true, false);
    }

    @OnClick(R.id.add_place)
    public void onAddPlaceClick() {
        // Users who are not signed in get the registration wall instead of the search.
        if (!userManager.isSignedIn()) {
            AbstractAccountDialog.showDialog(getActivity(), RegistrationWall.class);
        } else {
            showAddPlaceSearch();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.places_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Everything that could call back into the views is stopped before unbinding. With the
     * handler's queue emptied and the field set to null, a running load task only lowers the
     * idling count.
     */
    @Override
    public void onDestroyView() {
        requestManager.cancelAll();
        idlingResource.remove("places_fragment");
        if (placesAdapter != null) {
            placesAdapter.cancelAllRequests();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
            recyclerView.setAdapter(null);
        }
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }

        if (swipeToRefresh != null) {
            swipeToRefresh.setOnRefreshListener(null);
            swipeToRefresh.setICanChildScrollUpListener(null);
        }

        // Requires onViewCreated to have run, since that is where the handler is created.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        butterKnifeUnbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe
    public void onIncomingPdaEvent(EmptyResult result) {
        refreshPlaces(true, false);
    }

    /**
     * A save error shows an alert. A success shows a confirmation and does a full sync so the list
     * reflects the save.
     */
    @Subscribe
    public void onItineraryTripSavedEvent(ErrorResult result) {
        if (result.error != null) {
            getSnackbarAt(R.string.places_snackbar_alert_save_failed);
        } else {
            getSnackbarByIndex(R.string.places_snackbar_changes_saved);
            refreshPlaces(false, true);
        }
    }

    /**
     * Distances are in kilometres, so 0.05 means 50 m. A 30 m move changes nothing. A further 30 m
     * in the same direction is 60 m from the stored point, so lastLocation moves, but a refresh
     * follows only if the last places refresh is at least 10 s old; at 4 s it is skipped.
     */
    @Override
    public void onLocationChanged(Location newLocation) {
        if (lastLocation == null) {
            lastLocation = newLocation;
            return;
        }
        LatLng oldPos = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        LatLng newPos = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
        double distanceInKilometers = GeoUtils.distanceKM(oldPos.latitude, oldPos.longitude,
                newPos.latitude, newPos.longitude);
        if (distanceInKilometers >= 0.05) {
            lastLocation = newLocation;
            long lastPlacesRefreshTs = placesRefreshNotifier.getLastUpdateTime();
            long lastPlaceRefreshInterval = TimeVariant.get().getCurrentTimeMillisUtc() - lastPlacesRefreshTs;

            if (lastPlaceRefreshInterval >= PLACES_REFRESH_INTERVAL_MS) {
                refreshPlaces(false, false);
            }
        }
    }

    /**
     * The edit item is disabled while the saved locations are fetched, so repeated taps cannot
     * open several dialogs. Both callbacks re-enable it before the inactive check, so it is never
     * left disabled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() != R.id.edit) {
            return super.onOptionsItemSelected(item);
        }
        item.setEnabled(false);
        placesManager.fetchSavedLocations(
                new LocationsManager.IGetSavedLocationsResponseListener() {
                    @Override
                    public void onResult(List<SavedLocation> locations) {
                        item.setEnabled(true);
                        if (isFragmentInactive()) {
                            return;
                        }

                        // The dialog gets its own ArrayList copy of the fetched list.
                        PlacesEditDialogFragment.show(getActivity(),
                                new ArrayList<SavedLocation>(locations));
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        item.setEnabled(true);
                        if (isFragmentInactive()) {
                            return;
                        }

                    }
                }, true);
        return true;
    }

    /**
     * The scroll listener is cleared here so a pending UndoItem is not committed while paused; the
     * row stays until undo or the next reload.
     */
    @Override
    public void onPause() {
        placesRefreshNotifier.pauseAutoRefresh();
        routesRefreshNotifier.pauseAutoRefresh();
        clearScrollListener();
        super.onPause();
    }

    @Subscribe
    public void onPlaceDeletedEvent(SavedLocationStub stub) {
        getSnackbarByIndex(R.string.places_snackbar_place_deleted);

        if (placesAdapter != null) {
            // Reloads the list so the deleted row is dropped.
            refreshPlaces(false, false);
        }
    }

    /**
     * A learned item is tracked, removed from placesManager and taken out of the adapter. Every
     * item type then gets the deleted snackbar and a reload.
     */
    @Subscribe
    public void onPlaceModelDeleteEvent(RouteHolder route) {
        PlaceItem placeModel = route.getRoute();
        if (placeModel instanceof LearnedPlaceItem) {
            LearnedPlaceItem learnedHolder = (LearnedPlaceItem) placeModel;
            CompositeAnalyticsTracker.getInstance().track(
                    LearnedPlaceEvent.forDelete(
                            learnedHolder.getLearnedLocation().getId()
                    ));
            placesManager.removeLearnedLocation(learnedHolder.getLearnedLocation());
            placesAdapter.removeLearned(learnedHolder);
        }
        getSnackbarByIndex(R.string.places_snackbar_place_deleted);
        refreshPlaces(false, false);
    }

    @Subscribe
    public void onPlaceModelDetailsEvent(TripHolder details) {
        PlaceItem placeModel = details.getTrip();
        if (placeModel instanceof SavedPlaceItem) {
            showPlaceDetails(((SavedPlaceItem) placeModel).getSavedLocation());
        }
    }

    /**
     * Any open edit dialog is dismissed first. A saved item is edited as is with mode 700. A
     * learned item becomes a new OTHER-type SavedLocation built from its name, address and geo
     * point, with mode 701. Any other item type stops after the dismiss.
     */
    @Subscribe
    public void onPlaceModelEditEvent(StopHolder editEvent) {
        FragmentActivity activity = getActivity();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("_place_edit_fragment");
        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }

        int saveMode = 0;
        SavedLocation location = null;
        PlaceItem placeModel = editEvent.getStop();
        if (placeModel instanceof SavedPlaceItem) {
            location = ((SavedPlaceItem) placeModel).getSavedLocation();
            saveMode = 700;
        } else if (placeModel instanceof LearnedPlaceItem) {
            com.jalteren.sdk.model.Location learnedLocation = ((LearnedPlaceItem) placeModel).getLearnedLocation();
            location = new SavedLocation(learnedLocation.getName(), SavedLocation.LocationType.OTHER,
                    learnedLocation.getAddress(), learnedLocation.getGeoPoint());
            saveMode = 701;
        }

        if (location == null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        PlaceEditFragment.newInstanceWithType(location, saveMode).show(transaction, "_place_edit_fragment");
    }

    /**
     * A flagged location replaces its existing entry; an unflagged one is added. The distant
     * message appears only when distant places are hidden and the new place is beyond the 250-mile
     * check; its radius is formatted to two significant digits by the "@@" pattern.
     */
    @Subscribe
    public void onPlaceSavedEvent(FlaggedLocation event) {
        String message = "";
        int position = -1;
        if (placesAdapter != null) {
            if (event.isFlagged()) {
                position = placesAdapter.updateSaved(new SavedPlaceItem(event.getLocation()));
                message = getString(R.string.places_snackbar_changes_saved);
            } else {
                position = placesAdapter.addSaved(new SavedPlaceItem(event.getLocation()));
                if (!remoteConfig.isDistantPlacesShown()
                        && LocationUtils.isOver250MilesAway(event.getLocation().getGeoPoint())) {
                    message = getString(R.string.places_snackbar_new_place_added_distant_off,
                            DisplayUtils.getFormattedDistance(getContext(),
                                    LocationUtils.getNearbyRadius(),
                                    DisplayUtils.DistanceWidth.SHORT, new DecimalFormat("@@")));
                } else {
                    message = getString(R.string.places_snackbar_new_place_added);
                }
            }
        }

        // A position of 0 or less (including -1 when there is no adapter) does not scroll.
        if (position > 0) {
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }

        getSnackbarByTag(message);
    }

    /**
     * After an edit session the list is cleared and fully re-synced with the spinner; an enabled
     * toggle also shows the reorder-error snackbar.
     */
    @Subscribe
    public void onPlacesEditComplete(Toggle update) {
        placesAdapter.clearAll();
        refreshPlaces(true, true);
        if (update.enabled) {
            getSnackbarAt(R.string.places_edit_reorder_error);
        }
    }

    /**
     * Filter bits are checked in order 1 (distant), 2 (calendar) and 8 (current location), and
     * only the first that applies shows a snackbar. For example, type 3 with no geo match and
     * distant places shown gives only the distant message. Because the reload runs asynchronously,
     * the match checks read the adapter as it is before the reload.
     */
    @Subscribe
    public void onPlacesFilterChangedEvent(PlacesFilterEvent filter) {
        refreshPlaces(false, false);
        if ((filter.getType() & 1) == 1
                && !placesAdapter.isGeoMatch() && remoteConfig.isDistantPlacesShown()) {
            getSnackbarByTag(getString(R.string.places_no_distant_place,
                    DisplayUtils.getFormattedDistance(getContext(), LocationUtils.getNearbyRadius(),
                            DisplayUtils.DistanceWidth.SHORT, new DecimalFormat("@@"))));
        } else if ((filter.getType() & 2) == 2
                && !placesAdapter.isLearnedMatch() && remoteConfig.isCalendarPlacesShown()) {
            getSnackbarByIndex(R.string.places_no_calendar_place);
        } else if ((filter.getType() & 8) == 8
                && !remoteConfig.isCurrentPlaceShown()) {
            getSnackbarByIndex(R.string.places_no_current_location_place);
        }
    }

    /**
     * Each of the four navigation preference keys gives a mask of 0 to 3 and refreshes stale
     * routes. Any other key leaves the mask at -1 and does nothing.
     */
    @Subscribe
    public void onPreferenceChangedEvent(SearchQueryEvent event) {
        String query = event.getQuery();
        int mask = -1;
        switch (query) {
            case "preference_navigation_avoid_ferries": mask = 0; break;
            case "preference_navigation_avoid_highways": mask = 1; break;
            case "preference_navigation_avoid_tolls": mask = 2; break;
            case "preference_navigation_route_key": mask = 3; break;
        }
        if (mask == 0 || mask == 1
            || mask == 2 || mask == 3) {
            placesAdapter.refreshStaleRoutes();
        }
    }

    /**
     * Matches updateEditMenuItem: edit is visible only when there are saved places.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.edit).setVisible(placesAdapter.getSavedCount() > 0);
    }

    /**
     * A routes tick only refreshes stale routes; a places tick does a full reload without the
     * spinner. The method returns true in every case.
     */
    @Override
    public boolean onRefreshData(RefreshNotifier refreshNotifier) {
        if (refreshNotifier == routesRefreshNotifier) {
            placesAdapter.refreshStaleRoutes();
        } else if (refreshNotifier == placesRefreshNotifier) {
            refreshPlaces(false, true);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        placesRefreshNotifier.resumeAutoRefresh();
        routesRefreshNotifier.resumeAutoRefresh();
    }

    /**
     * The null checks cover a save that happens before onCreateView has built the notifiers.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (placesRefreshNotifier != null) {
            outState.putLong("state_last_places_refresh_ts",
                    placesRefreshNotifier.getLastUpdateTime());
        }
        if (routesRefreshNotifier != null) {
            outState.putLong("state_last_routes_refresh_ts",
                    routesRefreshNotifier.getLastUpdateTime());
        }
    }

    /**
     * LEARNED scrolls to the start of the learned section and does nothing when that start is
     * negative; every other state scrolls to the top.
     */
    @Subscribe
    public void onScrollPlacesControl(SaveModeHolder state) {
        int position = 0;
        if (state.getState() == SaveMode.LEARNED) {
            position = placesAdapter.getLearnedStart();
            if (position < 0) {
                return;
            }
        }
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * On phones, the add button slides back down once the snackbar is gone.
     */
    @Override
    public void onSnackbarDismiss(com.nispok.snackbar.Snackbar snackbar) {
        super.onSnackbarDismiss(snackbar);
        if (isFragmentInactive()) {
            return;
        }
        if (isPhone) {
            addPlaceButton.animate().setInterpolator(
                    AnimationUtils.loadInterpolator(getActivity(), R.interpolator.sb__decelerate_cubic))
                    .translationY(0)
                    .start();
        }
    }

    /**
     * On phones, the add button is raised by getHeaderHeight so the snackbar does not cover it.
     */
    @Override
    public void onSnackbarShow(com.nispok.snackbar.Snackbar snackbar) {
        super.onSnackbarShow(snackbar);
        if (isFragmentInactive()) {
            return;
        }
        if (isPhone) {
            addPlaceButton.animate().setInterpolator(
                    AnimationUtils.loadInterpolator(getActivity(), R.interpolator.sb__decelerate_cubic))
                    .translationY(-getHeaderHeight())
                    .start();
        }
    }

    /**
     * Registering here means events posted while stopped are missed. That is why an immediate
     * refresh follows when the places notifier still has more than 3 s remaining.
     */
    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
        locationSource.addLocationListener(this);

        long timeRemaining = placesRefreshNotifier.getRemainingTimeMs();
        if (timeRemaining > REMAINING_TIME_THRESHOLD_MS) {
            refreshPlaces(false, false);
        }
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        locationSource.removeLocationListener(this);

        super.onStop();
    }

    /**
     * Puts the original item back at its index and drops the scroll listener, so the pending
     * delete is never committed.
     */
    @Subscribe
    public void onUndo(IndexedRoute undoEvent) {
        placesAdapter.replaceAt(undoEvent.getIndex(), undoEvent.getRoute());
        clearScrollListener();
    }

    @Subscribe
    public void onUnitsPreferenceChanged(EmptyEvent changeEvent) {
        refreshPlaces(true, false);
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, so posts from the load thread
     * run on the main thread here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateEditMenuItem(isVisibleToUser && placesAdapter.getSavedCount() > 0);
    }

    /**
     * Commits a pending delete only if an UndoItem is still at the position. A learned item is
     * also tracked and removed from placesManager; a saved item is only removed from the adapter
     * here.
     */
    @Override
    public void onActionSwiped(int position) {
        if (!(placesAdapter.itemAt(position) instanceof UndoItem)) {
            return;
        }
        UndoItem undoItem = (UndoItem) placesAdapter.itemAt(position);
        if (undoItem.getRemovedItem() instanceof LearnedPlaceItem) {
            final LearnedPlaceItem placeModel = (LearnedPlaceItem) undoItem.getRemovedItem();
            CompositeAnalyticsTracker.getInstance().track(LearnedPlaceEvent.forDelete(placeModel.getLearnedLocation().getId()));
            placesManager.removeLearnedLocation(placeModel.getLearnedLocation());
        }
        placesAdapter.removeAt(position);
        clearScrollListener();
    }
}
