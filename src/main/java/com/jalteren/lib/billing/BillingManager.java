package com.jalteren.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalteren.lib.billing.listeners.BillingPurchaseListener;
import com.jalteren.lib.debug.JalterenDebug;

/**
 * Premium subscription state of the user. Stand-in for the store billing service, which is not
 * available here: no purchase can be made, so the user never has the premium subscription and
 * every purchase attempt fails.
 */
public final class BillingManager {

    /** SKU of the premium subscription, passed back to the purchase listener on failure. */
    public static final String PREMIUM_SUBSCRIPTION_SKU = "premium_subscription";

    private BillingManager() {
    }

    public static void initialize(Context context) {
        JalterenDebug.LogD("BillingManager: no billing service, premium subscription unavailable");
    }

    /** Always false: nothing has been paid. */
    public static boolean hasPremiumSubscription() {
        return false;
    }

    public static void purchasePremiumSubscription(Activity activity, BillingPurchaseListener listener) {
        JalterenDebug.LogW("BillingManager: purchase failed, no billing service");
        if (listener != null) {
            listener.onError(PREMIUM_SUBSCRIPTION_SKU);
        }
    }

    /** No purchase flow is started, so no activity result belongs to billing. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
