/*
 * Android service that marks itself as running while started. When the app's task is removed and
 * JalterenCore reports stop-on-app-destroy, it resets the core and runs every registered cleanup
 * callback in the order added. In either case it then stops itself.
 */
package com.jalteren.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class ResourcesClearService extends Service
{
    /**
     * Static list, so callbacks outlive any service instance. Entries are never removed here, and
     * registering the same callback twice runs it twice.
     */
    public static List<ResourceCleanCallback> resourceCleanCallbacks =
            new ArrayList<ResourceCleanCallback>();

    public static void addResourceCleanCallback(ResourceCleanCallback callback)
    {
        resourceCleanCallbacks.add(callback);
    }

    /**
     * Set in onStartCommand and cleared in onDestroy.
     */
    public static boolean IS_RUNNING = false;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        IS_RUNNING = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        IS_RUNNING = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        if (JalterenCore.isStopOnAppDestroy()) {
            JalterenCore.reset();

            for (ResourceCleanCallback callback : resourceCleanCallbacks) {
                callback.onResourceClean();
            }
        }

        stopSelf();
    }

    public interface ResourceCleanCallback
    {
        void onResourceClean();
    }
}
