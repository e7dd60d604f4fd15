/*
 * Shows a horizontally scrollable row of icon items and marks one of them as selected. create()
 * appends each item with its position as its tag and this view as its click listener. onClick
 * turns the tag back into an index for select(), which clears every item, marks the chosen one and
 * reports the index to the SelectionChangedListener. Indices come from the child count at
 * creation, so they match positions only while items are appended or all removed together with
 * clear().
 */
package com.jalteren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.util.ParseUtils;

public class HorizontalItemsSelector extends FrameLayout
	implements View.OnClickListener
{

	protected HorizontalScrollView scrollView;
	protected LinearLayout container;
	protected SelectionChangedListener selectionListener;
	
	// -------------------- constructor ------------------------- //
	
	public HorizontalItemsSelector(Context context)
	{
		super(context);
		initialize(context);
	}
	
	public HorizontalItemsSelector(Context context,	AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}
	
	public HorizontalItemsSelector(Context context,	AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	// ---------------------- life cycle -------------------------//
	
	protected void initialize(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");
		inflater.inflate(R.layout.horizontal_items_selector, this);

		// Both views must exist in the inflated layout, because the later casts and container
		// calls assume they are non-null.
		container = (LinearLayout)findViewById(R.id.horizontal_items_selector_container);
		scrollView = (HorizontalScrollView)findViewById(R.id.horizontal_items_selector_scroll);
		
		if(isInEditMode())
		{
		}
		
	}
	
	// ----------------- custom listener ------------------------ //
	
	public final void setOnSelectionChangedListener(final SelectionChangedListener listener)
	{
		this.selectionListener = listener;
	}
	
	public static interface SelectionChangedListener
	{
		public void onHorizontalItemsSelectorSelectionChanged(int index);
	}
	
	// --------------------- operations -------------------------- //
	
	public void clear()
	{
		container.removeAllViews();
	}
	
	public HorizontalItemsSelectorItem create(final int iconResourceId)
	{
		final HorizontalItemsSelectorItem item = new HorizontalItemsSelectorItem(getContext());
		item.setOnClickListener(this);
		item.setIcon(iconResourceId);
		// The tag is the index the item will occupy: with two items already present it gets 2,
		// matching getChildAt(2).
		item.setTag(container.getChildCount());
		container.addView(item);
		return item;
		
	}
	
	public HorizontalItemsSelectorItem get(final int index)
	{
		return (HorizontalItemsSelectorItem)container.getChildAt(index);
	}
	
	public void select(final int index)
	{
		resetSelection();
		
		// getChildAt returns null for an index outside 0..count-1, so a bad index leaves every
		// item unselected and fires no callback.
		final View item = container.getChildAt(index);
		if(item != null)
		{
			item.setSelected(true);
			if(this.selectionListener != null)
			{
				this.selectionListener.onHorizontalItemsSelectorSelectionChanged(index);
			}
		}
	}
	
	protected void resetSelection()
	{
		for(int i = 0; i < container.getChildCount(); ++i)
		{
			container.getChildAt(i).setSelected(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == null)
		{
			return;
		}
		
		if(v.getTag() == null)
		{
			return;
		}
		// -1 is the fallback passed for a tag that does not parse, and it is treated as no index,
		// so such a click is ignored.
		final int index = ParseUtils.parseIntSafe(v.getTag().toString(), -1);
		
		if(index == -1)
		{
			return;
		}
		this.select(index);
	}
	
	
}
