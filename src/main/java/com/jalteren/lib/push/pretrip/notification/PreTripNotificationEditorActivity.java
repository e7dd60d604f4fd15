package com.jalteren.lib.push.pretrip.notification;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.wizard.IWizardStep;
import com.jalteren.lib.view.wizard.IWizardStepState;
import com.jalteren.lib.view.wizard.MapBaseWizardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Wizard that creates a departure alert, or edits the times of one. The steps, in order: the
 * destination (only when none was given), the start point, the custom route between them, and
 * the alert times. An alert that already exists only gets the times step. The saved alert is
 * returned with the destination and the route (jalteren_pre_trip_notification,
 * jalteren_parcel_location_entity, jalteren_parcel_route).
 */
public class PreTripNotificationEditorActivity extends MapBaseWizardActivity
        implements PreTripNotificationManager.IPreTripOperationCallBack {

    private final List<IWizardStep> steps = new ArrayList<IWizardStep>();
    private int currentStep = 0;

    private PreTripNotificationStartpointStep destinationStep;
    private PreTripNotificationStartpointStep startStep;
    private PreTripNotificationChooseCustomRouteStep routeStep;
    private PreTripNotificationEditView timeStep;

    private LocationEntity destination;
    private Enums.PlaceType placeType;
    private PreTripNotification notification;
    private CustomRoute customRoute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        destination = intent.getParcelableExtra("jalteren_parcel_location_entity");
        notification = intent.getParcelableExtra("jalteren_pre_trip_notification");
        placeType = Enums.PlaceType.values()[intent.getIntExtra("jalteren_place_type", Enums.PlaceType.Other.ordinal())];
        boolean editTimesOnly = notification != null && !notification.isEmpty();
        if (notification == null) {
            notification = new PreTripNotification();
        }

        if (!editTimesOnly) {
            if (destination == null) {
                destinationStep = new PreTripNotificationStartpointStep(this);
                destinationStep.setTitle(R.string.places_add_location_label);
                addStep(destinationStep);
            }
            startStep = new PreTripNotificationStartpointStep(this);
            startStep.blockFreeUser();
            addStep(startStep);
            routeStep = new PreTripNotificationChooseCustomRouteStep(this);
            routeStep.setModel(notification);
            addStep(routeStep);
        }
        timeStep = new PreTripNotificationEditView(this);
        timeStep.enableAlertTimePicker(true);
        timeStep.setModel(notification);
        addStep(timeStep);

        showStep(0);
    }

    private void addStep(IWizardStep step) {
        steps.add(step);
        viewFlipper.addView((View) step);
    }

    private void showStep(int index) {
        currentStep = index;
        IWizardStep step = steps.get(index);
        if (step == startStep && destination != null) {
            startStep.setLocationToExclude(destination);
        }
        if (step == routeStep) {
            routeStep.setModel(destination);
            routeStep.setModel(startStep.getModel());
        }
        viewFlipper.setDisplayedChild(index);
        if (progressBar != null) {
            progressBar.setProgress(index + 1);
        }
        bindWizardStep(step);
        nextButton.setEnabled(step.getState() == IWizardStepState.COMPLETED);
    }

    private void next() {
        IWizardStep step = steps.get(currentStep);
        if (step == routeStep) {
            customRoute = routeStep.getModel();
            if (customRoute != null) {
                notification.setRouteId(customRoute.getCRID());
            }
        }
        if (currentStep + 1 < steps.size()) {
            showStep(currentStep + 1);
        } else {
            save();
        }
    }

    private void save() {
        if (TextUtils.isEmpty(notification.getAlertName()) && destination != null) {
            notification.setAlertName(destination.getLocationName());
        }
        DialogHelper.showDialog(this, 1);
        PreTripNotificationManager.getInstance().addOrUpdateNotification(notification, this);
    }

    @Override
    public void onOperationResult(PreTripNotification item, Enums.Action action, CsEvent csEvent, boolean success) {
        DialogHelper.dismissDialog(1);
        if (success) {
            Intent data = new Intent();
            data.putExtra("jalteren_pre_trip_notification", item);
            data.putExtra("jalteren_parcel_location_entity", destination);
            data.putExtra("jalteren_parcel_route", customRoute);
            setResult(RESULT_OK, data);
            finish();
        } else {
            MessageBoxBroadcasts.sendCSError(csEvent.csStatus == null ? CsStatus.CsReason.NetworkError
                    : csEvent.csStatus.csReason);
        }
    }

    @Override
    public void onNextPressed() {
        if (steps.get(currentStep).done()) {
            next();
        }
    }

    @Override
    public void onCancelPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPreviosPressed() {
        if (currentStep > 0) {
            showStep(currentStep - 1);
        } else {
            onCancelPressed();
        }
    }

    @Override
    public void onBackPressed() {
        onPreviosPressed();
    }

    @Override
    public void onStepStateChanged(IWizardStep sender) {
        if (sender.getState() == IWizardStepState.ABORTED) {
            onCancelPressed();
        } else if (sender == steps.get(currentStep)) {
            nextButton.setEnabled(sender.getState() == IWizardStepState.COMPLETED);
        }
    }

    /**
     * A place step reports the picked place (jalteren_address, and for a saved place
     * jalteren_parcel_location_entity); the route step reports that its new route was saved.
     */
    @Override
    public void onStepDone(IWizardStep sender, Intent result) {
        if (sender != steps.get(currentStep)) {
            return;
        }
        if (result != null && (sender == destinationStep || sender == startStep)) {
            Address address = result.getParcelableExtra("jalteren_address");
            LocationEntity place = result.getParcelableExtra("jalteren_parcel_location_entity");
            ((PreTripNotificationStartpointStep) sender).setModel(address);
            if (sender == destinationStep) {
                destination = place != null ? place : createDestination(address);
            }
        }
        next();
    }

    private LocationEntity createDestination(Address address) {
        String name = Utility.buildReadableAddress(address);
        LocationEntity entity = LocationsManagerAdapter.getInstance(this).generateLocationEntity(placeType, name, name);
        entity.setLatitude(address.getLatitude());
        entity.setLongitude(address.getLongitude());
        return entity;
    }

    /** The place picked in another screen (contacts, search, map, address) for a place step. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code() && resultCode == RESULT_OK
                && data != null && data.getParcelableExtra("jalteren_address") != null) {
            onStepDone(steps.get(currentStep), data);
        }
    }
}
