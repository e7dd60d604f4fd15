/*
 * Reports billing setup outcome: completion, or failure with a message.
 */
package com.jalteren.lib.billing.listeners;

public interface BillingInitializeListener {

    void onInitializeComplete();

    void onInitializeError(String errMsg);
}
