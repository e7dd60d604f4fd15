package com.jalteren.lib;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the traffic app. It keeps the application context for the classes that
 * have no context of their own.
 */
public class JalterenApplication extends Application {

    private static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate so that the subclass's start-up code can already use it.
        appContext = this;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
