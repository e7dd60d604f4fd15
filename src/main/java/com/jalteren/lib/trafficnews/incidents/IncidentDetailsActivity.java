/*
 * Shows one traffic incident: a small map centred on it with a single marker, a details panel with
 * description, reporter, type icon and either delay/backup or start/end times, and, when the user
 * preference allows, a cameras section for the same location. onCreate builds the views and reads
 * the incident from the launching intent. The marker, header, cameras and camera position are
 * applied only at the map view's first pre-draw, once its size is known. onResume fills the text
 * panel and shows or clears the network error. The message box receives local error broadcasts
 * only between onStart and onStop.
 */
package com.jalteren.lib.trafficnews.incidents;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.activity.AppBarActivity;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.trafficnews.cameras.CamerasSection;
import com.jalteren.lib.trafficnews.map.NewTrafficTiles;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.msgbox.MsgBoxController;

/**
 * Screen for a single incident; it handles the app bar back button and swallows marker taps so the
 * map never reacts to them.
 */
public class IncidentDetailsActivity extends AppBarActivity implements AppBar.IAppBarEventsListener, GoogleMap.OnMarkerClickListener {

    private AppBar appBar;
    /**
     * The one incident marker on the map; setModel removes any previous one before adding a new
     * one, so at most one exists.
     */
    private Marker marker;

    private View incidentDetailsContainer;
    private IncidentObject model;
    private TextView descriptionView;
    private TextView reporterView;
    private TextView detailsLeftView;
    private TextView detailsRightView;
    private ImageView incidentIconView;

    /**
     * Red marks real delay or backup values, yellow marks construction and event times, and green
     * marks the "no delay" and "no backup" texts.
     */
    private int redColor;
    private int yellowColor;
    private int greenColor;

    private GoogleMap map;
    /**
     * backUpFormat is chosen in onResume by unit preference, so it stays null until the first
     * onResume; bindIncident only runs after it is set.
     */
    private String delayFormat;
    private String backUpFormat;
    private String startFormat;
    private String endFormat;
    /**
     * Localised reporter name that is treated like a missing name and hides the reporter line.
     */
    private String anonymous = null;

    private CamerasSection camerasSection;
    /**
     * Overwritten from user preferences in initCamerasView before anything reads it.
     */
    private boolean areCamerasOn = true;

    private MsgBoxController messageBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the shared Utility.metrics object with this display's metrics.
        getWindowManager().getDefaultDisplay().getMetrics(Utility.metrics);

        // Colour value 0 gives a fully transparent window background.
        ColorDrawable backgroundDrawable = new ColorDrawable(0);
        getWindow().setBackgroundDrawable(backgroundDrawable);

        setContentView(R.layout.content_incident_details);

        // initMap runs before the model is read below; this works because its model-dependent work
        // waits for the first pre-draw, which comes after onCreate returns.
        initMap();
        initIncidentView();
        initCamerasView();

        appBar = (AppBar) findViewById(R.id.app_bar);
        appBar.setEventListener(this);
        appBar.setCurrentMode(AppBar.Mode.NoMenu);

        // When the intent carries no parcelable incident, one is built from the raw extras
        // instead, so model is set on both paths.
        model = (IncidentObject) getIntent().getParcelableExtra(IntentFactory.INCIDENT_OBJECT);
        if (model == null) {
            Bundle extras = getIntent().getExtras();
            model = new IncidentObject(extras);
        }

        messageBox = (MsgBoxController) findViewById(R.id.messageBox);
        messageBox.withinPage = MsgBoxController.WithinPage.INCIDENT_DETAILS;
        messageBox.setEventListener(new MsgBoxController.IMessageBoxEventsListener() {
            @Override
            public void onActionClicked(Bundle extras) {

            }
        });
    }

    private void initIncidentView() {

        incidentDetailsContainer = findViewById(R.id.incident_details);
        incidentDetailsContainer.setBackgroundResource(R.drawable.application_background_dark);

        anonymous = getResources().getString(R.string.anonymous);

        descriptionView = (TextView) findViewById(R.id.incident_description);
        // At most three lines are shown; the scrolling movement method lets longer descriptions be
        // scrolled inside the view.
        descriptionView.setMaxLines(3);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        reporterView = (TextView) findViewById(R.id.incident_reporter);

        detailsLeftView = (TextView) findViewById(R.id.incident_details_left);
        detailsRightView = (TextView) findViewById(R.id.incident_details_right);

        incidentIconView = (ImageView) findViewById(R.id.incident_icon);

        redColor = getResources().getColor(R.color.incident_list_accident_congestion);
        yellowColor = getResources().getColor(R.color.incident_list_event_construction);
        greenColor = getResources().getColor(R.color.incident_list_green);

        delayFormat = getResources().getString(R.string.map_incident_delay);

        startFormat = getResources().getString(R.string.incident_start_time_format);
        endFormat = getResources().getString(R.string.incident_end_time_format);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume so that a unit preference changed on another screen takes effect
        // when the user comes back.
        if (Utility.useMiles()) {
            backUpFormat = getResources().getString(R.string.congestion_backup_miles);
        } else backUpFormat = getResources().getString(R.string.congestion_backup_km);

        if (model != null) {
            bindIncident(model);
        }

        // Shows the network error through a broadcast when offline, or removes an existing network
        // error from the message box when online.
        if (Globals.isNetworkAvailable)
            messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.NetworkError);
        else
            MessageBoxBroadcasts.sendNetworkError();

        isServicesConnected();
    }

    private void initMap() {
        // getMap can return null; in that case none of the map setup happens and no marker or
        // camera move is ever applied.
        if (map == null) {
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            map = mapFragment.getMap();

            if (map != null) {
                map.setTrafficEnabled(false);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMyLocationEnabled(false);
                map.setOnMarkerClickListener(this);

                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setTiltGesturesEnabled(false);
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setMyLocationButtonEnabled(false);
                // With scroll and zoom gestures off and only the zoom buttons enabled, the user
                // can zoom but not pan, so the incident stays centred.
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);

                final View mapView = mapFragment.getView();
                // The map view has no width or height until layout; a pre-draw listener waits for
                // that. It removes itself first so it runs once, and returning false cancels this
                // draw pass so the next one includes the new tiles and marker.
                mapView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                                new NewTrafficTiles(map, mapView.getWidth(), mapView.getHeight());
                                if (model != null) setModel(model);
                                return false;
                            }
                        });
            }
        }
    }

    private void initCamerasView() {
        areCamerasOn = UserPreferences.getShowCamerasFlag();

        camerasSection = (CamerasSection) findViewById(R.id.cameras);
        // Hides the section's own title, as the section appears here without its heading.
        camerasSection.findViewById(R.id.title).setVisibility(View.GONE);
        camerasSection.setVisibility(areCamerasOn ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the marker, sets the header to the incident type, loads nearby cameras when
     * enabled, warns if the incident has ended and centres the map on it at zoom 11.
     */
    private void setModel(IncidentObject incidentModel) {
        model = incidentModel;
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        marker = addMarker(model);

        appBar.setHeaderText(model.getIncidentType(getResources()));

        if (areCamerasOn)
            camerasSection.setModel(GeoUtils.createGeoPoint(model.getLatitude(), model.getLongitude()));

        // Compares against the server clock, not the device clock. If the server time is past the
        // incident's end time, an expired warning is shown.
        if (CsDataStore.getInstance().getServerTimeMs() > incidentModel.getEndTimeMs(this))
            showErrorExpired();

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(model.getLatitude(), model.getLongitude()), 11.0f));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the pair balanced. The expired
        // warning from setModel arrives at the first pre-draw, after onStart, so the receiver is
        // already registered.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    private void showErrorExpired() {
        // The action name and extra keys must match what the message box receiver expects; 0 for
        // the icon and text ids means no action button is described, and priority travels as the
        // enum ordinal.
        Intent msgIntent = new Intent("msg_show_error");
        msgIntent.putExtra("err_message_type", MessageBoxBroadcasts.ErrMessageType.Custom);
        msgIntent.putExtra("warning_text", getString(R.string.incident_expired));
        msgIntent.putExtra("action_icon_id", 0);
        msgIntent.putExtra("action_text_id", 0);
        msgIntent.putExtra("priority", MsgBoxController.MsgPriority.HIGH.ordinal());
        // LocalBroadcastManager returns one instance per process, so sending through the
        // application context still reaches the receiver registered with this activity.
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(msgIntent);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("msg_show_error");
        filter.addAction("msg_hide_error");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageBox.broadcastReceiver, filter);
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageBox.broadcastReceiver);
    }

    /**
     * Fills the text panel and type icon. A road closure overrides the type code; otherwise the
     * type code selects both the icon and which detail texts appear.
     */
    private void bindIncident(IncidentObject incidentItem) {
        descriptionView.setText(incidentItem.getFullDescription(getResources()));

        // The comparison ignores case, so a reporter named in any capitalisation of the localised
        // anonymous string is hidden.
        if (TextUtils.isEmpty(incidentItem.contributorName)
                || incidentItem.contributorName.equalsIgnoreCase(anonymous)) {
            reporterView.setVisibility(View.GONE);
        } else {
            reporterView.setText("@" + incidentItem.contributorName);
            reporterView.setVisibility(View.VISIBLE);
        }

        int resID;

        if (MapItemsUtils.isRoadClosure(incidentItem.eventCodeInt)) {
            resID = R.drawable.settings_icon_road_closure;
            detailsLeftView.setVisibility(View.GONE);
            detailsRightView.setVisibility(View.GONE);
        } else {
            // Codes 1 and 2 show start and end times in yellow, code 6 hides both detail views,
            // and codes 3, 8 and every other code, including unknown ones, show delay and backup
            // with the accident icon as the fallback.
            switch (incidentItem.getTypeCode()) {
                case 1:
                    resID = R.drawable.settings_icon_construction;
                    detailsLeftView.setText(String.format(startFormat, incidentItem.getStartTimeFormatted(this)));
                    detailsRightView.setText(String.format(endFormat, incidentItem.getEndTimeFormatted(this)));
                    detailsLeftView.setTextColor(yellowColor);
                    detailsRightView.setTextColor(yellowColor);
                    detailsLeftView.setVisibility(View.VISIBLE);
                    detailsRightView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    resID = R.drawable.settings_icon_events;
                    detailsLeftView.setText(String.format(startFormat, incidentItem.getStartTimeFormatted(this)));
                    detailsRightView.setText(String.format(endFormat, incidentItem.getEndTimeFormatted(this)));
                    detailsLeftView.setTextColor(yellowColor);
                    detailsRightView.setTextColor(yellowColor);
                    detailsLeftView.setVisibility(View.VISIBLE);
                    detailsRightView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    resID = R.drawable.settings_icon_congestion;
                    setDelayAndBackup(detailsLeftView, detailsRightView, incidentItem);
                    break;
                case 6:
                    resID = R.drawable.settings_icon_police;
                    detailsLeftView.setVisibility(View.GONE);
                    detailsRightView.setVisibility(View.GONE);
                    break;
                case 8:
                    resID = R.drawable.settings_icon_hazard;
                    setDelayAndBackup(detailsLeftView, detailsRightView, incidentItem);
                    break;
                default:
                    resID = R.drawable.settings_icon_accident;
                    setDelayAndBackup(detailsLeftView, detailsRightView, incidentItem);
                    break;
            }
        }

        incidentIconView.setImageResource(resID);
    }

    /**
     * Picks one of four layouts from the delay and backup length in miles. Example: delay 2.6 and
     * backup 3.0 take the first branch, so the delay shows as 3 after rounding and both values are
     * red. Delay 0.4 with backup exactly 0.1 fails the second test, which needs more than 0.1, and
     * also fails the third, so both views are hidden.
     */
    private void setDelayAndBackup(TextView leftview, TextView rightView, IncidentObject incidentModel) {
        if (incidentModel.expectedDelay >= 0.5 && incidentModel.expectedBackupMiles >= 0.1) {

            leftview.setText(String.format(delayFormat, Math.round(incidentModel.expectedDelay)));
            leftview.setTextColor(redColor);
            rightView.setText(String.format(backUpFormat,
                    Utility.useMiles() ? incidentModel.expectedBackupMiles : GeoUtils.miToKm(incidentModel.expectedBackupMiles)));
            rightView.setTextColor(redColor);
            leftview.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
        } else if (incidentModel.expectedDelay < 0.5 && incidentModel.expectedBackupMiles > 0.1) {

            leftview.setText(R.string.incident_no_delay);
            leftview.setTextColor(greenColor);
            rightView.setText(String.format(backUpFormat,
                    Utility.useMiles() ? incidentModel.expectedBackupMiles : GeoUtils.miToKm(incidentModel.expectedBackupMiles)));
            rightView.setTextColor(redColor);
            leftview.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
        } else if (incidentModel.expectedDelay >= 0.5 && incidentModel.expectedBackupMiles <= 0.1) {

            leftview.setText(String.format(delayFormat, Math.round(incidentModel.expectedDelay)));
            leftview.setTextColor(redColor);
            rightView.setText(R.string.incident_no_backup);
            rightView.setTextColor(greenColor);
            leftview.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text as well as hiding the views leaves nothing stale from an earlier
            // bind.
            leftview.setText(null);
            rightView.setText(null);
            leftview.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }
    }

    private Marker addMarker(IncidentObject item) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(item.getLatitude(), item.getLongitude()));
        markerOptions.draggable(false);
        // Centred horizontally and 87% down the image, so a point near the bottom of the pin image
        // sits on the incident's coordinates.
        markerOptions.anchor(0.5F, 0.87F);

        markerOptions.icon(getBitmapDescriptor(item));

        return map.addMarker(markerOptions);
    }

    /**
     * Maps the incident to a pin image with the same closure-first rule as bindIncident. Here code
     * 4 is listed explicitly, and any unlisted code is logged and leaves the -1 sentinel, so null
     * is returned instead of a descriptor.
     */
    private BitmapDescriptor getBitmapDescriptor(IncidentObject item) {
        int resId = -1;
        BitmapDescriptor bitmapDescriptor = null;
        if (MapItemsUtils.isRoadClosure(item.eventCodeInt)) {
            resId = R.drawable.poi_closure;
        } else {
            switch (item.getTypeCode()) {
                case 1:
                    resId = R.drawable.poi_construction;
                    break;
                case 2:
                    resId = R.drawable.poi_event;
                    break;
                case 3:
                    resId = R.drawable.poi_congestion;
                    break;
                case 4:
                    resId = R.drawable.poi_accident;
                    break;
                case 6:
                    resId = R.drawable.poi_police;
                    break;
                case 8:
                    resId = R.drawable.poi_hazard;
                    break;
                default:
                    JalterenDebug.LogW("Unknown type of incident requested: " + item.getTypeCode());
                    break;
            }
        }
        if (resId != -1) bitmapDescriptor = BitmapDescriptorFactory.fromResource(resId);
        return bitmapDescriptor;
    }

    @Override
    public void onAppBarBackClicked() {
        // The app bar back button behaves like the system back button.
        onBackPressed();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return true;
    }

}
