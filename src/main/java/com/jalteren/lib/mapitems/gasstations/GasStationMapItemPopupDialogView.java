/*
 * Shows the details popup for a gas station map item. setData stores the item, and
 * requestDetailsForCurrentItem resets the views to loading text and cancels any unfinished details
 * request. It then either draws the products the item already holds or starts a
 * GasStationDetailsOperation. That operation's result returns through detailsHandler into
 * updateGasStationDetails, which writes the result back onto the item when it has products.
 * initialize must run before setData, because resetUI writes to the views that initialize looks
 * up.
 */
package com.jalteren.lib.mapitems.gasstations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;

public class GasStationMapItemPopupDialogView extends MapItemPopupDialogView implements View.OnClickListener
{
    protected View rootContainer;
    protected ImageView iconImage;
    protected TextView titleText;
    protected TextView addressText;
    protected LinearLayout productsContainer;
    protected TextView closeButton;
    protected View locateButton;
    protected GasStationDetailsOperation detailsOperation;
    protected GasStationMapItem currentItem;
	/**
	 * One handler serves every request this view starts. It reaches the view through
	 * getDispatcher, which can return null, and onCsEvent checks for that.
	 */
	private GasStationDetailsResponseHandler detailsHandler = new GasStationDetailsResponseHandler(this);
    
	public GasStationMapItemPopupDialogView(Context context)
    {
        super(context);
    }
    
    public GasStationMapItemPopupDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(Context context)
    {
	    // The layout is inflated into this view first so the findViewById lookups below find its
	    // children.
	    inflateLayout(context);
	    
	    rootContainer = findViewById(R.id.map_item_dialog_gas_station_root_container);
        // Every child registers this view as its click listener, so a tap anywhere in the popup
        // reaches onClick and its content-click notification.
        rootContainer.setOnClickListener(this);

	    iconImage = (ImageView)findViewById(R.id.map_item_dialog_gas_station_icon);
	    iconImage.setOnClickListener(this);
	    
	    titleText = (TextView)findViewById(R.id.map_item_dialog_gas_station_title);
	    titleText.setOnClickListener(this);
	    
	    addressText = (TextView)findViewById(R.id.map_item_dialog_gas_station_address_line);
	    addressText.setOnClickListener(this);
	    
	    productsContainer = (LinearLayout)findViewById(R.id.map_item_dialog_gas_station_product_container);
	    productsContainer.setOnClickListener(this);
	    
	    closeButton = (TextView)findViewById(R.id.map_item_dialog_gas_station_close_button);
	    closeButton.setOnClickListener(this);
	    
	    locateButton = findViewById(R.id.map_item_dialog_gas_station_locate);
	    locateButton.setOnClickListener(this);
    }
    
	protected void inflateLayout(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
		inflater.inflate(R.layout.map_item_dialog_gas_station, this);
	}
	
	@Override
    public void release()
    {
	    super.release();
	    
	    // Cancels an unfinished request and clears the field; a second release call finds null and
	    // does nothing.
	    if(detailsOperation != null) {
	        if (!detailsOperation.isComplete()) {
	            detailsOperation.cancel(true);
	        }
	        
	        detailsOperation = null;
	    }
    }

    @Override
    public void setData(MapItem item)
    {
        // Throws ClassCastException if given any MapItem that is not a GasStationMapItem.
        currentItem = (GasStationMapItem)item;
        requestDetailsForCurrentItem();
    }
    
    /**
     * Restores the loading placeholders, the default icon and the title visibility that a null
     * result hides, and clears product rows so rows from a previous item do not accumulate.
     */
    private final void resetUI()
    {
        titleText.setText(R.string.loading_text);
        titleText.setVisibility(View.VISIBLE);
        addressText.setText(R.string.loading_text);

		iconImage.setImageResource(R.drawable.map_icon_dialog_gas_station);
		productsContainer.removeAllViews();
    }

    protected final void requestDetailsForCurrentItem()
    {
        // The reset comes before the possible synchronous render below, so stored products are
        // drawn into an emptied container.
        resetUI();    
        
        // At most one request is tracked: an earlier unfinished one is cancelled and forgotten
        // before a new one may start.
        if(detailsOperation != null) {
            if (!detailsOperation.isComplete()) {
                detailsOperation.cancel(true);
            }
            detailsOperation = null;
        }
        
        // Replaces the default icon set by resetUI with the item's own pin.
        iconImage.setImageResource(currentItem.getDialogPinDrawableId());
        
        // A non-empty product list means details were parsed or saved earlier by
        // updateGasStationDetails, so they are drawn without starting a request.
        if(currentItem.getDataItem().getProducts().size() > 0) {
            updateGasStationDetails(currentItem.getDataItem());
        }
        else {
            int id = currentItem.getId();
            // The reply arrives later through detailsHandler, and the loading text stays until
            // then.
            detailsOperation = GasStationDetailsOperation.initiateNew(detailsHandler, id);
        }
    }
    
    private final void updateGasStationDetails(GasStationObject gasStationInfo)
    {
		// A null object shows the error string in the address line and hides the title; the next
		// resetUI makes the title visible again.
		if (gasStationInfo == null) {
			addressText.setText(R.string.error_gas_station_to_get_details); 
			titleText.setVisibility(View.GONE);
			return;
		}
		
        titleText.setText(gasStationInfo.getAddress().getName());
        addressText.setText(gasStationInfo.getAddress().getAddressLine());
        // Adds one row per product, in list order. The object is stored on currentItem only when
        // it has products, so a product-less result leads to another request next time.
        if (gasStationInfo.getProducts().size() > 0) {
            for (GasStationProduct product : gasStationInfo.getProducts()) {
                GasStationProductView productView = new GasStationProductView(getContext());
                productsContainer.addView(productView);
                productView.bind(product);
            }

            currentItem.setDataItem(gasStationInfo);
        }
    }

    @Override
    public void onClick(View view) {
		int viewId = view.getId();
		
		// The content-click notification fires for every click, including close and locate, before
		// the specific action runs.
		if(eventListener != null) {
		    eventListener.onPopupContentViewClick();
		}
		
		if(viewId == R.id.map_item_dialog_gas_station_close_button) {
		    popupManager.dismissActiveDialog();
		}
		else if (viewId == R.id.map_item_dialog_gas_station_locate ) {
		    if(eventListener != null) {
		        eventListener.onPopupFindClick();
		    }
		}
	}

    @Override
    public void startProgressAnimation()
    {
    }

    @Override
    public void onOrientationChanged()
    {
        // Children are dropped and re-inflated so the layout resources for the new orientation
        // apply. setData then redraws the same item and re-requests details unless products are
        // already stored.
        removeAllViews();
        initialize(getContext());
        setData(currentItem);
    }
    
	/**
	 * Passes a successful details reply to the popup that is still reachable, on the popup's
	 * behalf.
	 */
	static final class GasStationDetailsResponseHandler extends CsEvent.WeakReferenceEventHandler<GasStationMapItemPopupDialogView> {
		public GasStationDetailsResponseHandler(GasStationMapItemPopupDialogView reference) {
			super(reference);
		}

		@Override
		public void onCsEvent(CsEvent csEvent) {
			// Events without an object are ignored, so the popup keeps showing loading text.
			if(csEvent.obj != null) {
				GasStationMapItemPopupDialogView controller = getDispatcher();
				if(controller != null) {
					controller.updateGasStationDetails((GasStationObject)csEvent.obj);
				}
			}
		}
	}
}
