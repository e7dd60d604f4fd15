// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// keeps the PendingIntents asking for activity updates. There is no activity sensor here, so nothing is
// reported on its own; report() (package-private, for a test in this package) sends a result to them all
// as the extra ActivityRecognitionResult.extractResult reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionClient {

    private static final List<PendingIntent> REQUESTS = new ArrayList<PendingIntent>();

    private final Context context;

    public ActivityRecognitionClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent pendingIntent) {
        synchronized (REQUESTS) {
            REQUESTS.remove(pendingIntent);
            REQUESTS.add(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent pendingIntent) {
        synchronized (REQUESTS) {
            REQUESTS.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    void report(ActivityRecognitionResult result) {
        List<PendingIntent> targets;
        synchronized (REQUESTS) {
            targets = new ArrayList<PendingIntent>(REQUESTS);
        }
        for (PendingIntent pendingIntent : targets) {
            try {
                pendingIntent.send(context, 0,
                        new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result));
            } catch (PendingIntent.CanceledException e) {
                removeActivityUpdates(pendingIntent);
            }
        }
    }
}
