/*
 * Reports a purchase outcome: success without data, or failure with a string.
 */
package com.jalteren.lib.billing.listeners;

public interface BillingPurchaseListener {
    void onError(String appSkuId);

    void onSuccess();
}
