/*
 * Callback fired after a data set has changed.
 */
package com.jalteren.lib.trafficnews;

public interface IOnDataSetChangeListener {	
	public void onDataSetChanged();
}
