/*
 * Shows one or more candidate routes to the destinations carried in the launch intent, lets the
 * user page between them, and raises on-route alerts while the screen is in the foreground.
 * onCreate copies saved state back into the intent and calls loadRouteFromIntent, which builds a
 * RouteAlertController; the controller's results arrive through the Otto subscriber methods.
 * setRoutes feeds the pager adapter, and onPageSelected passes the chosen route to the map host,
 * the route indicator, zen mode and the controller. The bounds rectangle and expandMode set the
 * offsets of the toolbar, indicator and selector. An idling counter goes up once per load and
 * comes down once the indicator has drawn or the load has failed.
 */
package com.jalteren.android.app.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.account.screens.AccountSignInScreen;
import com.jalteren.android.app.account.screens.RegistrationWall;
import com.jalteren.android.app.analytics.AnalyticsEvent;
import com.jalteren.android.app.analytics.events.PdaAnalyticsEvent;
import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.android.app.permissions.PermissionsRevokedException;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.ui.error.ErrorEntity;
import com.jalteren.android.app.ui.fragments.AppDialogFragment;
import com.jalteren.android.app.ui.fragments.BetterRouteAvailableFragment;
import com.jalteren.android.app.ui.fragments.DSOnRouteFragment;
import com.jalteren.android.app.ui.fragments.IncidentOnRouteFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;
import com.jalteren.android.app.ui.fragments.MapHostFragment;
import com.jalteren.android.app.ui.fragments.PlaceEditFragment;
import com.jalteren.android.app.ui.fragments.ReportIncidentFragment;
import com.jalteren.android.app.ui.fragments.RouteForecastFragment;
import com.jalteren.android.app.ui.fragments.RouteMapHostFragment;
import com.jalteren.android.app.ui.fragments.ZenModeFragment;
import com.jalteren.android.app.ui.map.MapState;
import com.jalteren.android.app.ui.view.RouteIndicator;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;
import com.jalteren.android.app.ui.widget.ActionMenuItemWithTextView;
import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.LocationsManager;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.tools.edust.ClientEvents;
import com.jalteren.sdk.tools.edust.UserInteractionEvent;
import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.incidents.IncidentsOverlay;
import com.jalteren.sdk.ui.map.routes.RouteMapFragment;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsOverlay;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.ui.util.Intents;
import com.jalteren.sdk.ui.util.RouteColorUtils;
import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.sdk.ui.widget.IconPagerAdapter;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.UserPreferences;

import app.account.AccountSignInEvent;
import app.account.ui.AbstractAccountDialog;
import app.account.ui.ToggleState;
import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;
import app.data.CachedGeocoder;
import app.data.SearchResultResolver;
import app.di.AppComponentHolder;
import app.incidents.IncidentReportRequest;
import app.incidents.LocalIncidentsManager;
import app.leaderboard.ShareContactFragment;
import app.leaderboard.ShareEtaBuilder;
import app.model.EmptyAction;
import app.model.EmptyCallback;
import app.model.EmptyConfig;
import app.model.EmptyPayload;
import app.model.LoadedFlag;
import app.model.MapStateHolder;
import app.model.OptionalFlag;
import app.model.RouteHolder;
import app.model.Size;
import app.model.StateHolder;
import app.places.FlaggedLocation;
import app.places.SavedLocationsManager;
import app.routes.remote.RouteCache;
import app.route.alert.AlternateRoutesEvent;
import app.route.alert.DangerousSlowdownList;
import app.route.alert.DestinationReachedEvent;
import app.route.alert.IncidentList;
import app.route.alert.OffRouteEvent;
import app.route.alert.RouteAlertController;
import app.route.alert.RouteStartedEvent;
import app.route.alert.RouteStatusEvent;
import app.route.alert.RoutesUpdatedEvent;
import app.sound.AlertSoundFragment;
import app.base.BoundsProvider;
import app.base.activity.BaseActivity;
import app.error.ErrorTypeHolder;
import app.ui.injection.BaseFragment;
import app.ui.injection.DangerousSlowdownDetailsFragment;
import app.ui.injection.IncidentDetailsFragment;
import app.ui.injection.OverlayAwareFragment;
import app.ui.settings.MapPreferences;
import app.util.CancellableRegistry;
import app.util.LocationUtils;
import app.util.RefCounter;
import app.util.RoutingUtils;
import app.util.TextFormatter;

import com.nispok.snackbar.Snackbar;

import jalteren.android.ui.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * This Activity can be used with several different intent extras passed. All differ slightly
 * in functionality:
 *
 * 1) extra_destinations: this is used to request new routes and render the results.
 * 2) extra_route: this contains a pre-fetched route which we should render on the map.
 */
public class RouteOnMapActivity extends BaseActivity implements BoundsProvider, AppDialogFragment.DismissListener,
        SwipeToDismissLayout.SwipeCallback, IncidentsOverlay.IOnIncidentClickListener,
        DangerousSlowdownsOverlay.IOnDangerousSlowdownClickListener,
        ViewPager.OnPageChangeListener, RouteAlertController.ErrorListener, MapHostFragment.MapStateHost, LocationSource.ILocationListener, RouteMapFragment.IOnRouteClickListener, BaseFragment.FragmentListener {
    /**
     * Used only for a trace message when an unsigned user taps the add-place action.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(RouteOnMapActivity.class);

    /**
     * 1000 ms, passed to the location source in onResume together with high-accuracy priority, so
     * onLocationChanged forwards updates to the alert controller about once a second.
     */
    public static final long LOCATION_UPDATE_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);
    /**
     * 5000 ms. setupFirstRunHint posts hintDismissRunnable with this delay, so an untapped
     * forecast hint removes itself five seconds after it appears.
     */
    public static final long HINT_DISMISS_DELAY_MS = TimeUnit.SECONDS.toMillis(5);

    // extra params: actual route or origin/destination pair
    private static final String extra_name = "extra_name";
    /**
     * These keys name intent extras and also Bundle entries. onSaveInstanceState writes under them
     * and onCreate copies the values back into the intent, so one key set serves both the launch
     * path and the restore path.
     */
    private static final String extra_address = "extra_address";
    private static final String extra_route = "extra_route";
    private static final String extra_route_ids = "extra_route_ids";
    private static final String extra_origin = "extra_origin";
    /**
     * Holds a Parcelable array. loadDestinations accepts LatLng, SavedLocation and LearnedLocation
     * entries and skips any other type; the last entry is the final destination and earlier ones
     * are waypoints.
     */
    private static final String extra_destinations = "extra_destinations";
    /**
     * Index of the route page to select first. setRoutes clamps it to the available routes, and
     * onSaveInstanceState overwrites it with the pager's current item.
     */
    private static final String extra_default_route_selection = "extra_default_route_selection";
    private static final String extra_from_pda = "extra_from_pda";
    private static final String extra_route_type = "extra_route_type";
    private static final String extra_route_criteria = "extra_route_criteria";
    /**
     * When true, expand and collapse events, better-route offers and both kinds of drive-time
     * alert are ignored. None of the start helpers shown here set it.
     */
    private static final String extra_prevent_expand = "extra_prevent_expand";
    private static final String extra_search_result = "extra_search_result";
    private static final String extra_place_type = "extra_place_type";
    private static final String extra_parking = "extra_parking";

    // saved state
    private static final String state_expand_mode = "state_expand_mode";
    /**
     * Expand modes are saved as enum ordinals and read back with values()[ordinal], so reordering
     * the MapExpandMode constants changes what a restored state means.
     */
    private static final String state_expand_mode_historical = "state_expand_mode_historical";
    private static final String state_restore_zen_mode = "state_restore_zen_mode";
    private static final String state_prev_drive_time_id = "state_prev_drive_time_id";
    private static final String state_prev_better_route_id = "state_prev_better_route_id";

    /**
     * Injected fields are null until the inject call in onCreate. If super.onCreate throws,
     * injection never runs, and onDestroy uses the null cancellableRegistry to skip its cleanup.
     */
    @Inject public CachedGeocoder geocoder;
    @Inject public CancellableRegistry cancellableRegistry;
    @Inject @Named("remote") public MapPreferences userPreferences;
    /**
     * Counted per class. Each loadRouteFromIntent call adds one, and pendingIdlingDecrements
     * tracks how many are still owed.
     */
    @Inject @Named("ReferencedCappuccinoIdlingResource") public RefCounter idlingResource;
    /**
     * Lazy, so the incident reporter is created only on the first get() in
     * onIncidentReportedEvent.
     */
    @Inject public dagger.Lazy<LocalIncidentsManager> incidentReporter;

    @Inject public UserManager userManager;
    @Inject public RouteCache routeRepository;
    @Inject public SavedLocationsManager placesRepository;

    /**
     * Bound by ButterKnife right after setContentView in onCreate and released through unbinder in
     * onDestroy. They must not be touched before that bind.
     */
    @BindView(R.id.route_indicator_container) public ViewGroup routeIndicatorContainer;
    @BindView(R.id.route_indicator) public RouteIndicator routeIndicator;
    @BindView(R.id.indicator) public IconPageIndicator pagerIndicator;
    @BindView(R.id.routeSelectorContainer) public View routeSelectorContainer;
    @BindView(R.id.routeSelectorPager) public ViewPager routeSelectorPager;
    @BindView(R.id.you_are_here) public TextView arrivalIndicator;
    @BindView(R.id.progressBar) public View progressBar;
    @BindView(R.id.toolbar) public Toolbar toolbar;

    /**
     * The adapter reads this activity's routes field directly. Changing routes without going
     * through setRoutes leaves the pager showing stale pages until the next notifyDataSetChanged.
     */
    public RouteSelectorAdapter routeSelectorAdapter;
    public RouteMapHostFragment routeMapHost;
    /**
     * Set to the result of toggleZenMode(false) when an alert has to close zen mode. It is true
     * only if zen mode was actually open, and onVisibilityChanged reopens zen mode while it is
     * set. It survives recreation through saved state.
     */
    public boolean restoreZenMode;

    public ParkingInfoViewModel parkingInfo;

    /**
     * Mirrors the pager position. It is read from the intent on each load, clamped in setRoutes
     * and overwritten in onPageSelected.
     */
    public int selectedRouteIndex;
    /**
     * Id of the last incident shown as a drive-time alert, so repeated alert lists do not show the
     * same incident twice in a row. It is 0 initially and after a new intent.
     */
    public long previousDriveTimeIncidentId;

    /**
     * Id of the last dangerous slowdown shown as an alert. Unlike the incident and better-route
     * ids, it is not written to saved state.
     */
    public String previousSlowdownId;
    public String previousBetterRouteId;

    /**
     * Rebuilt by each loadRouteFromIntent that has destinations or a route. It stays null when the
     * intent has neither, and it is cleared in onDestroy.
     */
    public RouteAlertController routeAlertController;

    /**
     * The routes currently shown, or null before the first result. A non-null value makes
     * showRouteLoadError return silently, keeping the shown routes instead of an error.
     */
    public List<JalterenRoute> routes;

    /**
     * Built only in onCreate, for loads that start from destinations without a route or route ids.
     * provideMapState hands it to the map host and otherwise returns null.
     */
    public MapState mapState;
    public LocationSource locationSource;

    /**
     * Snackbar from the last load error. setRoutes dismisses and clears it, and getBottomPadding
     * counts its height while the selector is hidden.
     */
    public Snackbar errorSnackbar;
    public ActionMenuItemView refreshActionView;
    public Handler handler;
    public Menu optionsMenu;
    /**
     * COLLAPSED until a MapStateHolder event expands the map; isExpanded tests only for COLLAPSED.
     * historicalExpandMode is the value saved when a details fragment opens, and applySlideOffset
     * moves the toolbar only if that saved value was COLLAPSED.
     */
    public MapState.MapExpandMode expandMode;
    public MapState.MapExpandMode historicalExpandMode;

    /**
     * The inflated first-run forecast hint, or null. removeHintView sets it back to null only when
     * its fade-out transition ends.
     */
    public View hintView;
    public Unbinder unbinder;

    /**
     * Final list that is cleared and refilled in place. Both loadDestinations and the waypoint
     * recovery in setRoutes write into it, and the RouteAlertController may be given this same
     * list instance.
     */
    public final List<GeoPoint> destinations = new ArrayList<>();

    public Runnable hintDismissRunnable;

    /**
     * Increments made by loadRouteFromIntent that have not been matched yet. For example, two
     * loads before the indicator draws leave it at 2, and updateRouteIndicator hands both to one
     * delayed decrement.
     */
    private int pendingIdlingDecrements;

    /**
     * The counter takes one step per call, so it is called count times; a count of 0 does nothing.
     */
    private void decrementIdling(int count) {
        for (int i = 0; i < count; i++) {
            idlingResource.decrement(RouteOnMapActivity.class);
        }
    }

    /**
     * The single destination is wrapped in a Parcelable array because loadDestinations reads
     * extra_destinations as an array.
     */
    public static void startWithOriginAndDestination(Context context, LatLng origin, LatLng destination,
            String name, String address) {
        final Intent intent = new Intent(context, RouteOnMapActivity.class);
        intent.putExtra(extra_origin, origin);
        intent.putExtra(extra_destinations, new Parcelable[] { destination });
        intent.putExtra(extra_name, name);
        intent.putExtra(extra_address, address);
        context.startActivity(intent);
    }

    /**
     * Same as startWithOriginAndDestination, plus a place type that onOptionsItemSelected passes
     * to the place editor (default 0 when absent).
     */
    public static void startWithPlaceType(Context context, LatLng origin, LatLng destination,
            String name, String address, int placeType) {
        final Intent intent = new Intent(context, RouteOnMapActivity.class);
        intent.putExtra(extra_origin, origin);
        intent.putExtra(extra_destinations, new Parcelable[] { destination });
        intent.putExtra(extra_name, name);
        intent.putExtra(extra_address, address);
        intent.putExtra(extra_place_type, placeType);
        context.startActivity(intent);
    }

    /**
     * The SavedLocation object itself goes into the destinations array, so startNavigation can
     * recognise the last entry as a saved place. No address extra is set.
     */
    public static void startWithSavedLocation(Context context, LatLng originLatLng,
            SavedLocation savedLocation, int defaultRoute) {
        final Intent intent = new Intent(context, RouteOnMapActivity.class);
        intent.putExtra(extra_origin, originLatLng);
        intent.putExtra(extra_destinations, new Parcelable[] { savedLocation });
        intent.putExtra(extra_name, savedLocation.getName());
        intent.putExtra(extra_default_route_selection, defaultRoute);
        context.startActivity(intent);
    }

    /**
     * The destination is added only if the result already has a route point. Otherwise
     * loadRouteFromIntent resolves the result and calls this method again once a point is known.
     */
    public static void startWithSearchResult(Context context, SearchResult searchResult,
            ParkingInfoViewModel viewModel) {
        final Intent intent = new Intent(context, RouteOnMapActivity.class);
        intent.putExtra(extra_search_result, searchResult);
        if (searchResult.getRoutePoint() != null) {
            intent.putExtra(extra_destinations, new Parcelable[]{searchResult.getRoutePoint()});
        }
        intent.putExtra(extra_name, searchResult.getTitle());
        intent.putExtra(extra_address, searchResult.getAddress());
        intent.putExtra(extra_parking, viewModel);
        context.startActivity(intent);
    }

    /**
     * No origin is passed. loadRouteFromIntent looks the ids up in the route cache and shows
     * whatever routes are found there.
     */
    public static void startWithRouteIds(Context context, SavedLocation savedLocation,
            String[] routeIds, String name, int defaultRouteSelection) {
        final Intent intent = new Intent(context, RouteOnMapActivity.class);
        intent.putExtra(extra_destinations, new Parcelable[]{savedLocation});
        intent.putExtra(extra_route_ids, routeIds);
        intent.putExtra(extra_name, name);
        intent.putExtra(extra_default_route_selection, defaultRouteSelection);
        context.startActivity(intent);
    }

    /**
     * Returns the intent instead of starting it. CLEAR_TOP removes activities above an existing
     * instance in the task, and NO_ANIMATION suppresses the transition.
     */
    public static Intent createIntent(Context context, Route route, String name, boolean fromPda) {
        final Intent intent = new Intent(context, RouteOnMapActivity.class);
        intent.putExtra(extra_route, route);
        intent.putExtra(extra_name, name);
        intent.putExtra(extra_from_pda, fromPda);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Both modes start COLLAPSED, so isExpanded is false until an expand event arrives or saved
     * state is restored in onCreate.
     */
    public RouteOnMapActivity() {
        expandMode = MapState.MapExpandMode.COLLAPSED;
        historicalExpandMode = MapState.MapExpandMode.COLLAPSED;
    }

    /**
     * Offset is built by subtraction. With a 56 px toolbar and a 48 px indicator: expanded and
     * hidden gives -104, collapsed and shown gives 0, expanded and shown gives -56.
     */
    public final int getRouteIndicatorTranslation(boolean hide) {
        int translateY = 0;
        if (isExpanded()) {
            translateY -= toolbar.getHeight();
        }
        if (hide) {
            translateY -= routeIndicatorContainer.getHeight();
        }
        return translateY;
    }

    public final void loadRouteFromIntent() {
        // Every load raises the idling counter. The matching decrement is posted from
        // updateRouteIndicator after the indicator's next draw, or made by showRouteLoadError or
        // for the "you are here" state.
        idlingResource.increment(RouteOnMapActivity.class);
        pendingIdlingDecrements++;

        // Everything below reads getIntent(), so onNewIntent and the restore in onCreate both
        // update the intent before calling this method.
        final Intent intent = getIntent();
        if (intent.hasExtra("extra_pda_source")) {
            CompositeAnalyticsTracker.getInstance().track(PdaAnalyticsEvent.forRoute());
        }

        toolbar.setTitle(intent.getStringExtra(extra_name));

        // Clears everything from the previous load first. setRoutes(null) also hides the progress
        // bar and resets selectedRouteIndex to 0, which is why the default selection is read from
        // the intent only afterwards.
        destinations.clear();
        routeMapHost.setRoute(null);
        setRoutes(null);

        // The old controller is stopped before it is replaced, so alerts for the previous route do
        // not keep arriving.
        if (routeAlertController != null) {
            routeAlertController.stopAlerts();
        }

        selectedRouteIndex = intent.getIntExtra(extra_default_route_selection, 0);
        parkingInfo = intent.getParcelableExtra(extra_parking);
        loadDestinations();
        updateMapMarkers();
        invalidateOptionsMenu();

        // A single destination that is already near the last known location shows "you are here"
        // and requests no route. The indicator will never draw, so the owed idling decrements are
        // settled here.
        final GeoPoint lastDestination = getLastDestination();
        if ((destinations.size() == 1) && LocationUtils.isNearLastLocation(lastDestination)) {
            showArrived(false);
            decrementIdling(pendingIdlingDecrements);
            pendingIdlingDecrements = 0;
        } else {
            progressBar.setVisibility(View.VISIBLE);
            final Route route = intent.getParcelableExtra(extra_route);
            final String[] routeIds = intent.getStringArrayExtra(extra_route_ids);
            // With no destinations, route or route ids, only a search result can help. Its
            // resolver restarts this activity once the result has a route point; if it still has
            // none, the load fails.
            if (destinations.isEmpty() && (route == null) && ((routeIds == null) || (routeIds.length == 0))) {
                final SearchResult searchResult = intent.getParcelableExtra(extra_search_result);
                if (searchResult != null) {
                    cancellableRegistry.add(SearchResultResolver.resolve(searchResult,
                            geocoder, cancellableRegistry, null,
                            new SearchResultResolver.ResolveCallback() {
                        @Override
                        public void onSuccess() {
                            if (searchResult.getRoutePoint() != null) {
                                startWithSearchResult(RouteOnMapActivity.this,
                                        searchResult, parkingInfo);
                            } else {
                                showRouteLoadError(false, new com.jalteren.sdk.Error(
                                                "No destinations or routes"));
                            }
                        }

                        @Override
                        public void onError(com.jalteren.sdk.Error error) {
                            showRouteLoadError(false, error);
                        }
                    }));
                } else {
                    showRouteLoadError(false, new com.jalteren.sdk.Error("No destinations or routes"));
                }
            } else if (destinations.isEmpty() && (route == null)) {
                showRouteLoadError(false, new com.jalteren.sdk.Error("No destinations or routes"));
            } else {
                // With parking, the controller routes to the parking spot in place of the last
                // destination. For example, [A, B] becomes [A, P], and an empty list becomes [P].
                // The destinations field itself is unchanged, so the markers still show B plus a
                // parking pin.
                if (parkingInfo != null) {
                    // route to the parking spot instead of the final destination
                    List<GeoPoint> list = new ArrayList<>(destinations);
                    GeoPoint end = GeoUtils.latLngToGeoPoint(parkingInfo.getPosition());
                    if (!list.isEmpty()) {
                        list.set(list.size() - 1, end);
                    } else {
                        list.add(end);
                    }
                    routeAlertController = new RouteAlertController(eventBus, list, route,
                            (RouteManager.RouteType) intent.getSerializableExtra(extra_route_type),
                            intent.getIntExtra(extra_route_criteria, -1));
                } else {
                    routeAlertController = new RouteAlertController(eventBus, destinations, route,
                            (RouteManager.RouteType) intent.getSerializableExtra(extra_route_type),
                            intent.getIntExtra(extra_route_criteria, -1));
                }
                // A prefetched route is handed over as the only route to update. Cached routes
                // found by id are handed over and also shown at once; if the cache holds none of
                // them, nothing is shown until the controller reports.
                if (route != null) {
                    routeAlertController.setRoutesToUpdate(Collections.singletonList(route));
                } else if ((routeIds != null) && (routeIds.length > 0)) {
                    final List<JalterenRoute> cachedRoutes = routeRepository.getCachedRoutes(routeIds);
                    if (!cachedRoutes.isEmpty()) {
                        routeAlertController.setRoutesToUpdate(Collections.unmodifiableList(cachedRoutes));
                        setRoutes(cachedRoutes);
                    }
                }
                routeAlertController.startAlerts(LocationSource.getLastLocation(true));
            }
        }
    }

    /**
     * Made INVISIBLE at once and then moved to its hidden offset, either animated or immediately.
     */
    public final void hideRouteIndicator(boolean animate) {
        routeIndicatorContainer.setVisibility(View.INVISIBLE);
        if (animate) {
            routeIndicatorContainer.animate().translationY(getRouteIndicatorTranslation(true));
        } else {
            routeIndicatorContainer.setTranslationY(getRouteIndicatorTranslation(true));
        }
    }

    /**
     * Slides the selector down by its own height, then recomputes the map's bottom padding and
     * asks the map host to lay out again.
     */
    public final void collapseRouteSelector() {
        if (isRouteSelectorVisible()) {
            routeSelectorContainer.animate().translationY((float) getResources()
                    .getDimensionPixelSize(R.dimen.route_selector_height));
            bounds.bottom = (int) getBottomPadding();
            routeMapHost.refreshLayout();
        }
    }

    /**
     * Each pre-draw listener removes itself first, so it runs only once, on the first frame that
     * has real heights.
     */
    public final void initPagerAndListeners() {
        routeSelectorAdapter = new RouteSelectorAdapter();
        routeSelectorPager.setAdapter(routeSelectorAdapter);
        // The indicator is given the page listener and the pager, so page changes reach
        // onPageSelected through the indicator.
        pagerIndicator.setOnPageChangeListener(this);
        pagerIndicator.setViewPager(routeSelectorPager);
        // fish out the height of the route selector once we can assume it'll have a height > 0
        routeSelectorContainer.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        routeSelectorContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                        // When the map starts expanded, the selector is pushed down by its own
                        // height. The bottom padding is then at least the selector dimension while
                        // the selector is visible.
                        routeSelectorContainer.setTranslationY(isExpanded() ?
                                (float) routeSelectorContainer.getHeight() : 0);
                        if (isRouteSelectorVisible()) {
                            bounds.bottom = Math.max(getResources()
                                    .getDimensionPixelSize(R.dimen.route_selector_height),
                                    (int) getBottomPadding());
                        } else {
                            bounds.bottom = (int) getBottomPadding();
                        }
                        routeMapHost.refreshLayout();
                        return true;
                    }
                });
        routeIndicatorContainer.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The indicator is first placed at the offset for the current mode and
                        // then hidden anyway. updateRouteIndicator shows it later, once a route is
                        // set.
                        routeIndicatorContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                        routeIndicatorContainer.animate().cancel();
                        if (expandMode == MapState.MapExpandMode.COLLAPSED) {
                            routeIndicatorContainer.setTranslationY(getRouteIndicatorTranslation(false));
                        } else {
                            routeIndicatorContainer.setTranslationY(getRouteIndicatorTranslation(true));
                        }
                        hideRouteIndicator(false);
                        return true;
                    }
                });
    }

    /**
     * Called from onCreateOptionsMenu. mutate() gives this toolbar its own drawable state, so the
     * white tint does not change other users of the same icon. The close button calls
     * finishToRoot.
     */
    public final void setupToolbar() {
        final Drawable navigation = CompatUtils.getDrawable(RouteOnMapActivity.this,
                R.drawable.ic_close_white_24dp).mutate();
        navigation.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitle(getIntent().getStringExtra(extra_name));
        toolbar.setNavigationIcon(navigation);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishToRoot();
            }
        });
        toolbar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
                // When the map starts expanded, the toolbar is moved up by its own height on the
                // first frame.
                toolbar.setTranslationY(isExpanded() ?
                        (float) -toolbar.getHeight() : 0.0f);
                return true;
            }
        });
    }

    /**
     * Replaces bounds with the indicator height at the top and the selector height at the bottom,
     * or 0 at the bottom when expanded. onCreate calls it before setContentView, so bounds exist
     * before the layout's map fragment can ask for them.
     */
    public final void updatePaddingRect() {
        final int topPadding = getResources().getDimensionPixelSize(
                R.dimen.route_indicator_height);
        final int bottomPadding = this.isExpanded() ? 0 : getResources().getDimensionPixelSize(
                R.dimen.route_selector_height);
        bounds = new Rect(0, topPadding, 0, bottomPadding);
    }

    public final boolean canCallDialer() {
        return Intents.Call.canOpenDialer(this);
    }

    public final boolean isHintShowing() {
        return (hintView != null) && (hintView.getVisibility() == View.VISIBLE);
    }

    /**
     * True only when the indicator is visible and exactly at rest: -toolbar height when expanded,
     * 0 when collapsed. A mid-animation offset compares false.
     */
    public final boolean isRouteIndicatorAtTarget() {
        return (routeIndicatorContainer.getVisibility() == View.VISIBLE)
                && (routeIndicatorContainer.getTranslationY() == (isExpanded() ? -toolbar.getHeight() : 0));
    }

    /**
     * The selector is on screen at a translation of 0 or less; collapseRouteSelector moves it to a
     * positive offset.
     */
    public final boolean isRouteSelectorVisible() {
        return routeSelectorContainer.getTranslationY() <= 0;
    }

    public final boolean isExpanded() {
        return expandMode != MapState.MapExpandMode.COLLAPSED;
    }

    public final boolean canSendSms() {
        return Intents.Sms.canHandleSmsIntent(this);
    }

    /**
     * Expects a route at selectedRouteIndex. It caches that route so the forecast screen can find
     * it by id, and passes the current camera, zoom and source view position along.
     */
    public final void openRouteForecast(View source) {
        final JalterenRoute currentRoute = routeSelectorAdapter.getRouteAt(selectedRouteIndex);
        routeRepository.cacheRoute(currentRoute);
        RouteForecastFragment.showForecast(this, currentRoute.getId(),
                routeMapHost.getCameraPosition(), routeMapHost.getCurrentZoomLevel(),
                AppDialogFragment.ViewCenter.fromView(source));
    }

    /**
     * The idling decrements are settled before the early returns, so the counter stays balanced
     * even when finishing or when routes are already shown. close is passed on to the snackbar
     * (true for controller errors).
     */
    public final void showRouteLoadError(boolean close,
                                    com.jalteren.sdk.Error error) {
        decrementIdling(pendingIdlingDecrements);
        pendingIdlingDecrements = 0;
        if (isFinishing()) {
            return;
        }
        if (routes != null) { // a route set is already displayed
            return;
        }

        progressBar.setVisibility(View.GONE);

        errorSnackbar = showErrorSnackbar(R.string.jalteren_routing_error, close);
    }

    /**
     * An empty or null list only shows a toast and keeps the routes already shown.
     */
    public final void showDynamicRoutes(List<JalterenRoute> routes) {
        if (routes == null || routes.isEmpty()) {
            Toast.makeText(this, "No routes returned", Toast.LENGTH_LONG).show();
        } else {
            setRoutes(routes);
        }
    }

    /**
     * Caches the selected route for the navigation screen. If the last extra destination is a
     * SavedLocation it is passed along, otherwise the last GeoPoint is. After recreation the extra
     * holds LatLng entries, so the second branch is taken.
     */
    public final void startNavigation() {
        CompositeAnalyticsTracker.getInstance().track(AnalyticsEvent.LAUNCH_TBT);
        final Intent intent = getIntent();
        final String intentName = intent.getStringExtra(extra_name);
        routeRepository.cacheRoute(this.getSelectedRoute());
        final Parcelable[] savedLocations = intent.getParcelableArrayExtra(extra_destinations);
        if (savedLocations != null && savedLocations[savedLocations.length - 1] instanceof SavedLocation) {
            final SavedLocation saved = (SavedLocation) savedLocations[savedLocations.length - 1];
            NavigationActivity.startWithSavedLocation(RouteOnMapActivity.this,
                    this.getSelectedRoute().getId(), saved, intentName, parkingInfo);
        } else {
            NavigationActivity.startWithDestination(RouteOnMapActivity.this,
                    this.getSelectedRoute().getId(), intentName, getLastDestination(), parkingInfo);
        }
    }

    /**
     * Registered with cancellableRegistry so onDestroy can cancel it. A result only refreshes the
     * menu, because shouldShowAddPlace reads the repository.
     */
    public final void loadSavedLocations() {
        cancellableRegistry.add(placesRepository.fetchSavedLocations(new LocationsManager.IGetSavedLocationsResponseListener() {
            @Override
            public void onResult(List<SavedLocation> locations) {
                if (isFinishing()) { return; }
                updateMenuItems(optionsMenu);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                if (isFinishing()) { return; }
                Toast.makeText(RouteOnMapActivity.this, R.string.places_load_saved_error_toast,
                        Toast.LENGTH_LONG).show();
            }
        }, false));
    }

    /**
     * Cancels the pending auto-dismiss and installs a one-time DISAPPEARING transition; setting
     * GONE starts it. When it ends, the view is removed, hintView becomes null and the transition
     * is detached, so later container changes are not animated.
     */
    public final void removeHintView() {
        if (hintView == null) { return; }
        handler.removeCallbacks(hintDismissRunnable);
        final LayoutTransition animator = new LayoutTransition();
        animator.enableTransitionType(LayoutTransition.DISAPPEARING);
        animator.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container,
                                        View view, int transitionType) {
                // do nothing
            }

            @Override
            public void endTransition(LayoutTransition transition,
                                      ViewGroup container, View view, int transitionType) {
                container.setLayoutTransition(null);
                container.removeView(hintView);
                hintView = null;
            }
        });
        routeIndicatorContainer.setLayoutTransition(animator);
        hintView.setVisibility(View.GONE);
    }

    /**
     * Example: destinations [W, D] with parking give W a waypoint icon, D a destination icon and
     * the parking spot a parking pin. The LinkedHashMap keeps this order; two equal LatLng keys
     * collapse into one marker, and the later icon wins.
     */
    public final void updateMapMarkers() {
        if (destinations.isEmpty()) {
            routeMapHost.updateMarkers(null);
        } else {
            LinkedHashMap<LatLng, Integer> markers = new LinkedHashMap<>(destinations.size());
            final int beforeLast = destinations.size() - 1;
            for (int i = 0; i <= beforeLast; ++i) {
                markers.put(GeoUtils.geoPointToLatLng(destinations.get(i)),
                        (i < beforeLast) ? R.drawable.ic_marker_waypoint : R.drawable.ic_marker_destination);
            }
            if (parkingInfo != null) {
                markers.put(parkingInfo.getPosition(), R.drawable.parking_pin);
            }
            routeMapHost.updateMarkers(markers);
        }
    }

    /**
     * A null route, for example from an empty route set, hides the indicator with animation.
     */
    public void showRouteIndicator(JalterenRoute route) {
        if (route == null) {
            hideRouteIndicator(true);
        } else {
            routeIndicator.setRoute(route);
            updateRouteIndicator(true);
        }
    }

    /**
     * Runs for either visibility value. The zen-mode reopen is posted, so it happens on a later
     * pass of the main loop rather than inside the current callback.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (restoreZenMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    toggleZenMode(true);
                }
            });
        }
    }

    /**
     * Every route update goes through here: it clears the error snackbar, stores the list,
     * recovers destinations if needed, clamps the selection and refreshes the pager.
     */
    public final void setRoutes(List<JalterenRoute> routes) {
        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
            errorSnackbar = null;
        }
        this.routes = routes;

        progressBar.setVisibility(View.GONE);

        // The first waypoint is treated as the origin and skipped. For example, waypoints [O, W,
        // D] give destinations [W, D]. With fewer than two waypoints nothing is recovered.
        if (destinations.isEmpty() && (this.routes != null) && !this.routes.isEmpty()) {
            // try to recover our destination list from the routes in the map
            final List<GeoPoint> points = this.routes.get(0).getWaypoints();
            if ((points != null) && (points.size() >= 2)) {
                destinations.addAll(points.subList(1, points.size()));
                updateMapMarkers();
                updateMenuItems(optionsMenu);
            }
        }

        // Clamped into range: 3 routes with index 5 gives 2, and a null list gives 0. The page
        // dots show only for two or more routes.
        selectedRouteIndex = (this.routes == null) ? 0 : Math.max(0, Math.min(this.routes.size() - 1, selectedRouteIndex));
        routeSelectorAdapter.notifyDataSetChanged();
        pagerIndicator.notifyDataSetChanged();
        pagerIndicator.setVisibility(
                ((this.routes != null) && (this.routes.size() >= 2)) ? View.VISIBLE : View.GONE);
        if (selectedRouteIndex == routeSelectorPager.getCurrentItem()) {
            // the pager will not report a selection if the selected index wasn't changed
            onPageSelected(selectedRouteIndex);
        } else {
            routeSelectorPager.setCurrentItem(selectedRouteIndex);
        }
    }

    /**
     * true gives the arrived text used by onDestinationReached, false the "you are here" text used
     * when loading starts at the destination. The route indicator is hidden either way.
     */
    public final void showArrived(boolean mid) {
        routeIndicatorContainer.setVisibility(View.GONE);
        arrivalIndicator.setVisibility(View.VISIBLE);
        arrivalIndicator.setText(mid
                ? R.string.route_you_have_arrived
                : R.string.route_you_are_here);
    }

    /**
     * False until the saved places are fresh. Then only a single destination with no saved place
     * near it can be added.
     */
    public final boolean shouldShowAddPlace() {
        if (!placesRepository.isSavedFresh()) { return false; }
        // only a single destination that isn't near a saved place can be added
        if (!destinations.isEmpty() && (destinations.size() <= 1)) {
            List<SavedLocation> close = placesRepository.getLocationsNear(getLastDestination());
            return (close == null) || close.isEmpty();
        }
        // if there are multiple destinations, we can't do anything with it.
        return false;
    }

    /**
     * If a fragment with this tag exists, the top back-stack entry is popped first. The new
     * fragment covers the whole content area and is added to the back stack, so Back removes it.
     */
    public final void showFragmentWithTag(Fragment fragment, String tag) {
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        transaction.add(android.R.id.content, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The parameter chooses animation. The indicator is shown only when it is not already at rest,
     * the map is collapsed and a route is set; it starts at the hidden offset and then moves to
     * rest.
     */
    public final void updateRouteIndicator(boolean hidden) {
        if (!isRouteIndicatorAtTarget()
                && (expandMode == MapState.MapExpandMode.COLLAPSED)
                && (routeIndicator.getRoute() != null)) {
            routeIndicatorContainer.setVisibility(View.VISIBLE);
            routeIndicatorContainer.setTranslationY(getRouteIndicatorTranslation(true));
            if (hidden) {
                routeIndicatorContainer.animate().translationY(getRouteIndicatorTranslation(false));
            } else {
                routeIndicatorContainer.setTranslationY(getRouteIndicatorTranslation(false));
            }
        }
        // Called on every indicator update. After the first inflate, the stub is gone and the hint
        // preference is set, so later calls add no hint.
        setupFirstRunHint();
        // The owed count is taken and cleared at once, so a later call cannot decrement it a
        // second time. The decrement waits for the indicator's next draw plus 500 ms.
        final int pending = pendingIdlingDecrements;
        pendingIdlingDecrements = 0;
        if (pending == 0) {
            return;
        }
        routeIndicatorContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!RouteOnMapActivity.this.isDestroyed()) {
                    routeIndicatorContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            decrementIdling(pending);
                        }
                    }, 500);
                }
                return true;
            }
        });
    }

    /**
     * Mirror of collapseRouteSelector: it slides the selector back to 0 and sets the bottom
     * padding to at least the selector dimension.
     */
    public final void expandRouteSelector() {
        if (!isRouteSelectorVisible()) {
            routeSelectorContainer.animate().translationY(0);
            bounds.bottom = Math.max(getResources().getDimensionPixelSize(
                    R.dimen.route_selector_height), (int) getBottomPadding());
            routeMapHost.refreshLayout();
        }
    }

    /**
     * Returns true only if zen mode actually changed. Opening needs a selected route and reads
     * progress, incidents and distance from the controller. commitAllowingStateLoss lets the
     * transaction run even after state has been saved. Closing goes through onBackPressed.
     */
    public final boolean toggleZenMode(boolean enabled) {
        final Fragment zenFragment = getSupportFragmentManager()
                .findFragmentByTag("zen_mode_fragment");
        if (enabled && (zenFragment == null)) {
            final JalterenRoute selectedRoute = getSelectedRoute();
            if (selectedRoute != null) {
                double progress = routeAlertController.getProgress();
                eventBus.post(new LoadedFlag(true));

                final FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.add(R.id.zen_mode_container,
                        ZenModeFragment.newInstance(selectedRoute,
                                routeAlertController.getIncidentsWithDistance(),
                                routeAlertController.getTotalRouteDistanceMeters(),
                                progress,
                                canSendSms(),
                                canCallDialer()),
                        "zen_mode_fragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                CompositeAnalyticsTracker.getInstance().track(AnalyticsEvent.LAUNCH_ZEN);
                return true;
            }
        } else if (!enabled && (zenFragment != null)) {
            eventBus.post(new LoadedFlag(false));
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * When this is the only activity in the task, the main screen is launched first, so closing
     * does not leave the app.
     */
    public final void finishToRoot() {
        if (isTaskRoot()) {
            MainActivity.launch(this, null);
        }
        finish();
    }

    /**
     * Example with a 56 px toolbar: offset 0 puts the indicator at -112 and the toolbar at -56;
     * 0.5 gives -56 and -28; 1 puts both at 0.
     */
    public final void applySlideOffset(float slideOffset) {
        routeMapHost.onScroll(slideOffset);
        routeIndicatorContainer
                .setTranslationY(
                        -toolbar.getHeight() * 2 * (1 - slideOffset));
        if (historicalExpandMode == MapState.MapExpandMode.COLLAPSED) {
            toolbar.setTranslationY(
                    -toolbar.getHeight() * (1 - slideOffset));
        }
    }

    @Override
    public void onScroll(float percent) {
        applySlideOffset(percent);
    }

    /**
     * Returns early while the menu is not created yet. Add-place and refresh are mutually
     * exclusive, and the custom action view of the refresh item is always disabled and hidden.
     */
    public final void updateMenuItems(Menu menu) {
        if (menu == null) { return; }
        boolean isAddPlaceVisible = shouldShowAddPlace();
        final MenuItem addToPlaces = menu.findItem(R.id.places_add);
        addToPlaces.setEnabled(isAddPlaceVisible);
        addToPlaces.setVisible(isAddPlaceVisible);
        View addPlacesView = addToPlaces.getActionView();
        if (addPlacesView instanceof ActionMenuItemWithTextView) {
            ActionMenuItemWithTextView amitwtv = (ActionMenuItemWithTextView) addPlacesView;
            amitwtv.setEnabled(addToPlaces.isEnabled());
            amitwtv.setVisible(addToPlaces.isVisible());
        }
        // refresh icon
        final MenuItem refresh = menu.findItem(R.id.refresh_action_item);
        refresh.setVisible(!isAddPlaceVisible);
        View v = refresh.getActionView();
        if (v instanceof ActionMenuItemWithTextView) {
            ActionMenuItemWithTextView amitwtv = (ActionMenuItemWithTextView) v;
            amitwtv.setEnabled(false);
            amitwtv.setVisible(false);
        }
    }

    /**
     * Sharing is offered only when the device can handle an SMS intent. This is rechecked on every
     * resume.
     */
    public final void updateSharingState() {
        routeIndicator.setSharingEnabled(canSendSms());
    }

    /**
     * Pairs with the place editor in onOptionsItemSelected, which clears the keep-screen-on flag
     * while the editor is open.
     */
    @Override
    public final void onFragmentDismissed(DialogFragment dialogFragment) {
        // could be from add to places
        loadSavedLocations();
        // keep the screen on again once the dialog closes
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public MapState provideMapState(MapHostFragment mapHostFragment) {
        return mapState;
    }

    /**
     * Confirms sign-in with a snackbar, then shows the leaderboard first-run screen if the
     * leaderboard manager asks for it.
     */
    @com.squareup.otto.Subscribe
    public void onAccountSignInEvent(AccountSignInEvent event) {
        showErrorSnackbarResId(R.string.account_snackbar_sign_in);
        if (this.leaderboardManagerProvider.get().shouldShowFrue()) {
            LeaderboardFrueFragment.show(this);
        }
    }

    @com.squareup.otto.Subscribe
    public void onArrivalTimeClicked(RouteIndicator.ArriveTimeEvent event) {
        this.openRouteForecast(this.routeIndicator);
        if (this.isHintShowing()) {
            this.removeHintView();
        }
    }

    /**
     * Checks the five alert and overlay fragment tags. If any overlay-aware fragment reports an
     * open overlay, Back is consumed and only the screen is tracked; otherwise normal Back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        boolean healthy = false;
        final FragmentManager fm = getSupportFragmentManager();
        for (Object aware : CollectionUtils.map(CollectionUtils.filter(CompatUtils.findFragmentsWithTags(fm,
                new String[]{"drive_time_alert_fragment", "incident_details_fragment", "zen_mode_fragment",
                        "incident_drive_time_alert_fragment", "ds_drive_time_alert_fragment"}),
                OverlayAwareFragment.IS_OVERLAY_AWARE), OverlayAwareFragment.AS_OVERLAY_AWARE)) {
            healthy |= ((OverlayAwareFragment) aware).hasOverlay();
        }
        if (healthy) {
            CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.ROUTE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Once a better-route offer is dismissed, the controller stops offering alternates for this
     * route.
     */
    @com.squareup.otto.Subscribe
    public void onBetterRouteIgnoredEventReceived(BetterRouteAvailableFragment.DismissEvent event) {
        if (routeAlertController != null) {
            routeAlertController.setAlternatesEnabled(false);
        }
    }

    /**
     * Only the first alternate is offered, and not again if it has the same id or an empty id. The
     * gain is truncated to minutes: arrivals at 10:30 and 10:22.40 give 7. Zen mode is closed (and
     * remembered), and any earlier offer is replaced.
     */
    @com.squareup.otto.Subscribe
    public void onBetterRoutesAvailable(AlternateRoutesEvent event) {
        if (!isFinishing() && !getIntent().getBooleanExtra(extra_prevent_expand, false)) {
            final JalterenRoute currentRoute = getSelectedRoute();
            if (currentRoute == null) {
                return;
            }
            final JalterenRoute newRoute = event.getRoutes().get(0);
            if (TextUtils.isEmpty(newRoute.getId()) || newRoute.getId().equals(previousBetterRouteId)) {
                return;
            }
            final int delta = (int) TimeUnit.MILLISECONDS.toMinutes(
                    currentRoute.estimateArrivalMillis(null) - newRoute.estimateArrivalMillis(null));

            restoreZenMode = toggleZenMode(false);
            if (getSupportFragmentManager().findFragmentByTag("drive_time_alert_fragment") != null) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            BaseFragment brf = BetterRouteAvailableFragment.newInstance(newRoute, delta);
            brf.addListeners(routeMapHost, this);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
            transaction.add(android.R.id.content, brf, "drive_time_alert_fragment");
            transaction.addToBackStack(null);
            transaction.commit();

            previousBetterRouteId = newRoute.getId();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * expandMode is set to COLLAPSED before updateRouteIndicator, because that method shows the
     * indicator only in collapsed mode. It also settles owed idling decrements.
     */
    @com.squareup.otto.Subscribe
    public void onCollapseEventReceived(EmptyCallback event) {
        // check if we should expand/collapse the map or not
        if (getIntent().getBooleanExtra(extra_prevent_expand, false)) {
            return;
        }
        expandMode = MapState.MapExpandMode.COLLAPSED;
        Collection<Animator> list = new LinkedList<>();
        list.add(ObjectAnimator.ofFloat(toolbar, "translationY", 0.0f));
        updateRouteIndicator(true);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(list);
        animatorSet.start();
        expandRouteSelector();
    }

    /**
     * Uses the pager's current item rather than selectedRouteIndex. Returns null when no routes
     * are loaded.
     */
    public JalterenRoute getSelectedRoute() {
        final int index = Math.max(0, routeSelectorPager.getCurrentItem());
        if (routes != null) {
            return routes.get(index);
        }
        return null;
    }

    /**
     * When the base class throws on revoked permissions, the activity finishes before injection,
     * so every injected field stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (PermissionsRevokedException e) {
            // Permissions have been revoked that we required to function.
            // Finish the Activity so the user can't attempt to use it.
            finish();
            return;
        }

        // Saved values are written back into the intent, so loadRouteFromIntent reads one source.
        // extra_route_ids now names the routes cached in onSaveInstanceState, and
        // extra_destinations holds LatLng entries.
        if (savedInstanceState != null) { // copy data out of the bundle
            expandMode = MapState.MapExpandMode.values()[savedInstanceState.getInt(state_expand_mode)];
            historicalExpandMode = MapState.MapExpandMode.values()[savedInstanceState.getInt(state_expand_mode_historical)];
            getIntent().putExtra(extra_route_ids, savedInstanceState.getStringArray(extra_route_ids));
            getIntent().putExtra(extra_default_route_selection, savedInstanceState.getInt(extra_default_route_selection));
            getIntent().putExtra(extra_origin, (LatLng) savedInstanceState.getParcelable(extra_origin));
            getIntent().putExtra(extra_destinations, savedInstanceState.getParcelableArray(extra_destinations));
            getIntent().putExtra(extra_name, savedInstanceState.getString(extra_name));
            getIntent().putExtra(extra_address, savedInstanceState.getString(extra_address));
            getIntent().putExtra(extra_from_pda, savedInstanceState.getBoolean(extra_from_pda));
            getIntent().putExtra(extra_route_type, savedInstanceState.getSerializable(extra_route_type));
            getIntent().putExtra(extra_route_criteria, savedInstanceState.getInt(extra_route_criteria));
            getIntent().putExtra(extra_search_result, (SearchResult) savedInstanceState.getParcelable(extra_search_result));
            restoreZenMode = savedInstanceState.getBoolean(state_restore_zen_mode);
            previousDriveTimeIncidentId = savedInstanceState.getLong(state_prev_drive_time_id);
            previousBetterRouteId = savedInstanceState.getString(state_prev_better_route_id);
        }
        // The location source is shared; this activity registers as a listener only between
        // onResume and onPause.
        locationSource = LocationSource.getInstance(this);
        handler = new Handler();

        Route route = getIntent().getParcelableExtra(extra_route);
        String[] routeIds = getIntent().getStringArrayExtra(extra_route_ids);
        loadDestinations();

        // Only a load from destinations, with no prefetched route and no ids, gets an initial map
        // state centered on the last destination.
        if ((route == null) && ((routeIds == null) || (routeIds.length == 0)) && !destinations.isEmpty()) {
            MapState state = new MapState();
            state.setMapCenter(GeoUtils.geoPointToLatLng(getLastDestination()));
            state.setExpandMode(expandMode);
            mapState = state;
        }

        updatePaddingRect();
        setContentView(R.layout.activity_route_on_map);
        unbinder = ButterKnife.bind(this);

        // Injection must happen before initPagerAndListeners and loadRouteFromIntent. Both use
        // injected fields such as idlingResource, routeRepository and cancellableRegistry.
        AppComponentHolder.INSTANCE.main().inject(this);

        // Keeps the toolbar drawn above the map content that shares its parent.
        toolbar.bringToFront();
        // Attaches the helper fragment that onOpenDialer and onShareETA later look up.
        ShareContactFragment.show(this);
        setSupportActionBar(toolbar);

        routeMapHost = (RouteMapHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
        // Route taps on the map arrive at onRouteSelected(int), which moves the pager.
        routeMapHost.setOnRouteClickListener(this);

        initPagerAndListeners();
        loadRouteFromIntent();

        AlertSoundFragment.attachTo(this);
    }

    ////////////////////////////////////////////////
    // Menu
    ///////////////////////////////////////////////

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so that async callbacks can call updateMenuItems later.
        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;
        setupToolbar();
        getMenuInflater().inflate(R.menu.route_on_map_menu, menu);

        final MenuItem addToPlacesMenuItem = menu.findItem(R.id.places_add);
        final Drawable add = addToPlacesMenuItem.getIcon().mutate();

        // Tint the add icon to white such that it matches the toolbar
        add.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        addToPlacesMenuItem.setIcon(add);

        View actionView = addToPlacesMenuItem.getActionView();
        if (actionView instanceof ActionMenuItemWithTextView) {
            final ActionMenuItemWithTextView actionItem = (ActionMenuItemWithTextView) actionView;
            actionItem.bindMenuItem(addToPlacesMenuItem);
            // Signed-out users get the registration wall. Signed-in users disable the action, so a
            // second tap cannot open a second editor, and the tap is routed through
            // onOptionsItemSelected.
            actionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!userManager.isSignedIn()) {
                        LOGGER.trace("User is not logged in, starting registration wall instead.");
                        // User is not logged in, show registration wall.
                        AbstractAccountDialog.showDialog(RouteOnMapActivity.this,
                                RegistrationWall.class);
                    } else {
                        // User is logged in, process with menu item.
                        actionItem.setEnabled(false);
                        onOptionsItemSelected(addToPlacesMenuItem);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Replaces any open slowdown details. Returns false without showing anything unless the
     * activity is resumed, and saves the current expand mode first.
     */
    @Override
    public boolean onDangerousSlowdownClicked(List<DangerousSlowdown> slowdowns, LatLng latLng) {
        if ((getSupportFragmentManager().findFragmentByTag("dangerous_slowdown_details_fragment") != null)) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        if (!this.isActivityResumed()) {
            return false;
        }
        historicalExpandMode = expandMode;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        transaction.add(android.R.id.content,
                DangerousSlowdownDetailsFragment.newInstance(slowdowns.toArray(
                        new DangerousSlowdown[slowdowns.size()]), latLng),
                "dangerous_slowdown_details_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    /**
     * The stop-routing analytics event is sent before the finishing check, so it is sent even
     * while the activity is closing.
     */
    @com.squareup.otto.Subscribe
    public void onDestinationReached(DestinationReachedEvent event) {
        if (RoutingUtils.isAnalyticsEnabled()) {
            ClientEvents.getInstance().publish(new UserInteractionEvent(
                    UserInteractionEvent.EventType.STOPPED_ROUTING.ordinal(),
                    routeAlertController.getTrackedJalterenRoute().getId(),
                    LocationSource.getLastLocation()));
        }

        if (isFinishing()) {
            return;
        }
        showArrived(true);
    }

    /**
     * Only a fully created activity has state to release. Removing all handler messages also drops
     * a pending hint dismissal and any pending idling decrement.
     */
    @Override
    public void onDestroy() {
        // this should make sure that we don't leak the activity
        if (cancellableRegistry != null) {
            cancellableRegistry.cancelAll();
            routeAlertController = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
            unbinder.unbind();
        }
        super.onDestroy();
    }

    /**
     * Error display and dismissal are delegated to the shared errorHandler.
     */
    @com.squareup.otto.Subscribe
    public void onDismissError(final ErrorTypeHolder event) {
        this.errorHandler.dismissError(event);
    }

    /**
     * At most one alert per event: the first incident whose id differs from the last shown. For
     * example, ids [7, 9] after 7 show 9. Zen mode is closed first and remembered, and an open
     * slowdown alert is replaced.
     */
    @com.squareup.otto.Subscribe
    public void onDriveTimeAlertEventReceived(IncidentList event) {
        if (isFinishing() || isHintShowing() || getIntent()
                .getBooleanExtra(extra_prevent_expand, false)) {
            return;
        }
        for (int i = 0; i < event.getIncidents().size(); i++) {
            if ((event.getIncidents() != null) && !event.getIncidents().isEmpty()
                    && (event.getIncidents().get(i).getId() != previousDriveTimeIncidentId)) {
                final Incident incident = event.getIncidents().get(i);
                incident.setDistance(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));
                restoreZenMode = toggleZenMode(false);
                if ((getSupportFragmentManager().findFragmentByTag("ds_drive_time_alert_fragment") != null)) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                BaseFragment iorf = IncidentOnRouteFragment.newInstance(incident);
                iorf.addListeners(routeMapHost, this);
                this.showFragmentWithTag(iorf, "incident_drive_time_alert_fragment");
                previousDriveTimeIncidentId = incident.getId();
                break;
            }
        }
    }

    /**
     * Any visibility change, true or false, can reopen zen mode if an alert closed it.
     */
    @com.squareup.otto.Subscribe
    public void onDriveTimeWarningVisibilityEventReceived(OptionalFlag event) {
        onVisibilityChanged(event.getFlag());
    }

    @com.squareup.otto.Subscribe
    public void onDynamicRoutesReceived(RoutesUpdatedEvent event) {
        if (isFinishing()) {
            return;
        }
        showDynamicRoutes(event.getRoutes());
    }

    @com.squareup.otto.Subscribe
    public void onError(ErrorEntity event) {
        this.errorHandler.showError(event);
    }

    /**
     * Stores the mode from the event, slides the toolbar up by its height, hides the indicator and
     * collapses the selector.
     */
    @com.squareup.otto.Subscribe
    public void onExpandEventReceived(MapStateHolder event) {
        if (getIntent().getBooleanExtra(extra_prevent_expand, false)) {
            return;
        }
        expandMode = event.state;
        Collection<Animator> list = new LinkedList<>();
        list.add(ObjectAnimator.ofFloat(toolbar, "translationY",
                (float) -toolbar.getHeight()));
        hideRouteIndicator(true);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(list);
        animatorSet.start();
        collapseRouteSelector();
    }

    /**
     * Called when user clicks on an incident icon on the map
     *
     * @return true if the operation was successful
     */
    @Override
    public boolean onIncidentClicked(List<Incident> incidents, LatLng clickPoint) {
        if ((getSupportFragmentManager().findFragmentByTag("incident_details_fragment") != null)) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        historicalExpandMode = expandMode;
        Collections.sort(incidents, IncidentUtils.getDefaultComparator());
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        transaction.add(android.R.id.content,
                IncidentDetailsFragment.newInstance(incidents.toArray(new Incident[incidents.size()]),
                        clickPoint), "incident_details_fragment");
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    /**
     * Success and failure are both reported through the snackbar.
     */
    @com.squareup.otto.Subscribe
    public void onIncidentReportedEvent(IncidentReportRequest event) {
        incidentReporter.get().reportIncident(event.getOptions(), new IncidentsManager.IIncidentReportListener() {
            @Override
            public void onResult(Incident incident) {
                showErrorSnackbarResId(R.string.report_incident_success);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                showErrorSnackbarResId(R.string.report_incident_failed);
            }
        });
    }

    /**
     * Location only reaches the controller while registered, from onResume to onPause.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (routeAlertController != null) {
            routeAlertController.updateLocation(location);
        }
    }

    /**
     * setIntent comes before the load, so getIntent() returns the new extras. The duplicate-alert
     * ids are reset afterwards, so alerts already seen can show again for the new route.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        super.setIntent(intent);
        loadRouteFromIntent();
        previousBetterRouteId = null;
        previousDriveTimeIncidentId = 0L;
    }

    @com.squareup.otto.Subscribe
    public void onOffRoute(OffRouteEvent event) {
        Toast.makeText(this, R.string.route_rerouting, Toast.LENGTH_LONG).show();
    }

    @com.squareup.otto.Subscribe
    public void onOpenDialer(EmptyAction event) {
        ShareContactFragment.findFragment(this).pickContactToCall();
    }

    @com.squareup.otto.Subscribe
    public void onOpenPlacesEvent(StateHolder event) {
        MainActivity.launch(this, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Builds a partial OTHER-type saved place from the intent's name and address and the last
        // destination. While the editor is open the screen may sleep; onFragmentDismissed restores
        // the flag.
        if (itemId == R.id.places_add) {
            final String placeName = getIntent().getStringExtra(extra_name);
            final String placeAddress = getIntent().getStringExtra(extra_address);
            final SavedLocation partialLocation = new SavedLocation(placeName,
                    SavedLocation.LocationType.OTHER, placeAddress, getLastDestination());
            final int placeType = getIntent().getIntExtra(extra_place_type, 0);
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            PlaceEditFragment.newInstanceWithType(partialLocation,
                    placeType).show(ft, "_place_edit_fragment");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return true;
        } else if (itemId == R.id.refresh_action_item) {
            // The spin animation is cleared in onPause.
            refreshActionView = findViewById(R.id.refresh_action_item);
            Animation rotatePie = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
            refreshActionView.startAnimation(rotatePie);
            if (routeMapHost != null) {
                routeMapHost.onMapRefreshRequested();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The central sync point for the selected route. route is null when the position has no route,
     * as after setRoutes(null); the indicator then hides and the controller is given null.
     */
    @Override
    public void onPageSelected(int position) {
        selectedRouteIndex = position;
        final JalterenRoute route = routeSelectorAdapter.getRouteAt(position);
        updateMapMarkers();
        routeMapHost.selectRoute(routes, selectedRouteIndex);
        showRouteIndicator(route);
        final ZenModeFragment zenModeFragment = (ZenModeFragment) getSupportFragmentManager()
                .findFragmentByTag("zen_mode_fragment");
        if ((zenModeFragment != null) && (route != null)) {
            zenModeFragment.setRoute(route);
        }
        if (RoutingUtils.isAnalyticsEnabled() && (route != null)) {
            ClientEvents.getInstance().publish(
                    new UserInteractionEvent(
                            1L,
                            route.getId(),
                            LocationSource.getLastLocation()));
        }
        if (routeAlertController != null) {
            routeAlertController.startTrackingRoute(route);
        }
    }

    /**
     * Mirrors onResume: it detaches the location and error listeners and stops alerts. onResume
     * starts them again if they are inactive.
     */
    @Override
    public void onPause() {
        locationSource.removeLocationListener(this);

        if (refreshActionView != null) {
            refreshActionView.clearAnimation();
        }

        if (routeAlertController != null) {
            routeAlertController.setErrorListener(null);
            routeAlertController.stopAlerts();
        }
        super.onPause();
    }

    /**
     * Reloading makes the add-place action disappear once the destination is near a saved place.
     */
    @com.squareup.otto.Subscribe
    public void onPlaceSavedEvent(FlaggedLocation event) {
        loadSavedLocations();
        this.showErrorSnackbarResId(R.string.places_snackbar_new_place_added);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any dialog already open under the report tag is dismissed before a new one is shown with the
     * event's width and height.
     */
    @com.squareup.otto.Subscribe
    public void onReportIncidentEventReceived(Size event) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final DialogFragment previous = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(ReportIncidentFragment.dialogTag);
        if (previous != null) {
            previous.dismissAllowingStateLoss();
        }

        ReportIncidentFragment.newInstance(event.width, event.height).show(ft, ReportIncidentFragment.dialogTag);
    }

    /**
     * Restarts alerts that a pause or a failed start left inactive, and reattaches the error
     * listener so onRouteError can show errors.
     */
    @Override
    public void onResume() {
        super.onResume();
        locationSource.addLocationListener(this, LocationSource.LocationPriority.HIGH_ACCURACY,
                LOCATION_UPDATE_INTERVAL_MS);

        if (routeAlertController != null) {
            if (!routeAlertController.isAlertActive()) {
                // If the route alert controller didn't start for whatever reason, start it.
                routeAlertController.startAlerts(LocationSource.getLastLocation(true));
            }
            routeAlertController.setErrorListener(this);
        }
        updateSharingState();

        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.ROUTE);
    }

    @OnClick(2131296870)
    public void onRouteForecastClick(View view) {
        openRouteForecast(view);
    }

    /**
     * The current page is found by the position tag set in instantiateItem. Negative distance or
     * time means no update. Outside miles mode, the distance is divided by 1000: 12500 gives 12.5.
     */
    @com.squareup.otto.Subscribe
    public void onRouteProgressReceived(RouteStatusEvent event) {
        if (isFinishing()) {
            return;
        }
        final View view = routeSelectorPager.findViewWithTag(routeSelectorPager.getCurrentItem());
        if (view != null) {
            double distance = event.getDistance();
            if (distance >= 0.0) {
                // divide by 1000 unless the user prefers miles
                double displayDistance = UserPreferences.Unit.MILES != UserPreferences.getSettingUnits()
                        ? distance / 1000.0 : distance;
                routeSelectorAdapter.setDistanceText(
                        (TextView) view.findViewById(R.id.routeSelectorDistance), displayDistance);
            }
            int minutes = event.getTravelTimeMinutes();
            if (minutes >= 0) {
                routeSelectorAdapter.setTravelTimeText(
                        (TextView) view.findViewById(R.id.routeSelectorTravelTime), minutes);
            }
        }
        routeMapHost.fitRouteToMapIfZoomedOut(getSelectedRoute(), event.getPoint());
    }

    /**
     * Replaces the route set with the single chosen route.
     */
    @com.squareup.otto.Subscribe
    public void onRouteSelected(RouteHolder event) {
        if (!isFinishing()) {
            setRoutes(Collections.singletonList(event.getRoute()));
        }
    }

    /**
     * Shows only the tracked route. The start-routing event is published even when the activity is
     * finishing.
     */
    @com.squareup.otto.Subscribe
    public void onRouteTrackingStarted(RouteStartedEvent event) {
        if (!isFinishing()) {
            showDynamicRoutes(Collections.singletonList(event.getRoute()));
        }
        ClientEvents.getInstance().publish(new UserInteractionEvent(
                UserInteractionEvent.EventType.STARTED_ROUTING.ordinal(),
                event.getRoute().getId(),
                LocationSource.getLastLocation()));
    }

    /**
     * Destinations are saved as LatLng only, so SavedLocation types are lost on restore. Routes
     * are cached and only their ids saved, and the current page becomes the default selection.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (!destinations.isEmpty()) {
            LatLng[] latLngs = new LatLng[destinations.size()];
            for (int i = 0; i < destinations.size(); ++i) {
                latLngs[i] = GeoUtils.geoPointToLatLng(destinations.get(i));
            }
            bundle.putParcelableArray(extra_destinations, latLngs);
        } else {
            bundle.putParcelableArray(extra_destinations, null);
        }
        bundle.putStringArray(extra_route_ids, routeRepository.cacheRoutes(routes));
        bundle.putParcelable(extra_origin, getIntent().getParcelableExtra(extra_origin));
        bundle.putString(extra_name, getIntent().getStringExtra(extra_name));
        bundle.putString(extra_address, getIntent().getStringExtra(extra_address));
        bundle.putBoolean(extra_from_pda, getIntent().getBooleanExtra(extra_from_pda, false));
        bundle.putSerializable(extra_route_type, getIntent().getSerializableExtra(extra_route_type));
        bundle.putInt(extra_route_criteria, getIntent().getIntExtra(extra_route_criteria, -1));
        bundle.putParcelable(extra_search_result,
                getIntent().getParcelableExtra(extra_search_result));
        bundle.putInt(extra_default_route_selection, routeSelectorPager.getCurrentItem());
        bundle.putInt(state_expand_mode, expandMode.ordinal());
        bundle.putInt(state_expand_mode_historical, historicalExpandMode.ordinal());
        bundle.putBoolean(state_restore_zen_mode, restoreZenMode);
        bundle.putLong(state_prev_drive_time_id, previousDriveTimeIncidentId);
        bundle.putString(state_prev_better_route_id, previousBetterRouteId);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Uses the last destination's own name when it is an SDK Location, otherwise the name extra.
     * The message is built for the route on the current page.
     */
    @com.squareup.otto.Subscribe
    public void onShareETA(EmptyConfig event) {
        final Parcelable[] parcelables = getIntent().getParcelableArrayExtra(extra_destinations);
        final Parcelable destination = (parcelables != null) && (parcelables.length > 0) ?
                parcelables[parcelables.length - 1] : null;
        String name = destination == null ? getIntent().getStringExtra(extra_name)
                : (destination instanceof com.jalteren.sdk.model.Location)
                ? ((com.jalteren.sdk.model.Location) destination).getName()
                : getIntent().getStringExtra(extra_name);
        final JalterenRoute currentRoute = routeSelectorAdapter.getRouteAt(routeSelectorPager.getCurrentItem());
        final String message = ShareEtaBuilder.buildMessage(this, name, currentRoute);

        ShareContactFragment.findFragment(this).pickContactToShare(
                ShareContactFragment.ShareType.ROUTE_ETA, message);
    }

    /**
     * Ignored unless the activity is resumed.
     */
    @com.squareup.otto.Subscribe
    public void onSignInRequested(ToggleState event) {
        if (isActivityResumed()) {
            AccountSignInScreen.show(this, event.getEnabled());
        }
    }

    /**
     * Brings the selector back. Padding is the selector dimension plus the snackbar height when
     * the selector is visible, for example 120 + 48 = 168, otherwise just the snackbar height.
     */
    @Override
    public void onSnackbarDismiss(Snackbar snackbar) {
        super.onSnackbarDismiss(snackbar);
        routeSelectorContainer.setVisibility(View.VISIBLE);
        if (isRouteSelectorVisible()) {
            bounds.bottom = getResources().getDimensionPixelSize(R.dimen.route_selector_height)
                    + snackbar.getHeight();
        } else {
            bounds.bottom = snackbar.getHeight();
        }
        routeMapHost.refreshLayout();
    }

    /**
     * The selector is hidden while a snackbar shows, so the bottom padding drops to 0.
     */
    @Override
    public void onSnackbarShow(Snackbar snackbar) {
        super.onSnackbarShow(snackbar);
        bounds.bottom = 0;
        routeSelectorContainer.setVisibility(View.GONE);
        routeMapHost.refreshLayout();
    }

    /**
     * The screen stays on while visible. Saved places are reloaded on each start to keep the
     * add-place action current.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadSavedLocations();
    }

    /**
     * Clears the keep-screen-on flag and removes the hint, so it is not still pending when the
     * activity returns.
     */
    @Override
    public void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        removeHintView();
        super.onStop();
    }

    /**
     * Opens zen mode when it is absent and closes it when present.
     */
    @com.squareup.otto.Subscribe
    public void onZenModeClicked(EmptyPayload event) {
        final boolean enabled = getSupportFragmentManager()
                .findFragmentByTag("zen_mode_fragment") == null;
        toggleZenMode(enabled);
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    /**
     * The preference is set when the stub inflates, so the hint appears only once per user
     * preferences. It closes itself after five seconds; tapping it closes the hint and opens the
     * forecast.
     */
    public final void setupFirstRunHint() {
        final String firstRunPreference = "first_route_forecast_launch";
        final boolean skipHint = userPreferences.getBoolean(firstRunPreference, false);

        if (!skipHint) {
            final LayoutTransition animator = new LayoutTransition();
            animator.enableTransitionType(LayoutTransition.APPEARING);
            animator.addTransitionListener(new LayoutTransition.TransitionListener() {
                @Override
                public void startTransition(LayoutTransition layoutTransition, ViewGroup viewGroup,
                                            View view, int i) {
                    // do nothing
                }

                @Override
                public void endTransition(LayoutTransition layoutTransition, ViewGroup viewGroup,
                                          View view, int i) {
                    viewGroup.setLayoutTransition(null);
                }
            });
            routeIndicatorContainer.setLayoutTransition(animator);
            final ViewStub forecastHintStub = (ViewStub) findViewById(R.id.time_forecast_first_run);
            if (forecastHintStub != null) {
                forecastHintStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                    @Override
                    public void onInflate(ViewStub viewStub, View view) {
                        userPreferences.putBooleanPref(firstRunPreference, true);
                    }
                });
                hintView = forecastHintStub.inflate();
                hintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeHintView();
                        openRouteForecast(routeIndicator);
                    }
                });
                hintDismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        removeHintView();
                    }
                };
                handler.postDelayed(hintDismissRunnable, HINT_DISMISS_DELAY_MS);
            }
        }
    }

    /**
     * Selector height while the selector is visible, otherwise the error snackbar's height while
     * it shows, otherwise 0.
     */
    public final float getBottomPadding() {
        float padding = 0.0f;
        if (this.isRouteSelectorVisible()) {
            padding = this.routeSelectorContainer.getHeight();
        } else if (this.errorSnackbar != null && this.errorSnackbar.isShowing()) {
            padding = this.errorSnackbar.getHeight();
        }
        return padding;
    }

    /**
     * Rebuilds the list from the extra. A missing extra leaves it empty, and unknown entry types
     * are skipped.
     */
    public final void loadDestinations() {
        destinations.clear();
        final Parcelable[] gl = getIntent().getParcelableArrayExtra(extra_destinations);
        if (gl == null) { return; }
        for (Parcelable p : gl) {
            if (p instanceof LatLng) {
                destinations.add(GeoUtils.latLngToGeoPoint((LatLng) p));
            } else if (p instanceof SavedLocation) {
                destinations.add(((SavedLocation) p).getGeoPoint());
            } else if (p instanceof LearnedLocation) {
                destinations.add(((LearnedLocation) p).getGeoPoint());
            }
        }
    }

    /**
     * Null when there are no destinations.
     */
    public final GeoPoint getLastDestination() {
        GeoPoint lastDestination = null;
        if (!destinations.isEmpty()) {
            lastDestination = destinations.get(destinations.size() - 1);
        }
        return lastDestination;
    }

    /**
     * Pages are built from the activity's routes; the icon adapter gives every page the same dot
     * icon.
     */
    public class RouteSelectorAdapter extends PagerAdapter implements IconPagerAdapter {

        /**
         * A null view is ignored, since progress updates look views up on a page that may not
         * contain them.
         */
        public void setDistanceText(TextView distanceText, double distance) {
            if (distanceText != null) {
                distanceText.setText(TextFormatter.formatDistance(
                        distanceText.getContext(),
                        distance,
                        distanceText.getContext().getString(R.string.route_distance_format), 1f));
            }
        }

        public void setTravelTimeText(TextView travelTime, int minutes) {
            if (travelTime != null) {
                travelTime.setText(TextFormatter.formatMinutes(travelTime.getContext(), minutes));
            }
        }

        /**
         * Null for a missing route set or an index past the end.
         */
        public JalterenRoute getRouteAt(int index) {
            return (routes == null) || (index >= routes.size()) ? null : routes.get(index);
        }

        @Override
        public int getCount() {
            return routes == null ? 0 : routes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // No page is built for a position with no route.
            final JalterenRoute route = getRouteAt(position);
            if (route == null) {
                return null;
            }
            final View view = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.route_selector_item, container, false);

            final TextView travelTime = view.findViewById(R.id.routeSelectorTravelTime);
            setTravelTimeText(travelTime, route.getTravelTimeMinutes());
            travelTime.setTextColor(RouteColorUtils.getQualityColor(container.getContext(),
                            route.getRouteQuality()).textColor);

            final TextView description = view.findViewById(R.id.routeSelectorDescription);
            description.setText(TextFormatter.routeSummary(route));

            final TextView distanceText = view.findViewById(R.id.routeSelectorDistance);
            setDistanceText(distanceText, route.getTotalDistance());

            final View startBtn = view.findViewById(R.id.startBtn);
            // The start button is wrapped in a debounce decorator, so quick repeated taps do not
            // start navigation repeatedly.
            startBtn.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNavigation();
                }
            }));
            // the tag lets route progress updates find the page of the current route
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.route_selector_pager_icon;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, so replaced routes never
         * keep old views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

    }

    /**
     * Animates the pager to the tapped route; the resulting selection runs onPageSelected.
     */
    @Override
    public void onRouteSelected(int index) {
        routeSelectorPager.setCurrentItem(index, true);
    }

    /**
     * Slowdown alerts are held back while an incident alert is open. At most one is shown per
     * event: the first slowdown whose id differs from the last one shown. Zen mode is closed first
     * and remembered.
     */
    @com.squareup.otto.Subscribe
    public void onDriveTimeAlertEventReceived(DangerousSlowdownList event) {
        final Fragment alert = getSupportFragmentManager().findFragmentByTag("incident_drive_time_alert_fragment");

        if (!isFinishing() && (alert == null) && !isHintShowing() && !getIntent().getBooleanExtra(extra_prevent_expand, false)) {
            for (int i = 0; i < event.getDangerousSlowdowns().size(); i++) {
                if ((event.getDangerousSlowdowns() != null) && !event.getDangerousSlowdowns().isEmpty() &&
                        !event.getDangerousSlowdowns().get(i).getId().equals(previousSlowdownId)) {
                    final DangerousSlowdown slowdown = event.getDangerousSlowdowns().get(i);
                    slowdown.setDistance(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));
                    restoreZenMode = toggleZenMode(false);
                    BaseFragment dsorf = DSOnRouteFragment.newInstance(slowdown);
                    dsorf.addListeners(routeMapHost, this);
                    showFragmentWithTag(dsorf, "ds_drive_time_alert_fragment");
                    previousSlowdownId = slowdown.getId();
                    break;
                }
            }
        }
    }

    /**
     * These host callbacks need no action on this screen.
     */
    @Override
    public void onMapItemSelected(LatLng center, int index, boolean mapItemExists) {

    }

    @Override
    public int getScrollOffset() {
        return 1;
    }

    @Override
    public void onReset() {

    }

    @Override
    public void saveMapState(MapState mapState) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing when a page scrolls
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing when the scroll state changes
    }

    @Override
    public void onDismiss() {
        // no-op
    }

    /**
     * Controller errors are shown with close set to true. They arrive only while this activity is
     * the error listener, from onResume to onPause.
     */
    @Override
    public void onRouteError(final com.jalteren.sdk.Error error) {
        showRouteLoadError(true, error);
    }
}
