package com.jalteren.lib.trafficnews.places;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.trafficnews.IOnDataSetChangeListener;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.jalteren.lib.view.PagerContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

/** This is a container for {@link PlacesCarouselPager}. */
public class PlacesCarousel extends PagerContainer implements IRefreshable, IOnDataSetChangeListener, View.OnTouchListener {

    /** The broadcast route ready. */
    public static final String BROADCAST_ROUTE_READY = "broadcast_route_ready";

    /** The places carousel pager. */
    private PlacesCarouselPager placesCarousel;

    /** The places carousel adapter. */
    private PlacesCarouselAdapter placesCarouselAdapter;

    /** The selection listener. */
    private IOnPlacesSelectedListener selectionListener;

    /** The historical item selection. */
    private int historicalItemSelection = -1;

    /** The {@link Handler} for UI thread. */
    private Handler uiThread = new Handler();

    /** The itemSelectDelayTimer. */
    private Timer itemSelectDelayTimer = new Timer();

    /** The eventsTimeout in ms. */
    private long eventsTimeout = 450;

    /** The flag for traffic news force update. */
    private boolean forceTrafficNewsUpdate = false;

    /** The enableSmartCarouselUpdate. */
    private boolean enableSmartCarouselUpdate = true;

    /**
     * Called with the result of a started activity.
     * 
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The Interface IOnPlacesUpdateListener.
     */
    public interface IOnPlacesUpdateListener {
        /**
         * Called as soon as Places List if updated
         * 
         * @param carouselItems Places List.
         */
        void onPlacesListUpdated(Collection<PlacesItem> carouselItems);
    }

    /**
     * Initializes a new instance of the {@link PlacesCarousel} class.
     * 
     * @param context The context.
     */
    public PlacesCarousel(Context context) {
        super(context);
        // Inflates the layout into this view; the pager and adapter are only set later, in
        // onFinishInflate.
        init();
    }

    /**
     * Initializes a new instance of the {@link PlacesCarousel} class.
     * 
     * @param context The context.
     * @param attrs The attributes.
     */
    public PlacesCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.view.PagerContainer#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The pager exists only after inflation, so the adapter is created here;
        // onAttachedToWindow and the other methods depend on this having run.
        placesCarousel = (PlacesCarouselPager) this.getViewPager();
        placesCarousel.setOnTouchListener(this);
        this.resetPlaces();
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        placesCarouselAdapter.refreshContent();
    }

    private void init() {
        this.inflate(getContext(), R.layout.places_carousel, this);
        setBackgroundResource(R.drawable.application_background_dark);

    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The listener only removes itself after the first layout; API 16 renamed the removal
        // method, hence the version check.
        placesCarousel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    placesCarousel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else {
                    placesCarousel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Sets the selected item in carousel by its place id.
     * 
     * @param placeID The id of the place to select.
     */
    public void setSelectedItemByName(final int placeID) {
        placesCarouselAdapter.refreshContent();
        // The lookup runs 900 ms (twice eventsTimeout) after refreshContent, on the UI handler.
        uiThread.postDelayed(new Runnable() {

            @Override
            public void run() {
                historicalItemSelection = placesCarousel.getCurrentItem();
                int newPosition = placesCarouselAdapter.getItemIndexByLocationId(placeID);
                placesCarousel.setCurrentItem(newPosition, true);

                // The initial -1 is never sent onSelected(false).
                if (historicalItemSelection >= 0) {
                    placesCarouselAdapter.getItem(historicalItemSelection).onSelected(false);
                }

                // Unlike the other paths, this does not check for a listener;
                // setOnPlaceSelectedListener must be called first.
                selectionListener.onPlaceSelected(placesCarousel.getCurrentItem(), getInnerCurrentSelected().getModel());
            }
        }, eventsTimeout * 2);
    }

    /**
     * Sets the on place selected listener.
     * 
     * @param listener The listener.
     */
    public void setOnPlaceSelectedListener(IOnPlacesSelectedListener listener) {
        this.selectionListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.view.PagerContainer#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Each page change restarts the 450 ms delay, so only the page still current when it ends
        // is reported.
        this.notifyDelayed();
        // Any user movement turns the smart carousel off; only enableSmartCarousel(true) turns it
        // back on.
        enableSmartCarousel(false);
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.view.PagerContainer#onPageClicked(int)
     */
    @Override
    public void onPageClicked(int position) {
        super.onPageClicked(position);
        CarouselBaseItem item = placesCarouselAdapter.getItem(position);
        // An item returning true has handled the click itself, and the listener is not called.
        if (!(item.onClicked())) {
            if (this.selectionListener != null) {
                this.selectionListener.onPlaceClicked(position, item.getModel());
            }
        }

        enableSmartCarousel(false);
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.view.PagerContainer#onPageScrolled(int, float, int)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        enableSmartCarousel(false);
    }

    /**
     * Refreshes the places list.
     */
    @Override
    public void refreshContent() {
        placesCarouselAdapter.refreshContent();
    }

    /**
     * Reset places ( Rebind data ).
     */
    @SuppressLint("NewApi")
    public void resetPlaces() {
        placesCarouselAdapter = new PlacesCarouselAdapter(getContext(), this);
        placesCarousel.setAdapter(placesCarouselAdapter);

        // Keep at most three pages offscreen.
        placesCarousel.setOffscreenPageLimit(Math.min(placesCarouselAdapter.getCount(), 3));
        // The page limit above uses the item count at reset time only. Turning off clipping lets
        // neighbouring pages draw beyond the pager's bounds.
        placesCarousel.setClipChildren(false);
        this.notifyItemSelected();
    }

    /**
     * Gets the selected place.
     * 
     * @return The model of the selected item.
     */
    public LocationEntity getSelectedLocation() {
        CarouselBaseItem item = getInnerCurrentSelected();
        if (item instanceof CurrentLocationItem) {
        }
        return item.getModel();
    }

    /**
     * Gets the current selected item.
     * 
     * @return the current place item.
     */
    public CarouselBaseItem getInnerCurrentSelected() {
        return placesCarouselAdapter.getItem(placesCarousel.getCurrentItem());
    }

    /**
     * Perform notify operation with delay.
     */
    private void notifyDelayed() {
        // A cancelled Timer cannot schedule again, so a fresh one replaces it.
        itemSelectDelayTimer.cancel();
        itemSelectDelayTimer = new Timer();
        itemSelectDelayTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's background thread; notifyItemSelected moves the item work
                // onto the UI handler.
                notifyItemSelected();
            }
        }, eventsTimeout);
    }

    /**
     * Stop notification timer.
     */
    private void stopNotificationTimer() {
        itemSelectDelayTimer.cancel();
    }

    /**
     * Notifies views that items are selected that it was change In UI thread.
     */
    private void notifyItemSelected() {
        // Nothing is sent while the selection matches the last reported index.
        if (historicalItemSelection != placesCarousel.getCurrentItem()) {
            uiThread.post(new Runnable() {

                @Override
                public void run() {
                    CarouselBaseItem item = getInnerCurrentSelected();

                    // The listener is notified only when the item does not handle selection
                    // itself, or after SmartCarouselUpdate set the force flag.
                    if (!item.onSelected(true) || forceTrafficNewsUpdate) {
                        forceTrafficNewsUpdate = false;
                        if (selectionListener != null) {
                            if (historicalItemSelection >= 0) {
                                placesCarouselAdapter.getItem(historicalItemSelection).onSelected(false);
                            }

                            // The reported index is recorded only when a listener is set, so
                            // without one every later call reaches the item again.
                            historicalItemSelection = placesCarousel.getCurrentItem();
                            selectionListener.onPlaceSelected(placesCarousel.getCurrentItem(), item.getModel());
                        }
                    }
                }
            });
        }
    }

    /**
     * Notifies views that places List was changed.
     */
    private void notifyPlacesUpdated() {
        if (placesUpdateListener != null) {
            uiThread.post(new Runnable() {

                @Override
                public void run() {
                    ArrayList<PlacesItem> newList = new ArrayList<PlacesItem>();
                    CarouselBaseItem item;
                    for (int i = 0; i < placesCarouselAdapter.getCount(); i++) {
                        item = placesCarouselAdapter.getItem(i);

                        // Only PlacesItem entries with a model are reported; the list is built on
                        // the UI thread.
                        if (item instanceof PlacesItem && item.getModel() != null) {
                            newList.add((PlacesItem) item);
                        }
                    }

                    placesUpdateListener.onPlacesListUpdated(newList);
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * @see com.jalteren.lib.trafficnews.IOnDataSetChangeListener#onDataSetChanged()
     */
    @Override
    public void onDataSetChanged() {
        placesCarousel.onDataSetChanged();
        // Resetting to -1 makes the next notify report the current page.
        historicalItemSelection = -1;
        this.notifyItemSelected();
        notifyPlacesUpdated();
    }

    /**
     * Moves the carousel to the item picked by {@link SmartCarouselSelector}, if enabled.
     */
    @SuppressLint("NewApi")
    public void SmartCarouselUpdate() {
        if (enableSmartCarouselUpdate) {
            int selectedPlaceIndex = SmartCarouselSelector.selectPosition(placesCarouselAdapter);

            // A result of 0 leaves the carousel where it is and notifies nothing.
            if (selectedPlaceIndex != 0) {
                placesCarousel.setCurrentItem(selectedPlaceIndex, true);
                forceTrafficNewsUpdate = true;
                this.notifyItemSelected();
            }
        }
    }

    private IOnPlacesUpdateListener placesUpdateListener;

    /**
     * Sets the places list update listener.
     * 
     * @param listener the listener
     */
    public void setOnPlacesListUpdateListener(IOnPlacesUpdateListener listener) {
        placesUpdateListener = listener;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        enableSmartCarousel(false);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press cancels a pending notification so none fires mid-drag; release or cancel
            // restarts the 450 ms delay.
            stopNotificationTimer();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            notifyDelayed();
            break;
        default:
            break;
        }
        // Returning false leaves the touch to the pager, so swiping still works.
        return false;
    }

    /**
     * Enable or disable SmartCarousel movement to the nearest item.
     * 
     * @param enable true if enabled.
     */
    public void enableSmartCarousel(boolean enable) {
        enableSmartCarouselUpdate = enable;
    }
}
