/*
 * Rounds a touch angle from 0 to 360 to a 6-degree step using a table that prepare builds once,
 * giving multiples of 30 wider catch ranges.
 */
package com.jalteren.sdk.ui.widget.datetime.time;

/**
 * Used to snap degree to the closest "allowed" degree value.
 */
public class RadialDegreeSnapper {
    public int[] degrees;

    public void prepare() {
        // Prepare mapping to snap touchable degrees to selectable degrees.
        degrees = new int[361];

        int snappedOutputDegrees = 0;
        int numSteps = 8;
        int count = 1;

        for (int i = 0; i < 361; i++) {
            degrees[i] = snappedOutputDegrees;

            // Multiples of 30 cover a wider range of input degrees than other steps.
            if (count == numSteps) {
                snappedOutputDegrees += 6;
                if (snappedOutputDegrees == 360) {
                    numSteps = 7;
                } else if (snappedOutputDegrees % 30 == 0) {
                    numSteps = 14;
                } else {
                    numSteps = 4;
                }
                count = 1;
            } else {
                count++;
            }
        }
    }

    /**
     * 1 forces the next step up, -1 the next step down even from an exact multiple, and any other
     * value rounds to the nearest multiple with ties going up, e.g. 45 with step 30 gives 60.
     */
    public int snapOnly30s(int degrees, int forceHigherOrLower, int stepSize30s) {
        int floor30 = (degrees / stepSize30s) * stepSize30s;
        int ceiling30 = floor30 + stepSize30s;
        if (forceHigherOrLower == 1) {
            degrees = ceiling30;
        } else if (forceHigherOrLower == -1) {
            if (degrees == floor30) {
                floor30 -= stepSize30s;
            }
            degrees = floor30;
        } else {
            if ((degrees - floor30) < (ceiling30 - degrees)) {
                degrees = floor30;
            } else {
                degrees = ceiling30;
            }
        }
        return (degrees);
    }

    public int snapPrefer30s(int degrees) {
        if (this.degrees == null) {
            return -1;
        }

        // degrees must lie in 0..360, or the lookup throws.
        return this.degrees[degrees];
    }
}
