/*
 * Shows details for one or more parking lots. newInstance copies the lots and a map location into
 * the fragment arguments under ":data" and ":location". getItemLayoutResId supplies the layout for
 * each item. onAttach injects dependencies. Otto subscriptions stop the progress indicator when a
 * route is requested, and recompute the bottom padding when a snackbar shows or goes away.
 */
package app.ui.injection;

import android.app.Activity;
import android.os.Bundle;

import app.di.AppComponentHolder;
import app.error.snackbar.SnackbarDismissEvent;
import app.error.snackbar.SnackbarHeightEvent;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.fragments.MapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.MapItemDetailsViewBase;
import com.jalteren.android.app.ui.view.ParkingLotDetailsView;
import com.jalteren.sdk.model.ParkingLot;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ParkingLotDetailsFragment extends MapItemDetailsFragmentBase<ParkingLot, ParkingLotDetailsView> {

    public static ParkingLotDetailsFragment newInstance(ParkingLot[] data, LatLng briefGeoPoint) {
        ParkingLotDetailsFragment fragment = new ParkingLotDetailsFragment();

        Bundle bundle = new Bundle();
        // The data array must be non-null, because Arrays.asList throws on null. The list is
        // copied into an ArrayList because putParcelableArrayList only accepts that type.
        bundle.putParcelableArrayList(":data", new ArrayList<>(Arrays.asList(data)));
        bundle.putParcelable(":location", briefGeoPoint);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.view_parking_lot_details;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection runs after super.onAttach, on every attach of this instance.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    /**
     * Otto calls this only while the fragment is registered on a bus, and for this exact event
     * type.
     */
    @com.squareup.otto.Subscribe
    public void onRouteToClickedEvent(MapItemDetailsViewBase.RouteRequest event) {
        stopProgress();
    }

    @com.squareup.otto.Subscribe
    public void onSnackbarAppeared(SnackbarHeightEvent event) {
        // Appearing and dismissing snackbars both lead to the same padding recomputation.
        updateBottomPadding();
    }

    @com.squareup.otto.Subscribe
    public void onSnackbarDisappeared(SnackbarDismissEvent event) {
        updateBottomPadding();
    }
}
