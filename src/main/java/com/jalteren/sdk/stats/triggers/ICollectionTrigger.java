package com.jalteren.sdk.stats.triggers;

import android.content.Context;

/**
 * Interface for a analytics collection trigger.
 */
public interface ICollectionTrigger {

    /**
     * Registers this trigger with current context.
     * @param context Application context of the SDK.
     * @param callback Callback to send event to.
     */
    void register(Context context, Callbacks callback);

    /**
     * Un-registers this trigger.
     */
    void unregister();

    /**
     * Trigger callback.
     */
    interface Callbacks {

        /**
         * Invoked when any trigger execute.
         * @param trigger Current trigger.
         */
        void onTrigger(Trigger trigger);
    }
}
