package com.jalteren.lib.trafficnews.places;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;

/**
 * The base class for the carousel item. All carousel items should extends from this one.
 */
public abstract class CarouselBaseItem {

    /**
     * The types of carousel items.
     */
    public static enum CarouselItemType {
        
        /**
         * The current location item.
         */
        CURRENT_LOCATION, 
        
        /**
         * The place item.
         */
        PLACE, 
        
        /**
         * The add place item.
         */
        ADD_NEW
    }

    /**
     * The carousel type.
     */
    private CarouselItemType carouselItemType;

    /**
     * The model.
     */
    private LocationEntity model;

    /**
     * The context.
     */
    private Context context;

    /**
     * The original icon.
     */
    protected ImageView originalIcon;

    /**
     * The icon.
     */
    protected ImageView icon;

    /**
     * The original name.
     */
    protected TextView originalName;

    /**
     * The name.
     */
    protected TextView name;

    /**
     * The chevron.
     */
    protected View chevron;

    /**
     * The progress bar.
     */
    protected ProgressBar progressBar;

    /**
     * The root view.
     */
    protected View rootView;
    
    /**
     * Two-step handshake between the 3 s timer and stopLoadingAnimation: the spinner is hidden
     * only after both have happened, in either order. It is volatile because the timer callback
     * reads and writes it outside the synchronized methods.
     */
    private volatile boolean stopAnimation;

    /**
     * The Runnable used for stopping loader animation on items.
     */
    private Runnable animationTimer = new Runnable() {
        @Override
        public void run() {
            // Whichever step comes first only records that it happened; the second one hides the
            // spinner.
            if (!stopAnimation) {
                stopAnimation = true;
            }
            else {
                stopLoadingAnimation();
            }
        }
    };

    /**
     * Inflates the root view and looks up the icon and name views.
     */
    protected void init() {
        // Inflated without a parent, so the root is not attached anywhere by this call.
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.places_dropdown_item, null);
        
        // The original views are kept so unbind can restore them after a subclass points icon or
        // name at outside views.
        originalIcon = icon = (ImageView) this.rootView.findViewById(R.id.icon);
        originalName = name = (TextView) this.rootView.findViewById(R.id.name);
    }

    public void unbind() {
        icon = originalIcon;
        name = originalName;
    }

    /**
     * Initializes a new instance of the {@link CarouselBaseItem} class.
     *
     * @param context The context.
     * @param type The type of the item.
     */
    public CarouselBaseItem(Context context, CarouselItemType type) {
        // init() is not called here; each subclass must call it, or rootView and the views stay
        // null.
        this.context = context;
        this.setCarouselItemType(type);
    }

    /**
     * Gets the type of carousel item.
     * 
     * @return The type
     */
    public CarouselItemType getCarouselItemType() {
        return this.carouselItemType;
    }

    /**
     * Sets the type of carousel item.
     * 
     * @param carouselItemType The new type
     */
    public void setCarouselItemType(CarouselItemType carouselItemType) {
        this.carouselItemType = carouselItemType;
    }

    /**
     * Gets the geographic position of the item.
     */
    public abstract GeoPoint getGeoPoint();

    public LocationEntity getModel() {
        return this.model;
    }

    public void setModel(LocationEntity model) {
        this.model = model;
    }

    /**
     * Starts the loading animation.
     */
    public synchronized void startLoadingAnimation() {
        // Only subclasses assign progressBar and chevron; while either is null no spinner is shown
        // and no timer is posted.
        if (progressBar == null || chevron == null){
            return;
        }

        chevron.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        stopAnimation = false;
        // Keeps the spinner visible for at least 3000 ms, even if loading finishes sooner.
        progressBar.postDelayed(animationTimer, 3000);
    }

    /**
     * Stops the loading animation.
     */
    public synchronized void stopLoadingAnimation() {
        // Before the timer has fired this only records the request; the timer callback then calls
        // back here and completes the stop.
        if (progressBar == null || chevron == null || !stopAnimation){
            stopAnimation = true;
            return;
        }

        chevron.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called when the item is selected or deselected by scrolling.
     * 
     * @param bFulLUiRefresh true if the item is selected, false if it is deselected.
     * @return true if the item handled the selection itself, false otherwise.
     */
    public boolean onSelected(boolean bFulLUiRefresh) {
        return false;
    }

    /**
     * Called when the item is clicked.
     * 
     * true if event from item is processed, therefore listener is not invoked.
     * false if processing is not take place and event will be passed.
     * @return true if the event is overridden and processed.
     */
    public boolean onClicked() {
        return false;
    }

    /**
     * Gets the context.
     * 
     * @return the context
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * Cancels all running refresh operations.
     */
    public void cancelRefresh() {
    }

    /**
     * Gets the inflated root view from corresponding layout.
     * 
     * @return root view of the layout.
     */
    public abstract View getRootView();

    /**
     * Updates content from service.
     * @param force If true, the refresh is forced.
     */
    public abstract void refresh(boolean force);

    /**
     * Returns true if refresh is needed, false otherwise.
     * @return true if refresh is needed, false otherwise.
     */
    public abstract boolean isNeedsRefresh();
}
