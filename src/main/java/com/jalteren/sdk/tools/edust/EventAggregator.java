/*
 * Holds the bus that ClientEvents.publish posts each client event to.
 */
package com.jalteren.sdk.tools.edust;

import com.squareup.otto.Bus;

public class EventAggregator {
    public final Bus eventBus;
    
    public EventAggregator(Bus eventBus) {
        this.eventBus = eventBus;
    }
}
