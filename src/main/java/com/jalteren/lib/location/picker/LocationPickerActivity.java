package com.jalteren.lib.location.picker;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.jalteren.lib.Constants;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.activity.AppBarActivity;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.search.SearchResult;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.wizard.IWizardStep;
import com.jalteren.lib.view.wizard.IWizardStepState;
import com.jalteren.lib.view.wizard.OnStepChangedListener;

import java.util.Locale;

/**
 * Screen that lets the user pick a place (current location, search, recent places) and saves it
 * as a place of the type asked for (extra jalteren_place_type). The saved place is returned as
 * the result (jalteren_parcel_location_entity, jalteren_address, jalteren_location_name,
 * jalteren_location_type); with jalteren_is_redirect the place is then shown in Traffic News.
 * The same gates as the saved places screen apply: unregistered users are sent to sign-up, and an
 * Other place needs the premium subscription.
 */
public class LocationPickerActivity extends AppBarActivity implements OnStepChangedListener {

    private AggregatedSearchControl searchControl;
    private Enums.PlaceType placeType = Enums.PlaceType.Other;
    private boolean isRedirect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        AppBar bar = new AppBar(this);
        bar.setId(R.id.app_bar);
        content.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        searchControl = new AggregatedSearchControl(this);
        content.addView(searchControl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        placeType = Enums.PlaceType.values()[intent.getIntExtra(Constants.PLACE_TYPE, Enums.PlaceType.Other.ordinal())];
        isRedirect = intent.getBooleanExtra(Constants.IS_TRAFFIC_NEWS_REDIRECT, false);

        appBar.setCurrentMode(AppBar.Mode.NoMenu);
        appBar.setHeaderText(R.string.places_add_location_label);
        searchControl.setOnStepChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        searchControl.onShow();
    }

    @Override
    protected void onPause() {
        searchControl.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        searchControl.onBackButtonPressed();
    }

    @Override
    public void onStepStateChanged(IWizardStep sender) {
        if (sender.getState() == IWizardStepState.ABORTED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onStepDone(IWizardStep sender, Intent result) {
        SearchResult picked = searchControl.getModel();
        if (picked != null) {
            savePlace(picked);
        }
    }

    private void savePlace(final SearchResult picked) {
        if (!UserPreferences.isUserRegistered()) {
            IntentFactory.sendCreateAccountIntent(this, placeType == Enums.PlaceType.Other, false);
            return;
        }
        if (placeType == Enums.PlaceType.Other && !BillingManager.hasPremiumSubscription()) {
            IntentFactory.openUpsellActivity(this);
            return;
        }
        DialogHelper.showDialog(this, 1);
        LocationsManagerAdapter manager = LocationsManagerAdapter.getInstance(this);
        // The current location entry is titled with the button label, so it is named by its address.
        String name = getString(R.string.places_current_location_button).equals(picked.getTitle())
                ? picked.getDisplayAddress() : picked.getTitle();
        LocationEntity entity = manager.generateLocationEntity(placeType, name, picked.getDisplayAddress());
        entity.setLatitude(picked.getLatitude());
        entity.setLongitude(picked.getLongitude());
        entity.setAddress(picked.getDisplayAddress());
        manager.requestCreateLocation(entity, new LocationUtils.LocationOperationListener() {
            @Override
            public void onError(LocationEntity locationEntity, CsStatus csStatus) {
                DialogHelper.dismissDialog(1);
                if (csStatus != null && csStatus.csReason == CsStatus.CsReason.LocationNameInUse) {
                    MessageBoxBroadcasts.sendWarningMessage(getString(R.string.csreason_location_name_in_use_title), -1);
                } else {
                    MessageBoxBroadcasts.sendCSError(csStatus == null ? CsStatus.CsReason.NetworkError : csStatus.csReason);
                }
            }

            @Override
            public void onComplete(LocationEntity locationEntity) {
                DialogHelper.dismissDialog(1);
                onPlaceSaved(picked, locationEntity);
            }
        });
    }

    private void onPlaceSaved(SearchResult picked, LocationEntity locationEntity) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, picked.getDisplayAddress());
        address.setLatitude(picked.getLatitude());
        address.setLongitude(picked.getLongitude());

        Intent data = new Intent();
        data.putExtra("jalteren_parcel_location_entity", locationEntity);
        data.putExtra("jalteren_address", address);
        data.putExtra("jalteren_location_name", locationEntity.getLocationName());
        data.putExtra("jalteren_location_type", Enums.LocationResultType.Place.ordinal());
        setResult(RESULT_OK, data);

        if (isRedirect) {
            IntentFactory.openPlaceInTrafficNews(this, locationEntity.getLocationId());
        }
        finish();
    }
}
