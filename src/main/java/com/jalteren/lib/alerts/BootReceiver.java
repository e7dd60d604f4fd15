/*
 * On receiving a broadcast, loads the saved user preferences, stores the current application
 * version in them, and then starts the alert service through IntentFactory.
 */
package com.jalteren.lib.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.util.IntentFactory;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Restore preferences
		UserPreferences.load(context);

		// Current version of application.
		UserPreferences.setAppVersion(CsRequest.getApplicationVersion(context));

		IntentFactory.startAlertServiceIntent(context);
	}
}
