package com.jalteren.android.app.incidents;

/**
 * Asks the map to reload its incidents.
 */
public class IncidentRefreshRequestedEvent {
}
