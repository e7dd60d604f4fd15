package com.jalteren.lib.util.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.StrictMode;

@TargetApi(9)
//Gingerbread and later version: StrictMode is available
public class ApiHelperGingerbread extends ApiHelperFroyo {
    protected ApiHelperGingerbread(Activity activity) {
        super(activity);
    }

    /**
     * Logs disk and network access on the main thread and leaked objects.
     */
    @Override
    protected void enableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
