package com.jalteren.sdk;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.config.CamerasConfig;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.response.CamerasResponse;
import com.jalteren.sdk.transport.DefaultEndpointProvider;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Collections;
import java.util.List;

/**
 * Traffic camera queries: cameras in a box (limited in area) and along a route, and the URL of a
 * camera's image.
 */
public class CameraManager extends AreaLimitedManager {

    /** The limit is the area of a circle with radius 25 miles, as for gas stations. */
    public final static double areaMiles = GeoUtils.getAreaOfCircle(25);
    public final static double areaKilometers = areaMiles * 1.609344 * 1.609344;

    public final AuthenticationProvider authenticator;
    public final RequestFactory requester;
    public final CamerasConfig config;

    public CameraManager(AuthenticationProvider authenticator, RequestFactory requester, CamerasConfig config) {
        this.authenticator = authenticator;
        this.requester = requester;
        this.config = config;
    }

    public CamerasConfig getConfiguration() {
        return config;
    }

    /** True if cameras are displayed at the given zoom level. */
    public final boolean showCameras(float zoom) {
        return zoom >= config.getDisplayMinZoomLevel() && zoom <= config.getDisplayMaxZoomLevel();
    }

    public final ICancellable getCamerasInBox(final CamerasInBoxOptions options,
                                              final IGetCamerasResponseListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException();
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException();
        }
        IJalterenRequest request = requester.getCamerasInBox(options.corner1, options.corner2,
                options.outOfServiceCamerasExcluded, createListener(callback), createErrorListener(callback));
        request.execute();
        return request;
    }

    public final ICancellable getCamerasOnRoute(final CamerasOnRouteOptions options,
                                                final IGetCamerasResponseListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException();
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException();
        }
        IJalterenRequest request = requester.getCameras(options.route.getId(), authenticator.getAccessToken(),
                options.timePowerCount, options.timePower, createListener(callback), createErrorListener(callback));
        request.execute();
        return request;
    }

    /** URL of the camera's current image (Mobile.Camera.Image), or null without a camera. */
    public final String getCameraUrl(final CameraImageOptions options) {
        if (options == null || options.camera == null) {
            return null;
        }
        return Uri.parse(DefaultEndpointProvider.getDefault().getFallbackUrl()).buildUpon()
                .appendQueryParameter("action", "Mobile.Camera.Image")
                .appendQueryParameter("CameraID", String.valueOf(options.camera.getId()))
                .appendQueryParameter("token", authenticator.getAccessToken())
                .build().toString();
    }

    @Override
    public final double getAllowedArea(final UserPreferences.Unit units) {
        if (units == null) {
            throw JalterenException.getParameterNullException("units");
        }
        return units == UserPreferences.Unit.MILES ? areaMiles : areaKilometers;
    }

    private static Response.Listener<CamerasResponse> createListener(final IGetCamerasResponseListener callback) {
        return new Response.Listener<CamerasResponse>() {
            @Override
            public void onResponse(CamerasResponse response) {
                callback.onResult(Collections.unmodifiableList(response.getResults()));
            }
        };
    }

    private static Response.ErrorListener createErrorListener(final IGetCamerasResponseListener callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(new Error(error));
            }
        };
    }

    public interface IGetCamerasResponseListener extends IDataResponseListener<List<Camera>> {
    }

    /** Cameras inside the box of two corners. */
    public static final class CamerasInBoxOptions {
        public final GeoPoint corner1;
        public final GeoPoint corner2;
        public boolean outOfServiceCamerasExcluded;

        public CamerasInBoxOptions(GeoPoint corner1, GeoPoint corner2) {
            this.corner1 = corner1;
            this.corner2 = corner2;
        }

        public CamerasInBoxOptions setOutOfServiceCamerasExcluded(boolean excluded) {
            this.outOfServiceCamerasExcluded = excluded;
            return this;
        }
    }

    /** Cameras along a route, with {@code timePowerCount} travel time points {@code timePower} apart. */
    public static final class CamerasOnRouteOptions {
        public final Route route;
        public final int timePowerCount;
        public final long timePower;

        public CamerasOnRouteOptions(Route route, int timePowerCount, long timePower) {
            this.route = route;
            this.timePowerCount = timePowerCount;
            this.timePower = timePower;
        }
    }

    /** The camera whose image is wanted. */
    public static final class CameraImageOptions {
        public final Camera camera;

        public CameraImageOptions(Camera camera) {
            this.camera = camera;
        }
    }
}
