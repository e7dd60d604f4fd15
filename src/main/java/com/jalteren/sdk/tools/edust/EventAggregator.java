package com.jalteren.sdk.tools.edust;

import g.n.b.b;

/**
 * Holds the event bus that ClientEvents.publish forwards to.
 */
public class EventAggregator {
    public final b eventBus;
    
    public EventAggregator(b eventBus) {
        this.eventBus = eventBus;
    }
}
