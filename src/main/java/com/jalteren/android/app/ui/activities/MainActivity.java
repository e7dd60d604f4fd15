/*
 * Hosts the app's two main tabs, a map and a places list, in a pager tab host, and coordinates
 * everything layered over them: a search action view with its results fragment, filter panels,
 * detail panels opened by taps on map overlays, and drive-time alert panels fed by the SDK alerts
 * manager. Most panels are added to the support fragment manager's back stack under string tags,
 * so a panel is found again by its tag and closed by popping the stack. The expandMode and
 * historicalExpandMode pair records whether the controls container is slid up out of view; opening
 * search or a panel stores the old mode, and restoreExpandMode returns to it. Events arrive
 * through Otto @Subscribe handlers and are sent out on the inherited eventBus. Tabs, location and
 * alerts are set up only when onCreate gets past the terms check and the core SDK reports it is
 * initialized.
 */
package com.jalteren.android.app.ui.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.account.AccountSignInEvent;
import com.jalteren.android.app.account.screens.AccountSignInScreen;
import app.account.ui.ToggleState;
import com.jalteren.android.app.analytics.AnalyticsEvent;
import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;
import com.jalteren.android.app.analytics.events.SearchAnalyticsEvent;
import com.jalteren.android.app.analytics.events.SearchOnMapAnalyticsEvent;
import app.billing.PremiumChecker;
import app.billing.RefreshRequest;
import app.data.ParkingSearchItem;
import app.data.SearchQuery;
import app.di.AppComponentHolder;
import app.dialog.DialogHelper;
import app.incidents.IncidentReportRequest;
import app.incidents.LocalIncidentsManager;
import app.model.ActiveFlag;
import app.model.EmptyCallback;
import app.model.EmptyResult;
import app.model.MapStateHolder;
import app.model.FlagOption;
import app.model.IndexHolder;
import app.model.IntOption;
import app.model.LocationHolder;
import app.model.SaveModeHolder;
import app.model.Size;
import app.model.StateHolder;
import com.jalteren.android.app.permissions.PermissionsRevokedException;
import com.jalteren.android.app.push.PdaSource;
import app.push.notify.PdaSourceProvider;
import com.jalteren.android.app.startup.StartupHelper;
import app.base.BoundsProvider;
import com.jalteren.android.app.ui.MapRefreshCallback;
import app.base.activity.DrawerActivity;
import app.ui.injection.BaseFragment;
import app.ui.injection.CameraDetailsFragment;
import app.ui.injection.DangerousSlowdownDetailsFragment;
import app.ui.injection.ForecastDialogFragment;
import app.ui.injection.GasStationDetailsFragment;
import app.ui.injection.IncidentDetailsFragment;
import app.ui.injection.OverlayAwareFragment;
import app.ui.injection.ParkingBlockDetailsFragment;
import app.ui.injection.ParkingLotDetailsFragment;
import com.jalteren.android.app.ui.error.ErrorEntity;
import app.error.ErrorTypeHolder;
import com.jalteren.android.app.ui.fragments.AppDrawerFragment;
import com.jalteren.android.app.ui.fragments.DSOnRouteFragment;
import com.jalteren.android.app.ui.fragments.IncidentOnRouteFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;
import com.jalteren.android.app.ui.fragments.MapFiltersFragment;
import com.jalteren.android.app.ui.fragments.MapHostFragment;
import com.jalteren.android.app.ui.fragments.PlacesFiltersFragment;
import com.jalteren.android.app.ui.fragments.PlacesFragment;
import com.jalteren.android.app.ui.fragments.ReportIncidentFragment;
import com.jalteren.android.app.ui.fragments.SearchFragment;
import com.jalteren.android.app.ui.fragments.SearchResultsFragment;
import com.jalteren.android.app.ui.map.MapState;
import com.jalteren.android.app.ui.preferences.screens.PreferenceScreenMapAlertSettings;
import app.ui.settings.DefaultUpsPreferences;
import app.ui.settings.MapPreferences;
import app.ui.settings.PreferenceActionEvent;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;
import app.util.CancellableRegistry;
import app.util.FeedbackHelper;
import app.util.PlayServicesDialogs;
import app.util.RefCounter;
import com.jalteren.sdk.AlertsManager;
import com.jalteren.sdk.DangerousSlowdownAlert;
import com.jalteren.sdk.IncidentAlert;
import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TrafficManager;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.animation.BakedBezierInterpolator;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.map.gas_stations.GasStationsOverlay;
import com.jalteren.sdk.ui.map.incidents.IncidentsOverlay;
import com.jalteren.sdk.ui.map.on_street_parking.OnStreetParkingOverlay;
import com.jalteren.sdk.ui.map.parking.ParkingLotsOverlay;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsOverlay;
import com.jalteren.sdk.ui.map.traffic_cameras.TrafficCamerasOverlay;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.widget.PagerTabHost;
import com.jalteren.sdk.utils.CollectionUtils;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import dagger.Lazy;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main sections of the app
 */
public final class MainActivity extends DrawerActivity implements
        TabHost.OnTabChangeListener,
        IncidentsOverlay.IOnIncidentClickListener,
        TrafficCamerasOverlay.IOnTrafficCameraClickListener,
        DangerousSlowdownsOverlay.IOnDangerousSlowdownClickListener,
        GasStationsOverlay.IOnGasStationClickListener,
        ParkingLotsOverlay.IOnParkingLotClickListener,
        OnStreetParkingOverlay.IOnParkingBlockClickListener,
        BoundsProvider,
        SearchResultsFragment.SearchViewHost,
        SwipeToDismissLayout.SwipeCallback,
        MapHostFragment.MapStateHost,
        LocationSource.ILocationListener,
        AppDrawerFragment.DrawerStateListener,
        PdaSourceProvider {

    /**
     * Shared by the anonymous alert listeners through getLogger.
     */
    public static final Logger logger = LoggerFactory.getLogger(MainActivity.class);

    /**
     * The position of a tag in this list is its tab index: 0 is the map and 1 is places. The same
     * strings are the fragment tags the tab host uses, so a tab's fragment is looked up with
     * findFragmentByTag(tabTags.get(index)). The order must match the descriptors passed in
     * setupTabs.
     */
    public static final List<String> tabTags = Arrays.asList(
            "map_fragment",
            "places_fragment"
    );

    /**
     * Two seconds, the wait between a user score event and its snackbar in onUserScoreEvent.
     */
    public static final long userScoreDelayMs = TimeUnit.SECONDS.toMillis(2L);

    /**
     * A null pageIndex adds no extra, so the start tab comes from saved state or the remote start
     * screen preference.
     */
    public static void launch(Context context, Integer pageIndex) {
        context.startActivity(createIntent(context, pageIndex));
    }

    /**
     * Read from the "extra_pda_source" intent extra or from saved state, returned by getSource,
     * and cleared by setSource when the same source is handed back.
     */
    public PdaSource pdaSource;
    /**
     * Index into tabTags, or -1 after onTabChanged receives an unknown tag. Only 0 lets
     * provideMapState and saveMapState touch the stored map state.
     */
    public int selectedTab;
    public LocationSource locationSource;
    /**
     * The pending check started in registerLocationListener. onStop drops it if it has not
     * completed, and a result for request code 1 in onActivityResult clears it.
     */
    public Task<LocationSettingsResponse> locationSettingsTask;
    /**
     * Keeps registerLocationListener from starting a second settings check while one is pending.
     * It is saved across recreation, so a rotation does not restart the check. Only
     * onActivityResult with request code 1 sets it back to false.
     */
    public boolean checkingLocationSettings;
    /**
     * Taken from JalterenCore in onCreate; both alert factories in this class call it.
     */
    public AlertsManager alertsManager;

    /**
     * Incident alert instance
     */
    public IncidentAlert incidentAlert;

    /**
     * Dangerous slowdown alert instance
     */
    public DangerousSlowdownAlert dangerousSlowdownAlert;

    @BindView(android.R.id.tabhost)
    public PagerTabHost tabHost;

    /**
     * Moved up by its full height to hide it whenever the expand mode is not COLLAPSED, and back
     * to 0 to show it.
     */
    @BindView(R.id.activityControlsContainer)
    public View controlsContainer;

    /**
     * Clicks go to onFilterClicked; setupTabsHeight changes its icon.
     */
    @BindView(R.id.filter_switch)
    public ImageButton filterSwitch;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(android.R.id.tabcontent)
    public View tabContent;

    /**
     * Asked for the subscription state in onBillingInitializedEvent.
     */
    @Inject
    public PremiumChecker billingManager;

    @Inject
    public Lazy<FeedbackHelper> feedbackHelperProvider;

    /**
     * Device-local store for the terms flags, the user score shown flag and the last map state.
     */
    @Inject
    @Named("local")
    public MapPreferences localPreferences;

    /**
     * Read for the start screen, the incident filter, the slowdown alert switch and the
     * first-launch tips. The Lazy wrapper defers creation until the first get().
     */
    @Inject
    @Named("remote")
    public Lazy<MapPreferences> remotePreferences;

    /**
     * Sends incident reports in onIncidentReportedEvent.
     */
    @Inject
    public Lazy<LocalIncidentsManager> incidentReporterProvider;

    /**
     * Set in onCreateOptionsMenu and null until then. handleIntent, revealSearch, setupSearch and
     * styleSearchView use it without a null check, so they expect the menu to exist.
     */
    public SearchView searchView;

    /**
     * Lives in the same action view as searchView. It is hidden while search results are open and
     * shown again when they close.
     */
    public ImageButton refreshButton;

    @Inject
    public Lazy<TrafficManager> trafficManagerProvider;

    /**
     * At most one dialog is owned here. setDialog dismisses the previous one before showing the
     * next.
     */
    public Dialog dialog;

    /**
     * Holds pending operations such as the score refresh; onDestroy cancels them all.
     */
    @Inject
    public CancellableRegistry cancellableRegistry;

    /**
     * A counter keyed by this class: incremented at the end of onCreate and removed in onStart.
     */
    @Inject
    @Named("ReferencedCappuccinoIdlingResource")
    public RefCounter idlingResource;

    /**
     * COLLAPSED means the controls sit at translation 0. It is saved as an ordinal in
     * onSaveInstanceState.
     */
    public MapState.MapExpandMode expandMode = MapState.MapExpandMode.COLLAPSED;
    /**
     * The mode to go back to. It is overwritten each time search or a detail panel opens, and
     * updateControlsTranslation only moves the controls when it is COLLAPSED.
     */
    public MapState.MapExpandMode historicalExpandMode = expandMode;

    /**
     * These static accessors let anonymous listeners reach the instance fields and methods through
     * MainActivity.this.
     */
    public static ImageButton getRefreshButton(MainActivity activity) {
        return activity.refreshButton;
    }

    public static void revealSearchView(MainActivity activity) {
        activity.revealSearch();
    }

    public static void hideSearchView(MainActivity activity) {
        activity.hideSearchResults();
    }

    /**
     * Returns a search view
     * @return search view (<code>null</code> until the options menu is created)
     */
    public static SearchView getSearchView(MainActivity activity) {
        return activity.searchView;
    }

    public static void openSearchResults(MainActivity activity) {
        activity.openSearch();
    }

    public static Logger getLogger() {
        return logger;
    }

    /**
     * CLEAR_TOP removes any activities above an existing instance in the task, and NO_ANIMATION
     * suppresses the transition. The page index extra overrides both saved state and the remote
     * start screen, in onCreate and again in handleIntent.
     */
    public static Intent createIntent(final Context context, Integer pageIndex) {
        final Intent intent = new Intent(context, MainActivity.class);
        if (pageIndex != null) {
            intent.putExtra("selected_page_index", pageIndex);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * bounds is the inherited field returned by getBounds; it starts as an empty rectangle.
     */
    public final void resetInsets() {
        bounds = new Rect(0, 0, 0, 0);
    }

    /**
     * The tab host, its tags and the keep-screen-on flag are configured together, so this must run
     * after ButterKnife binding.
     */
    public final void setupTabs(final int startTabIndex) {
        // Below Lollipop the tab strip gets the material action bar height from the resource
        // dimension.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final View tabContainer = findViewById(R.id.tab_container);
            tabContainer.getLayoutParams().height = getResources().getDimensionPixelSize(
                com.zendesk.sdk.R.dimen.abc_action_bar_default_height_material
            );
        }

        tabHost.setup(
                this,
                getSupportFragmentManager(),
                android.R.id.tabcontent,
            new PagerTabHost.TabDescriptor(
                tabTags.get(0), R.string.tab_title_map, MapHostFragment.class
            ),
            new PagerTabHost.TabDescriptor(
                tabTags.get(1), R.string.tab_title_places, PlacesFragment.class
            )
        );

        // Screen-on applies only to the map tab. setFlags takes a value and a mask, so a start
        // index of 1 passes value 0 with the keep-screen-on mask and clears the flag; index 0 sets
        // it.
        tabHost.setCurrentTab(startTabIndex);
        tabContent.setBackground(null);
        getWindow().setFlags(
            (startTabIndex == 0 ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0),
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    /**
     * Only indices 0 and 1 are tracked; any other value, such as -1, sends no event.
     */
    public final void trackSearchTab() {
        switch (selectedTab) {
            case 0:
                CompositeAnalyticsTracker.getInstance().track(SearchAnalyticsEvent.forMap());
                break;
            case 1:
                CompositeAnalyticsTracker.getInstance().track(SearchAnalyticsEvent.forPlaces());
                break;
        }
    }

    /**
     * Returns without tracking for any index other than 0 or 1.
     */
    public final void trackTabView() {
        AnalyticsScreen screen;
        switch (selectedTab) {
            case 0:
                screen = AnalyticsScreen.MAP;
                break;
            case 1:
                screen = AnalyticsScreen.PLACES;
                break;
            default:
                return;
        }
        CompositeAnalyticsTracker.getInstance().trackScreen(screen);
    }

    /**
     * Shown on every creation that reaches the end of onCreate. No preference records that it was
     * seen, and it can be dismissed by tapping outside.
     */
    public final void showDecommissionWarning() {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        builder.title("Warning");
        builder.content("Thank you for being a valuable user of the Roadwatch app. After more than 10 years of guiding millions of drivers all around the world, we have decided to decommission Roadwatch on April 28, 2021.");
        builder.positiveText(android.R.string.ok);
        builder.cancelable(true);
        builder.show();
    }

    /**
     * The flag becomes true only in onUserScoreEvent after the snackbar is shown, so the score
     * refresh repeats on every onStart until then. The handle is registered so onDestroy can
     * cancel a refresh still in flight.
     */
    public final void showUserScoreIfNeeded() {
        final boolean already = localPreferences.getBoolean(
            "preference_user_score_shown",
            false
        );

        if (!already) {
            cancellableRegistry.add(leaderboardManagerProvider.get().refreshScore());
        }
    }

    /**
     * Despite the name, this only sets the filter switch icon to the given drawable resource.
     */
    public void setupTabsHeight(int drawable) {
        filterSwitch.setImageResource(drawable);
    }

    /**
     * Adds the search results panel if none exists. A second call while it is open adds nothing.
     */
    public final void openSearch() {
        final SearchResultsFragment searchResultsFragment =
                (SearchResultsFragment) getSupportFragmentManager().
                        findFragmentByTag("search_results_fragment");

        if (searchResultsFragment == null) {
            // Fragment commits after the state is saved throw, so nothing is added unless the
            // activity is resumed.
            if (!isActivityResumed()) {
                return;
            }

            setExpandModeNowHelper(true);
            trackSearchTab();
            hideRefreshButton();

            // The four flags are passed to the fragment as they stand.
            SearchResultsFragment newFragment = SearchResultsFragment.newInstance(
                    true, true, true, true
            );

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            transaction.add(R.id.searchResultContainer, newFragment, "search_results_fragment");
            // Going through the back stack lets back or popBackStack close the results. The
            // listener below reacts to that close.
            transaction.addToBackStack(null);
            transaction.commit();

            // The tag is captured now, so the listener restores the tab that was hidden even if
            // the current tab changes while results are open.
            final String previousTag = tabTags.get(tabHost.getCurrentTab());
            final Fragment previous = getSupportFragmentManager().findFragmentByTag(previousTag);
            if (previous != null) {
                previous.setUserVisibleHint(false);
            }

            // be notified when the search results fragment is removed
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    final Fragment backstackFragment = getSupportFragmentManager().findFragmentByTag("search_results_fragment");
                    if ((backstackFragment == null) || backstackFragment.isRemoving()) {
                        CompositeAnalyticsTracker.getInstance().track(SearchOnMapAnalyticsEvent.cancel());
                        // the fragment is gone, stop listening
                        getSupportFragmentManager().removeOnBackStackChangedListener(this);

                        // Reverses the hideRefreshButton call made when the results were opened.
                        getRefreshButton(MainActivity.this).setVisibility(View.VISIBLE);

                        final Fragment current = getSupportFragmentManager().findFragmentByTag(previousTag);
                        if (current != null) {
                            current.setUserVisibleHint(true);
                        }
                    }
                }
            });
        } else {
            // Fragment was opened previously and waiting for removing animation
            if (searchResultsFragment.isRemoving()) {
                // The focus listener in setupSearch calls openSearchResults on focus, so focus is
                // dropped instead of adding a second fragment during the close animation.
                searchView.clearFocus();
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // The base class can throw when permissions were revoked; the activity then finishes
        // before any view or injection work.
        try {
            super.onCreate(savedInstanceState);
        } catch (PermissionsRevokedException exc) {
            finish();
            return;
        }

        // Injection must come before the preference reads below.
        AppComponentHolder.INSTANCE.main().inject(MainActivity.this);

        // Both flags must be true. Otherwise the first-run screen starts and this activity
        // finishes without building its UI.
        if (!localPreferences.getBoolean("preference_terms_accepted", false) ||
                !localPreferences.getBooleanPref("preference_gdpr_accepted")) {
            // first run screen until the user accepted the terms of use and privacy statement
            FirstRunActivity.start(this);
            finish();
            return;
        }

        // Resets bounds to an empty rectangle before the layout is inflated.
        resetInsets();
        setContentView(R.layout.activity_main);
        // Removes the window background.
        getWindow().setBackgroundDrawable(null);
        ButterKnife.bind(this);
        alertsManager = JalterenCore.getAlertsManager();

        // Fallback when the remote start screen is out of range: with two tabs, a stored value of
        // 2 fails the size check and becomes 1. The priority order is remote preference, then
        // saved state, then intent extra.
        int origPageIndex = 1;
        this.selectedTab = remotePreferences.get().getStartScreen();
        if (this.selectedTab >= tabTags.size()) {
            this.selectedTab = origPageIndex;
        }

        // incoming PDA source
        pdaSource = (PdaSource) getIntent().getParcelableExtra("extra_pda_source");

        if (savedInstanceState != null) {
            this.selectedTab = savedInstanceState.getInt("selected_page_index", this.selectedTab);
            // Ordinals are read back under the same keys onSaveInstanceState writes. A missing key
            // reads as 0, the first constant.
            expandMode = MapState.MapExpandMode.values()[savedInstanceState.getInt("state_expand_mode")];
            historicalExpandMode =
                MapState.MapExpandMode.values()[savedInstanceState.getInt("state_expand_mode_historical")];
            this.checkingLocationSettings = savedInstanceState.getBoolean("checking_location_setting");
            pdaSource = (PdaSource) savedInstanceState.getParcelable("incoming_pda_source");
        }

        // An explicit page index in the launching intent wins over both the saved tab and the
        // remote preference.
        this.selectedTab = getIntent().getIntExtra("selected_page_index", this.selectedTab);

        // When restored in an expanded mode the controls must start hidden, but their height is
        // only known at draw time. The listener applies the offset on the first pre-draw and
        // removes itself.
        if (expandMode != MapState.MapExpandMode.COLLAPSED) {
            controlsContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (controlsContainer == null) {
                        // Returning false cancels this drawing pass while the bound view is
                        // unavailable.
                        return false;
                    }
                    controlsContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    controlsContainer.setTranslationY(-controlsContainer.getHeight());
                    return true;
                }
            });
        }

        // Without the core SDK, tabs, location, listeners, the idling counter and the warning
        // dialog are all skipped. onStart returns early in the same case.
        if (!JalterenCore.isInitialized()) {
            return;
        }

        StartupHelper.onActivityCreated(this);

        this.locationSource = LocationSource.getInstance(this);
        this.setupTabs(selectedTab);

        // Registered after setupTabs, so the initial setCurrentTab does not go through
        // onTabChanged.
        tabHost.setOnTabChangedListener(this);

        // this code should restore open filter fragment
        tabHost.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabHost.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getSupportFragmentManager().findFragmentByTag(MapFiltersFragment.TAG) != null) {
                    getSupportFragmentManager().popBackStack();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(android.R.id.tabcontent, new MapFiltersFragment(), MapFiltersFragment.TAG);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                if (getSupportFragmentManager().findFragmentByTag(PlacesFiltersFragment.TAG) != null) {
                    getSupportFragmentManager().popBackStack();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(android.R.id.tabcontent, new PlacesFiltersFragment(), PlacesFiltersFragment.TAG);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        idlingResource.increment(MainActivity.class);
        showDecommissionWarning();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Replaces the activity's intent handling for a relaunch that reaches this existing
        // instance.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem search = menu.findItem(R.id.search_action_item);
        // The search view and the refresh button come from the action view of the same menu item.
        searchView = (SearchView) MenuItemCompat.getActionView(search).findViewById(R.id.search_action);
        searchView.findViewById(com.zendesk.sdk.R.id.search_edit_frame).
            setBackgroundColor(CompatUtils.getColor(this, android.R.color.white));
        refreshButton = (ImageButton) MenuItemCompat.getActionView(search).findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Tapping refresh spins the button and asks the map tab fragment to reload.
                Fragment mapFragment = getSupportFragmentManager()
                        .findFragmentByTag("map_fragment");
                final Animation rotateAnim = AnimationUtils.loadAnimation(
                        MainActivity.this, R.anim.rotate_refresh);
                // The rotation starts even when the map fragment is hidden or not a MapRefreshCallback.
                getRefreshButton(MainActivity.this).startAnimation(rotateAnim);

                // Forwarded only when the map fragment is on screen and implements
                // MapRefreshCallback.
                if (mapFragment instanceof MapRefreshCallback && mapFragment.isVisible()) {
                    ((MapRefreshCallback) mapFragment).onMapRefreshRequested();
                }
            }
        });

        // After recreation the results fragment can already be open, so the refresh button is
        // hidden to match.
        final Fragment resultsFr = getSupportFragmentManager().findFragmentByTag("search_results_fragment");
        if ((resultsFr != null) && resultsFr.isVisible()) {
            hideRefreshButton();
        }

        // Expanding the item calls revealSearch; collapsing it calls hideSearchResults.
        menu.findItem(R.id.search_action_item).
                setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        hideSearchView(MainActivity.this);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        revealSearchView(MainActivity.this);
                        return true;
                    }
                });
        // Runs after searchView is assigned, because setupSearch styles it and binds any existing
        // results fragment to it.
        setupSearch();
        return true;
    }

    /**
     * Restores the controls, shows refresh again and pops one back stack entry if the results
     * fragment exists; that pop removes whatever transaction is on top.
     */
    public final void hideSearchResults() {
        restoreExpandMode();
        refreshButton.setVisibility(View.VISIBLE);
        if (getSupportFragmentManager().findFragmentByTag("search_results_fragment") != null) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Hides the controls and refresh at once. The reveal and opening of results wait for the next
     * pre-draw, when the search view has its final size.
     */
    public final void revealSearch() {
        setExpandModeNowHelper(true);

        hideRefreshButton();
        // Reveal the action view, then open the search results
        searchView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getSearchView(MainActivity.this).getViewTreeObserver()
                        .removeOnPreDrawListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The circle grows from the right edge at mid-height to twice the width; for a
                    // 300 by 56 pixel view that is a center at (right, 28) and an end radius of
                    // 600. It only runs on Lollipop and later.
                    ViewAnimationUtils.createCircularReveal(
                            getSearchView(MainActivity.this),
                            getSearchView(MainActivity.this).getRight(),
                            getSearchView(MainActivity.this).getHeight() / 2,
                        0, getSearchView(MainActivity.this).getWidth() * 2
                    ).start();
                }
                // Opens the results after the reveal starts; openSearch does nothing if the
                // fragment already exists.
                openSearchResults(MainActivity.this);
                return true;
            }
        });
    }

    public final void hideRefreshButton() {
        refreshButton.setVisibility(View.GONE);
        // Stops a rotation started by a refresh click, so it does not keep running while the
        // button is hidden.
        refreshButton.clearAnimation();
    }

    public final void setupSearch() {
        final SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Uses the searchable configuration declared for this activity, so submitted queries
        // return as ACTION_SEARCH intents that handleIntent processes.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        styleSearchView();
        // Focusing the query field opens the results panel.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openSearchResults(MainActivity.this);
                }
            }
        });
        // We need to properly associate already created fragment
        SearchResultsFragment resultsFr = (SearchResultsFragment) getSupportFragmentManager().findFragmentByTag("search_results_fragment");
        // After the menu is recreated, an open results fragment is bound to the new search view.
        // One that is being removed is skipped.
        if ((resultsFr != null) && !resultsFr.isRemoving()) {
            resultsFr.bindSearchView(this);
        }
    }

    /**
     * Sets text colors, IME options, margins and icon colors of the search view's children.
     */
    public final void styleSearchView() {
        // fix for search width also
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // The primary color is reused for the input text and all three icons; the secondary color
        // is used for the hint.
        int tColor = CompatUtils.getColor(this, R.color.text_color_primary);
        int secColor = CompatUtils.getColor(this, R.color.text_color_secondary);
        TextView searchText = (TextView) searchView.findViewById(com.zendesk.sdk.R.id.search_src_text);
        searchText.setTextColor(tColor); // search input color
        searchText.setHintTextColor(secColor); // hint color

        // avoid fullscreen
        int current = searchText.getImeOptions();
        // Adds the flag with a bitwise OR, so other IME options already set stay in place.
        searchText.setImeOptions(current | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        View searchFrame = searchView.findViewById(com.zendesk.sdk.R.id.search_edit_frame);
        searchFrame.setBackgroundColor(CompatUtils.getColor(this, R.color.background));
        ViewGroup.LayoutParams prms = searchFrame.getLayoutParams();
        // Margins are only applied when the frame's parent uses margin-aware layout params;
        // otherwise the frame keeps its layout.
        if (prms instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams newPrms = (ViewGroup.MarginLayoutParams) prms;
            newPrms.setMarginStart(getResources().getDimensionPixelSize(R.dimen.search_action_view_margin_start));
            newPrms.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.search_action_view_margin_end));
            newPrms.topMargin = getResources().getDimensionPixelSize(R.dimen.search_action_view_margin_top);
            newPrms.bottomMargin = getResources().getDimensionPixelSize(R.dimen.search_action_view_margin_bottom);
            searchFrame.setLayoutParams(newPrms);
        }

        // change color for search icon, voice button and close button
        ImageView searchIcon = (ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_mag_icon);
        searchIcon.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);

        ImageView speechIcon = (ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_voice_btn);
        speechIcon.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);
        ImageView micIcon = (ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_close_btn);
        micIcon.setColorFilter(tColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null dialog means Play Services need attention. setDialog replaces any earlier
        // dialog.
        Dialog playServicesDialog = PlayServicesDialogs.createPlayServicesDialog(this);
        if (playServicesDialog != null) {
            setDialog(playServicesDialog);
        }

        trackTabView();

        if (locationSource != null) {
            // Paired with the removal in onPause.
            locationSource.addLocationListener(this);
        }

        // The incident alert starts on every resume. The slowdown alert starts only when the
        // remote switch is on.
        if (incidentAlert != null) {
            incidentAlert.start();
        }
        // onStart runs before onResume, so the alerts it creates exist by the time they are
        // started here.
        if (dangerousSlowdownAlert != null && remotePreferences.get().isSlowdownAlertOn()) {
            dangerousSlowdownAlert.start();
        }

        CompositeAnalyticsTracker.getInstance().onActivity(this);
    }

    /**
     * Passing null only dismisses the current dialog, which onDestroy relies on.
     */
    public final void setDialog(Dialog dialog) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        this.dialog = dialog;

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onPause() {
        if (locationSource != null) {
            locationSource.removeLocationListener(this);
        }
        if (refreshButton != null) {
            refreshButton.clearAnimation();
        }

        // Stops both alerts while the activity is not in the foreground; onResume starts them
        // again.
        if (incidentAlert != null) {
            incidentAlert.stop();
        }
        if (dangerousSlowdownAlert != null) {
            dangerousSlowdownAlert.stop();
        }
        // super.onPause runs last, after the listeners and alerts are released.
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs even when the core SDK is not initialized.
        idlingResource.remove(MainActivity.class);

        if (!JalterenCore.isInitialized()) {
            return;
        }

        registerLocationListener();
        showUserScoreIfNeeded();
        // With false these only create alerts that do not exist yet, so a restart keeps the
        // current alerts.
        refreshIncidentAlert(false);
        refreshDangerousSlowdownAlert(false);
        // The feedback helper is created on first use through its Lazy provider.
        feedbackHelperProvider.get().showReminderDialog(MainActivity.this);
    }

    @Override
    public void onStop() {
        if (locationSource != null) {
            locationSource.removeLocationListener(this);
        }

        // Drops the reference to an unfinished settings check. checkingLocationSettings stays
        // true, so registerLocationListener does not start another one until onActivityResult
        // resets it.
        if (locationSettingsTask != null && !locationSettingsTask.isComplete()) {
            locationSettingsTask = null;
        }
        if (refreshButton != null) {
            refreshButton.clearAnimation();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (cancellableRegistry != null) {
            // Cancels registered work such as the score refresh before the activity goes away.
            cancellableRegistry.cancelAll();
        }
        // Dismisses any dialog still owned here.
        setDialog(null);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab is read from the tab host rather than selectedTab, so it matches what is on
        // screen.
        outState.putInt("selected_page_index", this.tabHost.getCurrentTab());
        // Ordinals must line up with MapState.MapExpandMode.values() when onCreate reads them
        // back.
        outState.putInt("state_expand_mode", expandMode.ordinal());
        outState.putInt("state_expand_mode_historical", historicalExpandMode.ordinal());
        outState.putBoolean("checking_location_setting", checkingLocationSettings);
        outState.putParcelable("incoming_pda_source", pdaSource);
    }

    @Override
    public void onBackPressed() {
        // Closing search through back must also bring back the controls that openSearch hid.
        if (getSupportFragmentManager().findFragmentByTag("search_results_fragment") != null) {
            restoreExpandMode();
        }

        final FragmentManager fm = getSupportFragmentManager();
        final String [] tags = new String [] {
                "incident_details_fragment",
                "cameras_details_fragment",
                "dangerous_slowdown_details_fragment",
                "gas_station_details_fragment",
                "parking_lot_details_fragment",
                "parking_block_details_fragment",
                "incident_drive_time_alert_fragment",
                "ds_drive_time_alert_fragment"
        };
        // Becomes true if any open details or alert panel reports an overlay.
        boolean closed = false;
        // keep the overlay-aware fragments and cast them
        final Iterable<OverlayAwareFragment> result = CollectionUtils.map(
            CollectionUtils.filter(
                CompatUtils.findFragmentsWithTags(fm, tags),
                OverlayAwareFragment.IS_OVERLAY_AWARE
            ),
            OverlayAwareFragment.AS_OVERLAY_AWARE
        );

        for (final OverlayAwareFragment fr : result) {
            // The |= operator does not short-circuit, so every panel is asked. If any answers
            // true, the press is consumed: no screen is tracked and the base class does not pop
            // anything.
            closed |= fr.hasOverlay();
        }
        if (!closed) {
            trackTabView();
            super.onBackPressed();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public SearchView getSearchView() {
        return searchView;
    }

    public MapPreferences getLocalPreferences() {
        return localPreferences;
    }

    /**
     * Search intents fill the search view and open results. Any other intent resets the screen to
     * the requested tab.
     */
    public final void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            final String query = intent.getStringExtra(SearchManager.QUERY);
            // false sets the text without submitting it.
            searchView.setQuery(query, false);

            boolean searchFragmentVisible =
                    getSupportFragmentManager().findFragmentByTag(SearchFragment.DIALOG_TAG) != null;

            // Empty queries and an open SearchFragment dialog both skip opening the results panel.
            // The SearchQuery event is still posted, even for an empty query.
            if (!TextUtils.isEmpty(query) && !searchFragmentVisible) {
                openSearch();
            }

            eventBus.post(new SearchQuery(query));
        } else {
            // Clears every stacked panel and dialog before switching tabs, so nothing from the
            // previous state stays over the new tab.
            clearFragments();

            pdaSource = (PdaSource) intent.getParcelableExtra("extra_pda_source");

            // Without the extra, the current tab is kept.
            selectedTab = intent.getIntExtra("selected_page_index", selectedTab);
            tabHost.setCurrentTab(selectedTab);

            // Announces the incoming PDA source with an EmptyResult event.
            if (pdaSource != null) {
                eventBus.post(new EmptyResult());
            }
        }
    }

    /**
     * Pops the whole back stack and then dismisses dialog fragments.
     */
    public final void clearFragments() {
        // The count is read once; each popBackStackImmediate removes exactly one entry right away.
        // With 3 entries the loop pops 3 times.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        // close all dialog fragments
        List<Fragment> dialogFragments = getSupportFragmentManager().getFragments();
        // The null check guards the fragment list before it is looped over.
        if (dialogFragments == null) {
            return;
        }
        for (final Fragment fr : dialogFragments) {
            // Allowing state loss lets this run even after the state has been saved.
            if (fr instanceof DialogFragment) {
                ((DialogFragment) fr).dismissAllowingStateLoss();
            }
        }
    }

    public final void registerLocationListener() {
        // Adds the listener and starts at most one high-accuracy settings check; the flag blocks
        // repeats until onActivityResult clears it.
        if (locationSource != null) {
            locationSource.addLocationListener(this);
            if (!checkingLocationSettings) {
                checkingLocationSettings = true;
                locationSettingsTask = locationSource.checkLocationSettings(
                        this, LocationSource.LocationPriority.HIGH_ACCURACY);
            }
        }
    }

    /**
     * Each overlay tap handler follows the same pattern: pop an open panel of the same kind, then,
     * only while resumed, add a new panel over the whole content area with the tapped items and
     * point.
     */
    @Override
    public boolean onTrafficCameraClicked(List<Camera> cameras, LatLng mapPoint) {
        final Fragment fr = getSupportFragmentManager()
                .findFragmentByTag("cameras_details_fragment");
        if (fr != null) {
            // The pop is queued even when the method then returns false because the activity is
            // not resumed.
            getSupportFragmentManager().popBackStack();
        }

        if (!isActivityResumed()) {
            return false;
        }

        // The items are copied into an array so the fragment factory can take them.
        final Camera[] data = cameras.toArray(new Camera[cameras.size()]);
        // Records the mode before the panel opens; updateControlsTranslation then moves the
        // controls only if they started visible.
        historicalExpandMode = expandMode;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Slides in from the bottom on both enter and pop-enter. The 0 exit animations mean no
        // animation when leaving.
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        transaction.add(android.R.id.content,
                CameraDetailsFragment.newInstance(data, mapPoint),
                "cameras_details_fragment");
        transaction.addToBackStack(null);
        transaction.commit();

        // true only when a panel was added.
        return true;
    }

    @Override
    public boolean onIncidentClicked(List<Incident> incidents, LatLng mapPoint) {
        final Fragment fr = getSupportFragmentManager()
                .findFragmentByTag("incident_details_fragment");
        if (fr != null) {
            getSupportFragmentManager().popBackStack();
        }

        if (!isActivityResumed()) {
            return false;
        }

        // Sorts the caller's list in place with the SDK's default incident order before copying
        // it.
        Collections.sort(incidents, IncidentUtils.getDefaultComparator());

        final Incident[] data = incidents.toArray(new Incident[incidents.size()]);
        historicalExpandMode = expandMode;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        transaction.add(android.R.id.content,
                IncidentDetailsFragment.newInstance(data, mapPoint),
                "incident_details_fragment");
        transaction.addToBackStack(null);
        transaction.commit();

        return true;
    }

    @Override
    public boolean onDangerousSlowdownClicked(List<DangerousSlowdown> slowdowns, LatLng mapPoint) {
        final Fragment fr = getSupportFragmentManager()
                .findFragmentByTag("dangerous_slowdown_details_fragment");
        if (fr != null) {
            getSupportFragmentManager().popBackStack();
        }

        if (!isActivityResumed()) {
            return false;
        }

        final DangerousSlowdown[] data =
                slowdowns.toArray(new DangerousSlowdown[slowdowns.size()]);
        historicalExpandMode = expandMode;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        transaction.add(android.R.id.content,
                DangerousSlowdownDetailsFragment.newInstance(data, mapPoint),
                "dangerous_slowdown_details_fragment");
        transaction.addToBackStack(null);
        transaction.commit();

        return true;
    }

    @Override
    public boolean onGasStationClicked(List<GasStation> gasStations, LatLng mapPoint) {
        final Fragment fr = getSupportFragmentManager()
                .findFragmentByTag("gas_station_details_fragment");
        if (fr != null) {
            getSupportFragmentManager().popBackStack();
        }

        if (!isActivityResumed()) {
            return false;
        }

        GasStation[] data = gasStations.toArray(new GasStation[gasStations.size()]);
        historicalExpandMode = expandMode;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        transaction.add(android.R.id.content,
                GasStationDetailsFragment.newInstance(data, mapPoint),
                "gas_station_details_fragment");
        transaction.addToBackStack(null);
        transaction.commit();

        return true;
    }

    @Override
    public boolean onParkingLotClicked(final List<ParkingLot> parkingLots, LatLng mapPoint) {
        final Fragment fr = getSupportFragmentManager().findFragmentByTag("parking_lot_details_fragment");
        if (fr != null) {
            getSupportFragmentManager().popBackStack();
        }

        if (!isActivityResumed()) {
            return false;
        }

        final ParkingLot[] data = parkingLots.toArray(new ParkingLot[parkingLots.size()]);
        historicalExpandMode = expandMode;
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        ft.add(android.R.id.content, ParkingLotDetailsFragment.newInstance(data, mapPoint), "parking_lot_details_fragment");
        ft.addToBackStack(null);
        ft.commit();

        return true;
    }

    @Override
    public boolean onParkingBlockClicked(final List<ParkingBlock> parkingBlocks, LatLng mapPoint) {
        final Fragment fr = getSupportFragmentManager().findFragmentByTag("parking_block_details_fragment");
        if (fr != null) {
            getSupportFragmentManager().popBackStack();
        }

        if (!isActivityResumed()) {
            return false;
        }

        final ParkingBlock[] data = parkingBlocks.toArray(new ParkingBlock[parkingBlocks.size()]);
        historicalExpandMode = expandMode;
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        ft.add(android.R.id.content, ParkingBlockDetailsFragment.newInstance(data, mapPoint), "parking_block_details_fragment");
        ft.addToBackStack(null);
        ft.commit();

        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Play Services resolution results are handled first; anything it claims goes no further.
        if (PlayServicesDialogs.handleResolutionResult(this, requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 1: // location settings check
                // Any result code ends the check, so the next registerLocationListener can start a
                // new one.
                locationSettingsTask = null;
                checkingLocationSettings = false;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Rect getBounds() {
        // The inset rectangle reset by resetInsets.
        return bounds;
    }

    @Override
    public int getScrollOffset() {
        // A fixed offset of 2 is reported to callers as it stands.
        return 2;
    }

    @Override
    public final void onTabChanged(final String tabId) {
        // Keeps the screen on only while the map tab is showing, the same rule setupTabs applies
        // at start.
        getWindow().setFlags(
            (tabTags.get(0).equals(tabId) ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0),
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // EmptyCallback is the event type onCollapseEventReceived handles, which animates the
        // controls back into view.
        if (!tabTags.get(0).equals(tabId)) {
            eventBus.post(new EmptyCallback());
        }

        // An unknown tag gives -1, which trackTabView and the switch below ignore.
        selectedTab = tabTags.indexOf(tabId);
        trackTabView();

        switch (selectedTab) {
            case 0:
                // Each tab closes the other tab's filter panel if it is still on the back stack.
                if (getSupportFragmentManager().findFragmentByTag(PlacesFiltersFragment.TAG) != null) {
                    getSupportFragmentManager().popBackStack();
                }
                break;
            case 1:
                if (getSupportFragmentManager().findFragmentByTag(MapFiltersFragment.TAG) != null) {
                    getSupportFragmentManager().popBackStack();
                }

                // Shows the places tip only the first time, keyed by "first_places_launch" in the
                // remote preferences.
                DialogHelper.showOnce(remotePreferences.get(), this, "first_places_launch", R.string.frue_tip_places_title, R.string.frue_tip_places_message);
                break;
        }

        // the menu depends on the selected tab
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Results count as open only when the fragment exists and is not being removed.
        final Fragment searchResultFragment = getSupportFragmentManager().findFragmentByTag("search_results_fragment");
        final boolean searchResultsIsVisible = (searchResultFragment != null) && !searchResultFragment.isRemoving();
        // Off the map tab with no results open, the search item can collapse its action view.
        // Otherwise it is always shown without the collapse flag, so its action view stays open.
        menu.findItem(R.id.search_action_item).setShowAsAction(
                tabHost.getCurrentTab() != 0 && !searchResultsIsVisible
                        ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                        : MenuItem.SHOW_AS_ACTION_ALWAYS
        );

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Moves the map controls out of view (expanded) or back in place (collapsed) at once. The mode
     * before is kept in historicalExpandMode for restoreExpandMode.
     */
    public final void setExpandModeNowHelper(boolean expanded) {
        historicalExpandMode = expandMode;
        expandMode = expanded ? MapState.MapExpandMode.FULL : MapState.MapExpandMode.COLLAPSED;
        // Moves the controls by their current height; for a 120 pixel container, expanded gives
        // -120 and collapsed gives 0.
        controlsContainer.setTranslationY(expanded ? -controlsContainer.getHeight() : 0.0F);
    }

    /**
     * Returns to the mode kept by setExpandModeNowHelper or by a details panel.
     */
    public final void restoreExpandMode() {
        expandMode = historicalExpandMode;
        // Any mode other than COLLAPSED, such as FULL, hides the controls.
        controlsContainer.setTranslationY(expandMode == MapState.MapExpandMode.COLLAPSED ? 0.0F : -controlsContainer.getHeight());
    }

    public final void updateControlsTranslation(float offset) {
        // Only acts when the open panel started from a collapsed state. The controls move in step
        // with the swipe: for a 120 pixel container, offset 0.25 gives -90, offset 1 gives 0 and
        // offset 0 gives -120.
        if(historicalExpandMode == MapState.MapExpandMode.COLLAPSED) {
            controlsContainer.setTranslationY(-controlsContainer.getHeight() * (1f - offset));
        }
    }

    @Subscribe
    public void onIncidentReportedEvent(IncidentReportRequest event) {
        // Either outcome only shows a snackbar; the reported incident itself is not used here.
        incidentReporterProvider.get().reportIncident(event.getOptions(), new IncidentsManager.IIncidentReportListener() {
            @Override
            public void onResult(Incident incident) {
                makeSnackbar(R.string.report_incident_success);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                makeSnackbar(R.string.report_incident_failed);
            }
        });
    }

    @Subscribe
    public void onBillingInitializedEvent(final RefreshRequest event) {
        boolean enabled = false;
        // Turns on gas station alerts by default for subscribers, once: an existing key, whatever
        // its value, blocks the write. The assignment inside the call also sets enabled to true.
        if(billingManager.isSubscribed() && !remotePreferences.get().contains("default_preference_map_alert_settings_gas_stations")) {
            remotePreferences.get().putBooleanPref("default_preference_map_alert_settings_gas_stations", enabled = true);
        }

        // The ActiveFlag event is only sent when the default was just written.
        if(enabled) {
            eventBus.post(new ActiveFlag(true));
        }
    }

    @Subscribe
    public void onDisplayIncidentTypeChangeEvent(IntOption event) {
        // true cancels the current alert and builds a new one, so the changed incident filter from
        // remote preferences takes effect.
        refreshIncidentAlert(true);
    }

    @Subscribe
    public void onDisplayDangerousSlowdownChangeEvent(FlagOption event) {
        // Rebuilds the slowdown alert the same way after its display setting changes.
        refreshDangerousSlowdownAlert(true);
    }

    @Subscribe
    public void onAccountSignInEvent(AccountSignInEvent event) {
        makeSnackbar(R.string.account_snackbar_sign_in);
        // The leaderboard intro is shown after sign-in only when the leaderboard manager asks for
        // it.
        if (leaderboardManagerProvider.get().shouldShowFrue()) {
            LeaderboardFrueFragment.show(this);
        }
    }

    @Subscribe
    public void onError(final ErrorEntity entity) {
        errorHandler.showError(entity);
    }

    @Subscribe
    public void onDismissError(final ErrorTypeHolder holder) {
        errorHandler.dismissError(holder);
    }

    @Subscribe
    public void onReportIncidentEventReceived(final Size size) {
        // The old dialog is dismissed before a new one with the event's width and height is shown
        // under the same tag, so only one report dialog is open.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final DialogFragment old = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(ReportIncidentFragment.dialogTag);
        if (old != null) {
            old.dismissAllowingStateLoss();
        }
        final DialogFragment frameFragment = ReportIncidentFragment.newInstance(size.width, size.height);
        frameFragment.show(ft, ReportIncidentFragment.dialogTag);
    }

    @Subscribe
    public void onForecastModeEventReceived(final LocationHolder holder) {
        // Open filter panels are popped before the forecast opens, one pop for each panel found.
        final Fragment mapFilter = getSupportFragmentManager().findFragmentByTag(MapFiltersFragment.TAG);
        if (mapFilter != null) {
            getSupportFragmentManager().popBackStack();
        }
        final Fragment placesFilter = getSupportFragmentManager().findFragmentByTag(PlacesFiltersFragment.TAG);
        if (placesFilter != null) {
            getSupportFragmentManager().popBackStack();
        }
        LatLng location = holder.getLocation();
        // With no location in the event, the map tab falls back to its camera position. On the
        // places tab the location can stay null.
        if (location == null && tabHost.getCurrentTab() == 0) {
            final MapHostFragment hostFragment = (MapHostFragment)
                getSupportFragmentManager().findFragmentByTag("map_fragment");
            location = hostFragment.getCameraPosition();
        }
        ForecastDialogFragment.show(this, location, null);
    }

    @Subscribe
    public void onMapAlertPreferenceScreenVisible(PreferenceScreenMapAlertSettings.MapAlertPreferenceScreenVisibleEvent event) {
        // Closes the map filter panel when the alert settings screen comes up.
        if (getSupportFragmentManager().findFragmentByTag(MapFiltersFragment.TAG) != null) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Subscribe
    public void onPreferenceActionEvent(PreferenceActionEvent event) {
        // Any preference action closes the settings drawer.
        drawerFragment.closeDrawer();
    }

    @Subscribe
    public void onSearchResultFragmentVisible(SearchResultsFragment.ResultsVisibilityEvent event) {
        SearchView view = searchView;
        // Once the results panel becomes visible, a query already in the search view is submitted
        // to it. A visible panel with an empty query changes nothing.
        if (view != null && !TextUtils.isEmpty(view.getQuery()) && event.isVisible()) {
            ((SearchResultsFragment) getSupportFragmentManager().findFragmentByTag("search_results_fragment"))
                    .onQueryTextSubmit(searchView.getQuery().toString());
        } else if (!event.isVisible()) {
            // When the panel hides, the controls go back to their stored mode and the menu is
            // rebuilt for the new show-as-action state.
            restoreExpandMode();
            invalidateOptionsMenu();
        }
    }

    @OnClick(R.id.filter_switch)
    public void onFilterClicked() {
        // Each tab's button toggles its own filter panel: pop it if present, else track the event
        // and add it over the tab content.
        switch (this.tabHost.getCurrentTab()) {
            case 0:
                if (getSupportFragmentManager().findFragmentByTag(MapFiltersFragment.TAG) != null) {
                    getSupportFragmentManager().popBackStack();

                } else {
                    // analytics
                    CompositeAnalyticsTracker.getInstance().track(AnalyticsEvent.MAP_LAYERS_ACTIVE);

                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
                    transaction.add(android.R.id.tabcontent, new MapFiltersFragment(), MapFiltersFragment.TAG);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                break;
            case 1:
                if (getSupportFragmentManager().findFragmentByTag(PlacesFiltersFragment.TAG) != null) {
                    getSupportFragmentManager().popBackStack();

                } else {
                    // analytics
                    CompositeAnalyticsTracker.getInstance().track(AnalyticsEvent.PLACES_FILTER);

                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
                    transaction.add(android.R.id.tabcontent, new PlacesFiltersFragment(), PlacesFiltersFragment.TAG);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }

                break;
        }
    }

    @Subscribe
    public void onCollapseEventReceived(final EmptyCallback event) {
        // Only the current mode changes. historicalExpandMode keeps its value so a later
        // restoreExpandMode still sees the mode from before the panel opened.
        this.expandMode = MapState.MapExpandMode.COLLAPSED;
        ViewPropertyAnimatorCompat anim = ViewCompat.animate(controlsContainer);
        anim.translationY(0.0F);
        anim.withLayer();
        anim.setInterpolator(BakedBezierInterpolator.getInstance());
        anim.start();
    }

    @Subscribe
    public void onExpandEventReceived(final MapStateHolder event) {
        // Ignored on the places tab, so expansion only affects the map.
        if (tabHost.getCurrentTab() != 0) {
            return;
        }
        this.expandMode = event.state;
        ViewPropertyAnimatorCompat anim = ViewCompat.animate(controlsContainer);
        // Animates the controls up by their full height, for any expanded state the event carries.
        anim.translationY(-controlsContainer.getHeight());
        anim.withLayer();
        anim.setInterpolator(BakedBezierInterpolator.getInstance());
        anim.start();
    }

    @Subscribe
    public void onUserScoreEvent(final IndexHolder event) {
        // Only positive scores are shown; zero or negative values and a finishing or destroyed
        // activity are ignored.
        if (isFinishing() || isDestroyed() || (event.getIndex() <= 0)) {
            return;
        }

        tabHost.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The checks run again after the two second delay, because the activity can finish
                // or the tabs can leave the screen in the meantime.
                if (isFinishing() || isDestroyed() || !tabHost.isShown()) {
                    return;
                }

                // The score is formatted with the default locale's grouping; in a US locale 12345
                // becomes "12,345".
                snackbarHelper.show(makeTextActionSnackbarWithListener(getString(
                    R.string.user_score_snackbar, NumberFormat.getInstance().format(event.getIndex())
                ), R.string.user_score_snackbar_action, new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        LeaderboardFragment.show(MainActivity.this);
                    }
                }));
                // Setting the flag only after the snackbar is shown stops showUserScoreIfNeeded
                // from refreshing on later starts.
                localPreferences.putBooleanPref("preference_user_score_shown", true);
            }
        }, userScoreDelayMs);
    }

    /**
     * Location updates arrive here while registered but are not used.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Subscribe
    public void onSearchResultSelectedEvent(ParkingSearchItem event) {
        // Hands the chosen search result and its parking info to the route screen.
        RouteOnMapActivity.startWithSearchResult(this, event.getSearchResult(), event.getParkingInfo());
    }

    @Subscribe
    public void onSignInRequested(final ToggleState event) {
        // The sign-in screen only opens while the activity is resumed.
        if (!isActivityResumed()) {
            return;
        }

        AccountSignInScreen.show(this, event.getEnabled());
    }

    @Subscribe
    public void onOpenPlacesEvent(final StateHolder event) {
        // Switches to the places tab first, then forwards the event's state as a SaveModeHolder.
        tabHost.setCurrentTab(1);
        eventBus.post(new SaveModeHolder(event.getState()));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button closes the top back stack entry instead of leaving the
                // activity.
                getSupportFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onScroll(float slideOffset) {
        // A swipe first moves the controls, then goes to the current tab's fragment if that
        // fragment handles swipes.
        updateControlsTranslation(slideOffset);
        final Fragment frag = this.getSupportFragmentManager().findFragmentByTag(tabTags.get(tabHost.getCurrentTab()));
        if (frag instanceof SwipeToDismissLayout.SwipeCallback) {
            SwipeToDismissLayout.SwipeCallback callback = (SwipeToDismissLayout.SwipeCallback) frag;
            callback.onScroll(slideOffset);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public MapState provideMapState(MapHostFragment fragment) {
        // The stored state is only offered to the map tab. A missing key, a null or unparsable
        // string, or a state that fails isValid all give null.
        if(selectedTab == 0) {
            final DefaultUpsPreferences prefs = new DefaultUpsPreferences(this, eventBus);
            if (prefs.contains("last_map_state")) {
                final String json = prefs.getString("last_map_state");
                if(json != null) {
                    try {
                        final Gson gson = new GsonBuilder().create();
                        final MapState lastState = gson.fromJson(json, MapState.class);
                        return lastState != null && lastState.isValid() ? lastState : null;
                    } catch (Exception ex) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void saveMapState(MapState state) {
        // A null state is ignored, and only the map tab saves.
        if(state == null) {
            return;
        }
        if(selectedTab == 0) {
            // Only the center and zoom are copied into a new MapState before it is written as JSON
            // under "last_map_state".
            MapState savedState = new MapState();
            savedState.setMapCenter(state.getMapCenter());
            savedState.setZoom(state.getZoom());
            final Gson gson = new GsonBuilder().create();
            final String json = gson.toJson(savedState);
            localPreferences.putStringPref("last_map_state", json);
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onSettingsDrawerOpened(DrawerLayout parent) {
        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.SETTINGS);
    }

    /**
     * Returns a pda source from Intent flag
     *
     * @return pda source from Intent flag (<code>null</code> if had not been set)
     */
    @Override
    public PdaSource getSource() {
        return pdaSource;
    }

    /**
     * Clears the held source only when the one passed in equals it; any other source leaves it in
     * place. The argument must not be null.
     */
    @Override
    public void setSource(PdaSource pdaSource) {
        if (pdaSource.equals(this.pdaSource)) {
            this.pdaSource = null;
        }
    }

    @Override
    public void onDrawerClosed(DrawerLayout parent) {
        // Closing the drawer counts as a new view of the current tab.
        trackTabView();
    }

    /**
     * false only creates an alert when none exists; true cancels the current one and creates a new
     * one with the filter from remote preferences.
     */
    public final void refreshIncidentAlert(boolean refresh) {
        if (incidentAlert != null && !refresh) {
            return;
        }
        if (incidentAlert != null) {
            incidentAlert.cancel();
        }
        // 30L is passed to the options constructor as it stands.
        AlertsManager.IncidentAlertOptions options = new AlertsManager.IncidentAlertOptions(30L);
        options.setFilter(remotePreferences.get().getIncidentFilter());
        incidentAlert = alertsManager.createIncidentAlert(options, new AlertsManager.IIncidentsAlertListener() {
            @Override
            public void onResult(final List<Incident> incidents) {
                // Results that arrive while the activity is finishing are dropped.
                if (isFinishing()) {
                    return;
                }

                getLogger().trace("Incidents received {}", incidents.toString());
                // Results are handed to onIncidentsAlert on the UI thread, where fragment
                // transactions are allowed.
                CompatUtils.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        onIncidentsAlert(incidents);
                    }
                });
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                getLogger().trace("Incident alert error", error.getErrorMessage());
            }
        }, true);
    }

    public void onIncidentsAlert(List<Incident> incidents) {
        MapHostFragment hostFragment =
            (MapHostFragment) getSupportFragmentManager().findFragmentByTag("map_fragment");
        // Panels only appear while the map tab fragment is visible and the activity is not
        // finishing.
        if (!isFinishing() && hostFragment.isVisible()) {
            if (incidents != null && !incidents.isEmpty()) {
                // Only the first incident is shown. Its distance is set from the last known
                // location before the panel is built.
                Incident incident = incidents.iterator().next();
                incident.setDistance(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));

                BaseFragment fragment = IncidentOnRouteFragment.newInstance(incident);
                // The map host fragment listens to the panel.
                fragment.addListeners(hostFragment);
                commitFragment(fragment, "incident_drive_time_alert_fragment");
            }
        }
    }

    /**
     * Replaces any panel with the same tag and stacks the new one over the whole content area.
     */
    public final void commitFragment(Fragment fragment, String tag) {
        final Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (oldFragment != null) {
            getSupportFragmentManager().popBackStack();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, R.anim.slide_in_bottom, 0);
        transaction.add(android.R.id.content, fragment, tag);

        transaction.addToBackStack(null);
        // Alert results can arrive after the state is saved, so this commit allows state loss
        // instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    public final void refreshDangerousSlowdownAlert(boolean refresh) {
        // Same create-or-rebuild rule as refreshIncidentAlert, without a filter.
        if (dangerousSlowdownAlert != null  && !refresh) {
            return;
        }
        if (dangerousSlowdownAlert != null) {
            dangerousSlowdownAlert.cancel();
        }
        AlertsManager.DSAlertOptions options = new AlertsManager.DSAlertOptions(30L);
        dangerousSlowdownAlert = alertsManager.createDSAlert(options,
            new AlertsManager.IDSAlertListener() {
            @Override
            public void onResult(final List<DangerousSlowdown> slowdowns) {
                if (isFinishing()) {
                    return;
                }

                getLogger().trace("Dangerous Slowdowns received", slowdowns.toString());
                CompatUtils.postOnUI(new Runnable() {
                    @Override
                    public void run() {
                        onDangerousSlowdownsAlert(slowdowns);
                    }
                });
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                getLogger().trace("Dangerous Slowdowns alert error", error.getErrorMessage());
            }
        });
    }

    public void onDangerousSlowdownsAlert(List<DangerousSlowdown> slowdowns) {
        // Slowdown panels are skipped while an incident alert panel is open, so incidents take
        // precedence.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("incident_drive_time_alert_fragment");
        MapHostFragment hostFragment = (MapHostFragment) getSupportFragmentManager().
                findFragmentByTag("map_fragment");

        // Also skipped when finishing or when the map fragment is not visible.
        if (isFinishing() || fragment != null || !hostFragment.isVisible()) {
            return;
        }

        if (slowdowns != null && !slowdowns.isEmpty()) {
            // show first only
            DangerousSlowdown slowdown = slowdowns.iterator().next();
            slowdown.setDistance(GeoPoint.fromLocation(LocationSource.getLastLocation(true)));

            BaseFragment pickedFragment = DSOnRouteFragment.newInstance(slowdown);
            pickedFragment.addListeners(hostFragment);
            commitFragment(pickedFragment, "ds_drive_time_alert_fragment");
        }
    }
}
