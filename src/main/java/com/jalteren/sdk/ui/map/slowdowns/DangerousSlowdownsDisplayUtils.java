/*
 * Formats slowdown text for display: an English description built from the model's speeds and road
 * name, and a localized title taken from string resources.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import android.content.Context;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.ui.map.DisplayUtils;
import com.jalteren.sdk.ui.maps.R;

public class DangerousSlowdownsDisplayUtils extends DisplayUtils {

	public static String getDescription(DangerousSlowdown slowdown) {
		// This is plain concatenation, so a null road name appears as the text "null".
		return "Average speed is down from " + slowdown.getSpeedBefore() + " to " + slowdown.getSpeedAt() + " on " + slowdown.getRoadName();
	}

	public static String getTitle(Context context) {
		return context.getResources().getString(R.string.jalteren_incident_type_dangerous_slowdown);
	}
}
