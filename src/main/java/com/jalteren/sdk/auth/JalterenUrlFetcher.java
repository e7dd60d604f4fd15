package com.jalteren.sdk.auth;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.BaseUrl;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.RequestFactoryBuilder;
import com.jalteren.sdk.transport.ServerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the base URL service for the registration and authentication servers of the region the
 * device is in. The result goes to the listener.
 */
public class JalterenUrlFetcher {
    private static final Logger logger = LoggerFactory.getLogger(JalterenUrlFetcher.class);

    public interface IUrlFetchListener {
        void onUrlFetchSuccess(BaseUrl baseUrl);

        void onUrlFetchFailed(VolleyError error);
    }

    private final IUrlFetchListener listener;
    private final IGeolocationController geolocationController;
    private ICancellable request;

    public JalterenUrlFetcher(IUrlFetchListener listener, IGeolocationController geolocationController) {
        this.listener = listener;
        this.geolocationController = geolocationController;
    }

    /**
     * Sends the device position, when one is known, so the service can pick the region.
     */
    public void getBaseUrl() {
        JalterenRequest.Builder<BaseUrl> builder = new RequestFactoryBuilder().newBuilder(BaseUrl.class,
                new Response.Listener<BaseUrl>() {
                    @Override
                    public void onResponse(BaseUrl response) {
                        listener.onUrlFetchSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onUrlFetchFailed(error);
                    }
                });
        builder.setEndpoint(RequestExecutor.getInstance().getAuthenticator().getServerPath(ServerType.BASE_URL));
        builder.setParameter("action", "Mobile.Device.BaseUrl");
        Location location = geolocationController == null ? null : geolocationController.getLastKnownLocation();
        if (location != null) {
            builder.setParameter("latitude", location.getLatitude());
            builder.setParameter("longitude", location.getLongitude());
        } else {
            logger.debug("No location known, the base URL service picks the default region.");
        }
        builder.tokenRequired(false);
        request = builder.build().execute();
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
