/*
 * Picks a platform-specific helper for an activity and defines the hooks that every helper offers.
 * createInstance tests API levels from newest to oldest, returns the first matching subclass, and
 * falls back to ApiHelperBase. Subclasses may override the lifecycle and menu hooks, and they must
 * supply strict-mode setup and an HTTP client built for a given user agent.
 */
package com.jalteren.lib.util.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import org.apache.http.client.HttpClient;

public abstract class ApiHelper {
    protected Activity mActivity;

    protected ApiHelper(Activity activity) {
        this.mActivity = activity;
    }

    public static ApiHelper createInstance(Activity activity) {
        // Order matters: each check also passes on every newer platform, so testing an older level
        // first would hand newer devices an older helper.
        if (AndroidUtils.isIceCreamSandwichOrHigher()) {
            return new ApiHelperICS(activity);
        } else if (AndroidUtils.isHoneycombOrHigher()) {
            return new ApiHelperHoneycomb(activity);
        } else if (AndroidUtils.isGingerbreadOrHigher()) {
            return new ApiHelperGingerbread(activity);
        } else if (AndroidUtils.isFroyoOrHigher()) {
            return new ApiHelperFroyo(activity);
        }
        return new ApiHelperBase(activity);

    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    protected abstract void enableStrictMode();

    protected abstract HttpClient getHttpClient(String userAgent);

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
