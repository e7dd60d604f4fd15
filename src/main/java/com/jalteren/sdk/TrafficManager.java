/*
 * Asks the server for the traffic quality around a point and relays the outcome to a listener.
 * getTrafficQuality checks its arguments, builds a request through RequestFactory, executes it and
 * returns it as the cancellable handle. On success only the response's result reaches the
 * callback; on failure the VolleyError is wrapped in an Error.
 */
package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.TrafficQualityConfig;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.TrafficQuality;
import com.jalteren.sdk.model.response.TrafficQualityResponse;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

public final class TrafficManager {

  public final TrafficQualityConfig qualityConfig;
  public final RequestFactory requester;

  /**
   * Takes every dependency from the JalterenCore configuration and the process-wide PhsManager and
   * GeolocationController instances.
   */
  public TrafficManager() {
    this(
        PhsManager.getInstance(),
        new RequestFactory(),
        JalterenCore.getConfiguration().getTrafficQualityConfig(),
        GeolocationController.getInstance(),
        JalterenCore.getConfiguration());
  }

  public TrafficManager(
      PhsController phsController,
      RequestFactory requestFactory,
      TrafficQualityConfig qualityConfig,
      IGeolocationController geolocationController,
      Configuration configuration) {
    // The request factory stored here performs every network call this class makes.
    this.qualityConfig = qualityConfig;
    this.requester = requestFactory;
  }

  /** Asks the gateway for the traffic quality of the city around the options' point. */
  public final ICancellable getTrafficQuality(
      final TrafficQualityOptions options, final ITrafficQualityResponseListener callback) {
    // Checks run in order: options, then callback, then center. The first missing one decides
    // which exception is thrown.
    if (options == null) {
      throw JalterenException.getOptionsRequiredException();
    }
    if (callback == null) {
      throw JalterenException.getCallbackRequiredException();
    }
    if (options.center == null) {
      // A null center is reported with code 3000, registered below.
      throw new TrafficManagerException(3000);
    }
    IJalterenRequest request =
        requester.getTrafficQuality(
            options.center,
            new Response.Listener<TrafficQualityResponse>() {
              @Override
              public void onResponse(TrafficQualityResponse response) {
                // The TrafficQuality result is unwrapped from the response before the callback
                // sees it.
                callback.onResult(response.getResult());
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                callback.onError(new Error(error));
              }
            });
    // The request is started before it is returned, so the caller's handle only serves to cancel
    // work already under way.
    request.execute();
    return request;
  }

  public interface ITrafficQualityResponseListener extends IDataResponseListener<TrafficQuality> {}

  /** The point whose city's traffic quality is wanted. */
  public static final class TrafficQualityOptions {
    public final GeoPoint center;

    public TrafficQualityOptions(GeoPoint center) {
      this.center = center;
    }
  }

  /**
   * Traffic manager specific exception
   */
  public static final class TrafficManagerException extends JalterenException {

    static {

      // Supplies the message for code 3000, used when the options carry no center.
      messages.append(3000, "Invalid geopoint value.");
    }

    public TrafficManagerException(int errorCode) {
      super(errorCode);
    }

    public TrafficManagerException(String message, int errorCode) {
      super(message, errorCode);
    }
  }
}
