package com.jalteren.android.app.events;

/**
 * Posted when the traffic tiles switch between speed and congestion segments.
 */
public class SegmentTypeSwitchedEvent {
}
