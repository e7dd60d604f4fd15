// Stand-in for the Samsung Rich Notification SDK (com.samsung.android.sdk.richnotification, not served):
// a button of a rich notification and what it starts.
package com.samsung.android.sdk.richnotification;

import android.content.Intent;

public abstract class SrnAction {

    protected final String label;
    protected SrnImageAsset icon;
    protected CallbackIntent callbackIntent;

    protected SrnAction(String label) {
        this.label = label;
    }

    public static class CallbackIntent {

        final Intent intent;

        private CallbackIntent(Intent intent) {
            this.intent = intent;
        }

        /** Starts an activity of the app on the phone with this intent. */
        public static CallbackIntent getActivityCallback(Intent intent) {
            return new CallbackIntent(intent);
        }
    }
}
