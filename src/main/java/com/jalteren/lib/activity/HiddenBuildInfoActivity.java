/*
 * Shows a diagnostic screen with a button that forces a crash through Crashlytics. It also builds
 * one newline-separated block of build and configuration values and shows it in a single TextView.
 * Some lines are fixed text, and others are read from Build flags, string resources, the push
 * helper and the stored device id.
 */
package com.jalteren.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalteren.build.Build;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.push.UrbanAirShipHelper;

public class HiddenBuildInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_build_info_activity);
		findViewById(R.id.crashButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Crashes the app on purpose so that crash reporting can be exercised from this
				// screen.
				Crashlytics.getInstance().crash();
			}
		});

		TextView content = (TextView) findViewById(R.id.content);
		StringBuilder str = new StringBuilder();
		str.append("Debug: false");
		str.append('\n');
		str.append("Beta: false");
		str.append('\n');
		str.append("Always premium: ").append(Build.ALWAYS_PREMIUM);
		str.append('\n');
		// The suffix reflects Build.ALWAYS_PREMIUM, the same flag printed on the line above.
		str.append("Timebomb: 2016-04-21").append(Build.ALWAYS_PREMIUM ? " (Activated)" : " (Not activated)");
		str.append('\n');
		str.append("GA Key: ").append(getString(R.string.ga_trackingId));
		str.append('\n');
		str.append("Flurry Key: YOUR_FLURRY_API_KEY");
		str.append('\n');
		str.append("Map API V2 key: ").append(getResources().getString(R.string.map_api_v2_key));
		str.append('\n');
		str.append("AppID: ").append(UrbanAirShipHelper.requestRegistrationId(null));
		str.append('\n');
		// The device id is read from UserPreferences each time the screen is created.
		str.append("ConsumerId: ").append(UserPreferences.getDeviceId());
		str.append('\n');
		str.append("MoSI Channel: ").append("JalterenMobile-Prod");
		str.append('\n');
		content.setText(str.toString());
	}
}
