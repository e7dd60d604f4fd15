/*
 * Watches the activity codes from ActivityRecognitionController and reacts only to a direct flip
 * between 1 and 16. The flip counts only while parking-event notifications are enabled and a last
 * known location exists. On such a flip it builds a ParkingPossibleSpot, parked in for 1→16 and
 * parked out for 16→1, with one measurement at the current location, and submits it through
 * RequestFactory. It then sends a local parking_spot_detected broadcast. previousActivity carries
 * the last code between calls, and shutdown() cancels the last submitted request.
 */
package com.jalteren.sdk.activityrecognition;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.ParkingPossibleSpot;
import com.jalteren.sdk.model.VehicleState;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.JalterenDateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to compose parking possible spot server requests on user activity information. It
 * only fires requests for activity switched between 'driving' and 'on foot'
 */
public class ActivitySpotController implements ActivityRecognitionController.ActivityChangeListener,
                                               Shutdownable {

  public static final Logger logger = LoggerFactory.getLogger(ActivitySpotController.class);
  public final RequestFactory requestFactory;
  public final GeolocationController geolocationController;
  public final Configuration configuration;
  /**
   * Starts at 0, which is neither 1 nor 16, so the first event can never trigger a submission.
   */
  public int previousActivity = 0;
  public ICancellable pendingRequest;
  /**
   * Set only by the Context constructor. onActivityChanged passes it to LocalBroadcastManager
   * after each submission, so it must be set before any transition reaches that point.
   */
  public Context context;

  /**
   * Initializes controller
   *
   * @param geolocationController Geolocation controller instance to provide measurements
   * @param configuration Configuration instance to provide access to current session.
   */
  public ActivitySpotController(Context context,
                                GeolocationController geolocationController,
                                Configuration configuration) {
    this(new RequestFactory(), geolocationController, configuration);
    this.context = context;
  }

  public ActivitySpotController(RequestFactory requestFactory,
                                GeolocationController geolocationController,
                                Configuration configuration) {
    this.requestFactory = requestFactory;
    this.geolocationController = geolocationController;
    this.configuration = configuration;
  }

  @Override
  public void onActivityChanged(int activityModifier) {
    final Location currentLocation = geolocationController.getLastKnownLocation();

    // Every early return still records the new code. Example: after 1, a 32 returns early and
    // stores 32; a following 16 then compares against 32, so no parking-in event is sent. A STILL
    // notice between driving and walking therefore suppresses the event.
    if (!configuration.getNotificationConfig().isNotificationParkingEventEnabled() || currentLocation == null ||
      (!((previousActivity == 1 &&
          activityModifier == 16) ||
         (previousActivity == 16 &&
          activityModifier == 1)))) {
      previousActivity = activityModifier;
      return;
    }

    ArrayList<VehicleState.Report> reportSet = new ArrayList<>();
    // Only provider, latitude and longitude are copied into the new Location; time, accuracy and
    // other fields are not carried over.
    Location location = new Location(currentLocation.getProvider());
    location.setLongitude(currentLocation.getLongitude());
    location.setLatitude(currentLocation.getLatitude());

    VehicleState.Report report = new VehicleState.Report(configuration.getVehicleId());
    reportSet.add(report);

    ParkingPossibleSpot parkingEvent = new ParkingPossibleSpot();
    parkingEvent.requestId = UUID.randomUUID().toString();
    parkingEvent.arrivalDtUtc = JalterenDateUtils.getStringFromDateUtc(new Date());
    parkingEvent.vehicleState = new VehicleState(reportSet);
    VehicleState.Measurement measurement = null;

    // The guard above leaves only these two transitions, so measurement is always non-null when it
    // is added below.
    if (previousActivity == 1 &&
        activityModifier == 16) {
      parkingEvent.setParkedAtSpot(true);
      measurement = new VehicleState.Measurement(location, new Date(), new VehicleState.ParkedIn());
    } else if (previousActivity == 16 &&
               activityModifier == 1) {
      parkingEvent.setParkedAtSpot(false);
      measurement = new VehicleState.Measurement(location, new Date(), new VehicleState.ParkedOut());
    }

    report.getMeasurements().add(measurement);

    String getOrSet = parkingEvent.getParkedAtSpot() ? "in" : "out";


    final IJalterenRequest request =
      requestFactory.submitParkingEvent(parkingEvent, new Response.Listener() {

        @Override
        public void onResponse(Object response) {
          JsonRestEntityBase parkingEventResponse = (JsonRestEntityBase)response;
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          logger.error("Parking event submission failed", error);
        }
      });

    // Only the latest request is kept, so shutdown() can cancel only the most recent submission.
    request.execute();
    pendingRequest = request;
    // Sent right after execute(), without waiting for the server response or error.
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.jalteren.sdk.parking_spot_detected"));
    previousActivity = activityModifier;
  }

  @Override
  public void shutdown() {
    // Clearing the field makes a second shutdown() a no-op.
    if ( this.pendingRequest != null ) {
      this.pendingRequest.cancel();
      this.pendingRequest = null;
    }
  }
}
