/*
 * Runs the traffic news screen: a map on top, a places drop-down under it, and a scroll view
 * holding incidents and cameras sections that follow the selected place. Choosing a place in the
 * drop-down drives everything else: onPlaceSelected moves the map, sets follow-me, and hands the
 * place (or the current location) to the incidents and cameras sections. Lifecycle callbacks are
 * forwarded to the map view, and onStart/onStop pair the message box receiver registration. A
 * main-thread Handler runs delayed work: the refresh in scheduleRefresh and the re-layout after a
 * configuration change. The map height is recomputed from the screen size whenever layout or
 * configuration changes.
 */
package com.jalteren.lib.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.apptentive.android.sdk.Apptentive;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.savedplaces.RequestRouteTracker;
import com.jalteren.lib.trafficnews.cameras.CamerasSection;
import com.jalteren.lib.trafficnews.incidents.IncidentsCache;
import com.jalteren.lib.trafficnews.incidents.IncidentsChangeListener;
import com.jalteren.lib.trafficnews.incidents.IncidentsSectionWidget;
import com.jalteren.lib.trafficnews.map.TrafficNewsMapView;
import com.jalteren.lib.trafficnews.places.IOnPlacesSelectedListener;
import com.jalteren.lib.trafficnews.places.PlacesDropDown;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.JalterenScrollView;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.msgbox.MsgBoxController;

public class TrafficNewsActivity extends AutoRefreshActivity implements AppBar.IAppBarEventsListener, IOnPlacesSelectedListener,
        View.OnClickListener, JalterenScrollView.IScrollViewInteractionListener
{
    /**
     * Starts true and is compared with the stored preference in onResume, so the cameras views are
     * only shown or hidden when the preference differs from this value. Whenever it is false,
     * cameras refreshes and model updates are skipped throughout.
     */
    private boolean areCamerasOn = true;

    private PlacesDropDown placesCarousel;
    private BurgerMenu burgerMenu;
    private TrafficNewsMapView mapView;
    private View mapViewWindow;
    private AppBar appBar;
    private View camerasEdge;
    private CamerasSection camerasSection;
    private IncidentsSectionWidget incidentsSection;
    private MsgBoxController messageBox;
    private Handler uiThread;
    private LocalBroadcastManager broadcastManager;
    private JalterenScrollView scrollView;

    /**
     * A raw pixel value, not scaled by density; onBackPressed scrolls to the top instead of
     * leaving only past this offset.
     */
    private final int SCROLL_TO_TOP_THRESHOLD_PX = 100;

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent brings the screen back to its top before any place is selected.
        scrollView.scrollTo(0, 0);
        // A missing extra gives -1, and ids of zero or less leave the current selection unchanged.
        int placeId = intent.getIntExtra(IntentFactory.PLACE_ID, -1);
        if (placeId > 0) {
            placesCarousel.setSelectedItemByName(placeId);
        }
    }

    /**
     * Used for the re-layout after a configuration change and for refreshes started from the
     * message box.
     */
    private final int DEFAULT_DELAY_MS = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity may already be finishing once super.onCreate returns; the views are then
        // never looked up, which is why later callbacks check for null.
        if (isFinishing())
            return;

        // Fills the shared Utility.metrics so that scale, read a few lines below, has the current
        // density.
        this.getWindowManager().getDefaultDisplay()
                .getMetrics(Utility.metrics);

        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(colorDrawable);

        setContentView(R.layout.content_traffic_news);

        this.uiThread = new Handler();
        scale = Utility.metrics.density;

        this.broadcastManager = LocalBroadcastManager.getInstance(JalterenApplication.getAppContext());

        this.mapView = (TrafficNewsMapView) this.findViewById(R.id.map_view);
        this.mapViewWindow = this.findViewById(R.id.map_view_window);
        // The map view needs the saved state forwarded before its other lifecycle calls.
        this.mapView.onCreate(savedInstanceState);

        this.appBar = (AppBar) this.findViewById(R.id.app_bar);
        this.appBar.setEventListener(this);
        this.appBar.setCurrentMode(AppBar.Mode.TrafficNews);

        this.placesCarousel = (PlacesDropDown) this.findViewById(R.id.places);
        this.placesCarousel.setOnPlaceSelectedListener(this);
        this.placesCarousel.resetPlaces();

        this.incidentsSection = (IncidentsSectionWidget)findViewById(R.id.incidents_section);

        this.camerasSection = (CamerasSection)findViewById(R.id.cameras);
        this.camerasSection.setInteractionListener(this);

        this.camerasEdge = this.findViewById(R.id.cameras_edge);

        this.burgerMenu = (BurgerMenu) this.findViewById(R.id.burger_menu);

        messageBox = (MsgBoxController) this.findViewById(R.id.messageBox);

        if (messageBox != null) {
            messageBox.withinPage = MsgBoxController.WithinPage.TRAFFIC_NEWS;
            messageBox.setEventListener(new MsgBoxController.IMessageBoxEventsListener() {
                @Override
                public void onActionClicked(Bundle data) {
                    handleMessageBoxClick(data);
                }
            });
        }

        scrollView = (JalterenScrollView) findViewById(R.id.scrollView);
        scrollView.setParallaxScrollListener(this.mapView);
        scrollView.setInteractionListener(this);

        // Size the map once the scroll view has been laid out
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run only once, on the first layout pass,
                // when the app bar and drop-down heights are known.
                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                mapView.setDefaultZoomLevel(ZoomLevelManager.DEFAULT_ZOOM_LEVEL_FOR_TRAFFIC_NEWS);
                recalculateMapHeight();
                // Returning false cancels this frame's draw, so the first frame shown already has
                // the resized map window.
                return false;
            }
        });
        mapViewWindow.setOnClickListener(this);

        // Comparative traffic tile mode is switched off each time the screen is created.
        UserPreferences.setTrafficTileComparativeModeEnabled(false);

        // Unregistered in onDestroy; the listener only marks sections as needing an update.
        UserPreferences.registerOnSharedPreferenceChangeListener(settingsCallback);

        Apptentive.engage(this, "love_jalteren");
    }

    /**
     * Map height is the screen height minus the app bar, the drop-down and a reserved strip for
     * the scroll view, but never below a minimum. Example with scale 3, screen 1920, app bar 168
     * and drop-down 200: 1920 - 168 - 200 - 150*3 = 1102, above the minimum 200*3 = 600, so 1102.
     * On an 800 px screen the result would be -18 and is raised to 600.
     */
    @SuppressLint("NewApi")
    private void recalculateMapHeight() {

        // Pick the screen height
        Display display = getWindowManager().getDefaultDisplay();
        int height;
        // Before API 13 only the deprecated getHeight is available; newer versions read the size
        // into a Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = display.getHeight();
        }
        else {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        }

        // Subtract all "non-map" layers from the screen height
        height -= appBar.getHeight();
        height -= placesCarousel.getHeight();
        // The compound assignment converts the float product back to int.
        height -= SCROLL_VIEW_DISIRED_HEIGHT_DP * scale;

        // Keep the map at least the minimum height.
        height = (int) Math.max(height, MIN_MAP_HEIGHT_DP * scale);

        ViewGroup.LayoutParams lp = mapViewWindow.getLayoutParams();
        lp.height = height;
        mapViewWindow.setLayoutParams(lp);

        // The new height is not applied until the next layout, so the viewport bottom is computed
        // from top plus height instead of the window's current bottom.
        mapView.setVisibleViewPort(new Rect(mapViewWindow.getLeft(),
                mapViewWindow.getTop(), mapViewWindow.getRight(),
                mapViewWindow.getTop() + height));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.getWindowManager().getDefaultDisplay()
                .getMetrics(Utility.metrics);

        // The resources change with the configuration, so the incidents cache updates its current
        // location id before anything reads it.
        IncidentsCache.getInstance().updateCurrentLocationId(getResources());

        // Runs after a delay so the views have been laid out in the new configuration before the
        // map is moved and resized.
        uiThread.postDelayed(new Runnable() {

            @Override
            public void run() {

                LocationEntity selectedLocation = placesCarousel.getSelectedLocation();
                // Nothing is moved when no place with coordinates is selected.
                if (selectedLocation == null || selectedLocation.getGeoPoint() == null)
                {
                    return;
                }

                // The current location uses the default zoom and its point as the incidents model;
                // other places keep the map's present zoom, truncated to int, and pass the place
                // itself.
                if (selectedLocation.getPlaceType() == Enums.PlaceType.Current) {

                    mapView.animateTo(placesCarousel.getSelectedLocation().getGeoPoint(), ZoomLevelManager.DEFAULT_ZOOM_LEVEL_FOR_TRAFFIC_NEWS);
                    incidentsSection.setModel(selectedLocation.getGeoPoint());
                } else if (selectedLocation instanceof LocationEntity) {
                    mapView.animateTo(placesCarousel.getSelectedLocation().getGeoPoint(), (int)mapView.getMap().getCameraPosition().zoom);
                    incidentsSection.setModel(selectedLocation);
                }

                mapView.setPlace(placesCarousel.getSelectedLocation());
                recalculateMapHeight();
            }
        }, DEFAULT_DELAY_MS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The map's lifecycle resume comes first, then setup, content refresh and auto updates.
        this.mapView.onResume();

        this.mapView.initIfNeeded();
        this.mapView.refreshContent();
        this.mapView.startAutoUpdates();

        this.burgerMenu.setSelectedItem(BurgerMenu.BurgerMenuItemType.TRAFFIC_NEWS);
        this.placesCarousel.refreshContent();
        // Turned back off in onPause and on any user scroll.
        this.enableSmartCarousel();

        this.mapView.enableCurrentLocation();

        if (this.placesCarousel.getSelectedLocation() != null) {
            this.mapView.animateTo(this.placesCarousel.getSelectedLocation().getGeoPoint());
        }

        AnalyticsAssistant.reportEvent(AnalyticsEvent.TRAFFICNEWS_REFRESH);

        LocationEntity currentItem = placesCarousel.getSelectedLocation();
        if (currentItem != null)
        {
            // Follow-me is on only while the current location is selected.
            mapView.enableFollowMe(currentItem.isCurrentLocation());
        }

        // Visibility is changed only when the preference has changed since the last check; when
        // cameras were just turned on, the section gets the selected place as its model.
        if (UserPreferences.getShowCamerasFlag() != areCamerasOn) {
            areCamerasOn = UserPreferences.getShowCamerasFlag();

            camerasEdge.setVisibility(areCamerasOn ? View.VISIBLE
                    : View.GONE);
            camerasSection.setVisibility(areCamerasOn ? View.VISIBLE
                    : View.GONE);

            if (areCamerasOn && currentItem != null) {
                camerasSection.setModel(currentItem);
            }
        }

        // Drop-down and warning messages from an earlier visit are cleared; network and location
        // errors are then re-sent or dismissed from the current global flags.
        this.messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.PlacesCarousel);
        this.messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.Warning);

        if (Globals.isNetworkAvailable) {
            MessageBoxBroadcasts.dismissNetworkError();
        } else {
            MessageBoxBroadcasts.sendNetworkError();
        }

        if (Globals.areLocationServicesEnabled) {
            this.messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.LocationSevices);
        } else {
            MessageBoxBroadcasts.sendLocationServicekError();
        }

        isServicesConnected();

        // Done on every resume as well as on configuration change.
        IncidentsCache.getInstance().updateCurrentLocationId(getResources());

        if (areCamerasOn)
            camerasSection.refreshContent();
        incidentsSection.refresh();
    }

    @Override
    public void onPause() {
        // Location tracking stops while the screen is paused; onResume turns it back on.
        super.onPause();

        mapView.onPause();
        mapView.disableCurrentLocation();
        // The smart carousel is turned back on in onResume.
        disableSmartCarousel();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pairs with the registration in onStart, so the receiver is registered only between start
        // and stop.
        this.broadcastManager.unregisterReceiver(this.messageBox.broadcastReceiver);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map keeps its own state inside the activity's bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The map view is null when onCreate returned early for a finishing activity.
        if (mapView != null)
            mapView.onDestroy();

        if (settingsCallback != null)
            UserPreferences.unRegisterOnSharedPreferenceChangeListener(settingsCallback);

        AnalyticsAssistant.endSession(this);
    }

    @Override
    public void onAppBarBackClicked() {
        // The app bar back button always collapses the expanded map.
        expandToFullMap(false);
    }

    @Override
    public void onBurgerMenuIconClicked(View view) {
        this.burgerMenu.toggle();
    }

    /**
     * Does nothing for a null place. The current location turns follow-me on, passes null to the
     * map's setPlace, and gives the sections Globals.getCurrentLocation(). Any other place turns
     * follow-me off and animates to it, keeping the present zoom unless isHere() asks for the
     * default. A far place that the route tracker has not seen before also raises a drop-down
     * warning message, with 100 mi or 160 km in the text depending on the unit setting.
     */
    @Override
    public void onPlaceSelected(int id, LocationEntity locationEntity) {

        if (locationEntity != null) {
            Object placeEntity = null;
            if (locationEntity.getPlaceType() == Enums.PlaceType.Current) {
                mapView.enableFollowMe(true);
                // Nulling it here makes placeEntity fall back to the global current location
                // below.
                locationEntity = null;
            } else {
                mapView.enableFollowMe(false);
                placeEntity = locationEntity;
                int zoomLevel = (int) mapView.getMap().getCameraPosition().zoom;
                if (locationEntity.isHere())
                    zoomLevel = ZoomLevelManager.DEFAULT_ZOOM_LEVEL_FOR_TRAFFIC_NEWS;

                mapView.animateTo(locationEntity.getGeoPoint(), zoomLevel);

                if (locationEntity.isFar() && !RequestRouteTracker.userRequestTracker.checkIfFarAwayRouteRequestedBefore(locationEntity)) {
                    int distanceMi = 100;
                    int distanceKm = 160;
                    String message = Utility.useMiles()
                            ? this.getString(R.string.places_too_far_mi_label, distanceMi)
                            : this.getString(R.string.places_too_far_km_label, distanceKm);
                    MessageBoxBroadcasts.sendPlacesCarouselWarningMessage(message, R.string.error_bar_action_show,
                            locationEntity.getLocationId());
                }
            }

            if (placeEntity == null)
                placeEntity = Globals.getCurrentLocation();
            incidentsSection.setModel(placeEntity);
            if (areCamerasOn)
                camerasSection.setModel(placeEntity);

            // Ensures the map is set up before the place is handed to it.
            mapView.initIfNeeded();
            mapView.setPlace(locationEntity);
        }
    }

    @Override
    public void onPlaceClicked(int id, LocationEntity locationEntity) {
    }

    @Override
    public void getLatestData() {
        // A zero delay still posts the work, so the refresh runs on a later pass of the main
        // thread.
        this.scheduleRefresh(0);
    }

    /**
     * Posted to the handler created in onCreate on the main thread, so the view updates run there.
     */
    private void scheduleRefresh(long delayMS) {
        this.uiThread.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Only a message that allows removal on refresh is dismissed; other messages stay.
                if (messageBox.getActive() != null && messageBox.getActive().canBeRemovedOnRefresh()) {
                    messageBox.dismiss();
                }

                // Without a network no section refreshes and a network error is sent instead.
                if (Globals.isNetworkAvailable) {

                    AnalyticsAssistant.reportEvent(AnalyticsEvent.TRAFFICNEWS_REFRESH);

                    placesCarousel.refreshContent();
                    if (areCamerasOn)
                        camerasSection.refreshContent();
                    incidentsSection.refreshContent();
                    mapView.refreshContent();

                } else {
                    MessageBoxBroadcasts.sendNetworkError();
                }
            }

        }, delayMS);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration here pairs with the unregister in onStop.
        this.registerBroadcastReceiver();
        this.enableSmartCarousel();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Registers the message box receiver for show/hide error broadcasts.
     */
    private void registerBroadcastReceiver() {
        IntentFilter ifilter = new IntentFilter();

        // Only these two actions reach the message box receiver, through the local broadcast
        // manager, so only broadcasts from inside this app arrive.
        ifilter.addAction("msg_show_error");
        ifilter.addAction("msg_hide_error");

        this.broadcastManager.registerReceiver(this.messageBox.broadcastReceiver, ifilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 belongs to the drop-down; other results are left to the superclass.
        if (requestCode == 1) {
            this.placesCarousel.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Expanding resets the parallax offset, hides the drop-down and the scroll view, and gives the
     * map its whole area as viewport. Collapsing shows them again, reapplies the parallax offset
     * for the current scroll position, limits the viewport to the map window, and animates to the
     * selected place at the default zoom.
     */
    private void expandToFullMap(boolean expand) {
        if (expand) {
            this.mapView.onParallaxScroll(0);

            this.placesCarousel.setVisibility(View.GONE);
            this.scrollView.setVisibility(View.GONE);

            this.mapView.setVisibleViewPort(new Rect(mapView.getLeft(), mapView.getTop(),
                    mapView.getRight(), mapView.getBottom()));

            this.mapView.setExpanded(true);
        } else {
            this.placesCarousel.setVisibility(View.VISIBLE);
            this.scrollView.setVisibility(View.VISIBLE);

            this.mapView.onParallaxScroll(scrollView.getScrollY());

            this.mapView.setVisibleViewPort(new Rect(mapViewWindow.getLeft(), mapViewWindow.getTop(),
                    mapViewWindow.getRight(), mapViewWindow.getBottom()));
            this.mapView.animateTo(placesCarousel.getSelectedLocation().getGeoPoint(), ZoomLevelManager.DEFAULT_ZOOM_LEVEL_FOR_TRAFFIC_NEWS);

            this.mapView.setExpanded(false);
        }
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded map, then scrolls to the top if the page is scrolled
        // past the threshold, and only otherwise leaves the screen.
        if (this.mapView.isExpanded()) {
            this.onAppBarBackClicked();
            return;
        }

        else if (this.scrollView.getScrollY() > SCROLL_TO_TOP_THRESHOLD_PX) {
            this.scrollView.smoothScrollTo(0, 0);
        }

        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.map_view_window) {
            // Tapping the visible map window is handled as a tap on the drop-down.
            this.placesCarousel.onClick(v);
        }
    }

    private void handleMessageBoxClick(Bundle bundle) {
        // The extra holds the ordinal of a MessageAction; when it is missing, 0 selects the first
        // constant.
        int value = bundle.getInt("click_action_id", 0);
        MessageBoxBroadcasts.MessageAction actionEnum = MessageBoxBroadcasts.MessageAction.values()[value];
        switch (actionEnum) {
            case NetworkRestore:
            // Both actions refresh after the default delay and restart the auto-refresh timer.
            case RefreshAll: {
                scheduleRefresh(DEFAULT_DELAY_MS);
                resetTimer(true);
                break;
            }
            case RefreshPlace: {

                LocationEntity selectedLocation = this.placesCarousel.getSelectedLocation();
                int locationId = bundle.getInt("jalteren_location_selected");
                // The refresh is skipped when the message belongs to a place that is no longer
                // selected.
                if (selectedLocation != null && locationId == selectedLocation.getLocationId()) {
                    this.placesCarousel.forceRefresh();
                    this.incidentsSection.refresh();
                }
                break;
            }
            case OpenGPSSettings: {
                IntentFactory.sendLocationServicesIntent(this);
                break;
            }
            default: {

            }
        }
        // The message is dismissed after every action, including ones not handled above.
        this.messageBox.dismiss();
    }
    /**
     * Created with the activity, so it is non-null when registered in onCreate and unregistered in
     * onDestroy.
     */
    private IncidentSettingsListener settingsCallback = new IncidentSettingsListener();

    @Override
    public void onScrollViewUserInteraction() {
        // Any user scroll turns the smart carousel off until the next onResume.
        this.disableSmartCarousel();
    }

    private void disableSmartCarousel() {
        // The drop-down is null when onCreate returned early, and onStart or onPause can still
        // run.
        if (this.placesCarousel != null)
            this.placesCarousel.enableSmartCarousel(false);
    }

    private void enableSmartCarousel() {
        if (this.placesCarousel != null)
            this.placesCarousel.enableSmartCarousel(true);
    }

    /**
     * Screen density, set in onCreate; multiplies the dp constants below into pixels.
     */
    private float scale = 1;
    private final int MIN_MAP_HEIGHT_DP = 200;
    /**
     * Height kept free below the map for the scroll view, in dp.
     */
    private final int SCROLL_VIEW_DISIRED_HEIGHT_DP = 150;

    /**
     * Settings changes only mark the incidents section and the map as needing an update; nothing
     * is fetched here.
     */
    private class IncidentSettingsListener extends IncidentsChangeListener {

        @Override
        public void OnIncidentsSettingsChanged() {
            incidentsSection.setNeedsUpdate();
            mapView.setNeedsUpdate();
        }
    }

}
