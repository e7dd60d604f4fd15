package com.jalteren.lib.view.forecastbar;

/**
 * Listener for receiving active state gallery item events
 */
public interface IOnActiveDeletedListener
{
	/**
	 * Event is fired when active item is deleted
	 */
    void onActiveItemDeleted();
}
