package com.jalteren.lib.mapitems.gasstations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.HorizontalItemsSelector;

/**
 * Defines dialog view for the {@link CoalescedGasStationMapItem}
 * Contains list of available gas stations 
 * 
 */
public final class CoalescedGasStationMapItemPopupDialogView 
					extends GasStationMapItemPopupDialogView 
					implements HorizontalItemsSelector.SelectionChangedListener
{

	private HorizontalItemsSelector gasStationSelector;
	private CoalescedGasStationMapItem coalescedGasStations;
	/**
	 * Index into coalescedGasStations.getAll(). It is kept so onOrientationChanged can rebuild the
	 * view with the same station selected.
	 */
	private int activeIndex = 0;
	
	
	
	public CoalescedGasStationMapItemPopupDialogView(Context context) 
	{
		super(context);
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
    public CoalescedGasStationMapItemPopupDialogView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    

	@Override
	protected void inflateLayout(Context context)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);		
		inflater.inflate(R.layout.map_item_dialog_gas_station_coalesced, this);
	}
	
	@Override
	public void initialize(Context context)
	{
		super.initialize(context);
		
		// Get controls
		gasStationSelector = (HorizontalItemsSelector)findViewById(R.id.map_item_dialog_gas_station_selector);
		gasStationSelector.setOnSelectionChangedListener(this);
	}
	
	
	@Override 
	public void release()
	{
		super.release();
		
		// Set all gas stations as IDLE
		for (MapItem item : coalescedGasStations.getAll())
		{
			item.setState(MapItem.MapItemState.IDLE);
		}
	}
		
	
	@Override
	public void setData(MapItem item)
	{
		coalescedGasStations = (CoalescedGasStationMapItem)item;
		// A null item leaves the selector empty and reports no analytics event.
		if (coalescedGasStations != null)
		{
			setData(0);
			
			reportFlurryEvent();
		}
	}
		
	// Called when user taps the gas station selector items
	@Override
	public void onHorizontalItemsSelectorSelectionChanged(int newSelectionIndex)
	{
		// Notify listener
		if( eventListener != null )
		{
			eventListener.onPopupContentViewClick();			
		}
		
		// Active gas station in the collection changed
		activeIndex = newSelectionIndex;
		updateActiveGasStation();
	}
	
	/**
	 * Update active gas station and request details about it
	 */
	private final void updateActiveGasStation()
	{
		// Selector entries are created in the order of getAll(), so the selector index is used
		// directly as the collection index.
		currentItem = (GasStationMapItem)coalescedGasStations.get(activeIndex);
		// request details about the gas station
		requestDetailsForCurrentItem();
		
		// Set all gas stations as IDLE
		for (MapItem item : coalescedGasStations.getAll())
		{
			item.setState(MapItem.MapItemState.IDLE);
		}
		
		// Now set current as an active one
		currentItem.setState(MapItem.MapItemState.ACTIVE);
		
		// let map item know that we've changed active item
		popupManager.changeActiveMarker();
	}

	/**
	 * Notify via Flurry event that we have coalesced item
	 */
	private final void reportFlurryEvent()
	{
		AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_COALESCED_GAS, "Count", 
											String.valueOf(coalescedGasStations.getAll().size()));
	}

	/**
	 * Sets data to the view
	 * @param index Index of the gas station to show initially
	 */
	private void setData(int index)
	{
		// Clearing first stops entries from piling up when setData runs again after an orientation
		// change.
		gasStationSelector.clear();
		
		// One selector entry per gas station
		for (MapItem item : coalescedGasStations.getAll())
		{
			gasStationSelector.create(R.drawable.map_icon_dialog_gas_station);
		}
		
		activeIndex = index;
		// The index must be below the number of stations. An empty collection has no entry to
		// select here.
		gasStationSelector.get(activeIndex).setSelected(true);
		
				
		updateActiveGasStation();
	}
	
	@Override
	public void onOrientationChanged()
	{
		// The layout is dropped and inflated again, and initialize re-registers the selector
		// listener. The view is then refilled at the previously active index.
		removeAllViews();
		
		initialize(getContext());
		
		setData(activeIndex);
	}


}
