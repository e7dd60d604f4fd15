/*
 * A fragment that shows one selected place on a map as a rendered callout marker and lets the user
 * save it as a place or navigate to it. The held SearchResult is shared state: showMapOn sets it,
 * onSaveInstanceState stores it, onCreateView restores it, and both buttons act on it.
 * onCreateView must run before showMapOn, since it sets the context and looks up the map. Saving
 * passes through head-unit, registration and premium checks before an asynchronous create request.
 * Outcomes reach the host through IConfirmSelectionListener.
 */
package com.jalteren.lib.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.lib.Constants;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.search.SearchResult;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums.PlaceType;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

/**
 * Custom view which is used for confirmation of user selection.
 * Selections could be current location or search result.
 */
public class ConfirmSelectionControl extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Bundle key under which the held result survives recreation.
     */
    private static final String SEARCH_RESULT = "SearchResult";
    /**
     * Set to the hosting activity in onCreateView; savePlace casts it back to Activity.
     */
    private Context context;
    /**
     * Defaults to Other, which decides the account-reminder flag, whether premium is required and
     * which analytics event is sent.
     */
    private PlaceType currentType = PlaceType.Other;
    public IConfirmSelectionListener listener;
    private GoogleMap map;
    private SearchResult result;
    /**
     * At most one marker exists; showMapOn removes it before adding a new one.
     */
    private Marker marker;

    public void setConfirmSelectionListener(IConfirmSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_confirm_selection, container, false);
        context = getActivity();

        // Only the result is restored, so the buttons still act on it after recreation.
        if (savedInstanceState != null) {
            result = savedInstanceState.getParcelable(SEARCH_RESULT);
        }

        view.findViewById(R.id.navigate_to_button).setOnClickListener(this);
        view.findViewById(R.id.save_button).setOnClickListener(this);

        initMap();

        return view;
    }

    public void setPlaceType(PlaceType currentType) {
        this.currentType = currentType;
    }

    /**
     * Does its setup only while map is null, so repeated calls keep the configured instance. The
     * map fragment is looked up by id, so the hosting layout must contain a SupportMapFragment
     * with id map. If getMap returns null, the settings are skipped.
     */
    private void initMap() {
        if(map == null) {
            SupportMapFragment fragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
            map = fragment.getMap(); // getMap is deprecated
            if (map != null) {
                map.setTrafficEnabled(false);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMyLocationEnabled(false);
                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setRotateGesturesEnabled(true);
                uiSettings.setTiltGesturesEnabled(true);
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setMyLocationButtonEnabled(false);
                uiSettings.setScrollGesturesEnabled(true);
                uiSettings.setZoomGesturesEnabled(true);
            }
        }
    }

    /**
     * A null result is ignored. Otherwise the result is stored, the single marker is replaced, and
     * the camera jumps without animation to zoom 11 at the result's coordinates.
     */
    public void showMapOn(SearchResult result) {
        if(result == null) {
            return;
        }

        this.result = result;
        if (marker != null) {
            marker.remove();
            marker = null;
        }

        LatLng latLng = new LatLng(result.getLatitude(), result.getLongitude());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(getMarkerIcon(result));
        marker = map.addMarker(markerOptions);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(SEARCH_RESULT, result);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a marker icon by rendering the callout layout off-screen: address (hidden when
     * empty), title and icon are filled in, then the view is captured as a bitmap. Returns null
     * for a null result.
     */
    private BitmapDescriptor getMarkerIcon(SearchResult result) {
        BitmapDescriptor dest = null;
        if (result != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.search_result_call_out, null);
            TextView addressTextView = (TextView) view.findViewById(R.id.search_result_address);
            TextView titleTextView = (TextView) view.findViewById(R.id.search_result_title);
            ImageView imageView = (ImageView) view.findViewById(R.id.search_result_icon);

            if (TextUtils.isEmpty(result.getDisplayAddress())){
                addressTextView.setVisibility(View.GONE);
            } else {
                addressTextView.setVisibility(View.VISIBLE);
                addressTextView.setText(result.getDisplayAddress());
            }
            titleTextView.setText(result.getTitle());
            imageView.setImageResource(result.getIconResourceId());

            view.setDrawingCacheEnabled(true);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // UNSPECIFIED specs let the view report its natural wrap-content size. Without measure
            // and layout it would have zero size and no drawing cache to capture.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache(true);
            dest= BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
        }
        return dest;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_button){
            savePlace(result);
        }
        else if (v.getId() == R.id.navigate_to_button) {
            if (result != null) {
                // The result's hashCode serves as the place id that navigateTo uses for its entity
                // lookup.
                navigateTo(result, result.hashCode());
            } else {
                // getActivity is null while the fragment is detached, so the back press is skipped
                // then.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * Saves whatever result is held, whether it came from showMapOn or from restored state.
     */
    public void savePlace() {
        savePlace(result);
    }

    /**
     * Checks run in order. A connected head unit blocks saving, with the blocked event handed to
     * the utility. An unregistered user is sent to account creation, as a reminder only for Other
     * places. A registered user without premium who is saving an Other place is sent to the upsell
     * screen. Only after that is a non-null result saved; progress dialog 1 stays up until the
     * create request calls back.
     */
    public void savePlace(final SearchResult result) {
        try {
            if (!Utility.isHeadUnitConnected(context, AnalyticsEvent.PLACEEDIT_SAVE_BLOCKED)) {
                if (!UserPreferences.isUserRegistered()) {
                    final boolean isReminderOnly = currentType == PlaceType.Other;
                    IntentFactory.sendCreateAccountIntent((Activity) context, isReminderOnly, false);
                } else if (currentType == PlaceType.Other && !BillingManager.hasPremiumSubscription()) {
                    IntentFactory.openUpsellActivity(getActivity());
                } else {
                    // This null check comes after the gating, so a null result still triggers the
                    // account or upsell flow.
                    if (result == null) {
                        return;
                    }
                    DialogHelper.showDialog(context, 1);

                    //save selected address via LocationsManagerAdapter
                    LocationsManagerAdapter manager = LocationsManagerAdapter.getInstance(context);
                    String name = result.getTitle();
                    // A result titled with the current-location button label is named by its
                    // display address instead.
                    if (getString(R.string.places_current_location_button).equals(name)){
                        name = result.getDisplayAddress();
                    }
                    // Reported before the request, so the event fires whether creation succeeds or
                    // fails.
                    placesAddedEventLogging(currentType);
                    LocationEntity locationEntity = manager.generateLocationEntity(currentType, name, result.getDisplayAddress());
                    locationEntity.setLatitude(result.getLatitude());
                    locationEntity.setLongitude(result.getLongitude());
                    locationEntity.setAddress(result.getDisplayAddress());

                    // Asynchronous create; both callbacks dismiss dialog 1 shown above.
                    LocationsManagerAdapter
                            .getInstance(context)
                            .requestCreateLocation(locationEntity, new LocationUtils.LocationOperationListener() {
                                @Override
                                public void onError(LocationEntity locationEntity, CsStatus csStatus) {
                                    DialogHelper.dismissDialog(1);
                                    // A name clash gets its own warning; every other reason goes
                                    // to the generic connected-services error message.
                                    if (csStatus.csReason == CsStatus.CsReason.LocationNameInUse) {
                                        MessageBoxBroadcasts.sendWarningMessage(context.getString(R.string.csreason_location_name_in_use_title),
                                                -1);
                                    } else {
                                        MessageBoxBroadcasts.sendCSError(csStatus.csReason);
                                    }
                                }

                                @Override
                                public void onComplete(LocationEntity locationEntity) {
                                    DialogHelper.dismissDialog(1);
                                    if (listener != null) {
                                        // Passes the result given to savePlace, which may differ
                                        // from the held field, together with the created entity.
                                        listener.OnSave(result, locationEntity);
                                    }
                                }
                            });
                }
            }
        } catch (Exception ex) {
            // Any exception is only logged.
            JalterenDebug.LogE("Error:", ex);
        }
    }

    /**
     * A PlaceType other than Home, Work or Other reports no event.
     */
    private void placesAddedEventLogging (PlaceType placeType) {
        switch (placeType){
            case Home:
                AnalyticsAssistant.reportAnalyticsAndMarketingEvent(context, AnalyticsEvent.PLACES_ADD_HOME);
                break;
            case Work:
                AnalyticsAssistant.reportAnalyticsAndMarketingEvent(context, AnalyticsEvent.PLACES_ADD_WORK);
                break;
            case Other:
                AnalyticsAssistant.reportAnalyticsAndMarketingEvent(context, AnalyticsEvent.PLACES_ADD_PLACE);
                break;
        }
    }

    /**
     * Stops with a warning when the current position is unknown or the place is too close.
     * Otherwise it reuses a stored entity whose id matches placeId, or builds a new Other entity
     * from the result, and opens route selection.
     */
    public void navigateTo(SearchResult result, long placeId) {
        if (!Globals.hasLocation) {
            MessageBoxBroadcasts.sendWarningMessage(context.getString(R.string.error_cannot_determine_location));
            return;
        }

        double distance = GeoUtils.distanceKM(Globals.getCurrentLatitude(), Globals.getCurrentLongitude(), result.getLatitude(), result.getLongitude());
        // The distance is computed in kilometres and converted to miles, so YOU_ARE_HERE_THRESHOLD
        // is compared in miles.
        distance = GeoUtils.kmToMi(distance);
        if (distance < Constants.YOU_ARE_HERE_THRESHOLD) {
            MessageBoxBroadcasts.sendWarningMessage(getString(R.string.places_you_here_label));
            return;
        }

        // placeId is narrowed to int for the lookup and for the id of any new entity.
        LocationEntity locationEntity = LocationsManagerAdapter.getInstance(context).findLocationEntity((int)placeId);
        if (listener != null) {
            // The listener gets the held field, not the result argument, even when a different
            // result was passed in.
            listener.OnNavigateTo(this.result);
        }
        if (locationEntity == null) {
            locationEntity = LocationsManagerAdapter.getInstance(context).generateLocationEntity(PlaceType.Other);
            locationEntity.setLocationId((int)placeId);
            locationEntity.setLatitude(result.getLatitude());
            locationEntity.setLongitude(result.getLongitude());
            locationEntity.setLocationName(result.getTitle());
        }
        IntentFactory.openRouteSelectActivity(context, locationEntity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * OnSave fires after the create request completes; OnNavigateTo fires before route selection
     * opens.
     */
    public interface IConfirmSelectionListener {
        public void OnSave(SearchResult result, LocationEntity entity);
        public void OnNavigateTo(SearchResult result);
    }
}
