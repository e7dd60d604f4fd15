/*
 * Shows a coalesced incident group in a popup one incident at a time, with a horizontal selector
 * holding one icon per child. setData(MapItem) accepts only CoalescedIncident items, rebuilds the
 * selector and opens on the first child. Selector changes and orientation changes both go through
 * updateActiveIncident, which points the inherited incidentItem at the chosen child, refreshes the
 * UI and leaves only that child ACTIVE. initialize must run before setData because it looks up the
 * selector, and release returns all children to IDLE.
 */
package com.jalteren.lib.mapitems.incidents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.HorizontalItemsSelector;

public final class CoalescedIncidentMapItemPopupDialogView extends IncidentMapItemPopupDialogView
	implements HorizontalItemsSelector.SelectionChangedListener
{
	private HorizontalItemsSelector incidentSelector;
	private CoalescedIncidentMapItem coalescedIncident;
	/**
	 * Index into the group's children, also used as the selector position; kept in a field so the
	 * choice survives an orientation change.
	 */
	private int activeIndex;

	public CoalescedIncidentMapItemPopupDialogView(Context context) {
		super(context);
	}

	public CoalescedIncidentMapItemPopupDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(Context context) {
		super.initialize(context);

		// The listener has to be registered again after each re-inflation, which
		// onOrientationChanged gets by calling initialize.
		incidentSelector = (HorizontalItemsSelector) findViewById(R.id.map_item_dialog_incident_selector);
		incidentSelector.setOnSelectionChangedListener(this);
	}

	@Override
	public void release() {
		super.release();

		// Notify items about losing focus
		for (MapItem incident : coalescedIncident.getAll()) {
			incident.setState(MapItem.MapItemState.IDLE);
		}
	}

	@Override
	protected final void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.map_item_dialog_incident_coalesced, this);
	}

	@Override
	public void setData(MapItem item) {
		// Items of any other type are ignored, leaving the previous group in place.
		if (item.getType() == MapItemType.CoalescedIncident) {
			coalescedIncident = (CoalescedIncidentMapItem)item;
			if (coalescedIncident != null) {
				setData(0);
				reportFlurryEvent();
				return;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.jalteren.lib.view.HorizontalItemsSelector.SelectionChangedListener#onHorizontalItemsSelectorSelectionChanged(int)
	 */
	@Override
	public void onHorizontalItemsSelectorSelectionChanged(int newSelectedItemIndex) {
		// Send message to parent dialog
		if (eventListener != null) {
			eventListener.onPopupContentViewClick();
		}
		// Stop animation, user interacts with the view
		animator.cancel();

		// Show new item's content
		activeIndex = newSelectedItemIndex;
		updateActiveIncident();
	}

	private final void updateActiveIncident() {

		// The cast assumes every child of the group is an IncidentMapItem.
		IncidentMapItem dialogIncidentItem = (IncidentMapItem) coalescedIncident
			.get(activeIndex);

		incidentItem = dialogIncidentItem;

		updateUiForCurrentIncident();

		// Notify items about active item change
		for (MapItem incident : coalescedIncident.getAll()) {
			incident.setState(MapItem.MapItemState.IDLE);
		}
		dialogIncidentItem.setState(MapItem.MapItemState.ACTIVE);

		if (eventListener != null) {
			eventListener.onActiveItemChanged(dialogIncidentItem);
		}
	}

	private final void reportFlurryEvent() {
		AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_COALESCED_INCIDENTS, "Count",
				String.valueOf(coalescedIncident.getAll().size()));
	}

	private void setData(final int activeIndex) {
		// Cleared first so repeated calls, such as after rotation, don't append duplicate entries.
		incidentSelector.clear();
		for (MapItem incident : coalescedIncident.getAll()) {
			incidentSelector.create(incident.getDialogPinDrawableId());
		}

		this.activeIndex = activeIndex;
		// The index must be within the child count; a fresh group starts at 0.
		incidentSelector.get(this.activeIndex).setSelected(true);
		coalescedIncident.get(this.activeIndex).setState(MapItem.MapItemState.ACTIVE);

		updateActiveIncident();
	}

	@Override
	public void onOrientationChanged() {
		animator.pause();
		animationPauseMarker = animator.getLastX();

		// Drops the old view tree, re-inflates and re-binds the selector, then restores the saved
		// activeIndex so the same incident stays shown.
		removeAllViews();
		initialize(getContext());
		setData(activeIndex);

		// The progress animation is restarted only if it had not been stopped.
		if (!isAnimationStopped) {
			animator = null;
			startProgressAnimation();
		}
	}

}
