/*
 * Displays a horizontally scrolling row of PredictionGraphItem views built from travel-time data
 * and keeps exactly one of them marked selected. Items are appended with create(), and each item's
 * tag holds its position in the row. A click on an item reads that tag back and routes through
 * select(), which clears every item, marks the chosen one and notifies the registered listener.
 * Scroll events and a one-time layout measurement share maxScrollX, which updateArrowsVisibility()
 * uses to show or hide the left and right arrows.
 */
package com.jalteren.lib.predictiongraph;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.TravelTimeObject;
import com.jalteren.lib.util.ParseUtils;
import com.jalteren.lib.view.ObservableHorizontalScrollView;

public final class PredictionGraphItemsSelector extends FrameLayout implements View.OnClickListener,
                                                                               ObservableHorizontalScrollView.ObservableHorizontalScrollViewListener
{
    /**
     * Callback told the index of the newly selected item; it fires only when select() finds an
     * item at that index.
     */
    public interface SelectionChangedListener
    {
        public void onHorizontalItemsSelectorSelectionChanged(int itemIndext);
    }
    
    private LinearLayout container;
    private ObservableHorizontalScrollView horizontalScroll;
    private SelectionChangedListener selectionListener;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    /**
     * How far the row can scroll: the measured content width minus the visible width. It stays 0
     * until the first layout with measured content; a value of 0 or less means everything fits, so
     * the right arrow stays hidden.
     */
    private int maxScrollX;

    public PredictionGraphItemsSelector(Context context)
    {
        super(context);
        this.initialize(context);
    }

    public PredictionGraphItemsSelector(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initialize(context);
    }

    public PredictionGraphItemsSelector(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.initialize(context);
    }

    /**
     * Shared by all three constructors: it inflates the layout into this FrameLayout and then
     * resolves the container, the scroll view and the two arrows by id.
     */
    private final void initialize(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.prediction_graph_items_selector, this);
        container = (LinearLayout) this.findViewById(R.id.horizontal_items_selector_container);
        horizontalScroll = (ObservableHorizontalScrollView) findViewById(R.id.horizontal_items_selector_scroll);
        arrowLeft = (ImageView)findViewById(R.id.horizontal_items_selector_arrow_left);
        arrowRight = (ImageView)findViewById(R.id.horizontal_items_selector_arrow_right);

        // In the layout editor, the scroll listener, the Activity display lookup and the layout
        // listener are all skipped.
        if (!this.isInEditMode())
        {
        	if(horizontalScroll != null) horizontalScroll.setEventListener(this);
        	
	        final Display d = (((Activity) getContext()).getWindowManager()).getDefaultDisplay();
            ViewTreeObserver vto = horizontalScroll.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {               
                @Override
                public void onGlobalLayout()
                {
                	// Until the content has a measured width, the listener stays registered and
                	// each global layout only refreshes the arrows.
                	if(horizontalScroll.getChildAt(0).getMeasuredWidth() > 0)
                    {
                       View control = (View)PredictionGraphItemsSelector.this.getParent();
                       // If the parent has not been laid out yet (width 0), the display width
                       // stands in for the visible width. Example: content 1200 and parent 480
                       // give maxScrollX 720.
                       if(control.getWidth() <= 0)
                       {
                           maxScrollX = horizontalScroll.getChildAt(0).getMeasuredWidth() - d.getWidth();
                       }
                       else
                       {
                           maxScrollX = horizontalScroll.getChildAt(0).getMeasuredWidth() - control.getWidth();
                       }
                       // Removed after the first successful measurement, so maxScrollX is computed
                       // once.
                       horizontalScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                	
                	updateArrowsVisibility();
                }
           });
        }       
    }

    public final void setOnSelectionChangedListener(SelectionChangedListener listener)
    {
        this.selectionListener = listener;
    }

    /**
     * Removes all items, so the next create() starts the tags at 0 again.
     */
    public final void clear()
    {
        this.container.removeAllViews();
    }

    /**
     * The tag is the child count before the add, so items get tags 0, 1, 2… that match their
     * positions. onClick() relies on this to map a view back to its index.
     */
    public final PredictionGraphItem create(TravelTimeObject travelInfo, int maxTravelTime)
    {
        PredictionGraphItem item = new PredictionGraphItem(getContext());
        item.setOnClickListener(this);
        item.setTag(Integer.valueOf(this.container.getChildCount()));
        item.setTravelTimeInfo(travelInfo, maxTravelTime);
        this.container.addView(item);
        return item;
    }
    
    public final PredictionGraphItem get(int index)
    {
        return (PredictionGraphItem)this.container.getChildAt(index);
    }

    /**
     * Every item is deselected first, so at most one stays selected. An index with no child leaves
     * all items deselected and sends no callback. Index 0 also receives setAsNowPointer().
     */
    public final void select(int itemIndex)
    {
        this.resetSelection();
        
        PredictionGraphItem item = (PredictionGraphItem) this.container.getChildAt(itemIndex);
        if (item != null)
        {
            item.setSelected(true);
            if (itemIndex == 0)
            {
                item.setAsNowPointer();
            }

            if (selectionListener != null)
            {
                selectionListener.onHorizontalItemsSelectorSelectionChanged(itemIndex);
            }
        }
        
    }

    private final void resetSelection()
    {
        for (int i = 0; i < this.container.getChildCount(); i++)
        {
            View v = this.container.getChildAt(i);
            v.setSelected(false);
        }
    }


    /**
     * The tag is parsed from its string form. A tag that cannot be parsed yields -1 and is
     * ignored.
     */
    public final void onClick(View v)
    {
        if (v != null && v.getTag() != null)
        {
            int itemIndex = ParseUtils.parseIntSafe(v.getTag().toString(), -1);

            if (itemIndex != -1)
            {
                this.select(itemIndex);
            }
        }

    }

	@Override
	public void onObservableHorizontalScrollViewScrollChanged(int x, int y,
			int oldx, int oldy)
	{
		updateArrowsVisibility();
	}
	
	/**
	 * Called on every scroll change and after each global layout until the measurement succeeds.
	 * The left arrow shows whenever the offset is above 0; the right arrow shows only while the
	 * offset is below maxScrollX. Example: with maxScrollX 720 and offset 720, the left arrow is
	 * visible and the right one is gone.
	 */
	private final void updateArrowsVisibility()
	{
		int currentOffset = horizontalScroll.getScrollX();
		
		if(currentOffset <= 0)
		{
			arrowLeft.setVisibility(View.GONE);
		}
		else
		{
			arrowLeft.setVisibility(View.VISIBLE);
		}
		
		if(maxScrollX <= 0)
		{
			arrowRight.setVisibility(View.GONE);
		}
		else
		{
            if(currentOffset >= maxScrollX)
            {
                arrowRight.setVisibility(View.GONE);
            }
            else
            {
                arrowRight.setVisibility(View.VISIBLE);
            }			
		}
	}
}
