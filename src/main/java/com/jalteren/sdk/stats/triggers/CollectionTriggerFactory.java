/*
 * Builds the default trigger, a CompositeTrigger over a call trigger and a time trigger, and
 * caches it.
 */
package com.jalteren.sdk.stats.triggers;

import com.jalteren.sdk.config.AnalyticsConfig;

/**
 * Factory for {@link ICollectionTrigger} instances.
 */
public class CollectionTriggerFactory {
    /**
     * Shared by all three overloads: whichever runs first decides the instance, and later calls
     * return it unchanged, ignoring their arguments.
     */
    private ICollectionTrigger defaultTrigger;

    public ICollectionTrigger getDefault() {
        if (defaultTrigger == null) {
            defaultTrigger = new CompositeTrigger(new CallTrigger(), new TimeTrigger());
        }
        return defaultTrigger;
    }

    protected ICollectionTrigger getDefault(AnalyticsConfig config) {
        if (defaultTrigger == null) {
            defaultTrigger = new CompositeTrigger(config, new CallTrigger(), new TimeTrigger(config));
        }
        return defaultTrigger;
    }

    protected ICollectionTrigger getDefault(AnalyticsConfig config, ICollectionTrigger... triggers) {
        if (defaultTrigger == null) {
            defaultTrigger = new CompositeTrigger(config, triggers);
        }
        return defaultTrigger;
    }
}
