/*
 * Shows a horizontal bar of forecast items in which at most one item is marked active, and reports
 * the chosen time to a listener. Clicks, external time requests and resets all end in
 * updateSelected, which clears the old active item, marks the new one, scrolls to it and notifies
 * the time listener. setTime only stores the request; onLayout applies it after the base layout
 * has run, by scanning the adapter for an item with that exact time. A separate modified flag is
 * true when an item is active or the selected position is past 0, and the state listener hears
 * only its changes.
 */
package com.jalteren.lib.view.forecastbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * ForecastBarGallery class describes the gallery on the map screen,
 * which allows to change hour on the map.
 * 
 */
public class ForecastBarGallery extends ForecastBarGalleryView implements IOnActiveDeletedListener, CustomAdapterView.OnItemClickListener, CustomAdapterView.OnItemSelectedListener 
{
    /**
     * Written only through setIsModified, so the state listener is told just when the value flips.
     */
    private boolean isModified = false;
    private boolean isUpdateTime = false;
    private ForecastBarItem selectedItem;
    /**
     * Pending time from setTime; -1 means nothing is pending, and onLayout sets it back to -1 once
     * used.
     */
    private long timeToSet = -1; 

    private IOnGalleryStateChangeListener stateChangeCallback;
    private IForecastBarActionListener mTimeSelectedCallback; 
	
    public ForecastBarGallery(Context context) {
        super(context);
        init();
    }

    public ForecastBarGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onActiveItemDeleted()
    {
        resetSelection();
    }
    
    
    private void init()
    {
        this.setOnItemClickListener(this);
        this.setOnItemSelectedListener(this);
    }
    
    /**
     * Gets selected time from gallery.
     * 
     * @return long time
     */
    public long getSelectedTime()
    {
        // A result of 0 means no item is active, as after resetSelection.
        long result = 0;
        
        if (selectedItem != null) {
            result = selectedItem.getTime();
        }
        
        return result;
    }

    /**
     * Sets the state to gallery.
     */
    private void setIsModified(final boolean isModified)
    {
        // Repeated calls with the same value are ignored, so listeners see transitions only.
        if (isModified != this.isModified)
        {
            this.isModified = isModified;
            if (stateChangeCallback != null)
                stateChangeCallback.onStateChange(this.isModified);
        }
    }

    /**
     * Sets listener which will be notified on gallery state change
     * 
     * @param callback
     */
    public void setOnStateChangeListener(final IOnGalleryStateChangeListener callback)
    {
        this.stateChangeCallback = callback;
    }
    
    /**
     * Sets listener which will be notified on Hour change event
     * 
     * @param callback
     */
    public void setTimeSelectedListener(IForecastBarActionListener callback)
    {
    	mTimeSelectedCallback = callback;
    }
    
    
    /**
     * Sets current forecast time. The time is applied on the next layout.
     * 
     * @param time
     *            The forecast time value.
     */
    public void setTime(final long time)
    {
    	// Not applied here; onLayout consumes it after the base layout, and only once.
    	timeToSet = time;
    	isUpdateTime = true;
    }
    
    private void setForecastTime(final long time)
    {
    	// A time of 0 means "no selection" and resets; a nonzero time that matches no item changes
    	// nothing and fires no listener.
    	if (time != 0)
        {
	        for(int i =0; i< getCount(); i++)
	        {
	           ForecastBarItem curItem = (ForecastBarItem)getItemAtPosition(i);
	           // The first exact match wins; times are compared as raw longs.
	           if (curItem.getTime() == time)
	           {
	        	    setPosition(i , true);
	        	    break;
	           }
	        }
        }
    	else
    	{
    		resetSelection();
    	}
    }

    
    private void setPosition(int position, boolean isSelect)
    {
    	updateSelected(position, isSelect);
		scrollToPosition(position);
		return;
    }

    private void updateSelected(final int position, boolean isSelect)
    {
    	// The previous item is always cleared first, which keeps at most one item active.
    	if (selectedItem != null)
    	{
    		selectedItem.setActive(false);
    		selectedItem = null;
    	}
    	
    	// Deselecting leaves selectedItem null but does not clear the modified flag; onLayout and
    	// onItemSelected handle that.
    	if (isSelect){
    	  selectedItem = (ForecastBarItem) getAdapter().getItem(position);
    	  selectedItem.setActive(true);
    	  setIsModified(true);
    	}
    	
        // Fires on every call, including deselection, when it receives 0.
        if (mTimeSelectedCallback != null)
        	mTimeSelectedCallback.onForecastTimeSelected(getSelectedTime());
		
    }

    /**
     * Resets selection
     */
    public void resetSelection()
    {
        // Scrolls to the first item without activating it, so the time listener receives 0.
        setPosition(0, false);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) 
    {
    	super.onLayout(changed, l, t, r, b);
    	// The pending time is applied once and then cleared.
    	if (isUpdateTime)
    	{
    		setForecastTime(timeToSet);
    		isUpdateTime = false;
    		timeToSet = -1;
    	}
    	
    	// With no active item, the flag follows the scroll position: selected position 3 gives
    	// true, position 0 gives false.
    	if (getChildCount() > 0)
        {
	    	if (selectedItem == null)
	    	{
	    		if (this.getSelectedItemPosition()> 0)
	    			setIsModified(true);
	    		else 
	    			setIsModified(false);
	    	}
        }
    }


    @Override
    public void onItemClick(CustomAdapterView<?> parent, View view, final int position, long id) 
    {
        // A click activates the item, scrolls to it and notifies the time listener.
        updateSelected(position, true);
    }



	@Override
	public void onItemSelected(CustomAdapterView<?> adapter, View view, final int position, long id) 
	{ 		
		 // Scrolling alone never activates an item; at position 0 an existing active item keeps
		 // the gallery marked modified.
		 if (position == 0)
		 {
			 if (selectedItem == null)
			   setIsModified(false);
		 } else
		 {
			 setIsModified(true);
		 }
		 
	}


	@Override
	public void onNothingSelected(CustomAdapterView<?> parent) 
	{
	}
}
