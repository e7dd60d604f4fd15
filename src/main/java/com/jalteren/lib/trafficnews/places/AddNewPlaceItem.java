/*
 * Defines the carousel entry that invites the user to add a new place and is never refreshed. Its
 * view is the shared item layout with the arrival time and divider hidden and a two-line label and
 * add icon shown. A click logs an analytics event and opens the location picker for a place of
 * type Other.
 */
package com.jalteren.lib.trafficnews.places;

import android.content.Context;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

/**
 * The Add New Place item, which opens the location picker.
 */
public class AddNewPlaceItem extends CarouselBaseItem {
   
	/**
	 * Initializes a new instance of the {@link AddNewPlaceItem} class.
	 *
	 * @param context The context.
	 */
    public AddNewPlaceItem(final Context context) {
        super(context, CarouselItemType.ADD_NEW);
        // The base constructor does not inflate anything, so the views exist only after this call.
        init();
    }

    /* (non-Javadoc)
     * @see com.jalteren.lib.trafficnews.places.CarouselBaseItem#init()
     */
    @Override
    protected void init() {
    	// Inflates the layout and sets icon and name; the lines below would fail on null views
    	// without it.
    	super.init();
        rootView.findViewById(R.id.arrival_time).setVisibility(View.GONE);
        rootView.findViewById(R.id.divider).setVisibility(View.GONE);
        name.setText(R.string.places_add_label);
        // Lets the label wrap onto up to two lines instead of being cut to one.
        name.setSingleLine(false);
        name.setMaxLines(2);
        icon.setImageResource(R.drawable.add_notification);
        icon.setVisibility(View.VISIBLE);
    }

    /* (non-Javadoc)
     * @see com.jalteren.lib.trafficnews.places.CarouselBaseItem#getRootView()
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    /* (non-Javadoc)
     * @see com.jalteren.lib.trafficnews.places.CarouselBaseItem#refresh(boolean)
     */
    @Override
    public void refresh(boolean force) {
    }

    /* (non-Javadoc)
     * @see com.jalteren.lib.trafficnews.places.CarouselBaseItem#isNeedsRefresh()
     */
    @Override
    public boolean isNeedsRefresh() {
        return false;
    }

	/* (non-Javadoc)
	 * @see com.jalteren.lib.trafficnews.places.CarouselBaseItem#getGeoPoint()
	 */
    @Override
    public GeoPoint getGeoPoint() {
    	// This item has no position, so callers of getGeoPoint must accept null.
    	return null;
    }

    /* (non-Javadoc)
     * @see com.jalteren.lib.trafficnews.places.CarouselBaseItem#onClicked()
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onClicked() {
        AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_ADD_PLACE);
        IntentFactory.openLocationPicker(getContext(), Enums.PlaceType.Other, true);
        // Returning false makes the carousel also pass the click and this item's model to its
        // selection listener.
        return false;
    }
}
