package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalteren.android.app.analytics.events.PinDropEvent;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.model.SavedLocation;

import app.model.Listener;
import app.routes.remote.RouteCache;

import java.util.List;

/**
 * The panel on the map that names what was tapped: a saved place, or the address found for a
 * dropped pin. It shows a progress bar while the address is looked up.
 */
public class PlaceDetailsView extends LinearLayout {
    public Listener eventBus;
    public RouteCache routeFinder;
    public PinDropEvent pendingPinDropEvent;
    public final TextView nameText;
    public final TextView addressText;
    public final ProgressBar progressBar;

    public PlaceDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameText = new TextView(context);
        addressText = new TextView(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar);
        addView(nameText);
        addView(addressText);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        nameText.setVisibility(loading ? GONE : VISIBLE);
        addressText.setVisibility(loading ? GONE : VISIBLE);
    }

    /**
     * Kept until the pin's panel is replaced, so the drop can be reported with what followed it.
     */
    public void setPendingPinDropEvent(PinDropEvent event) {
        pendingPinDropEvent = event;
    }

    /**
     * Shows the first saved place of the tapped marker.
     */
    public void setPlaces(List<SavedLocation> places) {
        pendingPinDropEvent = null;
        final SavedLocation place = places == null || places.isEmpty() ? null : places.get(0);
        show(place != null ? place.getName() : null, place != null ? place.getAddress() : null);
    }

    /**
     * Shows the first address found for a dropped pin.
     */
    public void setLocationMatchGooglees(List<LocationMatch> matches) {
        final LocationMatch match = matches == null || matches.isEmpty() ? null : matches.get(0);
        show(match != null ? match.getLocationName() : null, match != null ? match.getFormattedAddress() : null);
    }

    public final void show(String name, String address) {
        setLoading(false);
        nameText.setText(name);
        addressText.setText(address);
        addressText.setVisibility(address == null || address.equals(name) ? View.GONE : View.VISIBLE);
    }
}
