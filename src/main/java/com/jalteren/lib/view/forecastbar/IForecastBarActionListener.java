package com.jalteren.lib.view.forecastbar;

/**
 * Listener for receiving forecast gallery item selection
 * 
 */
public interface IForecastBarActionListener
{
	/**
	 * Event is fired when user selects forecast time from the list
	 * @param time - selected time
	 */
    void onForecastTimeSelected(long time);
}
