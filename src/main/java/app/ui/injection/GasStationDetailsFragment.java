/*
 * Shows gas station details as cards on the shared map-item details base, using the gas station
 * item layout. newInstance packs the stations and the map centre into the arguments, onAttach
 * injects dependencies, and a route request event stops the progress indicator.
 */
package app.ui.injection;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.fragments.MapItemDetailsFragmentBase;
import com.jalteren.android.app.ui.view.GasStationDetailsView;
import com.jalteren.android.app.ui.view.MapItemDetailsViewBase;
import com.jalteren.sdk.model.GasStation;

import app.di.AppComponentHolder;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Arrays;

public class GasStationDetailsFragment
        extends MapItemDetailsFragmentBase<GasStation, GasStationDetailsView> {

    public static GasStationDetailsFragment newInstance(final GasStation[] gasStations,
                                                        final LatLng center) {
        final GasStationDetailsFragment fragment = new GasStationDetailsFragment();

        final Bundle arguments = new Bundle();
        // The array is copied into an ArrayList for the bundle; a null array throws
        // NullPointerException from Arrays.asList.
        arguments.putParcelableArrayList(":data",  new ArrayList<>(Arrays.asList(gasStations)));
        arguments.putParcelable(":location", center);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.view_gas_station_details;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Injection runs right after super.onAttach, so the injected fields are set before
        // onCreate and the view callbacks use them.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    /**
     * Otto calls this for each posted RouteRequest while the fragment is registered on the bus; it
     * ends the progress shown for the request.
     */
    @com.squareup.otto.Subscribe
    public void onRouteToClickedEvent(final MapItemDetailsViewBase.RouteRequest routeRequest) {
        stopProgress();
    }
}
