// Stand-in for the Urban Airship push SDK, pre-3.0 API (com.urbanairship, not served): keeps
// the application that took off.
package com.urbanairship;

import android.app.Application;

public class UAirship {

    private static UAirship shared;

    private final Application application;

    private UAirship(Application application) {
        this.application = application;
    }

    public static synchronized void takeOff(Application application) {
        if (shared == null) {
            shared = new UAirship(application);
        }
    }

    public static synchronized UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return shared;
    }

    public Application getApplicationContext() {
        return application;
    }
}
