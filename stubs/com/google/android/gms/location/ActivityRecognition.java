// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// the activity recognition entry point; API lets a GoogleApiClient connect without the Play services app.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApiClient.api("ActivityRecognition.API");

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient(context);
    }
}
