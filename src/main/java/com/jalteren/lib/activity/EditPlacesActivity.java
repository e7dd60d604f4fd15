/*
 * Shows the user's saved places in an editable list and applies the edits that child screens
 * return. onCreate reads the locations from the database, and ReadLocationsFromDBCallBack renders
 * them when they arrive. onCreate also registers the locations adapter as CustomRouteManager's
 * places provider. onActivityResult forwards favorite, rename and custom route results to the
 * list, and leaving by either back path saves the list's changes before the activity closes.
 */
package com.jalteren.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.PlaceListControl;

import java.util.List;

public class EditPlacesActivity extends AppBarActivity {

	private PlaceListControl routesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.content_places_edit_activity);
		super.onCreate(savedInstanceState);

		appBar.setCurrentMode(AppBar.Mode.NoMenu);
		appBar.setHeaderText(R.string.edit_places_top_label);
		
		routesList = (PlaceListControl) findViewById(R.id.places_list);
		// Rendering happens in the callback, not here.
		LocationsManagerAdapter.getInstance(this).readLocationsFromDB(new ReadLocationsFromDBCallBack());

		// init custom route manager with places provider
		CustomRouteManager.getInstance().setPlacesInfoProvider(LocationsManagerAdapter.getInstance(this));
		AnalyticsAssistant.reportEventWithinSession(this, AnalyticsEvent.PLACES_EDIT_STARTED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled results are ignored. EditCustomRouteActivity returns RESULT_OK only from
		// onComplete, after a save or delete succeeds, so custom routes refresh only then.
		if (resultCode == RESULT_OK) {
			if (requestCode == ActivityRequest.RequestCode.REQUEST_SET_FAVOURITE.code()) {
				// Set Favorite callback
				final String value = data.getStringExtra("jalteren_share_eta_favorite");
				// A missing or empty extra gives null rather than a LocationFavoriteInfo built
				// from an empty string.
				LocationFavoriteInfo favInfo = !TextUtils.isEmpty(value) ? new LocationFavoriteInfo(value) : null;
				routesList.saveLocationFavorite(favInfo);
			} else if ((requestCode == EditTextActivity.REQUEST_CODE) && data != null) {
				// Set Name callback.
				routesList.saveNewLocationName(data.getStringExtra("edit_text_value"));
			} else if (requestCode == EditCustomRouteActivity.REQUEST_CODE) {
				// refresh routes list when worked with custom routes
				routesList.refreshCustomRoutes(false, true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Changes are saved before super.onBackPressed closes the activity; the app bar back
		// button comes here too, so both exits save.
		routesList.safeChanges();
		AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_EDIT_COMPLETED);
		super.onBackPressed();
	}

	@Override
	public void onAppBarBackClicked() {
		onBackPressed();
	}

	private class ReadLocationsFromDBCallBack implements LocationUtils.LocationRequestCallback {

		@Override
		public void onLocationsReceived(List<LocationEntity> items) {
			// A null list leaves the list control as it is.
			if (items != null) {
				routesList.renderLocationsList(items, false);
			}
		}

		@Override
		public void onError(final List<LocationEntity> oldItems, final CsStatus error) {
			
		}
	}
}
