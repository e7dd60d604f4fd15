// Stand-in for the Zentatec map engine's SKMaps entry point (the engine and its native library libngnative are not
// to be had). It does not start SKMapsCore (which loads libngnative). The real engine validates its developer key
// before it reports itself initialized; that check can't be made here, so initialization always reports failure,
// as a licence check that refuses. No developer key is read, set or made.
package com.zentatec.ngx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class SKMaps {

    public static SKMaps instance;

    public boolean initialized;
    public SKMapsInitSettings initSettings;

    public static synchronized SKMaps getInstance() {
        if (instance == null) {
            instance = new SKMaps();
        }
        return instance;
    }

    public boolean isSKMapsInitialized() {
        return initialized;
    }

    /**
     * Prepares the map resources folder, then reports the library not initialized: the developer key can't be
     * validated without the engine. The listener is told later on the main thread, as the engine does.
     */
    public void initializeSKMaps(Context context, final SKMapsInitializationListener listener, SKMapsInitSettings settings) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (initialized) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLibraryAlreadyInitialized();
                }
            });
            return;
        }
        File resources = new File(settings.getMapResourcesPath());
        if (!resources.isDirectory()) {
            resources.mkdirs();
        }
        final boolean successful = false;
        initSettings = settings;
        initialized = successful;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLibraryInitialized(successful);
            }
        });
    }
}
