package com.jalteren.lib.view.segmentedcontrol;

/**
 * Receives clicks from SegmentedControl; index is the element's position in its element list.
 */
public interface IOnSegmentedControlClickListener {
	/**
	 * Event-handler for segment click
	 * 
	 * @param index
	 *            index of the segment
	 */
	void onSegmentClick(int index);

	/**
	 * Handle "Back" button press.
	 */
	void onBackPressed();

	/**
	 * Handle "Share ETA" button press.
	 */
	void onShareETA();
}
