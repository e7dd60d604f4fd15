package com.jalteren.lib.view.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.custom.CustomRoute;

/**
 * Shows the arrival time for one route, colored by route quality.
 */
public final class SegmentedControlElement extends LinearLayout {
	private JalterenRoute route;
	private TextView etaText;
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - context of Parent Activity
	 */
	public SegmentedControlElement(Context context) {
		super(context);
		this.init(context);
	}

	/**
	 * Constructor inflated from xml.
	 * 
	 * @param context
	 *            - context of Parent Activity
	 * @param attrs
	 *            - attribute set
	 */
	public SegmentedControlElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	/* initialize inner fields */
	private final void init(Context context) {
		inflate(context, R.layout.segmented_control_element, this);
		this.etaText = (TextView) this.findViewById(R.id.eta_text);
		// In edit mode, context stays null and the default text is not set.
		if (!this.isInEditMode()) {
			this.context = context;
			this.reset();
		}
	}

	/**
	 * Check out whenever this element do not have any content associated.
	 * 
	 * @return true if no content is associated.
	 */
	public final boolean isEmpty() {
		// Empty until setContent finds a route entity; reset makes it empty again.
		return this.route == null;
	}

	/**
	 * fill content with routes default message and set to default text color.
	 */
	public final void reset() {
		this.etaText.setText(this.getResources().getString(R.string.map_segmented_control_default_text));
		this.etaText.setTextColor(Color.WHITE);
		this.route = null;
	}

	/**
	 * set text style to default
	 */
	public final void expire() {
		// Only the color is reset; the text and route stay, so the element can still be selected.
		this.etaText.setTextColor(Color.WHITE);
	}

	/**
	 * set route to the control with optional departure time
	 * @param route
	 * @param departureTime
	 */
	public void setContent(JalterenRoute route, long departureTime) {
		RouteEntity routeEntity;
		// For custom routes, the dynamic entity is used when present; otherwise the regular entity
		// is used.
		if (route.isCustom() && ((CustomRoute) route).getDynamicRouteEntity() != null) {
			routeEntity = ((CustomRoute) route).getDynamicRouteEntity();
		}
		else {
			routeEntity = route.getRouteEntity();
		}
		// Without an entity nothing changes, so after setRoutes' reset the element stays empty
		// with the default text.
		if (routeEntity != null) {			
			this.route = route;
			switch (routeEntity.getRouteQuality()) {
			case FreeFlow:
				this.etaText.setTextColor(this.getResources().getColor(R.color.route_flow_green));
				break;
			case Moderate:
				this.etaText.setTextColor(this.getResources().getColor(R.color.route_flow_yellow));
				break;
			case Heavy:
				this.etaText.setTextColor(this.getResources().getColor(R.color.route_flow_red));
				break;
			// Any other quality is shown in dark red.
			default:
				this.etaText.setTextColor(this.getResources().getColor(R.color.route_flow_dark_red));
				break;
			}
			// The text depends on departureTime and uses the context stored in init.
			this.etaText.setText(routeEntity.getArrivalTime(this.context, departureTime));
		}
	}

	/**
	 * get current route out
	 * @return current route
	 */
	protected JalterenRoute getContent() {
		return this.route;
	}
}
