package com.jalteren.lib.view.forecastbar;

/**
 * Listener for receiving events about changes forecast gallery state
 */
public interface IOnGalleryStateChangeListener
{
	/**
	 * Event is fired when gallery state change
	 */
    void onStateChange(boolean newStatus);
}
