/*
 * Moves a map marker smoothly to a new position over two seconds, with a caller-supplied
 * LatLngInterpolator giving the intermediate points. animateMarkerTo picks the method by platform
 * level: an ObjectAnimator on the marker's position property from API 14, a ValueAnimator on API
 * 12 and 13, a Handler loop on API 9 to 11, and an instant jump below that. Each method keeps its
 * last animation in a field and cancels it before starting a new one, and every new animation
 * starts from the marker's current position.
 */
package com.jalteren.lib.trafficnews.map;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimation {
    private static final long ANIMATION_DURATION_MS = 2000l;
    private CancellableHandler handler;
    private ObjectAnimator animator;
    private ValueAnimator valueAnimator;

    /**
     * Marker and interpolator must be non-null on every path that animates.
     */
    public void animateMarkerTo(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            animateMarkerToICS(marker, finalPosition, latLngInterpolator);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            animateMarkerToHC(marker, finalPosition, latLngInterpolator);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            animateMarkerToGB(marker, finalPosition, latLngInterpolator);
        } else {
            marker.setPosition(finalPosition);
        }
    }

    /**
     * Animate marker on platforms 2.3 - 3.0
     *
     * @param marker
     * @param finalPosition
     * @param latLngInterpolator
     */
    private void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        // The old loop is flagged as cancelled rather than having its callbacks removed; it stops
        // at its next tick.
        if (handler != null) {
            handler.cancel();
        }
        // The no-argument Handler binds to the calling thread's looper, so this must be called on
        // a thread with a looper.
        handler = new CancellableHandler();
        final CancellableHandler currentHandler = handler;
        currentHandler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                if (currentHandler.isCancelled) {
                    return;
                }
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                // Progress is elapsed over duration, then eased: after 1000 ms t is 0.5 and
                // AccelerateDecelerate also gives 0.5, halfway.
                t = (float) elapsed / ANIMATION_DURATION_MS;
                v = interpolator.getInterpolation(t);
                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                // Repeat till progress is complete.
                if (t < 1) {
                    // Ticks every 16 ms until a tick sees t of 1 or more, which is the last
                    // position set.
                    currentHandler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Animate marker on platforms 3.1 - 3.2
     *
     * @param marker
     * @param finalPosition
     * @param latLngInterpolator
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void animateMarkerToHC(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();

        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, finalPosition);
                marker.setPosition(newPosition);
            }
        });
        // The 0 to 1 values only give the animator something to run; the update listener reads the
        // animated fraction instead.
        valueAnimator.setFloatValues(0, 1); // Ignored.
        valueAnimator.setDuration(ANIMATION_DURATION_MS);
        valueAnimator.start();
    }

    /**
     * Animate marker on platforms 4.0 and later
     *
     * @param marker
     * @param finalPosition
     * @param latLngInterpolator
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateMarkerToICS(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        // Property.of finds the marker's getPosition and setPosition by the name "position".
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        if (animator != null) {
            animator.cancel();
        }
        // With only an end value, ObjectAnimator reads the start value from the marker's current
        // position.
        animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.start();
    }

    /**
     * Lets the Handler loop stop itself by checking a flag on each tick.
     */
    private static class CancellableHandler extends Handler {
        private boolean isCancelled = false;

        public void cancel() {
            isCancelled = true;
        }
    }
}
