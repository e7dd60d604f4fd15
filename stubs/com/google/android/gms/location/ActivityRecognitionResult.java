// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// the activities detected at one time, carried as an Intent extra.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRecognitionResult implements Parcelable {

    static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    public static final Parcelable.Creator<ActivityRecognitionResult> CREATOR =
            new Parcelable.Creator<ActivityRecognitionResult>() {
                @Override
                public ActivityRecognitionResult createFromParcel(Parcel in) {
                    return new ActivityRecognitionResult(in.createTypedArrayList(DetectedActivity.CREATOR),
                            in.readLong(), in.readLong());
                }

                @Override
                public ActivityRecognitionResult[] newArray(int size) {
                    return new ActivityRecognitionResult[size];
                }
            };

    private final List<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis) {
        this(Collections.singletonList(mostProbableActivity), time, elapsedRealtimeMillis);
    }

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        this.probableActivities = new ArrayList<DetectedActivity>(probableActivities);
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getParcelableExtra(EXTRA_ACTIVITY_RESULT) : null;
    }

    /** The activity of the highest confidence. */
    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity activity : probableActivities) {
            if (best == null || activity.getConfidence() > best.getConfidence()) {
                best = activity;
            }
        }
        return best;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(probableActivities);
        dest.writeLong(time);
        dest.writeLong(elapsedRealtimeMillis);
    }

    @Override
    public String toString() {
        return "ActivityRecognitionResult [probableActivities=" + probableActivities + ", timeMillis=" + time
                + ", elapsedRealtimeMillis=" + elapsedRealtimeMillis + "]";
    }
}
