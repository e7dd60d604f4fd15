/*
 * Lets the user report a road incident at the current position. On creation it records the report
 * time, takes the last known location and starts a reverse-geocoding lookup, with a progress
 * animation shown until an address or a fallback label arrives. Incident buttons pick a type, and
 * once a lookup result is shown the main view is hidden and a road-side dialog opens. The dialog's
 * onDone packs type, side, location, sharing method, time and address into a RESULT_OK intent and
 * finishes. The lookup is cancelled on pause and restarted on resume or a configuration change
 * while no result has been shown.
 */
package com.jalteren.lib.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.ProgressAnimation;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsActivity;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.popupwindow.ReportRoadSideDialog;

import java.util.List;

public class ReportIncidentActivity extends AnalyticsActivity implements AddressLocator.AddressLocatorListCallback, ReportRoadSideDialog.IRoadsideCallBack, View.OnClickListener {

    private ReportRoadSideDialog reportRoadSideDialog;

    /**
     * Keys for the extras of the result intents built in onDone and onReportData.
     */
    protected static final String INCIDENT_REPORT_TIME = "IncidentReportTime";
    protected static final String INCIDENT_ADDRESS = "IncidentAddress";
    protected static final String INCIDENT_LOCATION = "IncidentLocation";
    protected static final String INCIDENT_SIDE = "IncidentSide";
    protected static final String INCIDENT_SHARE = "IncidentShare";
    protected static final String INCIDENT_TYPE = "IncidentType";

    /**
     * Appends the lookup result to the label's current text; for example "10:30" and "Main St"
     * give "10:30 Main St".
     */
    private final static String HeaderFormat = "%1$s %2$s";

    private long reportedTime;

    private TextView locationLabel;

    /**
     * Set once any lookup outcome has been shown. It lets reportRoadSide open the dialog and stops
     * further lookups on resume or rotation.
     */
    private volatile boolean addressIsAvailable;

    private ProgressAnimation animator;

    private Address currentLocation;

    /**
     * Incident type code, -1 when none is chosen. The buttons set 1, 4, 6 or 8, and a positive
     * value makes a late lookup result open the dialog.
     */
    private int selectedType = -1;

    private AddressLocator geocoder;

    /**
     * Set in onPause so that onResume knows the lookup was cancelled and may need restarting.
     */
    private boolean lookupCancelled;

    private View root;

    private Location lastknown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_report_incident_activity);
        reportedTime = System.currentTimeMillis();

        init();

        lastknown = IBaseInterface.BaseServices.getLocationService().getCurrentLocation();

        showLoadingAnimation(true);

        geocoder = new AddressLocator(this, this);
        geocoder.execute(lastknown);
    }

    public void showLoadingAnimation(boolean showAnimation) {
        if (showAnimation) {
            animator.start();
        } else {
            animator.stop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating the layout means init must fetch the views and listeners again. The running
        // lookup is cancelled and restarted only while no result has been shown. Otherwise either
        // the open dialog is refreshed or the label is rebuilt from the stored address.
        setContentView(R.layout.content_report_incident_activity);
        init();
        geocoder.cancel(true);
        if (!addressIsAvailable) {
            showLoadingAnimation(true);
            geocoder = new AddressLocator(this, this);
            geocoder.execute(lastknown);
        } else if (reportRoadSideDialog != null && reportRoadSideDialog.isShowing()) {
            root.setVisibility(View.GONE);
            reportRoadSideDialog.updateLayout(currentLocation, reportedTime, selectedType);
        } else {
            // Uses the current-location label when no address was found.
            String lname = currentLocation == null ? getString(R.string.places_current_location_button) : Utility.formatStreetAddress(currentLocation);
            showLocationInfo(lname);
        }
    }

    private void onReportPolice() {
        UserPreferences.setShowPolice(true);
        AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_POLICE);
        // The type is stored before reportRoadSide so the dialog receives it. If no address is in
        // yet, showLocationInfo opens the dialog later because the type is positive.
        selectedType = 6;
        reportRoadSide();
    }

    private void onReportAccident() {
        selectedType = 4;
        UserPreferences.setShowAccident(true);
        AnalyticsAssistant.reportAnalyticsAndMarketingEvent(this, AnalyticsEvent.REPORT_ACCIDENT);
        reportRoadSide();
    }

    private void onReportConstruction() {
        selectedType = 1;
        UserPreferences.setShowConstruction(true);
        AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_CONSTRUCTION);
        reportRoadSide();
    }

    private void onReportHazard() {
        UserPreferences.setShowHazard(true);
        AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_HAZARD);
        selectedType = 8;
        reportRoadSide();
    }

    private void onClose() {
        selectedType = -1;
        geocoder.cancel(true);
        AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_CLOSED);
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the type means a lookup that finishes after resume will not open the dialog by
        // itself.
        selectedType = -1;
        geocoder.cancel(true);
        lookupCancelled = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lookupCancelled) {
            lookupCancelled = false;
            if (!addressIsAvailable) {
                showLoadingAnimation(true);
                geocoder = new AddressLocator(this, this);
                geocoder.execute(lastknown);
            }
        }
    }

    private void onReportData() {
        Intent returnIntent = new Intent();
        // -2 marks a traffic data report, a value no incident button sets.
        returnIntent.putExtra(ReportIncidentActivity.INCIDENT_TYPE, -2);
        setResult(RESULT_OK, returnIntent);
        AnalyticsAssistant.reportEvent(AnalyticsEvent.REPORT_TRAFFIC);
        this.finish();
    }

    @Override
    public void onNoAddressFound() {
        showLocationInfo(getString(R.string.places_current_location_button));
    }

    @Override
    public void onAddressListFound(List<Address> addressList) {
        // Only the first address in the list is used.
        currentLocation = addressList.get(0);

        String addr = Utility.formatStreetAddress(currentLocation);

        showLocationInfo(addr);
    }

    @Override
    public void onGeocoderError() {
        // Errors show the same current-location label as a missing address, so they also mark the
        // address as available.
        showError(getString(R.string.places_current_location_button));
    }

    @Override
    public void onNetworkError() {
        showError(getString(R.string.places_current_location_button));
    }

    protected void showError(String msg) {
        showLocationInfo(msg);
    }

    @Override
    public void onDone(Enums.RoadSide side, Enums.ShareMethod sharing) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ReportIncidentActivity.INCIDENT_TYPE, selectedType);
        // Side and sharing are sent as enum ordinals, so the receiver must decode them with the
        // same enum order.
        returnIntent.putExtra(ReportIncidentActivity.INCIDENT_SIDE, side.ordinal());
        returnIntent.putExtra(ReportIncidentActivity.INCIDENT_LOCATION, lastknown);
        returnIntent.putExtra(ReportIncidentActivity.INCIDENT_SHARE, sharing.ordinal());
        returnIntent.putExtra(ReportIncidentActivity.INCIDENT_REPORT_TIME, reportedTime);
        // The address extra is added only when geocoding found one, while the Location is always
        // put.
        if (currentLocation != null) {
            returnIntent.putExtra(ReportIncidentActivity.INCIDENT_ADDRESS, currentLocation);
        }
        setResult(RESULT_OK, returnIntent);
        this.finish();
    }

    private void showLocationInfo(String header) {
        showLoadingAnimation(false);
        // Any outcome, including an error, counts as available, so the user can go on to the
        // dialog.
        addressIsAvailable = true;
        // Keeps the label's existing text, the report time set by init, and appends the header
        // after it.
        locationLabel.setText(String.format(HeaderFormat, locationLabel.getText(), header));
        locationLabel.setVisibility(View.VISIBLE);
        // If a type was picked while the lookup was still running, the dialog opens now.
        if (selectedType > 0) {
            reportRoadSide();
        }
    }

    private void reportRoadSide() {
        // Without a result, a click only records the type, and the dialog waits for
        // showLocationInfo.
        if (addressIsAvailable) {
            root.setVisibility(View.GONE);
            // The dialog is created once and reused across reports and configuration changes.
            if (reportRoadSideDialog == null) {
                reportRoadSideDialog = new ReportRoadSideDialog(this, this);
            }
            reportRoadSideDialog.showPopUp();
            reportRoadSideDialog.setIncidentInfo(currentLocation, reportedTime, selectedType);
        }
    }

    private void init() {
        root = findViewById(R.id.root);

        animator = new ProgressAnimation((ImageView) findViewById(R.id.progress_animation));

        locationLabel = (TextView) findViewById(R.id.current_location_label);

        locationLabel.setText(Utility.getFormattedTimeForDisplay(reportedTime, this));

        findViewById(R.id.report_accident).setOnClickListener(this);
        findViewById(R.id.report_construction).setOnClickListener(this);
        findViewById(R.id.header_close).setOnClickListener(this);
        findViewById(R.id.report_police).setOnClickListener(this);
        findViewById(R.id.report_hazard).setOnClickListener(this);
        findViewById(R.id.report_data).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by button id; ids not listed are ignored.
        int id = v.getId();
        if (id == R.id.report_accident) {
            onReportAccident();
        } else if (id == R.id.report_construction) {
            onReportConstruction();
        } else if (id == R.id.header_close) {
            onClose();
        } else if (id == R.id.report_police) {
            onReportPolice();
        } else if (id == R.id.report_hazard) {
            onReportHazard();
        } else if (id == R.id.report_data) {
            onReportData();
        }
    }

}
