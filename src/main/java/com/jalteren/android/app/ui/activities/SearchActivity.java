/*
 * Runs the search screen. It lets the user in only after the terms and GDPR flags, location
 * permission and SDK start-up all pass. An incoming search or geo intent becomes either a direct
 * route launch or a SearchQuery posted on the event bus. A route is launched when the user picks a
 * result, or when a finished search returns exactly one. The toolbar SearchView is offered to the
 * results fragment through getSearchView once the menu is built. While started, the activity is
 * registered as a location listener, and showDialog keeps at most one Play Services dialog on
 * screen.
 */
package com.jalteren.android.app.ui.activities;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.account.screens.AccountSignInScreen;
import com.jalteren.android.app.analytics.AnalyticsEvent;
import com.jalteren.android.app.analytics.events.SearchOnMapAnalyticsEvent;
import com.jalteren.android.app.permissions.PermissionsRevokedException;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.ui.error.ErrorEntity;
import com.jalteren.android.app.ui.fragments.SearchResultsFragment;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;

import app.account.ui.ToggleState;
import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.permission.PermissionHelper;
import app.data.ParkingSearchItem;
import app.data.ResultsUpdate;
import app.data.SearchQuery;
import app.base.activity.BaseActivity;
import app.error.ErrorTypeHolder;
import app.ui.settings.MapPreferences;
import app.util.GeoLinkParser;
import app.util.PlayServicesDialogs;

import jalteren.android.ui.R;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchActivity extends BaseActivity
        implements SearchResultsFragment.SearchViewHost,
        LocationSource.ILocationListener {

    /**
     * Logger
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(SearchActivity.class);

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * The dialog last passed to showDialog, or null; replacing it dismisses the previous one if
     * that is still showing.
     */
    public Dialog currentDialog;

    /**
     * The results fragment declared in the layout; it stays null when onCreate returns before
     * setContentView.
     */
    public SearchResultsFragment mFragment;

    /**
     * Set in onCreateOptionsMenu and handed out through getSearchView; null until the menu is
     * created.
     */
    public SearchView searchView;

    /**
     * Null when onCreate returned early, which is why onStart and onStop check it.
     */
    public LocationSource mLocationSource;

    @Inject
    @Named("local")
    public MapPreferences localPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // If the base class reports revoked permissions, the activity closes before injection
            // or any layout work.
            super.onCreate(savedInstanceState);
        } catch (PermissionsRevokedException e) {
            finish();
            return;
        }

        AppComponentHolder.INSTANCE.main().inject(this);

        // If either flag is missing or false, the user is sent to the first-run screen; this
        // activity is not finished and gets no layout here.
        if (!localPreferences.getBoolean("preference_terms_accepted", false) || !localPreferences.getBoolean("preference_gdpr_accepted", false)) {
            FirstRunActivity.start(this);
            return;
        }

        // Without location permission, or before the SDK core is ready, onCreate stops here with
        // no content view, fragment or location source.
        if (!PermissionHelper.hasLocationPermissions(this)) {
            return;
        }

        if (!JalterenCore.isInitialized()) {
            return;
        }

        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        applyNavigationIcon();

        mLocationSource = LocationSource.getInstance(this);
        // The fragment comes from the inflated layout, so this must follow setContentView.
        mFragment = (SearchResultsFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        // On recreation the launch intent was already handled the first time, so it is not
        // processed again.
        if (savedInstanceState != null) {
            return;
        }

        // We will need to see whether there is an external search result intent to pick up
        Intent intent = getIntent();
        boolean searchIntent = handleSearchIntent(intent);
        if (searchIntent) {
            CompositeAnalyticsTracker.getInstance()
                    .track(AnalyticsEvent.EXTERNAL_SEARCH);
            return;
        }

        // This is recorded for every launch that is not ACTION_SEARCH, before the geo link is
        // parsed, so it also counts launches where parsing yields null.
        CompositeAnalyticsTracker.getInstance()
                .track(AnalyticsEvent.EXTERNAL_LOCATION);

        // Location search
        GeoLinkParser.ParsedLocation parsedLocation = GeoLinkParser.parseIntent(intent);
        LOGGER.trace("Incoming location intent: {}", parsedLocation);
        if (parsedLocation == null) {
            return;
        }

        String searchQuery = parsedLocation.getDisplayName();
        GeoPoint locationPoint = parsedLocation.getValidPoint();
        // An exact match goes straight to the route screen with no origin and no address;
        // otherwise the name and point go on the bus as a query for the results to search.
        if (parsedLocation.isExactMatch()) {
            launchRoute(GeoUtils.geoPointToLatLng(locationPoint), searchQuery, null);
        } else {
            eventBus.post(new SearchQuery(searchQuery, locationPoint));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLocationSource != null) {
            mLocationSource.addLocationListener(this);
        }
    }

    @Override
    public void onStop() {
        if (mLocationSource != null) {
            mLocationSource.removeLocationListener(this);
        }
        // Passing null dismisses any visible dialog, so it does not outlive the stopped activity.
        showDialog(null);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null result means no dialog is needed; a non-null one replaces whatever dialog is
        // showing.
        Dialog dialog = PlayServicesDialogs.createPlayServicesDialog(this);
        if (dialog != null) {
            showDialog(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.search_action_item);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        View searchBar = searchView.findViewById(com.zendesk.sdk.R.id.search_edit_frame);

        searchBar.setBackgroundColor(CompatUtils.getColor(this, android.R.color.white));
        // Tint search view icons/text on pre-L devices
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Uses this activity's own searchable configuration, so submitted queries come back to it
        // as ACTION_SEARCH intents that handleSearchIntent turns into SearchQuery events.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        tintSearchViewIcons();

        // The fragment gets this activity as its SearchViewHost, so searchView is assigned above
        // before the fragment can ask for it.
        mFragment.bindSearchView(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When up navigation needs a new task, a fresh back stack is built with the
                // parent; otherwise the activity navigates up within the current task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntent(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only ACTION_SEARCH intents do anything here; unlike in onCreate, nothing is tracked and
        // the result is ignored.
        handleSearchIntent(intent);
    }

    @com.squareup.otto.Subscribe
    public void onError(ErrorEntity errorEntity) {
        errorHandler.showError(errorEntity);
    }

    @com.squareup.otto.Subscribe
    public void onDismissError(ErrorTypeHolder errorType) {
        errorHandler.dismissError(errorType);
    }

    @com.squareup.otto.Subscribe
    public void onSearchResultSelectedEvent(ParkingSearchItem event) {
        CompositeAnalyticsTracker.getInstance().track(SearchOnMapAnalyticsEvent.route());
        launchRouteForResult(event.getSearchResult());
    }

    @Override
    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Registered as a listener in onStart, yet location updates are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        // No ops
    }

    @com.squareup.otto.Subscribe
    public void onSignInRequested(ToggleState signIn) {
        // Sign-in opens only while resumed, so a request that arrives in the background is
        // dropped, not queued.
        if (isActivityResumed()) {
            AccountSignInScreen.show(this, signIn.getEnabled());
        }
    }

    @com.squareup.otto.Subscribe
    public void onSearchResultsReceived(ResultsUpdate resultsUpdate) {
        List<SearchResult> results = mFragment.getResults();
        // Results are read from the fragment, not from the event. Only a completed search with
        // exactly one result opens the route directly; with none or several results, or while
        // incomplete, the list stays for the user.
        if (resultsUpdate.getStatus() == ResultsUpdate.ResultsStatus.COMPLETE && results != null
                && results.size() == 1) {
            launchRouteForResult(results.get(0));
        }
    }

    public final void showDialog(Dialog dialog) {
        // The old dialog is dismissed only if it is showing; one already closed is simply
        // replaced.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        currentDialog = dialog;
        if (currentDialog != null) {
            currentDialog.show();
        }
    }

    public final boolean handleSearchIntent(Intent intent) {
        // Returns false for any other action, letting onCreate go on to parse a geo link; true
        // means a SearchQuery carrying the query extra was posted.
        if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return false;
        }
        String query = intent.getStringExtra(SearchManager.QUERY);
        LOGGER.trace("Incoming search intent: {}", query);

        eventBus.post(new SearchQuery(query));

        return true;
    }

    public final void applyNavigationIcon() {
        // mutate gives this activity its own drawable state, so the white filter does not tint
        // other users of the same resource.
        Drawable navigationIcon = CompatUtils.getDrawable(this, 2131230963).mutate();
        navigationIcon.setColorFilter(CompatUtils.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
    }

    public final void tintSearchViewIcons() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Override the max width to make the activity full size
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // Explicitly tint icons on < L versions
            int primaryColor = CompatUtils.getColor(this, R.color.text_color_primary);
            int secondaryColor = CompatUtils.getColor(this, R.color.text_color_secondary);
            TextView searchTextView = (TextView) searchView.findViewById(com.zendesk.sdk.R.id.search_src_text);
            searchTextView.setTextColor(primaryColor);
            searchTextView.setHintTextColor(secondaryColor);
            ImageView ic = (ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_mag_icon);
            ic.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            ic = (ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_voice_btn);
            ic.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            ic = (ImageView) searchView.findViewById(com.zendesk.sdk.R.id.search_close_btn);
            ic.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public final void launchRoute(LatLng destinationLatLng, String displayName,
                             String address) {
        LOGGER.trace("Launching route {}, {}, {}", destinationLatLng, displayName,
                address);
        // The origin is passed as null; when called from onCreate the address is null as well.
        RouteOnMapActivity.startWithOriginAndDestination(this, null, destinationLatLng,
                displayName, address);
    }

    public final void launchRouteForResult(SearchResult searchResult) {
        LOGGER.trace("Launching route {}", searchResult.getTitle());
        RouteOnMapActivity.startWithSearchResult(this, searchResult, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that the Play Services resolution flow consumes stop here; all others go to the
        // base class.
        if (PlayServicesDialogs.handleResolutionResult(this, requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
