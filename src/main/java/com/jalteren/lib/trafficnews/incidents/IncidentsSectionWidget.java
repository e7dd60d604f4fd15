/*
 * Shows a short incident list either around the current location or along a route given as a
 * LocationEntity. The title names the city when reverse geocoding finds one. Each refresh picks a
 * location id, replaces its observer on that id's cache item and asks the cache for the item. The
 * observer re-adds itself after each notification because items drop observers once notified. A
 * settings change is deferred until the window next gains focus.
 */
package com.jalteren.lib.trafficnews.incidents;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.savedplaces.RequestRouteTracker;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.jalteren.lib.trafficnews.places.SmartCarouselSelector;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.RobotoTextView;

import java.util.List;

@SuppressWarnings("deprecation")
public class IncidentsSectionWidget extends LinearLayout implements View.OnClickListener, IRefreshable {
	
	public static final float INCIDENTS_RADIUS = 25f;
	
	private IncidentShortListControl shortList;
	private RobotoTextView title;
	private IncidentsSectionObserver cacheListener;
	
	private volatile boolean needUpdate = false;
	private LocationEntity currentEntity;

    private CurrentLocationBroadcastReceiver receiver = new CurrentLocationBroadcastReceiver();
    private boolean geolocationInProgress = false;
	
    private class CurrentLocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Applies a broadcast address only while the carousel's selected index is 0.
            if(intent.getAction().equalsIgnoreCase("jalteren_location_reverse_geocoded")) {
                if(SmartCarouselSelector.getLastSelectedIndex() == 0) {
                    Address address = intent.getParcelableExtra("jalteren_address");
                    IncidentsSectionWidget.this.setHeader(address);
                }
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        if(!isInEditMode()) {
            // Registered on attach and unregistered on detach, so broadcasts reach only an
            // attached widget.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("jalteren_location_reverse_geocoded"));
        }
    }

    /**
     * Every outcome clears geolocationInProgress so a later refreshCityName can start a new
     * lookup. Failures fall back to the generic title, and success uses the first address.
     */
    private AddressLocator.AddressLocatorListCallback addressLocatorCallback = new AddressLocator.AddressLocatorListCallback() {
        
        @Override
        public void onNoAddressFound() {
            geolocationInProgress = false;
            setHeader(null);
        }
        
        @Override
        public void onNetworkError() {
            geolocationInProgress = false;
            setHeader(null);
        }
        
        @Override
        public void onGeocoderError() {
            geolocationInProgress = false;
            setHeader(null);
        }
        
        @Override
        public void onAddressListFound(List<Address> addressList) {
            geolocationInProgress = false;
            setHeader(addressList.get(0));
        }   
    };

    private void refreshCityName(GeoPoint pt) {

		// Skips when no location is known or a lookup is already running, so lookups never
		// overlap.
		if( Globals.hasLocation && !geolocationInProgress ) {
			geolocationInProgress = true;
			AddressLocator locator = new AddressLocator(this.getContext(), addressLocatorCallback);
			locator.getAddress(pt);
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        // Detaching removes the observer so the cache no longer calls back into this view.
        if (cacheListener != null) {
            cacheListener.removeObserver();
        }
        super.onDetachedFromWindow();
    }

    @SuppressLint("NewApi")
    public IncidentsSectionWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize();
	}

	public IncidentsSectionWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();
	}

	public IncidentsSectionWidget(Context context) {
		super(context);

		initialize();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// A pending update from setNeedsUpdate is applied only once the window regains focus, and
		// is then cleared.
		if (hasFocus && needUpdate) {
			needUpdate = false;
			refresh();
		}
	}

	public void setNeedsUpdate() {
		needUpdate = true;
		// Marks every cache item UnFiltered so the coming refresh reads lists filtered with the
		// new settings.
		IncidentsCache.getInstance().filterCache();
	}

	@Override
	public void onClick(View v) {
		IntentFactory.openIncidentSettingsActivity(this.getContext());
	}

	/**
	 * One instance per refresh, bound to the id it was created for.
	 */
	class IncidentsSectionObserver implements IncidentCacheObserver {

		int locationId;

		IncidentsSectionObserver( int locationId ) {
			this.locationId = locationId;
		}
		
		public void removeObserver() {
			IncidentsCacheItem oldItem = IncidentsCache.getInstance().getItem(this.locationId);
			if( oldItem != null )
				oldItem.removeListener(this);
		}

		@Override
		public void onCacheItemChanged(IncidentsCacheItem item) {
			// Re-registers because notifyListeners clears its listeners, which keeps this widget
			// subscribed to later results for the same id.
			shortList.setIncidentsSource(this.locationId);
			if (item != null)
				item.addListener(this);
		}
	}

	private void initialize() {
		this.setOrientation(LinearLayout.VERTICAL);

		inflate(getContext(), R.layout.view_incidents_section, this);

		if (!isInEditMode()) {
			shortList = (IncidentShortListControl) findViewById(R.id.incident_list);
			title = (RobotoTextView) findViewById(R.id.section_title);
			title.setText(R.string.recent_incidents_around);	// around
			findViewById(R.id.btn_configure).setOnClickListener(this);
		}
	}
	
	@Override
	public void refreshContent() {

		// A far-away entity whose route was not requested before shows the empty view and leaves
		// the cache untouched.
		if (LocationEntity.isTooFar(currentEntity)
				&& !RequestRouteTracker.userRequestTracker.checkIfFarAwayRouteRequestedBefore(currentEntity)) {

			shortList.showNoIncidentsView();
		} else {
			refresh();
		}
	}

	public void refresh() {
		// No entity, or an entity with a negative id, uses the orientation's current-location id.
		// For example, no entity in landscape gives 1.
		int id = (currentEntity != null && currentEntity.getLocationId() >= 0 )?
				currentEntity.getLocationId() :
				IncidentsCache.getInstance().getCurrentLocationId();
		
		// The loading view appears only when no item exists. An expired or downloading item keeps
		// what the list shows until the observer fires.
		if( IncidentsCache.getInstance().getItem(id) == null )
			shortList.showLoadingView();
		
		if( cacheListener != null )
			cacheListener.removeObserver();

		cacheListener = null;
		cacheListener = new IncidentsSectionObserver(id);
		// If no item exists, one is created with this observer queued, and it is notified once a
		// result is set.
		IncidentsCache.getInstance().getItem(id, cacheListener);
	}

	public void setModel(Object model)
	{
		// Models of any other type are ignored.
		if (model instanceof LocationEntity) {
			setModel((LocationEntity)model);
		} else if (model instanceof GeoPoint) {
			setModel((GeoPoint)model);
		}
	}
	
	private void setModel(GeoPoint pt)
	{
		// Clearing the entity makes refresh fall back to the current-location id.
		currentEntity = null;
		title.setText(R.string.recent_incidents_around);
		refreshCityName(pt);
		refreshContent();
	}
	
	public void setModel(LocationEntity model) {
		currentEntity = model;
		title.setText(R.string.recent_incidents_on_route);
		refreshContent();
	}

	private void setHeader(Address address) {
		// A null address, or one without a locality, shows the generic title.
		if((address != null) && !TextUtils.isEmpty(address.getLocality())) {
			CharSequence locality = address.getLocality();
			String s = getResources().getString(R.string.recent_incidents_in_city, locality);
			title.setTextAllCaps(s);
		} else {
			title.setTextAllCaps(R.string.recent_incidents_around);
		}
	}
}
