package com.jalteren.sdk.model;

/**
 * Base of the trip models (a saved trip from a start to an end point through waypoints).
 */
public class Trip {
}
