/*
 * Single callback reporting a purchase-flow failure with a message string.
 */
package com.jalteren.lib.billing.listeners;

public interface BillingPurchaseFlowListener {
    void onError(String errMsg);
}
