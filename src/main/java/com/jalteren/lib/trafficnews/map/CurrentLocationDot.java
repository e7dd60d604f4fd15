package com.jalteren.lib.trafficnews.map;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.lib.R;
import com.jalteren.lib.core.IBaseInterface;
import com.jalteren.lib.core.LocationService;

/**
 * Marker at the user's location on a Google map. While enabled it follows the app's location
 * service; disabling removes the marker.
 */
public class CurrentLocationDot implements LocationListener {

    /** Turbo mode flashes the dot this many times, this fast. */
    private static final int TURBO_FLASHES = 6;
    private static final long TURBO_FLASH_MS = 250;

    private final Context context;
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MarkerAnimation markerAnimation = new MarkerAnimation();
    private Marker marker;
    private boolean enabled = false;

    public CurrentLocationDot(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    public void enableCurrentLocation(boolean enable) {
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        LocationService locationService = IBaseInterface.BaseServices.getLocationService();
        if (enable) {
            // The service reports its last known location at once.
            if (locationService != null) {
                locationService.addLocationListener(this);
            }
        } else {
            if (locationService != null) {
                locationService.removeLocationListener(this);
            }
            handler.removeCallbacksAndMessages(null);
            if (marker != null) {
                marker.remove();
                marker = null;
            }
        }
    }

    public Marker getMarker() {
        return marker;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!enabled || location == null) {
            return;
        }
        final LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location)));
        } else {
            markerAnimation.animateMarkerTo(marker, position, new LatLngInterpolator() {
                @Override
                public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                    return new LatLng(a.latitude + (b.latitude - a.latitude) * fraction,
                            a.longitude + (b.longitude - a.longitude) * fraction);
                }
            });
        }
    }

    /** Flashes the dot for a moment, to acknowledge a report about the traffic at the user's place. */
    public void startTurbo() {
        if (marker == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        for (int i = 1; i <= TURBO_FLASHES; i++) {
            final boolean visible = i % 2 == 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (marker != null) {
                        marker.setVisible(visible);
                    }
                }
            }, i * TURBO_FLASH_MS);
        }
    }
}
