/*
 * Keeps a list of Activity entries and answers count queries by type over it; the list may hold
 * several entries of one type, and the single-type and multi-type queries treat those differently.
 */
package com.jalteren.sdk.tools.leaderboard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ActivityCollection extends ArrayList<Activity> implements Cloneable{
    /**
     * Returns the count of the first entry with this type, or 0 if none; with entries (1,5),
     * (2,3), (1,4) the result for type 1 is 5.
     */
    public long getCountForType(final int type) {
        Activity requiredActivity = null;

        for (final Activity activity : this) {
            if (activity.getType() == type) {
                requiredActivity = activity;

                break;
            }
        }

        return (requiredActivity == null) ? 0 : requiredActivity.getCount();
    }

    /**
     * Sums every matching entry, so the same list gives 9 for type 1; a type repeated in the
     * arguments counts once through the set, and null or no types give 0.
     */
    public long getCountForTypes(int ... types) {
        long sum = 0;

        if (types != null && types.length != 0) {
            final Set<Integer> typesSet = new HashSet<>();

            for (final int type : types) {
                typesSet.add(type);
            }

            for (final Activity activity : this) {
                if (typesSet.contains(activity.getType())) {
                    sum+= activity.getCount();
                }
            }
        }

        return sum;
    }

    public long getTotalCount() {
        long sum = 0;

        for (final Activity activity : this) {
            sum+= activity.getCount();
        }

        return sum;
    }

    @Override
    public ActivityCollection clone() {
        ActivityCollection clone = new ActivityCollection();

        // Each entry is cloned, so the copy shares no Activity objects with this list.
        for (Activity activity : this) {
            clone.add(activity.clone());
        }

        return clone;
    }
}
