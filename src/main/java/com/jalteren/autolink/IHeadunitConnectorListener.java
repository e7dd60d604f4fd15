/*
 * Callbacks for the connector's link going up or down, and for each message received or sent.
 */
package com.jalteren.autolink;

public interface IHeadunitConnectorListener {

    void onConnected();

    void onDisconnected();

    void onDataReceived(int id, String name, Object localizationValue, String reference);

    void onDataSent(int id, String name, Object localizationValue, String reference);

}
