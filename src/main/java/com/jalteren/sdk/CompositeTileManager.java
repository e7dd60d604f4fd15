package com.jalteren.sdk;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.model.BoundingBox;
import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.response.CompositeTileMetadataResponse;
import com.jalteren.sdk.transport.DefaultEndpointProvider;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

/**
 * Composite map images (a map snapshot with traffic, routes and incidents drawn in), as shown by a
 * car head unit or a watch: the metadata of the images for a trip or a box, and the URL of an image
 * by its key.
 */
public class CompositeTileManager {

    public final AuthenticationProvider authenticator;
    public final RequestFactory requester;

    public CompositeTileManager(AuthenticationProvider authenticator, RequestFactory requester) {
        this.authenticator = authenticator;
        this.requester = requester;
    }

    /** Asks the gateway for the images, routes and incidents of the options' trip or box. */
    public final ICancellable getMetadata(final CompositeTileMetadataOptions options,
                                          final ICompositeTileMetadataListener callback) {
        if (options == null) {
            throw JalterenException.getOptionsRequiredException();
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException();
        }
        IJalterenRequest request = requester.getCompositeTileMetadata(options.location, options.destination,
                options.box, options.width, options.height, options.quality, options.maxAlternateRoutes,
                options.mapStyle, options.locale.getValue(),
                new Response.Listener<CompositeTileMetadataResponse>() {
                    @Override
                    public void onResponse(CompositeTileMetadataResponse response) {
                        callback.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(new Error(error));
                    }
                });
        request.execute();
        return request;
    }

    /** URL of the composite image with the given key (Mobile.CompositeTile.Image), or null without a key. */
    public final String getUrl(final CompositeTileOptions options) {
        if (options == null || TextUtils.isEmpty(options.imageKey)) {
            return null;
        }
        return Uri.parse(DefaultEndpointProvider.getDefault().getCslUrl()).buildUpon()
                .appendQueryParameter("action", "Mobile.CompositeTile.Image")
                .appendQueryParameter("imagekey", options.imageKey)
                .appendQueryParameter("token", authenticator.getAccessToken())
                .build().toString();
    }

    public interface ICompositeTileMetadataListener extends IDataResponseListener<CompositeTileMetadata> {
    }

    /** Language of the map labels. */
    public enum MapLocale {
        EN("en");

        private final String value;

        MapLocale(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The locale whose value matches (ignoring case), EN otherwise. */
        public static MapLocale fromString(String value) {
            for (MapLocale locale : values()) {
                if (locale.value.equalsIgnoreCase(value)) {
                    return locale;
                }
            }
            return EN;
        }
    }

    /**
     * A trip from a location to a destination, or a box around a location; image size in pixels,
     * quality 0-100, "day" or "night" style.
     */
    public static final class CompositeTileMetadataOptions {
        public final GeoPoint location;
        public final GeoPoint destination;
        public final BoundingBox box;
        public int width = 256;
        public int height = 256;
        public int quality = 80;
        public int maxAlternateRoutes;
        public String mapStyle = "day";
        public MapLocale locale = MapLocale.EN;

        public CompositeTileMetadataOptions(GeoPoint location, GeoPoint destination) {
            this.location = location;
            this.destination = destination;
            this.box = null;
        }

        public CompositeTileMetadataOptions(GeoPoint location, BoundingBox box) {
            this.location = location;
            this.destination = null;
            this.box = box;
        }

        public CompositeTileMetadataOptions setHeight(int height) {
            this.height = height;
            return this;
        }

        public CompositeTileMetadataOptions setWidth(int width) {
            this.width = width;
            return this;
        }

        public CompositeTileMetadataOptions setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public CompositeTileMetadataOptions setMaxAlternateRoutes(int maxAlternateRoutes) {
            this.maxAlternateRoutes = maxAlternateRoutes;
            return this;
        }

        public CompositeTileMetadataOptions setMapStyle(String mapStyle) {
            this.mapStyle = mapStyle;
            return this;
        }

        public CompositeTileMetadataOptions setLocale(MapLocale locale) {
            this.locale = locale;
            return this;
        }
    }

    /** The image wanted, by the key from its metadata. */
    public static final class CompositeTileOptions {
        public final String imageKey;

        public CompositeTileOptions(String imageKey) {
            this.imageKey = imageKey;
        }
    }
}
