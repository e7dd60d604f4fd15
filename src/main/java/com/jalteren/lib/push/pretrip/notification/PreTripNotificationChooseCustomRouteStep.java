package com.jalteren.lib.push.pretrip.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Build;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.map.MapStateController;
import com.jalteren.lib.route.IOnRouteBoundsListener;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.IRouteReadyListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.RouteTileOverlay;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteInfoWindowAdapter;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.custom.CustomRouteMarkersManager;
import com.jalteren.lib.route.custom.IMapObjectProvider;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.wizard.IWizardStep;
import com.jalteren.lib.view.wizard.IWizardStepState;
import com.jalteren.lib.view.wizard.OnStepChangedListener;

import java.util.ArrayList;
import java.util.Collection;

public class PreTripNotificationChooseCustomRouteStep extends LinearLayout implements IWizardStep<CustomRoute>, AdapterView.OnItemClickListener, IOnRoutesResultListener,
        IRouteReadyListener, View.OnClickListener, CustomRouteManager.IOnResultListener, DialogInterface.OnClickListener, IOnRouteBoundsListener, IMapObjectProvider {
    /**
     * CustomRoutes adapter.
     */
    class CustomRoutesAdapter extends BaseAdapter {
        /**
         * Custom routes shown in the list.
         */
        ArrayList<CustomRoute> routesForLocation = new ArrayList<CustomRoute>();
        /**
         * Store position of selected route.
         */
        private int selectedPosition = 0;

        @Override
        public int getCount() {
            return routesForLocation.size();
        }

        @Override
        public CustomRoute getItem(int position) {
            return routesForLocation.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change when the list is rebound.
            return position;
        }

        /**
         * Store specific routes. When a start point is set, only routes starting within 0.2 km of it are kept.
         *
         * @param routes Routes to bind to {@link CustomRoutesAdapter} instance.
         */
        public void setRoutes(Collection<CustomRoute> routes) {
            // Rebinding replaces the whole list. Routes with no start point set are kept
            // unfiltered.
            routesForLocation.clear();

            if (startPoint == null) {
                routesForLocation.addAll(routes);
            } else {
                for (CustomRoute cr : routes) {
                    // Stored positions are in microdegrees, so dividing by 1E6 gives degrees
                    // (47606200 becomes 47.6062). 0.2 km keeps only routes starting within 200 m
                    // of the start point.
                    if (GeoUtils.distanceKM(startPoint.getLatitude(), startPoint.getLongitude(), cr.getStartPoint().getPos().getLatitudeE6() / 1E6, cr.getStartPoint().getPos().getLongitudeE6() / 1E6) <= 0.2) {
                        routesForLocation.add(cr);
                    }
                }
            }

            notifyDataSetChanged();
        }

        public void addRoute(CustomRoute route) {
            routesForLocation.add(route);
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. Only the title text and background are
            // rewritten below.
            View row = convertView;

            if (row == null) {
                row = inflate(getContext(), R.layout.list_view_notification_pick_custom_route_row, null);
            }

            TextView textView = (TextView) row.findViewById(R.id.list_view_custom_route_title);
            CustomRoute route = getItem(position);

            // A route without a valid CRID has not been saved yet and has no name, so its road
            // names serve as the title.
            if (route.hasValidCRID()) {
                textView.setText(route.getName());
            } else {
                textView.setText(route.getRouteEntity().getRoadNamesFormatted());
            }

            // Only the row at selectedPosition gets the dark background. Every other row is reset,
            // because rows are recycled.
            if (position == selectedPosition) {
                textView.setBackgroundResource(R.drawable.application_background_dark);
            } else {
                textView.setBackgroundResource(R.drawable.application_background);
            }

            return row;
        }
    }

    /**
     * Used to listen to "cr_added" action which is triggered when new custom route is added.
     */
    private class CustomRoutesCollectionChangeListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cr_added")) {
                // While done() is saving the selected route, the broadcast for that route is
                // skipped so the list does not get the same route twice.
                if (!savingInProgress) {
                    CustomRoute cr = (CustomRoute) intent.getParcelableExtra("cr_key");

                    if (cr != null) {
                        AnalyticsAssistant.reportEvent(AnalyticsEvent.DEPARTUREALERT_NEW_CUSTOM_ROUTES);
                        adapter.addRoute(cr);
                        // The new route was appended, so it is the last item and becomes the
                        // highlighted one.
                        adapter.setSelectedPosition(adapter.getCount() - 1);
                        adapter.notifyDataSetChanged();
                        selectRoute(cr);
                    }
                }
            }
        }
    }

    /**
     * Step state.
     */
    private IWizardStepState state = IWizardStepState.PENDING;
    /**
     * Adapter which binds data to a {@link #listView}
     */
    private CustomRoutesAdapter adapter = new CustomRoutesAdapter();
    /**
     * Listener notified when the step state changes or the step is done.
     */
    private OnStepChangedListener callback;
    /**
     * Receives update action if {@link CustomRouteManager} will have new route.
     */
    private CustomRoutesCollectionChangeListener customRoutesCollectionListener = new CustomRoutesCollectionChangeListener();
    /**
     * Location entity which is used to filter custom routes.
     */
    private LocationEntity entity;
    /**
     * Holds latest selected {@link CustomRoute}.
     */
    private CustomRoute selectedCustomRoute;
    /**
     * Google Map used to display the selected route.
     */
    private GoogleMap map;
    /**
     * Used to draw route on map.
     */
    private RouteTileOverlay routeTileOverlay;
    /**
     * Used to setup and configure markers on Google Map.
     */
    private CustomRouteMarkersManager routeMarkersManager;
    /**
     * listView is the list of selectable routes.
     */
    private ListView listView;
    /**
     * The current or provided start point address.
     */
    private Address startPoint;
    /**
     * The notification which receives the id of the chosen route.
     */
    private PreTripNotification notification;
    /**
     * Map state controller holding a free view state.
     */
    private final MapStateController stateController = new MapStateController();
    /**
     * Used to ignore the "cr_added" broadcast while this step is saving a route itself.
     */
    private volatile boolean savingInProgress = false;
    /**
     * Padding defined in DP ({@link ScreenUtils#getDisplayMetrics(android.content.Context)})
     * which will be used to pad route when calculating route bounds.
     */
    private final int ROUTE_PADDING_DP = 50;

    /**
     * Constructor.
     *
     * @param context This is usually the Activity.
     */
    public PreTripNotificationChooseCustomRouteStep(Context context) {
        super(context);
        initialize();
    }

    public PreTripNotificationChooseCustomRouteStep(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PreTripNotificationChooseCustomRouteStep(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Completes the step. An unsaved route is saved first; a saved route's id is set on the {@link PreTripNotification}.
     *
     * @return true if a saved route is selected.
     */
    @Override
    public boolean done() {
        // Stays false while an unsaved route is being saved. The step then finishes later through
        // onComplete().
        boolean isDone = false;

        if (selectedCustomRoute != null) { //Route is selected.
            if (!selectedCustomRoute.hasValidCRID()) {
                if (Utility.verifyNetworkAvailable(getContext(), this)) {
                    // Set before the save starts so the "cr_added" broadcast it triggers is
                    // ignored. onError clears it again.
                    savingInProgress = true;
                    DialogHelper.showDialog(getContext(), 1);
                    CustomRouteManager.getInstance().saveCustomRoute(selectedCustomRoute, this);
                }
            } else {
                isDone = true;

                if (notification != null) {
                    notification.setRouteId(selectedCustomRoute.getCRID());
                }
            }
        }

        return isDone;
    }

    /**
     * Step is shown to user.
     */
    @Override
    public void onShow() {
        if (Utility.verifyNetworkAvailable(getContext(), this)) {
            notifyStateChange();

            //Select the first listed route, or request routes from the start point when there are none.
            if (selectedCustomRoute == null && !adapter.isEmpty()) {
                selectRoute(adapter.getItem(0));
                adapter.setSelectedPosition(0);
            } else if (adapter.isEmpty() && startPoint != null) {
                DialogHelper.showDialog(getContext(), 1);
                DynamicRouteManager.getInstance().requestRoutePoints(GeoUtils.createGeoPoint(startPoint.getLatitude(), startPoint.getLongitude()), entity, 0L, this, true, 70, true);
            }
        }
    }

    /**
     * Step is hidden to user.
     */
    @Override
    public void abort() {
    }

    @Override
    public IWizardStepState getState() {
        return state;
    }

    @Override
    public void setOnStepChangedListener(OnStepChangedListener listener) {
        callback = listener;
    }

    /**
     * @return Step title
     */
    @Override
    public String getTitle() {
        return getContext().getString(R.string.choose_route_title);
    }

    /**
     * @param v buttons to process clicks.
     */
    @Override
    public void onClick(View v) {
        // Needs entity to be set, because the new route runs from startPoint to that location.
        if (v.getId() == R.id.notification_wizard_add_custom_route) {
            CustomRoute route = new CustomRoute(new PointDescription(startPoint), new PointDescription(entity.getLocationName(), entity.getGeoPoint(), entity.getLocationId()), null);
            IntentFactory.openEditCustomRoute(getContext(), route);
        }
    }

    /**
     * @return Selected custom route.
     */
    @Override
    public CustomRoute getModel() {
        return selectedCustomRoute;
    }

    /**
     * Will filter all custom routes for specified locationId.
     *
     * @param entity Model.
     */
    public void setModel(LocationEntity entity) {
        if (entity != null) {
            this.entity = entity;
            // Routes are filtered by startPoint if it was set earlier. The previous selection is
            // dropped because it may no longer be listed.
            ArrayList<CustomRoute> routes = CustomRouteManager.getInstance().getCustomRoutesForLocation(this.entity.getLocationId());
            selectedCustomRoute = null;
            adapter.setRoutes(routes);
        }
    }

    /**
     * Is used to save current address.
     *
     * @param entity Current user location.
     */
    public void setModel(Address entity) {
        if (entity != null) {
            this.startPoint = entity;
            // Uses this.entity, so setModel(LocationEntity) must be called before this overload.
            ArrayList<CustomRoute> routes = CustomRouteManager.getInstance().getCustomRoutesForLocation(this.entity.getLocationId());
            selectedCustomRoute = null;
            adapter.setRoutes(routes);
        }
    }

    /**
     * @param routeEntity Model.
     */
    @Override
    public void setModel(CustomRoute routeEntity) {
    }

    /**
     * @param entity PreTripNotification model.
     */
    public void setModel(PreTripNotification entity) {
        notification = entity;
    }

    /**
     * Called to indicate that data processing is complete.
     */
    @Override
    public void onComplete() {
        // Runs when saveCustomRoute finishes. It closes the dialog opened in done() and reports
        // the step as done.
        savingInProgress = false;
        DialogHelper.dismissDialog(1);

        if (notification != null && selectedCustomRoute != null) {
            notification.setRouteId(selectedCustomRoute.getCRID());
        }

        if (callback != null) {
            callback.onStepDone(this, null);
        }
    }

    /**
     * Called to indicate that an error occurred.
     *
     * @param evt Error description.
     */
    @Override
    public void onError(CsEvent evt) {
        // Re-enables handling of "cr_added" broadcasts after a failed save.
        savingInProgress = false;
        DialogHelper.dismissDialog(1);

        if (evt != null && evt.csStatus != null) {
            if (evt.csStatus.csReason == CsStatus.CsReason.UnroutableWaypoint || evt.csStatus.csReason == CsStatus.CsReason.NotFound) {
                DialogHelper.showAlertDialog(getContext(), null, getContext().getString(R.string.csreason_unroutable_waypoint), getContext().getString(R.string.toast_map_unable_to_get_route), getContext().getString(R.string.button_text_ok));
            } else {
                DialogHelper.showDialogForCsReason(getContext(), evt.csStatus.csReason);
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.error_customroute_save), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Configures map, inflates layout.
     */
    private void initialize() {
        // The layout must be inflated first so the map fragment and list view exist for the steps
        // below.
        inflate(getContext(), R.layout.view_notification_wizard_route_on_map, this);

        initMap();

        if (this.routeMarkersManager == null) {
            this.routeMarkersManager = new CustomRouteMarkersManager(getContext(), this);
            this.routeMarkersManager.setInteractiveMode(false);
        }

        // Skipped in the layout editor, where there is no list data or click handling to set up.
        if (!isInEditMode()) {
            listView = (ListView) findViewById(R.id.custom_routes_list);
            stateController.addState(MapStateController.createFreeViewState(15));

            // The footer is added before setAdapter. On older Android versions, adding it after
            // the adapter is set throws.
            View footer = inflate(getContext(), R.layout.list_view_notification_pick_custom_route_footer, null);
            footer.findViewById(R.id.notification_wizard_add_custom_route).setOnClickListener(this);
            listView.addFooterView(footer, null, true);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * Configures map which is used to display selected route.
     */
    private void initMap() {
        if (this.map == null) {
            // The context must be a FragmentActivity that holds the fragment with id R.id.map.
            SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.map);
            this.map = fragment.getMap();

            if (this.map != null) {
                this.map.setMyLocationEnabled(true);
                this.map.setTrafficEnabled(false);
                this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                this.map.setMyLocationEnabled(false);
                this.map.setInfoWindowAdapter(new CustomRouteInfoWindowAdapter());

                UiSettings settings = this.map.getUiSettings();
                settings.setRotateGesturesEnabled(true);
                settings.setTiltGesturesEnabled(false);
                settings.setZoomControlsEnabled(true);
                settings.setMyLocationButtonEnabled(false);

                if (routeTileOverlay == null) { //Creates overlay associated with this map.
                    routeTileOverlay = new RouteTileOverlay(getContext(), this.map);
                }
            }
        }

        if (this.map == null) {
            return;
        }

        // Index 0 is used as latitude and index 1 as longitude, matching the LatLng constructor
        // order.
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(UserPreferences.getKnownLocation()[0], UserPreferences.getKnownLocation()[1]), 15.0F));
        // One-shot listener: it removes itself on the first camera change.
        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                map.setOnCameraChangeListener(null);
            }
        });
    }

    /**
     * When {@link android.widget.AdapterView.OnItemClickListener}'s item is clicked.
     *
     * @param parent   Only ListView elements are allowed.
     * @param view     Custom view instance.
     * @param position Position in {@link #adapter}
     * @param id       Current index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= adapter.getCount()) {
            return;
        }

        selectRoute(adapter.getItem(position));
        adapter.setSelectedPosition(position);
    }

    /**
     * Receives the routes requested in {@link #onShow()}, lists them and selects the first one.
     *
     * @param collection Collection of {@link JalterenRoute}s.
     * @param fromCache  Unused.
     */
    @Override
    public void onComplete(RoutesCollection collection, boolean fromCache) {
        DialogHelper.dismissDialog();

        ArrayList<CustomRoute> routes = new ArrayList<CustomRoute>();

        // Each returned route becomes an unsaved CustomRoute with no CRID, from startPoint to
        // entity. It is only saved once done() is called.
        for (JalterenRoute route : collection) {
            CustomRoute newCustomRoute = new CustomRoute(new PointDescription(startPoint), new PointDescription(entity.getLocationName(), entity.getGeoPoint(), entity.getLocationId()), null, route.getRouteEntity());
            routes.add(newCustomRoute);
        }

        // setRoutes also filters these by distance from startPoint.
        this.adapter.setRoutes(routes);
        this.adapter.setSelectedPosition(0);
        this.adapter.notifyDataSetChanged();
        selectRoute(this.adapter.getItem(0));
    }

    /**
     * Route request failed. Will show a message to user.
     *
     * @param error    Instance of {@link CsEvent}.
     * @param isCanned Whether the user should be told about a failed request.
     */
    @Override
    public void onError(CsEvent error, boolean isCanned) {
        DialogHelper.dismissDialog(1);

        if (error != null && error.csStatus != null) {
            // A failed request marked as canned is shown with the same unroutable-waypoint warning
            // as the two listed reasons.
            if (error.csStatus.csReason == CsStatus.CsReason.UnroutableWaypoint || error.csStatus.csReason == CsStatus.CsReason.NotFound
                    || ( error.EventStatus==CsEvent.Status.Fail && isCanned ) ) {
                MessageBoxBroadcasts.sendWarningMessage(getContext().getString(R.string.csreason_unroutable_waypoint));
            } else {
                MessageBoxBroadcasts.sendCSError(error.csStatus.csReason);
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.error_customroute_save), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes picked route to {@link #routeTileOverlay} which will draw route on map.
     */
    @Override
    public void onRouteReady() {
        ArrayList<JalterenRoute> routes = new ArrayList<JalterenRoute>();
        // Draws selectedCustomRoute itself, while bindRoute draws the first route of a collection.
        routes.add(selectedCustomRoute);
        routeTileOverlay.setModel(routes, 0);
        routeTileOverlay.setOnRouteBoundsReadyListener(this);
        routeMarkersManager.setCustomRoute(selectedCustomRoute);
    }

    /**
     * Will be called "onShow" or when selected route is changed.
     */
    private void notifyStateChange() {
        // COMPLETED as soon as any route is selected, including an unsaved one. done() still has
        // to save it.
        state = selectedCustomRoute != null ? IWizardStepState.COMPLETED : IWizardStepState.PENDING;

        if (callback != null) {
            callback.onStepStateChanged(this);
        }
    }

    /**
     * Draws the route if it has route points, otherwise requests the route first.
     *
     * @param route Custom route to select.
     */
    private void selectRoute(CustomRoute route) {
        this.selectedCustomRoute = route;

        // A route that already holds points is drawn directly. Otherwise its points are requested
        // first.
        if (selectedCustomRoute.getRouteEntity() != null && selectedCustomRoute.getRouteEntity().getRoutePoints() != null && !selectedCustomRoute.getRouteEntity().getRoutePoints().isEmpty()) {
            // Needs entity to be set for its location id.
            RoutesCollection collection = new RoutesCollection(entity.getLocationId());
            collection.add(selectedCustomRoute);
            bindRoute(collection);
        } else {
            DialogHelper.showDialog(getContext(), 1);
            CustomRouteManager.getInstance().requestRoute(selectedCustomRoute, 0L, ZoomLevelManager.getTolerance(5), false, false, new IOnRoutesResultListener() {
                @Override
                public void onError(CsEvent error, boolean isCanned) {
                    PreTripNotificationChooseCustomRouteStep.this.onError(error, isCanned);
                }

                @Override
                public void onComplete(RoutesCollection collection, boolean fromCache) {
                    DialogHelper.dismissDialog();
                    bindRoute(collection);
                }
            });
        }

        // Runs right away, before any requested route has arrived.
        notifyStateChange();
    }

    /**
     * Setups {@link #routeTileOverlay} and {@link #routeMarkersManager} to draw selected route.
     *
     * @param collection Collection whose first route is drawn.
     */
    private void bindRoute(RoutesCollection collection) {
        ArrayList<JalterenRoute> routes = new ArrayList<JalterenRoute>();
        // Only the first route in the collection is drawn.
        routes.add(collection.get(0));
        routeTileOverlay.setModel(routes, 0);
        // Bounds arrive in onRouteBoundsCalculated, which moves the camera to fit the route.
        routeTileOverlay.setOnRouteBoundsReadyListener(this);
        routeMarkersManager.setCustomRoute(selectedCustomRoute);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so broadcasts are only received
        // while attached.
        CustomRouteManager.getInstance().registerCollectionChangeListener(customRoutesCollectionListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CustomRouteManager.getInstance().unregisterChangeListener(customRoutesCollectionListener);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onRouteBoundsCalculated(final LatLngBounds bounds) {  //Update the zoom level of the map around the calculated bounds.
        // The listener is cleared so the camera only fits the route for the first bounds reported
        // per binding.
        routeTileOverlay.setOnRouteBoundsReadyListener(null);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Camera moves are posted to the UI thread. The cast applies to the product:
                // scaledDensity 1.5 gives 1.5 * 50 = 75 px, and 3.0 gives 150 px.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) (ScreenUtils.getDisplayMetrics(getContext()).scaledDensity * ROUTE_PADDING_DP)));
            }
        });
    }

    @Override
    public GoogleMap getMap() {
        return this.map;
    }
}
