/*
 * Shows predicted travel times for one route and lets the user pick a departure slot. The route
 * and location name arrive in the start intent. The activity asks the server for travel times
 * beginning at the next 15-minute boundary, then fills the graph once the reply arrives through a
 * weakly held handler. Picking a bar updates the leave, arrive, duration and traffic fields. When
 * the activity is recreated, the route, name, selected index and any loaded times are restored
 * from the Bundle. A request still pending at save time is cancelled, and either
 * onRestoreInstanceState or onResume sends it again.
 */
package com.jalteren.lib.predictiongraph;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.activity.AppBarActivity;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsOperationUtils;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.connectedservices.entities.TravelTimeObject;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class PredictionGraphActivity extends AppBarActivity  implements PredictionGraphItemsSelector.SelectionChangedListener {

    protected static final String ROUTE_BUNDLE_KEY = "selected_route";
    protected static final String SELECTED_BUNDLE_KEY = "selected_time";
    protected static final String TRAVEL_TIMES_BUNDLE_KEY = "travel_times";

    /**
     * Prints the distance with two decimals followed by the unit string. String.format uses the
     * default locale, so the decimal separator follows the device settings.
     */
    private static final String distanceLabelFormat = "%.2f %s";

    private PredictionGraphItemsSelector predictionGraph;
    private View graphContainer;
    private ProgressBar progressBar;

    private TextView locationName;
    private TextView travelInfo;

    private TextView travelTime;
    private TextView travelDistance;
    private TextView travelTraffic;
    private TextView travelLeaveAt;
    private TextView travelArriveAt;

    private TravelTimesResponseHandler routeTravelTimesResponseHandler;

    private RouteTravelTimesOperation tmOperation;

    private RouteEntity selectedRoute;

    private List<TravelTimeObject> travelTimes;

    /**
     * Step in minutes used to round the requested departure time up to a slot boundary.
     */
    public  int TRAVEL_TIME_INTERVAL = 15;

    /**
     * Index into travelTimes of the selected bar; it is saved and restored, and bindGraphData
     * selects it again.
     */
    private int selectedTime = 0;

    /**
     * Set when onSaveInstanceState cancels the request, so that onResume can tell an interrupted
     * load apart from a normal resume.
     */
    private boolean travelTimesRequestCancelled = false;

    private boolean useMiles = false;
    private String units = "miles";

    /**
     * Shared by the error dialogs; closing one also finishes the activity, since there is nothing
     * to show without data.
     */
    DialogInterface.OnClickListener errorListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.content_best_time_to_leave);

        super.onCreate(savedInstanceState);

        appBar.setCurrentMode(AppBar.Mode.Clean);
        appBar.hideBurgerMenu();
        appBar.setHeaderText(R.string.best_time_to_leave_title);

        this.locationName = (TextView)findViewById(R.id.location_name);
        this.travelInfo = (TextView)findViewById(R.id.route_travel_info);

        this.travelTime = (TextView)findViewById(R.id.travel_time_value);

        this.travelDistance = (TextView)findViewById(R.id.distance_value);
        this.travelTraffic = (TextView)findViewById(R.id.traffic_value);
        this.travelLeaveAt = (TextView)findViewById(R.id.leave_at_time_value);
        this.travelArriveAt = (TextView)findViewById(R.id.arrive_at_time_value);

        this.predictionGraph = (PredictionGraphItemsSelector)findViewById(R.id.prediction_graph);
        predictionGraph.setOnSelectionChangedListener(PredictionGraphActivity.this);

        this.graphContainer = findViewById(R.id.graph_container);

        this.progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        this.routeTravelTimesResponseHandler = new TravelTimesResponseHandler(this);

        AnalyticsAssistant.reportEvent(AnalyticsEvent.PREDICTIONGRAPH_LOADED);

        // Only a fresh start reads the intent; on recreation, onRestoreInstanceState restores the
        // route and the data instead.
        if (savedInstanceState == null) {
            parseIntent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The unit preference is read on every resume, and the distance is bound again. This
        // replaces the text bound in parseIntent, which ran before useMiles and units were set.
        this.useMiles = Utility.useMiles();
        this.units = useMiles ? getString(R.string.unit_miles) : getString(R.string.unit_km);

        bindTravelDistance();

        // The same instance is resuming after its pending request was cancelled in onSaveInstanceState.
        if (this.travelTimesRequestCancelled && this.travelTimes == null) {
            this.travelTimesRequestCancelled = false;
            generateRouteTravelTimesOperation(this.selectedRoute.routeId);
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ROUTE_BUNDLE_KEY, this.selectedRoute);
        // The location name is stored under the same literal key that parseIntent reads from the
        // intent extra.
        outState.putString("jalteren_location_name", this.locationName.getText().toString());
        outState.putInt(SELECTED_BUNDLE_KEY, this.selectedTime);
        // Any request still in flight is cancelled and flagged, so that it can be sent again later
        // rather than delivered to a state already saved.
        CsOperationUtils.forceCancelOperation(this.tmOperation);
        this.travelTimesRequestCancelled = true;
        // Times are saved only once they have loaded; otherwise the restore path sends a new
        // request.
        if (this.travelTimes != null) {
            TravelTimeObject[] objects = new TravelTimeObject[travelTimes.size()];
            travelTimes.toArray(objects);
            outState.putParcelableArray(TRAVEL_TIMES_BUNDLE_KEY,objects);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.selectedRoute = (RouteEntity) savedInstanceState.getParcelable(ROUTE_BUNDLE_KEY);
        this.selectedTime = savedInstanceState.getInt(SELECTED_BUNDLE_KEY);
        String locationName = savedInstanceState.getString("jalteren_location_name");
        if(!TextUtils.isEmpty(locationName)) {
            this.locationName.setText(locationName);
        }
        // Requires a non-null route in the Bundle; onRestoreInstanceState runs after onStart and
        // before onResume, so onResume's distance binding sees this route.
        this.travelInfo.setText(this.selectedRoute.getRoadNamesFormatted());

        bindTravelDistance();

        TravelTimeObject[] objects = (TravelTimeObject[]) savedInstanceState.getParcelableArray(TRAVEL_TIMES_BUNDLE_KEY);
        if(objects != null){
            // Arrays.asList returns a fixed-size list backed by the restored array.
            this.travelTimes = Arrays.asList(objects);
            // Passes false because bindGraphData(true) already converted these objects' departure
            // times in place before they were saved; parsing them again would fail on the display
            // strings.
            bindGraphData(false);
        }else {
            generateRouteTravelTimesOperation(this.selectedRoute.routeId);
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any authenticated route request starts at the current time rounded up to the next interval.
     */
    public void generateRouteTravelTimesOperation( int routeId) {
        final CsRequest request = new CsRequest(CsRequest.Type.RouteTravelTimes);
        request.setParameter("token", CsDataStore.getInstance().getAuthToken());
        request.setParameter("RouteId", routeId);

        final Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());

        // Example: at 07:38, diff is 8 and minutes becomes 45. At 07:53 it becomes 60, and the
        // lenient Calendar rolls that over to 08:00. At 07:45 nothing changes. Seconds are left as
        // they are.
        int minutes = cal.get(Calendar.MINUTE);
        int diff = minutes % PredictionGraphActivity.this.TRAVEL_TIME_INTERVAL;
        if(diff != 0){
            minutes = minutes + PredictionGraphActivity.this.TRAVEL_TIME_INTERVAL - diff;
        }

        cal.set(Calendar.MINUTE, minutes);

        request.setParameter("DepartureTime", Utility.getCsTimeFormatFromMs(cal.getTimeInMillis()));

        // Only one operation is kept: the previous one is cancelled before being replaced, and
        // every reply goes through the same handler.
        CsOperationUtils.forceCancelOperation(this.tmOperation);
        this.tmOperation = new RouteTravelTimesOperation(this.routeTravelTimesResponseHandler);
        this.tmOperation.doExecute(request);
    }

    /**
     * Assumes travelTimes is loaded and that position is a valid index into it, since the graph is
     * built from that same list.
     */
    @Override
    public void onHorizontalItemsSelectorSelectionChanged(int position) {
        this.selectedTime = position;

        final TravelTimeObject obj = travelTimes.get(position);

        // Update arrival time
        PredictionGraphActivity.this.setArrivalTime(obj.getDepartureTimeInMs(), obj.getTravelTimeMinutes());

        // Update time output
        PredictionGraphActivity.this.setTravelTimeFormatted(obj.getTravelTimeMinutes());

        // Set traffic value
        PredictionGraphActivity.this.setTrafficInfo(obj.getRouteQuality());

        // Update the leave at text view
        PredictionGraphActivity.this.travelLeaveAt.setText(obj.getDepartureTime());

        AnalyticsAssistant.reportEvent(AnalyticsEvent.PREDICTIONGRAPH_TIME_SELECTED);
    }

    /**
     * A departure time below 1 means it is unset, and the current time is used instead.
     */
    private void setArrivalTime(long currentTimeMS, int travelTime) {
        if (currentTimeMS < 1) {
            currentTimeMS = System.currentTimeMillis();
        }
        // Travel minutes are scaled by DateUtils.MINUTE and added to the departure time before
        // being formatted for display.
        long millis = currentTimeMS + travelTime * DateUtils.MINUTE;
        PredictionGraphActivity.this.travelArriveAt.setText(Utility.getFormattedTimeForDisplay(millis, PredictionGraphActivity.this));
    }

    /**
     * Shows a duration as a time of day by setting minutes on a midnight-based Calendar. The
     * lenient Calendar carries extra minutes into hours, so 95 minutes displays as 01:35.
     */
    private void setTravelTimeFormatted(int travelTime) {
        Calendar time = Calendar.getInstance(TimeZone.getDefault());
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, travelTime);
        this.travelTime.setText(Utility.dateToTimeString(time.getTime(), false));
    }

    private void setTrafficInfo(RouteEntity.RouteQuality routeQuality) {
        int resourcesId;
        // A null quality throws NullPointerException at this switch.
        switch (routeQuality) {

            case FreeFlow:
                resourcesId = R.string.route_quality_free_flow;
                break;
            case Moderate:
                resourcesId = R.string.route_quality_moderate;
                break;
            case Heavy:
                resourcesId = R.string.route_quality_heavy;
                break;
            case StopAndGo:
                resourcesId = R.string.route_quality_stop_go;
                break;
            // Closed and any value not listed both show the closed text.
            case Closed:
            default:
                resourcesId = R.string.route_quality_close;
                break;
        }
        this.travelTraffic.setText(resourcesId);
    }

    /**
     * needConvertion must be true only the first time: it turns the server's departure string into
     * milliseconds, then overwrites that string with a display-formatted time.
     */
    private void bindGraphData(boolean needConvertion) {
        this.predictionGraph.clear();
        // Uses TravelTimeObject's natural ordering. The list must not be empty, or this throws;
        // onTravelTimesResponse rejects empty lists. The longest travel time becomes the
        // full-height scale for every bar.
        final TravelTimeObject maxObject = Collections.max(travelTimes);
        for (final TravelTimeObject travelInfo : travelTimes) {

            if (needConvertion) {
                travelInfo.setDepartureTimeInMs(Utility.parseTimeToMs(travelInfo.getDepartureTime(), "yyyy-MM-dd'T'HH:mm:ssZ"));
                travelInfo.setDepartureTime(Utility.getFormattedTimeForDisplay(travelInfo.getDepartureTimeInMs(), PredictionGraphActivity.this));
            }
            // Each object's route quality is derived from the route's uncongested travel time
            // before its bar is created.
            travelInfo.determineRouteQualityFromUncongestedMinutes(this.selectedRoute.getTravelTimeUncongested());
            this.predictionGraph.create(travelInfo, maxObject.getTravelTimeMinutes());
        }

        // Runs after all bars exist, so the saved index can be selected; the progress bar is then
        // replaced by the graph.
        this.predictionGraph.select(this.selectedTime);
        this.progressBar.setVisibility(View.GONE);
        this.graphContainer.setVisibility(View.VISIBLE);
    }

    private void parseIntent() {
        final Intent startIntent = getIntent();

        final String locationName = startIntent.getStringExtra("jalteren_location_name");
        // The route extra is required; a missing one fails at the next line.
        this.selectedRoute = (RouteEntity) startIntent.getParcelableExtra("jalteren_parcel_route");

        if(!TextUtils.isEmpty(locationName)) {
            this.locationName.setText(locationName);
        }
        this.travelInfo.setText(this.selectedRoute.getRoadNamesFormatted());

        bindTravelDistance();

        generateRouteTravelTimesOperation(this.selectedRoute.routeId);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void bindTravelDistance() {
        // Route distance is held in miles and is converted only when kilometres are in use.
        final double selectedDistance = this.useMiles ? this.selectedRoute.getDistance() : GeoUtils.miToKm(this.selectedRoute.getDistance());
        this.travelDistance.setText(String.format(distanceLabelFormat, selectedDistance, this.units));
    }

    /**
     * A successful result with a null list changes nothing, and the progress bar stays visible. An
     * empty list and a failed request both report an error and show the same dialog, which closes
     * the activity.
     */
    private void onTravelTimesResponse(boolean result, List<TravelTimeObject> travelTimesList) {
        if (result) {
            if (travelTimesList != null) {
                if (travelTimesList.isEmpty()) {
                    AnalyticsAssistant.reportEvent(AnalyticsEvent.PREDICTIONGRAPH_ERROR);
                    DialogHelper.showDialog(PredictionGraphActivity.this, 4, PredictionGraphActivity.this.errorListener, getString(R.string.prediction_graph_no_data));
                } else {
                    this.travelTimes = travelTimesList;
                    bindGraphData(true);
                }
            }
        } else {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PREDICTIONGRAPH_ERROR);
            DialogHelper.showDialog(PredictionGraphActivity.this, 4, PredictionGraphActivity.this.errorListener, getString(R.string.prediction_graph_no_data));
        }
    }

    /**
     * Holds the activity only weakly, so a pending operation does not keep a destroyed activity
     * alive; a reply that arrives after the activity is gone is logged and dropped.
     */
    static final class TravelTimesResponseHandler extends RouteTravelTimesOperation.EventHandler {

        WeakReference<PredictionGraphActivity> dispatcher;

        public TravelTimesResponseHandler(PredictionGraphActivity dispatcher) {
            this.dispatcher = new WeakReference<PredictionGraphActivity>(dispatcher);
        }

        @Override
        public void onComplete(boolean result, List<TravelTimeObject> travelTimesList) {
            PredictionGraphActivity callback = dispatcher.get();
            if (callback == null) {
                JalterenDebug.LogD("WeakReference is broken");
            } else {
                callback.onTravelTimesResponse(result, travelTimesList);
            }
        }
    }
}
