package com.jalteren.lib.util.api;

import android.app.Activity;

import org.apache.http.client.HttpClient;

/**
 * Helper for the oldest platform levels: no strict mode, the shared HTTP client setup.
 */
public class ApiHelperBase extends ApiHelper {
    protected ApiHelperBase(Activity activity) {
        super(activity);
    }

    /** StrictMode does not exist before Gingerbread. */
    @Override
    protected void enableStrictMode() {
    }

    @Override
    protected HttpClient getHttpClient(String userAgent) {
        return AndroidUtils.getHttpClient(userAgent);
    }
}
