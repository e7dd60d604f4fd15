/*
 * Lets a component be asked to reload its content.
 */
package com.jalteren.lib.trafficnews;

public interface IRefreshable {

	public void refreshContent();

}
