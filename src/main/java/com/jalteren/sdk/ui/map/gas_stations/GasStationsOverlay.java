/*
 * Wires gas stations into the clustering overlay by creating the loader, the cluster items and the
 * renderer. It takes the refresh interval and zoom visibility from GasStationManager and limits
 * how many items may be shown according to the country of a location match. createItemFilter keeps
 * stations near a given position, and setGasStationClickListener forwards cluster clicks as lists
 * of gas stations.
 */
package com.jalteren.sdk.ui.map.gas_stations;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.GasStationManager;
import com.jalteren.sdk.ISearchManager;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;
import com.jalteren.sdk.ui.map.OverlayFilter;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.utils.CollectionUtils;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.SphericalUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class GasStationsOverlay extends ClusteringOverlay<GasStation, ClusteredGasStation, GasStationManager> {

    public interface IOnGasStationClickListener {
        boolean onGasStationClicked(List<GasStation> gasStations, LatLng position);
    }

    public GasStationsOverlay(MarkerOverlayFragment fragmetn, LoaderManager loaderManager, GasStationManager gasStationManager, ExecutorService executorService, ISearchManager searchManager) {
        super(fragmetn, loaderManager, gasStationManager, executorService, searchManager);
    }

    /**
     * Maps a location match to a maximum item count by country code, compared without regard to
     * case.
     */
    public static final class GasStationsSizeResolver implements OverlayFilter.IOverlayItemSizeResolver {

        public final boolean isBrazil(String country){
            return country.equalsIgnoreCase("BR");
        }

        public final boolean isWesternEurope(String country){
            return country.equalsIgnoreCase("UK") || country.equalsIgnoreCase("GB") || country.equalsIgnoreCase("LX") || country.equalsIgnoreCase("LU") || country.equalsIgnoreCase("BE");
        }

        public final boolean isNorthAmerica(String country){
            return country.equalsIgnoreCase("US") || country.equalsIgnoreCase("CA") || country.equalsIgnoreCase("MX");
        }

        @Override
        public int getMaxAllowedItems(LocationMatch locationMatch) {
            if(locationMatch.getFormattedAddress() == null){
                return 0;
            }
            String country = locationMatch.getCountryCode();
            if(country == null){
                return 0;
            }

            if(isNorthAmerica(country)){
                return 20;
            }
            else if(isWesternEurope(country)){
                // 0 - means forbidden
                return 0;
            }
            else if(isBrazil(country)){
                return Integer.MAX_VALUE;
            }

            return 2;
        }

    }

    @Override
    public long getRefreshInterval() {
        return manager.getConfiguration().getRefreshListInterval();
    }

    @Override
    public int getLoaderId() {
        return GasStationsLoader.loaderId;
    }

    @Override
    public ClusteredGasStation createClusterItem(GasStation item) {
        return new ClusteredGasStation(item);
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float zoom) {
        return manager.showGasStations(zoom);
    }

    @Override
    public CollectionUtils.IPredicate<GasStation> createItemFilter(final LatLng position) {
        return new CollectionUtils.IPredicate<GasStation>() {
            @Override
            public boolean apply(GasStation entity) {

                LatLng incidentPosition = GeoUtils.geoPointToLatLng(entity.getLocation());
                double distance = SphericalUtil.computeDistanceBetween(position, incidentPosition);
                if (distance < 16093.4) {
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public AbstractLoader<GasStation, GasStationManager> createLoader(Context context, GasStationManager loaderLock, ExecutorService executor) {
        return new GasStationsLoader(context, loaderLock, executor);
    }

    @Override
    public GasStationRenderer createClusterRenderer(Context context, GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredGasStation> clusterManager) {
        return new GasStationRenderer(context, map, clusterManager);
    }

    @Override
    public OverlayFilter.IOverlayItemSizeResolver getItemSizeResolver() {
        return new GasStationsSizeResolver();
    }


    /**
     * Passing null clears the click handler. Otherwise the listener is wrapped so that cluster
     * clicks reach onGasStationClicked with the clicked stations and position, and its return
     * value is passed back to the handler.
     */
    public void setGasStationClickListener(final IOnGasStationClickListener listener){
        ClusterClickHandler clickListener = listener == null ? null : new ClusterClickHandler(new AbstractOverlay.OnMarkerOverlayItemClickListener<GasStation>(){
            @Override
            public boolean onOverlayItemClick(List<GasStation> items, LatLng position) {
                return listener.onGasStationClicked(items, position);
            }
        });
        clusterClickListener = clickListener;
    }

}
