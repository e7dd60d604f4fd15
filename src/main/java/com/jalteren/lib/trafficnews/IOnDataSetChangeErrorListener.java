/*
 * Callback for a data set that either changed or failed to load.
 */
package com.jalteren.lib.trafficnews;

public interface IOnDataSetChangeErrorListener {	
	public void onDataSetChanged();
	public void onDataError();
}
