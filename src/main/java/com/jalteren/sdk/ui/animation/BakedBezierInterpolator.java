package com.jalteren.sdk.ui.animation;

import android.view.animation.Interpolator;

/**
 * The standard ease-in-out curve, cubic Bezier (0.4, 0) (0.2, 1), baked into a table of values
 * at evenly spaced inputs and read by linear interpolation.
 */
public final class BakedBezierInterpolator implements Interpolator {

    private static final BakedBezierInterpolator INSTANCE = new BakedBezierInterpolator();
    private static final int STEPS = 100;
    private static final float[] VALUES = bake(0.4f, 0f, 0.2f, 1f);

    public static BakedBezierInterpolator getInstance() {
        return INSTANCE;
    }

    private BakedBezierInterpolator() {
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    /** y at evenly spaced x, solving x(t) by bisection for each sample. */
    private static float[] bake(float x1, float y1, float x2, float y2) {
        float[] values = new float[STEPS + 1];
        for (int i = 0; i <= STEPS; i++) {
            float x = (float) i / STEPS;
            float lo = 0f;
            float hi = 1f;
            float t = x;
            for (int k = 0; k < 30; k++) {
                t = (lo + hi) / 2;
                if (bezier(t, x1, x2) < x) {
                    lo = t;
                } else {
                    hi = t;
                }
            }
            values[i] = bezier(t, y1, y2);
        }
        return values;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        if (input <= 0f) {
            return 0f;
        }
        float position = input * STEPS;
        int index = (int) position;
        float fraction = position - index;
        return VALUES[index] + fraction * (VALUES[index + 1] - VALUES[index]);
    }
}
