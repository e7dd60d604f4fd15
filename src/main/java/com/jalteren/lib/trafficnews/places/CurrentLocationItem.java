/*
 * Shows the city name of the device's current location and a colored traffic condition label in
 * one carousel item. refresh posts to a UI handler, which reverse-geocodes through AddressLocator
 * only when no point is cached or the device has moved at least 2 km from it. It also fetches a
 * new traffic condition through TrafficConditionOperation only when the last fetch is more than
 * 175 s old. The traffic condition and its timestamp are static, so every instance shares one
 * cache. In-progress flags keep one geocode and one traffic request running at a time. bind swaps
 * in views owned elsewhere, and unbind restores the item's own name and traffic views.
 */
package com.jalteren.lib.trafficnews.places;

import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.CurrentLocationEntity;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.trafficnews.trafficcondition.TrafficConditionObject;
import com.jalteren.lib.trafficnews.trafficcondition.TrafficConditionOperation;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.IntentFactory;

import java.util.List;

/**
 * The CurrentLocationItem class intended to hold information about
 * current location.
 */
public class CurrentLocationItem extends CarouselBaseItem implements TrafficConditionOperation.ITrafficConditionCallback {

    /**
     * The current address.
     */
    private Address address = null;

    /**
     * The current selection status.
     */
    private boolean isSelected = false;

    /**
     * The GeoPoint position of current location.
     */
    private GeoPoint lastGeoPoint;

    /**
     * The {@link Handler} for UI thread.
     */
    private Handler uiThread = new Handler();

    /**
     * The trafficConditionOperationInProgress.
     */
    private boolean trafficConditionOperationInProgress = false;

    /**
     * The geolocationInProgress.
     */
    private boolean geolocationInProgress = false;

    /**
     * The timestamp of last traffic condition update.
     */
    private static long lastUpdateTS = 0;

    /**
     * The time interval between traffic condition updates in ms.
     */
    private final long TRAFFIC_CONDITION_UPDATE_INTERVAL = 175000;

    /**
     * The threshold between updates in km.
     */
    private final int SAME_CITY_THRESHOLD_KM = 2 /*km*/;

    /**
     * The trafficConditionText.
     */
    private TextView trafficConditionText;

    /**
     * The originalTrafficText.
     */
    private TextView originalTrafficText;

    /**
     * The trafficCondition.
     */
    private static TrafficConditionObject trafficCondition;
    
    /**
     * Initializes a new instance of the {@link CurrentLocationItem} class.
     *
     * @param context The context.
     */
    public CurrentLocationItem(Context context) {
        super(context, CarouselItemType.CURRENT_LOCATION);

        // The overridden init below does not call super.init, so the layout is inflated explicitly
        // before the traffic view is looked up.
        super.init();
        originalTrafficText = trafficConditionText = (TextView) rootView.findViewById(R.id.arrival_time);
        // Runs after the traffic view is assigned; it sets a fresh model, the icon and an empty
        // name.
        init();
    }
    
    /**
     * Initializes a new instance of the {@link CurrentLocationItem} class
     * bound to the given views.
     *
     * @param context The context.
     * @param newName The name to bind.
     * @param newTrafficConditionText The traffic condition text to bind.
     * @param progressBar The progress bar.
     * @param moreButton The details button.
     */
    public CurrentLocationItem(Context context, TextView newName, TextView newTrafficConditionText, ProgressBar progressBar, View moreButton) {
        super(context, CarouselItemType.CURRENT_LOCATION);
        
        super.init();
        originalTrafficText = (TextView) rootView.findViewById(R.id.arrival_time);
        // The own init is not run here, so the model stays null until refresh or setAddress, and
        // isNeedsRefresh reports true meanwhile.
        this.bind(newName, newTrafficConditionText, progressBar, moreButton);
    }
    
    @Override
    protected void init() {
        super.setModel(new CurrentLocationEntity());
        icon.setImageResource(R.drawable.current_location);
        icon.setVisibility(View.VISIBLE);
        name.setText("");
    }

    @Override
    public void unbind() {
        super.unbind();
        // progressBar and chevron keep whatever bind assigned.
        trafficConditionText = originalTrafficText;
    }
    
    /**
     * In the shown code, progressBar and chevron are assigned only here, and the loading animation
     * does nothing while either is null.
     */
    public void bind(TextView newName, TextView newTrafficConditionText, ProgressBar progressBar, View moreButton) {
        this.name = newName;
        trafficConditionText = newTrafficConditionText;
        this.progressBar = progressBar;
        chevron = moreButton;
    }
    
    /**
     * Sets the current address.
     *
     * @param model The model.
     */
    public void setAddress(Address model) {
        this.address = model;
        if (this.address != null) {
            
            if(!TextUtils.isEmpty(this.address.getLocality()))
            	name.setText(address.getLocality());
            else
                name.setText("");
            
            // Stores microdegrees, truncated by the int cast: latitude 52.37 becomes 52370000.
            this.lastGeoPoint = new GeoPoint((int) (this.address.getLatitude() * 1E6), (int) (this.address.getLongitude() * 1E6));
            // Broadcasts the new address only while this item is the selected one.
            if (this.isSelected)
            	IntentFactory.sendCurentLocationIntent(getContext(), address);
            
            LocationEntity add = new LocationEntity();
            add.setPlaceType(Enums.PlaceType.Current);
            add.setGeoPoint(this.lastGeoPoint);
            // Replaces the empty CurrentLocationEntity with a LocationEntity of type Current at
            // the geocoded point.
            super.setModel(add);
        }
        else {
            // With no address, the old city name is kept only if a point is cached, a location is
            // known and it is under 2 km away. For example, 1.5 km keeps the name and 3 km clears
            // it.
            if (lastGeoPoint == null || !Globals.hasLocation
                    || !(GeoUtils.distanceKM(
                    		lastGeoPoint.getLatitudeE6() /1E6 , 
                    		lastGeoPoint.getLongitudeE6()/1E6, 
                    		Globals.getCurrentLatitude(), 
                    		Globals.getCurrentLongitude()) < SAME_CITY_THRESHOLD_KM)) {
            	name.setText("");
            }
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void refresh(boolean bFulLUiRefresh) {
        // The model becomes an empty entity until a new address arrives through setAddress.
        super.setModel(new CurrentLocationEntity());
        
        // The work runs later on the looper of the thread that created this item, not inside the
        // caller.
        uiThread.post(new Runnable() {   
            @Override
            public void run() {
                JalterenDebug.LogD("Trying to refresh item: " + getCarouselItemType());
                refreshCityName();
                refreshTrafficCondition();
            }
        });
    }

    /**
     * Refreshes current location.
     */
    private void refreshCityName() {
        if (Globals.hasLocation) {
            // Geocodes only on the first call or after a move of at least 2 km. Within that
            // distance the current city name is reused.
            if (lastGeoPoint == null || !(GeoUtils.distanceKM(
            		lastGeoPoint.getLatitudeE6() /1E6 , 
            		lastGeoPoint.getLongitudeE6()/1E6 
            		, Globals.getCurrentLatitude()
            		, Globals.getCurrentLongitude()) < SAME_CITY_THRESHOLD_KM) ) {
                // Every AddressLocator callback clears this flag, so a failed lookup does not
                // block later refreshes.
                if (!geolocationInProgress) {
                    geolocationInProgress = true;
                    AddressLocator addressLocator = new AddressLocator(getContext(), addressLocatorCallback);
                    addressLocator.getCurrentAddress();
                }
            }
        }
        else {
            // Without a location this clears the name, because the keep rule in setAddress needs
            // Globals.hasLocation.
            setAddress(null);
        }
    }

    /**
     * Refreshes traffic condition.
     */
    private void refreshTrafficCondition() {
        if (!Globals.hasLocation) {
            stopLoadingAnimation();
            return;
        }
        
        // lastUpdateTS starts at 0, so the first call always fetches. If the last fetch was 100 s
        // ago, then 100000 is below 175000 and the cached value is shown instead.
        if ((System.currentTimeMillis() - lastUpdateTS > TRAFFIC_CONDITION_UPDATE_INTERVAL) && !trafficConditionOperationInProgress) {
            // The spinner is hidden again by onComplete or onError.
            startLoadingAnimation();
            trafficConditionOperationInProgress = true;
            TrafficConditionOperation trafficConditionOp = new TrafficConditionOperation(this);
            trafficConditionOp.execute(new Uri[] { TrafficConditionOperation.buildRequest() });
        }
        else {
            if (trafficCondition != null) {
                // bindTrafficIndex then sets the color and replaces this text with the bucket's
                // label.
                trafficConditionText.setText(trafficCondition.getTrafficConditionText());
                bindTrafficIndex(trafficConditionText, trafficCondition.getTrafficBucket());
            }
        }
    }
    
    /**
     * All four outcomes clear geolocationInProgress. The three failures fall back to
     * setAddress(null).
     */
    private AddressLocator.AddressLocatorListCallback addressLocatorCallback = new AddressLocator.AddressLocatorListCallback() {
        @Override
        public void onNoAddressFound() {
            geolocationInProgress = false;
            setAddress(null);
        }
        
        @Override
        public void onNetworkError() {
            geolocationInProgress = false;
            setAddress(null);
        }
        
        @Override
        public void onGeocoderError() {
            geolocationInProgress = false;
            setAddress(null);
        }
        
        @Override
        public void onAddressListFound(List<Address> addressList) {
            geolocationInProgress = false;
            // Uses only the first address, so the list must hold at least one entry.
            setAddress(addressList.get(0));
        }
    };
    
    @Override
    public boolean isNeedsRefresh() {
        // A refresh is due when there is no model, no cached traffic condition, or the cache is
        // older than 175 s.
        return (getModel() == null || (trafficCondition == null) ||
                (System.currentTimeMillis() - lastUpdateTS > TRAFFIC_CONDITION_UPDATE_INTERVAL));
    }
    
    @Override
    public boolean onSelected(boolean bFulLUiRefresh) {
        // Recorded so that a later setAddress also broadcasts the address while selected.
        this.isSelected = bFulLUiRefresh;
        if (bFulLUiRefresh) {
            if (isNeedsRefresh()) {
                refresh(false);
            }
            
            if (bFulLUiRefresh && address != null) {
            	IntentFactory.sendCurentLocationIntent(getContext(), address);
            }
        }
        
        // Returning false lets the carousel go on to notify its selection listener.
        return false;
    }
    
    @Override
    public boolean onClicked() {
        IntentFactory.openMapSearchActivity(getContext());
        // Returning true stops the carousel from also forwarding the click to its listener.
        return true;
    }
    
    @Override
    public void onComplete(TrafficConditionObject trafficCondition) {
        this.trafficConditionOperationInProgress = false;
        // The static timestamp and condition throttle fetches for every instance, not only this
        // one.
        lastUpdateTS = System.currentTimeMillis();
        
        CurrentLocationItem.trafficCondition = trafficCondition;
        trafficConditionText.setText(trafficCondition.getTrafficConditionText());
        bindTrafficIndex(trafficConditionText, trafficCondition.getTrafficBucket());
        // If this runs before the 3-second timer posted by startLoadingAnimation, it only marks
        // the stop, and the timer hides the spinner later. The spinner therefore shows for at
        // least 3 s.
        stopLoadingAnimation();
    }

    @Override
    public void onError(CsStatus error) {
        this.trafficConditionOperationInProgress = false;
        // Only clears the guard and the spinner; the cached condition and its timestamp stay, so
        // the next refresh retries.
        stopLoadingAnimation();
    }
    
    /**
     * Buckets 0, 1 and 2 get their own color and label. Any other value, including a negative one,
     * uses the bucket 3 resources.
     */
    private void bindTrafficIndex(TextView textView, int routeIndex) { 
        switch (routeIndex) {
        case 0:
        	textView.setTextColor(getContext().getResources().getColor(R.color.traffic_conditions_bucket0));
			textView.setText(getContext().getResources().getString(R.string.traffic_index_text_bucket0));  
			break;
        case 1:
        	textView.setTextColor(getContext().getResources().getColor(R.color.traffic_conditions_bucket1));
			textView.setText(getContext().getResources().getString(R.string.traffic_index_text_bucket1));
			break;
        case 2:
        	textView.setTextColor(getContext().getResources().getColor(R.color.traffic_conditions_bucket2));
			textView.setText(getContext().getResources().getString(R.string.traffic_index_text_bucket2));  
        	break;
        default:
        	textView.setTextColor(getContext().getResources().getColor(R.color.traffic_conditions_bucket3));
			textView.setText(getContext().getResources().getString(R.string.traffic_index_text_bucket3));
        }
	}

    @Override
    public GeoPoint getGeoPoint() {
        // Reads the global current location, not lastGeoPoint, so it can differ from the geocoded
        // point.
        return Globals.getCurrentLocation();
    }
}
