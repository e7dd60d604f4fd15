// Stand-in for the Zentatec map engine's SKMaps entry point (the engine and its native library libngnative are
// not to be had). It does not start SKMapsCore (which loads libngnative): initialization only makes sure the map
// resources folder exists. No developer key is read, set or checked here, and no licence is ever reported valid.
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
     * Succeeds when the map resources folder exists or can be created. The listener is told later on the main
     * thread, as the engine does.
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
        final boolean successful = resources.isDirectory() || resources.mkdirs();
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
