/*
 * Moves a map marker to a destination over time by driving its position through an ObjectAnimator;
 * the two-argument overload uses a 3000 ms duration.
 */
package com.jalteren.sdk.ui.map;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

public class MarkerAnimation {
    public static void animateMarker(Marker marker, LatLng destination) {
        animateMarker(marker, destination, 3000L);
    }

    public static void animateMarker(final Marker marker, LatLng destination, long animationTime)
    {
        TypeEvaluator<LatLng> tempTypeEvaluator;
        tempTypeEvaluator = new TypeEvaluator<LatLng>()
        {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue)
            {
                // SphericalUtil.interpolate follows the great-circle path, so at fraction 0.5 the
                // marker sits at the spherical midpoint rather than at the plain average of the
                // coordinates.
                return SphericalUtil.interpolate(startValue, endValue, fraction);
            }
        };

        // Only the end value is given, so the animator reads the start value through the
        // "position" property getter when it starts.
        ObjectAnimator animator = ObjectAnimator.ofObject(marker,
                Property.of(Marker.class, LatLng.class, "position"),
                tempTypeEvaluator, destination
        );

        animator.setDuration(animationTime);
        animator.start();
    }

}
