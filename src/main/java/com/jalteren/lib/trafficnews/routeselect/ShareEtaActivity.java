/*
 * Shows one chosen route to a destination with its arrival and travel times, and lets the user
 * share that ETA by SMS, by email or to a saved favorite contact, or start navigation. The route,
 * destination and list position come from the intent; the destination is swapped for the stored
 * copy when the locations manager knows its id. setupShareOptions builds the three option rows and
 * runs again after the favorite is edited, so the favorite row shows the new recipient. Message
 * text is built by ShareEtaUtils from the destination and the route entity.
 */
package com.jalteren.lib.trafficnews.routeselect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapsInitializer;
import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.activity.AppBarActivity;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.ShareEtaUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;

public class ShareEtaActivity extends AppBarActivity implements View.OnClickListener {
	private AppBar appBar;
	private JalterenRoute route;
	private LocationEntity location;
	private int selectedRoute = -1;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MapsInitializer.initialize(this);
		setContentView(R.layout.content_share_eta_activity);

		Intent intent = getIntent();
		route = intent.getParcelableExtra("jalteren_parcel_route");
		location = intent.getParcelableExtra("jalteren_parcel_location_entity");
		// The intent must carry both parcels, because location and route are used here without a
		// null check.
		if (LocationsManagerAdapter.getInstance(this).isLocationIdPresent(location.getLocationId())) {
			location = LocationsManagerAdapter.getInstance(this).findLocationEntity(location.getLocationId());
		}
		// A missing position defaults to 0, the first route, so start's check still passes.
		selectedRoute = intent.getIntExtra("jalteren_selected_route", 0);
		String routeName = null;
		// Only custom routes carry a name; when one is present bindRoute uses it as the title and
		// moves the road names to the description.
		if (route.isCustom()) {
			routeName = ((CustomRoute) route).getName();
		}

		appBar = (AppBar) findViewById(R.id.app_bar);
		appBar.setHeaderText(getString(R.string.customroute_to) + " " + location.getLocationName());
		appBar.setEventListener(this);
		appBar.setCurrentMode(AppBar.Mode.NoMenu);

		findViewById(R.id.btn_configure).setVisibility(View.GONE);

		TextView sectionTitle = (TextView) findViewById(R.id.section_title);
		sectionTitle.setText(R.string.share_options);
		findViewById(R.id.start_action).setOnClickListener(this);

		bindRoute(route.getRouteEntity(), routeName);
		setupShareOptions();
	}

	private void bindRoute(RouteEntity route, String name) {
		findViewById(R.id.star).setVisibility(View.GONE);

		TextView tv = (TextView) findViewById(R.id.title);
		// With a name, the title shows the name and the description shows the road names; without
		// one, the title shows the road names and the description is hidden.
		if (!TextUtils.isEmpty(name)) {
			tv.setText(name);
		} else {
			tv.setText(route.getRoadNamesFormatted());
		}

		tv = (TextView) findViewById(R.id.description);
		if (TextUtils.isEmpty(name)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(route.getRoadNamesFormatted());
		}

		TextView trafficInfo = (TextView) findViewById(R.id.eta);
		// The arrival time is computed from the current clock, and both time fields are coloured
		// by the route quality.
		String timeArr = route.getArrivalTime(this, System.currentTimeMillis());
		trafficInfo.setText(timeArr);
		bindRouteQuality(trafficInfo, route.getRouteQuality());

		tv = (TextView) findViewById(R.id.travel_time);
		String formattedTime = route.getTravelTimeFormatted("H'h' m'm'");
		tv.setText(formattedTime);
		bindRouteQuality(tv, route.getRouteQuality());
	}

	private void bindRouteQuality(TextView trafficInfo, RouteEntity.RouteQuality routeQuality) {
		// Moderate uses the worse colour; Heavy, StopAndGo and Closed use the awful colour; every
		// other quality uses the better colour. A null quality throws, because switch on an enum
		// dereferences it.
		switch (routeQuality) {
			case Moderate:
				trafficInfo.setTextColor(getResources().getColor(R.color.traffic_conditions_worse));
				break;
			case Heavy:
			case StopAndGo:
			case Closed:
				trafficInfo.setTextColor(getResources().getColor(R.color.traffic_conditions_awful));
				break;
			default:
				trafficInfo.setTextColor(getResources().getColor(R.color.traffic_conditions_better));
				break;
		}
	}

	// region - - - - - - - - - - ShareOptions - - - - - - - - - -
	private void setupShareOptions() {
		// Every option row reuses the child ids title, details, img and edit, so each lookup goes
		// through that row's root.
		View root = findViewById(R.id.share_text);
		root.setOnClickListener(this);
		TextView title = (TextView) root.findViewById(R.id.title);
		TextView description = (TextView) root.findViewById(R.id.details);
		ImageView img = (ImageView) root.findViewById(R.id.img);

		root.findViewById(R.id.edit).setVisibility(View.GONE);

		title.setText(R.string.share_eta_sms_label);
		description.setVisibility(View.GONE);
		img.setImageResource(R.drawable.text_sms);
		// The SMS row is hidden on devices without SMS support; the email row is always shown.
		root.setVisibility(Utility.doesSupportSMS() ? View.VISIBLE : View.GONE);

		root = findViewById(R.id.share_email);
		root.setOnClickListener(this);
		TextView emailTitle = (TextView) root.findViewById(R.id.title);
		TextView emailDescription = (TextView) root.findViewById(R.id.details);
		ImageView emailImg = (ImageView) root.findViewById(R.id.img);

		root.findViewById(R.id.edit).setVisibility(View.GONE);

		emailTitle.setText(R.string.share_eta_email_label);
		emailDescription.setVisibility(View.GONE);
		emailImg.setImageResource(R.drawable.email);

		root = findViewById(R.id.set_fav);
		// The favorite row exists only for locations the manager stores. Its recipient text and
		// edit icon appear only when a non-empty recipient is saved.
		if (LocationsManagerAdapter.getInstance(this).isLocationIdPresent(location.getLocationId())) {
			root.setOnClickListener(this);
			TextView favTitle = (TextView) root.findViewById(R.id.title);
			TextView favDescription = (TextView) root.findViewById(R.id.details);
			ImageView favImg = (ImageView) root.findViewById(R.id.img);
			ImageView edit = (ImageView) root.findViewById(R.id.edit);
			edit.setOnClickListener(this);

			favTitle.setText(R.string.share_eta_favorite);
			favImg.setImageResource(R.drawable.favorite);

			LocationFavoriteInfo favInfo = location.getFavoriteInfo();
			if ((favInfo != null) && (favInfo.getReceipientInfo() != null) && !TextUtils.isEmpty(favInfo.getReceipientInfo())) {
				favDescription.setVisibility(View.VISIBLE);
				edit.setVisibility(View.VISIBLE);
				favDescription.setText(favInfo.getReceipientInfo());
			} else {
				favDescription.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
			}
		} else {
			root.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_text) {
			// The SMS and email rows pass no recipient; only the favorite row supplies one.
			sendSms(null);
		} else if (v.getId() == R.id.share_email) {
			sendEmail(null);
		} else if (v.getId() == R.id.set_fav) {
			sendFavorite();
		} else if (v.getId() == R.id.start_action) {
			start();
		} else if (v.getId() == R.id.edit) {
			editFavorite();
		}
	}

	private void start() {
		// Same rule as the route list: custom routes are passed as objects, others by position.
		if ((location != null) && (selectedRoute >= 0)) {
			if (route.isCustom()) {
				IntentFactory.sendMapIntent(this, location, (CustomRoute) route);
			} else {
				IntentFactory.sendMapIntent(this, location, selectedRoute);
			}
		}
	}

	private void sendSms(String receipient) {
		AnalyticsAssistant.reportEvent(AnalyticsEvent.SHAREROUTE_SMS);
		// The message body is built with a time argument of 0L.
		IntentFactory.sendSmsIntent(this, receipient, ShareEtaUtils.getMsgBody(this, location.getPlaceType(), location, route.getRouteEntity(), 0L));
	}

	private void sendEmail(String receipient) {
		AnalyticsAssistant.reportEvent(AnalyticsEvent.SHAREROUTE_EMAIL);
		IntentFactory.sendEmailIntent(this, receipient, ShareEtaUtils.getMsgSubject(this, location.getPlaceType(), location, route.getRouteEntity(), 0L),
				ShareEtaUtils.getMsgBody(this, location.getPlaceType(), location, route.getRouteEntity(), 0L));
	}

	private void sendFavorite() {
		LocationFavoriteInfo favInfo = location.getFavoriteInfo();
		// A favorite with a type is sent to its stored recipient by email or SMS, and the contact
		// event is logged for any type, unknown ones included. Without a favorite, the editor
		// opens instead.
		if ((favInfo != null) && (favInfo.getType() != null)) {
			switch (favInfo.getType()) {
				case Email:
					sendEmail(favInfo.getReceipientInfo());
					break;
				case Phone:
					sendSms(favInfo.getReceipientInfo());
					break;
				default:
					JalterenDebug.LogE("Unknown favorite item" + favInfo.getReceipientInfo());
					break;
			}
			AnalyticsAssistant.reportEvent(AnalyticsEvent.SHAREROUTE_SENDTOCONTACT);
		} else {
			editFavorite();
		}
	}

	private void editFavorite() {
		IntentFactory.openSetFavoritesActivity(this, location.getFavoriteInfo());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent outputIntent) {
		super.onActivityResult(requestCode, resultCode, outputIntent);
		// Only favorite results that carry data are handled. An empty string clears the favorite
		// to null; the location is then saved through the locations manager and the rows are
		// rebuilt.
		if ((requestCode == ActivityRequest.RequestCode.REQUEST_SET_FAVOURITE.code()) && (outputIntent != null)) {
			String favInfo = outputIntent.getStringExtra("jalteren_share_eta_favorite");
			location.setFavoriteInfo(TextUtils.isEmpty(favInfo) ? null : new LocationFavoriteInfo(favInfo));
			LocationsManagerAdapter.getInstance(this).requestUpdateLocationByLocationId(location, null);
			setupShareOptions();
		}
	}
	// endregion
}
