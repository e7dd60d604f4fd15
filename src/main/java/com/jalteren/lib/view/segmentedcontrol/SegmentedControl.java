/*
 * Hosts route segments plus back and share buttons from an inflated layout, and reports clicks on
 * them to one listener. init collects the elements found under route1 and route2 in that order, so
 * an element's list index is the segment index used by onSegmentClick and setActive. setRoutes
 * fills elements in route iteration order, and a click on an element without a route does nothing.
 * getActive returns the route of the element last selected by a click or by setActive.
 * updateLayout reapplies the app bar height to the container after a configuration change.
 */
package com.jalteren.lib.view.segmentedcontrol;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.route.JalterenRoute;

import java.util.ArrayList;
import java.util.Collection;

public class SegmentedControl extends LinearLayout implements View.OnClickListener {
	/**
	 * List order defines the segment indexes used by clicks and setActive.
	 */
	private ArrayList<SegmentedControlElement> elements;
	/**
	 * Null until the first selection; setRoutes does not clear it, so getActive reads whatever
	 * route that element holds now.
	 */
	private SegmentedControlElement currentActiveControl;
	private IOnSegmentedControlClickListener listener;
	private View container;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - context of Parent Activity
	 */
	public SegmentedControl(Context context) {
		super(context);
		this.elements = new ArrayList<SegmentedControlElement>();
		init(context);
	}

	/**
	 * Constructor inflated from xml.
	 * 
	 * @param context
	 *            - context of Parent Activity
	 * @param attrs
	 *            - attribute set
	 */
	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.elements = new ArrayList<SegmentedControlElement>();
		init(context);
	}

	/**
	 * Set listener for segment click
	 * 
	 * @param listener
	 *            listener for segment click
	 */
	public void setOnSegmentClickListener(IOnSegmentedControlClickListener listener) {
		this.listener = listener;
	}

	/*
	 * init layout.
	 */
	private void init(Context context) {
		// Inflates into this view, so the following findViewById calls search the inflated
		// children.
		inflate(context, R.layout.content_segmented_control, this);
		container = findViewById(R.id.container);

		SegmentedControlElement el;

		el = (SegmentedControlElement) findViewById(R.id.route1);

		// A missing element is skipped and later indexes shift, e.g. without route1 the route2
		// element becomes index 0.
		if (el != null) {
			el.setOnClickListener(this);
			this.elements.add(el);
		}
		
		el = (SegmentedControlElement) findViewById(R.id.route2);

		if (el != null) {
			el.setOnClickListener(this);
			this.elements.add(el);
		}
		
		// Requires the layout to contain both buttons.
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.share_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back_button){
			if (listener != null){
				listener.onBackPressed();
			}
		}
		else if (id == R.id.share_button){
			if (listener != null){
				listener.onShareETA();
			}
		}
		else {
			// Any other clicked view is taken to be an element, since only elements and the two
			// buttons get this listener.
			SegmentedControlElement el = (SegmentedControlElement) view;
			// Clicking an element with no route leaves the selection and listener untouched.
			if (!el.isEmpty()){
				int i = 0;
				// Selects the clicked element and deselects the rest; i counts every element, so
				// it gives the clicked one's list index.
				for (SegmentedControlElement e : this.elements) {
					if (view == e){
						e.setSelected(true);
						this.currentActiveControl = e;
						if (listener != null) {
							listener.onSegmentClick(i);
						}
					}
					else {
						e.setSelected(false);
					}
					i++;
				}				
			}			
		}		
	}

	/**
	 * Set routes with optional departure time
	 * @param routes
	 * @param departureTime
	 */
	public void setRoutes(Collection<? extends JalterenRoute> routes, long departureTime) {
		for (SegmentedControlElement el : this.elements) {
			el.reset();
		}

		// Every element was reset above, so those without a route show the default text; e.g. two
		// elements and one route fill only element 0.
		if (routes != null && routes.size() != 0) {
			int i = 0;
			for (JalterenRoute route : routes) {
				// Routes beyond the number of elements are ignored.
				if (i < this.elements.size()) {
					this.elements.get(i++).setContent(route, departureTime);
				}
			}
		}
	}

	/**
	 * Mark all route-elements as expired
	 */
	public void expireRoutesInfo() {
		for (SegmentedControlElement el : this.elements) {
			el.expire();
		}
	}

	/**
	 * Set active segment-element
	 * @param i index of the element
	 */
	public void setActive(int i) {
		// An index past the end falls back to 0; a negative one matches no element, so all are
		// deselected and currentActiveControl is unchanged.
		if (i >= elements.size())
			i = 0;

		int j = 0;
		for (SegmentedControlElement el : this.elements) {
			if (i == j++) {
				this.currentActiveControl = el;
				el.setSelected(true);
			}
			else {
				el.setSelected(false);
			}
		}
	}

	/**
	 * get active route
	 * @return active route
	 */
	public JalterenRoute getActive() {
		if (this.currentActiveControl == null)
			return null;

		return this.currentActiveControl.getContent();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		updateLayout();
	}
	
	public void updateLayout() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
		// The dimension is read again from resources so a configuration-specific value takes
		// effect; the float is truncated to whole pixels.
		layoutParams.height = (int) getResources().getDimension(R.dimen.app_bar_height);
		container.setLayoutParams(layoutParams);
		requestLayout();		
	}
}
