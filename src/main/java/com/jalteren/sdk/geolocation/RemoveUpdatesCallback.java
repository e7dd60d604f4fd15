package com.jalteren.sdk.geolocation;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Callback which reports whether a location updates request started by {@link FusedGeolocationSource} was successful
 */
public class RemoveUpdatesCallback implements OnCompleteListener<Void> {

    public final FusedGeolocationSource.GeofenceClientHelper helper;
    public final FusedGeolocationSource.UpdateResultCallback callback;

    /**
     * Despite its name, this also serves as the completion listener when location updates are
     * requested. A null callback is allowed.
     */
    public RemoveUpdatesCallback(FusedGeolocationSource.GeofenceClientHelper helper, FusedGeolocationSource.UpdateResultCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<Void> voidTask) {

        if (callback != null) {
            // The callback receives the value of voidTask.isSuccessful().
            callback.onResult(voidTask.isSuccessful());
        }

        voidTask.isComplete();
        voidTask.isSuccessful();
        voidTask.isCanceled();
    }
}
