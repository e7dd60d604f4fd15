package com.jalteren.lib.route.custom;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;

/**
 * Class for implementation of InfoWindowAdapter Interface for a Google Map
 */
public class CustomRouteInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    @Override
    public View getInfoContents(Marker marker) {
        View v = null;

        /*
         * Only build a view when the marker has a title.
         */
        if (!TextUtils.isEmpty(marker.getTitle())) {
            LayoutInflater inflater = (LayoutInflater) JalterenApplication.getAppContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.waypoint_callout, null);                     
            // The snippet must hold an integer, or parseInt throws. Integer.MAX_VALUE marks a
            // marker whose modify control is hidden.
            final int pos = Integer.parseInt(marker.getSnippet());
            TextView address = (TextView) v
                    .findViewById(R.id.address_text);
            if (pos == Integer.MAX_VALUE) 
            {
            	v.findViewById(R.id.modify).setVisibility(View.GONE);
            }
            address.setText(marker.getTitle());
            
        }
        // Returns null for markers without a title, in which case Google Maps falls back to its
        // default info window contents.
        return v;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // Just return null to utilize the default InfoWindow appearance
        return null;
    }
}
