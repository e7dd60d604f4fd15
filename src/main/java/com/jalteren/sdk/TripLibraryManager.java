/*
 * Uploads locally collected trip data (route locations and terminal arrival locations) to the
 * server. uploadLearnedLocations checks its arguments, has the options build their
 * TerminalUploadRequest, sends it with RequestFactory.sendRawTerminal, and relays the result or a
 * wrapped error to the listener. The executed request is returned as a cancellable handle. The
 * options object builds its payload once and caches it, so configuration, user id and list
 * contents are captured at the first build; later changes are not sent.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.autotelligent.terminals.TerminalArrival;
import com.jalteren.sdk.autotelligent.terminals.TerminalUploadRequest;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.RouteCodec;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trip Library manager provides access to a data upload feature of a locally collected trip driving data.
 *
 */
public class TripLibraryManager {

  public static final Logger logger = LoggerFactory.getLogger(TripLibraryManager.class);

  public final RequestFactory requestFactory;

  /**
   * Constructs new instance of the {@code TripLibraryManager} with a default request factory.
   */
  public TripLibraryManager() {

    this(new RequestFactory());
  }

  public TripLibraryManager(RequestFactory requestFactory) {

    this.requestFactory = requestFactory;
  }

  /**
   * Asynchronously uploads learned locations to the JALTEREN server
   */
  public ICancellable uploadLearnedLocations(final TripLibraryUploadLearnedLocationsOptions options, final ITripLibraryUploadListener listener) {

    if (options == null) {
      // The generic options-required exception is passed through
      // as(TripLibraryManagerException.class) before being thrown; the same is done for the
      // listener check below.
      throw JalterenException.getOptionsRequiredException().as(TripLibraryManagerException.class);
    }

    if (listener == null) {
      throw JalterenException.getCallbackRequiredException().as(TripLibraryManagerException.class);
    }

    // Builds and caches the payload
    options.toString();

    // buildPayload returns the payload already cached by the toString call above, so the payload
    // is built only once.
    IJalterenRequest<JsonRestEntityBase> request = requestFactory.sendRawTerminal(
        options.buildPayload(),
        new Response.Listener<JsonRestEntityBase>() {

          @Override
          public void onResponse(JsonRestEntityBase result) {

            listener.onResult(result);
          }
        },
        new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            // Network failures reach the listener only as an Error wrapping the VolleyError.
            listener.onError(new Error(error));
          }
        });

    // The request is executed before being returned; the caller can only cancel it.
    request.execute();

    return request;
  }

  /**
   * Java bean that encapsulates data required to upload trip library data.
   */
  public static final class TripLibraryUploadLearnedLocationsOptions {

    public final AuthenticationProvider authProvider;

    public final Configuration configuration;

    public final List<Location> routeLocations;

    public final List<Location> terminalLocations;

    public final RouteCodec routeCodec;

    /**
     * Null until the first buildPayload call; from then on it holds the cached request that every
     * later call returns.
     */
    public TerminalUploadRequest payload;

    public TripLibraryUploadLearnedLocationsOptions(
        List<Location> routeLocations,
        List<Location> terminalLocations) {

      // Configuration and authenticator are read from JalterenCore when the options are
      // constructed, not when they are sent.
      this(JalterenCore.getConfiguration(), JalterenCore.getAuthenticator(), routeLocations, terminalLocations);
    }

    public TripLibraryUploadLearnedLocationsOptions(
        Configuration configuration,
        AuthenticationProvider authProvider,
        List<Location> routeLocations,
        List<Location> terminalLocations) {

      this.configuration = configuration;
      this.authProvider = authProvider;
      this.routeLocations = routeLocations;
      this.terminalLocations = terminalLocations;
      this.routeCodec = new RouteCodec();
    }

    public TerminalUploadRequest buildPayload() {

      // Only the first call builds; later calls return the same object even if the lists were
      // changed in the meantime.
      if (payload == null) {

        // All route locations are encoded into one string, which is sent as a single-element
        // immutable list.
        String encodedRouteLocations = routeCodec.encode(routeLocations);

        // Each terminal Location is turned into a TerminalArrival.
        List<TerminalArrival> encodedTerminalLocations = CollectionUtils.map(
            terminalLocations,
            new CollectionUtils.IFunction() {

              @Override
              public Object apply(Object argument) {

                return new TerminalArrival((Location) argument);
              }
            });

        // App id, SDK version, platform and vehicle id are taken from the configuration at build
        // time.
        String appId = configuration.getAppId();

        String sdkVer = configuration.getSdkVersion();

        String platform = configuration.getDevicePlatform();

        String vehicleId = configuration.getVehicleId();

        // The user id comes from the authentication provider at the moment of the first build.
        String userId = authProvider.getUserId();

        payload = new TerminalUploadRequest(
            "1.0.0",
            Collections.singletonList(encodedRouteLocations),
            encodedTerminalLocations,
            vehicleId,
            userId,
            appId,
            platform,
            sdkVer);
      }

      return payload;
    }

    @Override
    public String toString() {

      // Calling toString has a side effect: it triggers and caches the payload build.
      return new StringBuilder()
          .append(TripLibraryUploadLearnedLocationsOptions.class.getSimpleName())
          .append(" => { ")
          .append("payload = ").append(buildPayload())
          .append(" }")
          .toString();
    }
  }

  /**
   * Trip library upload result listener
   */
  public static interface ITripLibraryUploadListener extends IDataResponseListener<JsonRestEntityBase> {}


  /**
   * Trip library manager specific exception
   */
  public static final class TripLibraryManagerException extends JalterenException {

    static {
      // Registers messages for codes 16000 and 16001 in the table shared through
      // JalterenException.
      messages.put(16000, "Trip data is null or empty.");
      messages.put(16001, "JALTEREN SDK has not been initialized yet. Register for ready callback or wait for JalterenCore.isReady().");
    }

    public TripLibraryManagerException(int errorCode) {
      super(errorCode);
    }

    public TripLibraryManagerException(String message, int errorCode) {
      super(message, errorCode);
    }
  }


}
