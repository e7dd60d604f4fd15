package com.jalteren.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalteren.lib.R;

/**
 * View that represents a single item in HorizontalItemsSelector.
 * 
 */
public final class HorizontalItemsSelectorItem extends LinearLayout
{
	/**
	 * Sentinel for "no image set"; while a field holds it, selectItem and unselectItem leave the
	 * icon unchanged.
	 */
	private static final int INVALID_IMAGE_RES_ID = -1;

	/**
	 * Item icon
	 */
	private ImageView icon;
	
	private int selectedImageID;
	private int clearedImageID;
	
	// -------------------- constructor ------------------------- //
	
	public HorizontalItemsSelectorItem(Context context)
	{
		super(context);
		initialize(context);
		
		this.selectedImageID = INVALID_IMAGE_RES_ID;
		this.clearedImageID = INVALID_IMAGE_RES_ID;
	}
	
	public HorizontalItemsSelectorItem(Context context,	AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
		
		this.selectedImageID = INVALID_IMAGE_RES_ID;
		this.clearedImageID = INVALID_IMAGE_RES_ID;
	}
	
	@SuppressLint("NewApi") 
	public HorizontalItemsSelectorItem(Context context,	AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
		
		this.selectedImageID = INVALID_IMAGE_RES_ID;
		this.clearedImageID = INVALID_IMAGE_RES_ID;
	}
	
	// --------------------- life cycle --------------------------- //
	
	/**
	 * Initializing of view from xml layout.
	 * 
	 * @param context Context that will be used to create view.
	 */
	protected final void initialize(final Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		inflater.inflate(R.layout.horizontal_items_selector_item, this);

		this.icon = (ImageView) findViewById(R.id.horizontal_items_selector_item_icon);
	}
	
	// --------------------- operations --------------------------- //
	
	/**
	 * Registers listener that will be handling click events.
	 * 
	 * @param listener Listener that will receive click event.
	 */
	@Override
	public void setOnClickListener(final View.OnClickListener listener)
	{
		// The icon gets the same listener, so a click on the row or on the icon reaches it.
		// Because getTag reads the icon's tag, both views report the same value.
		super.setOnClickListener(listener);
		this.icon.setOnClickListener(listener);
	}
	
	/**
	 * Gets the tag stored on the icon.
	 * 
	 * @return Tag stored on the icon.
	 */
	@Override
	public Object getTag()
	{
		// The tag lives on the icon rather than on this view. This keeps the value the same
		// whichever of the two views is passed to a click handler.
		return this.icon.getTag();
	}
	
	/**
	 * Sets the tag stored on the icon.
	 * 
	 * @param obj Tag to store on the icon.
	 */
	@Override
	public void setTag(final Object obj)
	{
		this.icon.setTag(obj);
	}
	
	/**
	 * Sets dimensions of the icon.
	 * 
	 * @param width The width of the icon.
	 * @param height The height of the icon.
	 * @param scale Specifies scaling strategies.
	 */
	public final void setIconDimensions(final int width, final int height, final ImageView.ScaleType scale)
	{
		// The cast needs the icon's parent in the inflated layout to be a LinearLayout; any other
		// parent makes it throw ClassCastException.
		final LayoutParams params = (LayoutParams)this.icon.getLayoutParams();
		params.width = width;
		params.height = height;
		this.icon.setLayoutParams(params);
		
		this.icon.setScaleType(scale);
	}
	
	/**
	 * Sets icon image to display.
	 * 
	 * @param imageID Icon image to display.
	 */
	public final void setIcon(final int imageID)
	{
		this.icon.setImageResource(imageID);
		this.icon.invalidate();
	}
	
	public void setSelectedImage (int imageResID)
	{
		this.selectedImageID = imageResID;
	}
	
	public void setClearedImage (int imageResID)
	{
		this.clearedImageID = imageResID;
	}
	
	/**
	 * This only swaps the displayed image. It does not change the view's selected state, which
	 * HorizontalItemsSelector.select sets.
	 */
	public void selectItem()
	{
		if (this.selectedImageID != INVALID_IMAGE_RES_ID)
		{
			this.setIcon (this.selectedImageID);
		}
	}
	
	public void unselectItem()
	{
		if (this.clearedImageID != INVALID_IMAGE_RES_ID)
		{
			this.setIcon (this.clearedImageID);
		}
	}
}
